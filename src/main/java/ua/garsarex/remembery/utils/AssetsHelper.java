/*
 * Loads pack images from the app's assets. getImage builds "packs/<packId>/pager_image.png" for
 * number 0, or "packs/<packId>/<number>.png" otherwise. getDrawable then decodes that file into a
 * BitmapDrawable. A stream-copy helper and directory creation are also here.
 */
package ua.garsarex.remembery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ua.garsarex.remembery.R;

public class AssetsHelper {
    private static final String LOG_TAG = "AssetsHelper";

    public static final int IMAGES_AMOUNT = 50;
    private static final String PACKS = "packs/";
    private static final String PAGER_IMAGE = "/pager_image.png";

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Any failure while opening or decoding is printed, and null is returned. A size of 0 leaves
     * the options unchanged.
     */
    public static Drawable getDrawable(Context context, String path, float size) {
        BitmapDrawable drawable = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream is = context.getAssets().open(path);
            if (size != 0) {
                options.outWidth = (int) size;
                options.outHeight = (int) size;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            is.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return drawable;
    }

    public static Drawable getImage(Context context, int packNumber, int number){
        return getImage(context, packNumber, number, 0 );
    }


    public static Drawable getImage(Context context, int packNumber, int number, float size){
        // packNumber indexes packs_id; for example, pack 2 with number 5 reads "packs/<id at
        // 2>/5.png".
        String packId = context.getResources().getStringArray(R.array.packs_id)[packNumber];
        return getDrawable(context, PACKS + packId + (number == 0 ?
                PAGER_IMAGE : ("/" + number + ".png")), size );
    }

    /**
     * Creates the directory and any missing parents unless the path is already a directory; the
     * result of mkdirs is not checked.
     */
    public static void isDirExists(String path){
        File dir = new File(path);
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
