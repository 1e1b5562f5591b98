/*
 * Keeps one shared instance that reads and writes a few app-wide values in the "preferences"
 * SharedPreferences file: whether the game is bought (default false), whether the banner is on
 * (default true) and the last session launch time (default 0). Each method loads the preferences
 * from the Context it is given only when none are cached yet.
 */
package ua.garsarex.remembery;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private SharedPreferences sharedPref;

    private static SharedPrefManager instance;

    static { instance = new SharedPrefManager(); }

    public static SharedPrefManager GetInstance(){ return instance; }

    private SharedPrefManager() {

    }

    public boolean GetGameBoughtState(Context context){
        // Later calls reuse the cached object and ignore their context.
        if(sharedPref==null)sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("gameBought", false);
    }

    public void SetGameBoughtState(boolean state, Context context){
        if(sharedPref==null)sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, while the in-memory value is visible at once.
        sharedPref.edit().putBoolean("gameBought", state).apply();
    }

    public boolean GetAdBannerState(Context context){
        if(sharedPref==null)sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("banner", true);
    }

    public void SetAdBannerState(boolean state, Context context){
        if(sharedPref==null)sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("banner", state).apply();
    }

    public void SetLastSessionLaunchTime(Context context, long time){
        if(sharedPref==null)sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sharedPref.edit().putLong("gameLaunchRealTime", time).apply();
    }

    public long GetLastSessionLaunchTime(Context context){
        if(sharedPref==null)sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return sharedPref.getLong("gameLaunchRealTime", 0);
    }

}
