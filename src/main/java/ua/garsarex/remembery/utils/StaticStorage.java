/*
 * Process-wide static holders for a theme value and a screenshot bitmap.
 */
package ua.garsarex.remembery.utils;

import android.graphics.Bitmap;

public class StaticStorage {
	public static int mAppTheme;
	public static Bitmap screenshot;
}
