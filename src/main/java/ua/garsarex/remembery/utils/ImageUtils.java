package ua.garsarex.remembery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /**
     * Draws the drawable resource into a new bitmap of width × height pixels, stretched to fill it.
     */
    public static Bitmap drawableResToBitmap(Context context, int resId, int width, int height) {
        Drawable drawable = context.getResources().getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
