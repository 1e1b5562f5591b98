/*
 * A loader that, on a background thread, creates the app's sound manager and registers every raw
 * resource named in the sounds_res array. It also makes sure a screen-sized bitmap exists in
 * StaticStorage.screenshot. isLoaded lets onStartLoading deliver the fixed result string again
 * instead of reloading; cancel and reset clear the flag.
 */
package ua.garsarex.remembery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import ua.garsarex.remembery.utils.StaticStorage;

public class AsyncLoader extends androidx.loader.content.AsyncTaskLoader<String> {
	public static final String TAG = "AsyncLoader";
	public Context mContext;

	public AsyncLoader(Context context) {
		super(context);
		mContext = context;
	}

	public boolean isLoaded = false;

	@Override
	public void deliverResult(String data) {
		super.deliverResult(data);
	}

	@Override
	public String loadInBackground() {

		SoundApp.getAppInstance().createSoundManager(mContext);
		SoundManager sm = SoundApp.getAppInstance().getSoundManager();
		String[] soundRes = mContext.getResources().getStringArray(R.array.sounds_res);
		// The array index is the sound key: entry i is looked up as a raw resource in this
		// package. getIdentifier returns 0 for a name with no matching resource.
		for (int i = 0; i < soundRes.length; i++) {
			sm.addSound(i,
					mContext.getResources().getIdentifier(soundRes[i], "raw", mContext.getPackageName()));
		}
		isLoaded = true;
		
		// The bitmap is created only once and later loads reuse it.
		if(StaticStorage.screenshot==null){
			StaticStorage.screenshot = CreateBitmap();
		}
		
		return "Sounds has Added";
	}
	
	private Bitmap CreateBitmap(){
		Log.d(TAG,"CreateBitmap");
		// ARGB_4444 uses 2 bytes per pixel, so a 1080x1920 display needs 1080*1920*2 = 4,147,200
		// bytes.
		return Bitmap.createBitmap(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels,
				Bitmap.Config.ARGB_4444);
	}

	@Override
	public void onCanceled(String data) {
		super.onCanceled(data);
		isLoaded = false;
	}

	@Override
	public void onReset() {
		super.onReset();
		isLoaded = false;
	}

	@Override
	public void onStartLoading() {
		if (isLoaded) {
			deliverResult("Sounds has Added");
		} else {
			forceLoad();
		}
	}

	@Override
	public void onStopLoading() {
		super.onStopLoading();
	}

}
