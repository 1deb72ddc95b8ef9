/*
 * Builds a manager over four samples, reaches its private SoundPool by reflection and uses the
 * Robolectric shadow to check the volumes and loop count recorded by each play overload.
 */
package com.ixritec.spywiretapphonesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

    /**
     * Both fields are instance fields, so JUnit creates a new manager and pool for each test.
     */
    private final SoundPoolManager manager = new SoundPoolManager(RuntimeEnvironment.getApplication(),
            R.raw.anomaly3, R.raw.anomaly4, R.raw.anomaly5, R.raw.anomaly6);
    private final ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(manager, "mSoundPool"));

    private Playback played(int resId) {
        return pool.getResourcePlaybacks(resId).get(0);
    }

    @Test
    public void playsEachLoadedSampleByItsResourceId() {
        // One argument gives volume 1 on both sides and loop 0; two set both volumes; three add a
        // loop count; four set left, right and loop separately.
        manager.play(R.raw.anomaly3);
        manager.play(R.raw.anomaly4, 0.5f);
        manager.play(R.raw.anomaly5, 0.25f, -1);
        manager.play(R.raw.anomaly6, 0.1f, 0.9f, 2);
        assertEquals(1f, played(R.raw.anomaly3).leftVolume, 0f);
        assertEquals(0, played(R.raw.anomaly3).loop);
        assertEquals(0.5f, played(R.raw.anomaly4).rightVolume, 0f);
        assertEquals(-1, played(R.raw.anomaly5).loop);
        assertEquals(0.25f, played(R.raw.anomaly5).leftVolume, 0f);
        assertEquals(0.1f, played(R.raw.anomaly6).leftVolume, 0f);
        assertEquals(0.9f, played(R.raw.anomaly6).rightVolume, 0f);
        assertEquals(2, played(R.raw.anomaly6).loop);
    }

    @Test
    public void sampleThatWasNeverLoadedFails() {
        // radio_noize was never passed to the constructor, so looking it up fails with a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> manager.play(R.raw.radio_noize));
    }
}
