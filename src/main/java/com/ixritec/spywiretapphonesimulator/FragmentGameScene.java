/*
 * Keeps a looping noise stream running while the scene is visible and steps through the other
 * samples on each Listen click. onSceneAppear starts the noise and stores its stream id, and
 * onSceneHide stops that same stream. mNextAnomaly persists between clicks, so the sample played
 * advances and wraps back to the first.
 */
package com.ixritec.spywiretapphonesimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Loops the radio noise while it shows. Listen plays the anomaly samples, the ones before
 * radio_noize in the sound manager's list, one after another.
 */
public class FragmentGameScene extends SceneControllerActivity.FragmentScene {

    private static final float NOISE_VOLUME = 0.3f;

    private int mNoiseStreamId;
    private int mNextAnomaly;

    public FragmentGameScene() {
    }

    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_game_scene, container, true);
        container.findViewById(R.id.listen_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextAnomaly();
            }
        });
    }

    private void playNextAnomaly() {
        int anomalyCount = 0;
        // Counts the samples before radio_noize by scanning from index 0; with seven samples and
        // the noise at index 6, the count is 6, and with no noise sample it equals size().
        while (anomalyCount < mSoundManager.size()
                && mSoundManager.getSampleResId(anomalyCount) != R.raw.radio_noize) {
            anomalyCount++;
        }
        mSoundManager.play(mSoundManager.getSampleResId(mNextAnomaly));
        // With a count of 6, successive clicks play indices 0, 1, … 5, then 0 again.
        mNextAnomaly = (mNextAnomaly + 1) % anomalyCount;
    }

    @Override
    public void onSceneAppear() {
        // A loop value of -1 repeats the sample until stop is called with the returned stream id.
        mNoiseStreamId = mSoundManager.play(R.raw.radio_noize, NOISE_VOLUME, -1);
    }

    @Override
    public void onSceneHide(boolean scenePaused) {
        mSoundManager.stop(mNoiseStreamId);
    }
}
