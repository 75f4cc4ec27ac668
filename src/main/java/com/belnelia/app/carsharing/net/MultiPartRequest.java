/*
 * Declares an empty class with no fields or methods.
 */
package com.belnelia.app.carsharing.net;

public class MultiPartRequest {
}
