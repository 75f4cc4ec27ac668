/*
 * Caches a goods row's name and jifen text views and its image view.
 */
package com.belnelia.app.carsharing.adapter;

import android.widget.ImageView;
import android.widget.TextView;

 class GoodsViewHolder {
     public TextView name;
     public TextView jifen;
     public ImageView image;
 }
