/*
 * Loads a fixed set of raw sound resources into one SoundPool and plays them by resource ID. The
 * constructor maps each resource ID to the sample ID returned by load, and the play overloads look
 * that mapping up. setVolume and stop instead take the stream ID a play call returned. release
 * ends use of the pool.
 */
package com.ixritec.spywiretapphonesimulator;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

public class SoundPoolManager {

    private SoundPool mSoundPool;
    private SparseArray<Integer> mSampleIds;
    private int mSize;
    private int[] mSampleResIds;

    public SoundPoolManager(Context context, int... samplesResIds) {
        mSampleResIds = samplesResIds;
        mSize = samplesResIds.length;
        // Allows one simultaneous stream per sample; a quality argument of 0 is the default.
        mSoundPool = new SoundPool(mSize, AudioManager.STREAM_MUSIC, 0);
        mSampleIds = new SparseArray<>();
        for (int i = 0; i < mSize; i++) {
            int soundId = mSoundPool.load(context, samplesResIds[i], 1);
            mSampleIds.put(samplesResIds[i], soundId);
        }
    }

    public int getSampleResId(int index) {
        return mSampleResIds[index];
    }

    public int size() {
        return mSize;
    }

    /**
     * sampleResId must be one passed to the constructor, or the lookup returns null and unboxing
     * throws NullPointerException. Priority is 1, rate 1f is normal speed, and the result is 0
     * when playback fails.
     */
    public int play(int sampleResId) {
        return mSoundPool.play(mSampleIds.get(sampleResId), 1f, 1f, 1, 0, 1f);
    }

    public int play(int sampleResId, float volume) {
        return mSoundPool.play(mSampleIds.get(sampleResId), volume, volume, 1, 0, 1f);
    }

    /**
     * repeat is the SoundPool loop count: 0 plays once and -1 loops until stop.
     */
    public int play(int sampleResId, float volume, int repeat) {
        return mSoundPool.play(mSampleIds.get(sampleResId), volume, volume, 1, repeat, 1f);
    }

    public int play(int sampleResId, float leftVolume, float rightVolume, int repeat) {
        return mSoundPool.play(mSampleIds.get(sampleResId), leftVolume, rightVolume, 1, repeat, 1f);
    }

    public void setVolume(int playingSoundId, float volume) {
        mSoundPool.setVolume(playingSoundId, volume, volume);
    }

    public void stop(int playingSoundId) {
        mSoundPool.stop(playingSoundId);
    }

    public void release() {
        mSoundPool.release();
    }
}
