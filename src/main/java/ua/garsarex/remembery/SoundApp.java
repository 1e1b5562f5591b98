/*
 * Holds one lazily created SoundApp that owns the game's SoundManager; getSoundManager returns
 * null until createSoundManager is called, and each later call replaces it.
 */
package ua.garsarex.remembery;

import android.content.Context;

public class SoundApp {

    private static SoundApp app; //экземпляр основного класса

    /*singleton*/ public static SoundApp getAppInstance() {
        if (app == null) app = new SoundApp();
        return app;
    }

    //методы и переменные SoundApp
    private SoundManager soundManager = null;

    public void createSoundManager(Context context) {
        soundManager = new SoundManager(context);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
