/*
 * Wraps a SoundPool of up to five streams for short game sounds. Sounds are loaded with addSound
 * under an index the caller chooses, then played by that index. playSound scales the volume by the
 * current music stream level and sets it to zero when the "sound" preference is off. The last
 * index and stream played are kept so stopSound can stop that stream. The pool is built with
 * SoundPool.Builder on Lollipop and later, and with the older constructor before that.
 */
package ua.garsarex.remembery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundManager {

    private SoundPool mSoundPool = null;
    /**
     * Maps a caller index to the sample id returned by SoundPool.load.
     */
    private HashMap<Integer, Integer> mSoundPoolMap = null;
    private AudioManager mAudioManager = null;
    private Context mContext = null;
    public int playingNumber = 0; //номер последнего проигранного звука
    private int playingStream = 0; // the stream the last play returned, for stopSound
    public boolean volIsMute = false; //включен ли звук
    public SharedPreferences sharedPref; //для чтения настроек
    public boolean soundLoading;


    public SoundManager(Context pContext) {


        mContext = pContext;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CreateOldSoundPool();
        else
            CreateNewSoundPool();

        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        sharedPref = pContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        soundLoading = false;

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
            }
        });
        soundLoading = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void CreateNewSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttributes)
                .build();
    }

    private void CreateOldSoundPool() {
        // Five streams on the music stream; the last argument is the sample-rate quality, 0.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Loading sounds to sound pool
     */
    public void addSound(int Index, int SoundID) {
        // Set even when SoundID is 0, so isSoundLoading tells only that addSound was called, not
        // that loading finished.
        soundLoading = true;
        
        if (SoundID != 0)
            mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1)); //вносит playSound(Id) - процесс загрузки
    }

    public SoundPool getmSoundPool() {
        return mSoundPool;
    }

    /**
     * Whether sounds have been queued for loading
     */
    public boolean isSoundLoading() {
        return soundLoading;
    }

    /**
     * Pause sound
     */
    public void pauseSound() {
        mSoundPool.autoPause();
    }

    /**
     * Play a given sound in the soundPool
     */
    public int playSound(int index) {
        // With sound off the modifier is 0, so the sound still plays silently and a stream id is
        // returned.
        return playSound(index, (sharedPref.getBoolean("sound", mContext.getResources().getBoolean(R.bool.sound))) ? 1f : 0f);
    }

    /**
     * Play a given sound in the soundPool
     */
    public int playSound(int index, float volModifier) {
        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // e.g. music at 5 of 15 with sound on gives 0.33 for both channels.
        float volume = (streamVolumeCurrent / streamVolumeMax * volModifier);

        int streamId;
        if (mSoundPool == null || mSoundPoolMap == null)
            streamId = 0;
        else {
            // An unknown index plays sample id 0; the sound plays at priority 1, with no loop and
            // at normal rate.
            streamId = mSoundPool.play((mSoundPoolMap.get(index) == null) ? 0 : mSoundPoolMap.get(index), volume, volume, 1, 0, 1.0f);
        }

        playingNumber = index;
        playingStream = streamId;
        return streamId;
    }

    /**
     * Resume sound
     */
    public void resumeSound() {
        mSoundPool.autoResume();
    }

    /**
     * Stop a sound
     */
    public void stopSound() {
        // Stops only the stream from the most recent playSound.
        mSoundPool.stop(playingStream);
    }
}
