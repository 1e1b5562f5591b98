/*
 * Color helpers that work mostly in HSV. The user's colors are read from the "preferences" file,
 * with theme attributes as the fallback. adaptColors derives the opened and locked level colors
 * from them and stores those back. Hue shifting, shading, brightness and closeness tests are also
 * here. The preferences object is cached in a static field on the first getColor call and reused
 * by later calls.
 */
package ua.garsarex.remembery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

import java.util.Random;

import ua.garsarex.remembery.R;

public class ColorUtils {
    private static SharedPreferences sharedPref;

    public static void adaptColors(Context context){
        int cardsColor = getColor(context, Prefs.PREF_COLOR_CARDS);
        // Keeps the cards color's RGB and replaces its alpha byte with 0xb3; for example,
        // 0xFF336699 becomes "ff336699", then "336699", then 0xB3336699.
        int openedLevelColor = (int) Long.parseLong("b3"+Integer.toHexString(cardsColor).substring(2, 8), 16);
        int backgroundColor = getColor(context, Prefs.PREF_COLOR_BG);
        float[] hsb = new float[3];
        Color.RGBToHSV(Color.red(backgroundColor),
                Color.green(backgroundColor),
                Color.blue(backgroundColor),
                hsb);
        // Brightens backgrounds whose value is below 0.2 and darkens all others, so the locked
        // color stays distinguishable from the background.
        if(hsb[2] < 0.2){
            hsb[2] += 0.1f;
        } else {
            hsb[2] -= 0.1f;
        }
        int lockedLevelColor = Color.HSVToColor(hsb);
        SharedPreferences.Editor editor =
                context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putInt(Prefs.PREF_COLOR_CARDS_O, openedLevelColor);
        editor.putInt(Prefs.PREF_COLOR_CARDS_L, lockedLevelColor);
        editor.apply();
    }

    public static int getBgPatternId(Context context){
        TypedArray imgs = context.getResources().obtainTypedArray(R.array.patterns);
        // Picks a random entry from the patterns array, returns -1 if that entry is not a
        // resource, and recycles the array.
        int imageResourceId = imgs.getResourceId(new Random().nextInt(imgs.length()), -1);
        imgs.recycle();
        return imageResourceId;
    }

    /**
     * A stored preference overrides the theme attribute, and the theme attribute overrides the
     * resource color. Unknown keys fall back to the background attribute.
     */
    public static int getColor(Context context, String colorId){
        if (sharedPref == null)
            sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int attr, defaultColorResId;
        switch (colorId){
            case Prefs.PREF_COLOR_CONTR_TO_CARDS:
                attr = R.attr.titleColor;
                defaultColorResId = R.color.base_dark_game_menu_title;
                break;
            case Prefs.PREF_COLOR_CARDS_L:
                attr = R.attr.lockedLevelColor;
                defaultColorResId = R.color.base_dark_game_menu_locked_card;
                break;
            case Prefs.PREF_COLOR_CARDS_O:
                attr = R.attr.openedLevelColor;
                defaultColorResId = R.color.base_dark_game_menu_opened_card;
                break;
            case Prefs.PREF_COLOR_CARDS:
                attr = R.attr.cardsColor;
                defaultColorResId = R.color.base_dark_game_cards;
                break;
            case Prefs.PREF_COLOR_BG:
            default:
                attr = R.attr.backgroundColor;
                defaultColorResId = R.color.base_dark_game_background;
        }
        int defaultColor = context.getTheme().obtainStyledAttributes(
                new int[] { attr }).getColor(0, context.getResources()
                .getColor(defaultColorResId));
        return sharedPref.getInt(colorId, defaultColor);
    }

    public static int getColorShade(int color){
        float[] hsb = new float[3];
        Color.colorToHSV(color, hsb);
        // Moves the value 0.1 toward the middle: 0.8 becomes 0.7 and 0.3 becomes 0.4.
        if(hsb[2] > 0.5){
            hsb[2] -= 0.1f;
        } else {
            hsb[2] += 0.1f;
        }
        return Color.HSVToColor(hsb);
    }

    public static int getComplOppositeColor(int color){
        // The hue moves 200 degrees in total, and the override in shiftColor resets saturation and
        // value on both steps.
        return shiftColor(getOppositeColor(color), 20);
    }

    public static float[] getHSV(int c){
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        return hsv;
    }

    public static float getHue(int c){
        return getHSV(c)[0];
    }

    public static int getOppositeColor(int color){
        return shiftColor(color, 180);
    }

    public static float getSaturation(int c){
        return getHSV(c)[1];
    }

    public static float getValue(int c){
        return getHSV(c)[2];
    }

    public static boolean isACloseShades(int c1, int c2){
        // Two colors count as close only if their hues differ by at most 28.8 degrees, and their
        // saturations and values each differ by at most 0.2.
        float threshold = (float) (0.08 * 360);
        float deltaThreshold = 0.2f;
        float[] hsv = getHSV(c1);
        float[] hsv1 = getHSV(c2);
        float deltaHue = hsv[0] - hsv1[0];
        float deltaSaturation = hsv[1] - hsv1[1];
        float deltaValue = hsv[2] - hsv1[2];
        if(
                (deltaHue > threshold
                        || deltaHue < -threshold)
                        || (deltaSaturation > deltaThreshold
                        || deltaSaturation < (-deltaThreshold))
                        || (deltaValue > deltaThreshold
                        || deltaValue < (-deltaThreshold))
                ){
            return false;
        } else {
            return true;
        }
    }

    public static boolean isBright(int color) {
        // Weights the squared channels by perceived luminance; pure green gives about 212 and
        // counts as bright, while pure red gives about 125.
        int brightness = (int) Math.sqrt(
                Color.red(color) * Color.red(color) * .241 +
                        Color.green(color) * Color.green(color) * .691 +
                        Color.blue(color) * Color.blue(color) * .068);
        return brightness > 200;
    }

    public static int pastelize(int c, boolean random){
        float[] hsv = getHSV(c);
        // Saturation becomes 0.6, or a random value in [0.5, 0.7) when random is true.
        hsv[1] = 0.6f + (random ? (float)(Math.random()/5-0.1f) : 0);
        return Color.HSVToColor(hsv);
    }

    public static int setAlpha(int color, float alpha) {
        // Maps alpha from 0–1 to 0–255 by truncation, so 0.5 gives 127.
        return Color.argb((int) (alpha * 255f),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int shiftColor(int c, int shift){
        return shiftColor(c, shift, true);
    }

    public static int shiftColor(int c, int shift, boolean override){
        float[] hsv = getHSV(c);
        // The hue wraps into 0–360; a hue of 300 shifted by 180 gives 480, which becomes 120.
        hsv[0] += shift;
        if(hsv[0] > 360){
            hsv[0] -= 360;
        } else if(hsv[0] < 0){
            hsv[0] += 360;
        }
        if(override){
            // With override on, hues strictly between 0 and 45 get saturation 0.8 and value 0.9;
            // all other hues get 0.7 and 0.85.
            if(hsv[0] < 45 && hsv[0] > 0){
                hsv[1] = 0.8f;
                hsv[2] = 0.9f;
            } else {
                hsv[1] = 0.7f;
                hsv[2] = 0.85f;
            }
        }
        return Color.HSVToColor(hsv);
    }
}
