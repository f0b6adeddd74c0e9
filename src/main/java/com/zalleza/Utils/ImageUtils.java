package com.zalleza.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
    /**
     * Decodes a drawable into a new mutable bitmap, so the caller may paint on it.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    }
}
