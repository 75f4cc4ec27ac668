/*
 * Produces a small PNG of an image file. getSmallBitmap first decodes only the bounds and asks
 * calculateInSampleSize for a sample size aimed at 100x100. It then decodes the reduced bitmap and
 * compresses it into a byte array.
 */
package com.belnelia.app.carsharing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class PicUtils {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The larger rounded ratio is used so that both sides end near or below the target. For
        // example, height 400 and width 300 against 100x100 give ratios 4 and 3, so the result is
        // 4. Images already within the target keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    public static byte[] getSmallBitmap(String imgPath) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = calculateInSampleSize(options, 100, 100);
        options.inJustDecodeBounds = false;
        Bitmap tmpBitmap = BitmapFactory.decodeFile(imgPath, options);
        // PNG is lossless, so the quality value 50 does not change the output.
        tmpBitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
        return bos.toByteArray();
    }


}
