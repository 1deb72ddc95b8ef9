/*
 * Runs SceneControllerActivity under Robolectric and checks how it flips between the start and
 * game scenes. Each test launches a fresh activity. Helpers let animations finish, expose the
 * shadow of the sound manager's SoundPool, and click buttons. The tests cover flip animations,
 * when scene UI is enabled, the back key, pause and resume, recreation, touch interception, the
 * scene hooks and playback of the Listen samples.
 */
package com.ixritec.spywiretapphonesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SceneControllerActivityTest.RealViewAnimator.class)
public class SceneControllerActivityTest {

    /** Lets the real ViewAnimator run the flip animations, so their end listeners fire. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Records how many times onLayoutInflated runs and the view width on the first call; the hooks
     * test expects one call even after a later requestLayout.
     */
    public static class LayoutCountingScene extends FragmentStartScene {
        int calls;
        int widthOnFirstCall;

        @Override
        public void onLayoutInflated() {
            // The post-increment compares the old value, so the width is taken only on the first
            // call.
            if (calls++ == 0) {
                widthOnFirstCall = getView().getWidth();
            }
        }
    }

    private ActivityController<SceneControllerActivity> controller;
    private SceneControllerActivity activity;

    @Before
    public void launch() {
        // setup() drives create, start and resume, so scene 0 is already shown and enabled when
        // each test begins.
        controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
        activity = controller.get();
    }

    private void finishAnimations() {
        // Idling the main looper for one second lets the flip animations end, so their end
        // listeners can hide the old scene and enable the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ShadowSoundPool soundPool() {
        SoundPool pool = ReflectionHelpers.getField(activity.mSoundManager, "mSoundPool");
        return shadowOf(pool);
    }

    private void click(int buttonId) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired.
        assertTrue(activity.findViewById(buttonId).performClick());
    }

    @Test
    public void launchOpensTheEnabledStartScene() {
        assertEquals(2, activity.mSceneFlipper.getChildCount());
        assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(activity.mSceneList[0] instanceof FragmentStartScene);
        assertTrue(activity.mSceneList[0].isUiEnabled());
        assertFalse(activity.mSceneList[1].isUiEnabled());
        assertNotNull(activity.mAdLoader);
        assertEquals(7, activity.mSoundManager.size());
        for (int i = 0; i < activity.mSoundManager.size(); i++) {
            // Plays every loaded sample once; radio_noize must be among the seven for the
            // assertion below to hold.
            activity.mSoundManager.play(activity.mSoundManager.getSampleResId(i));
        }
        assertTrue(soundPool().wasResourcePlayed(R.raw.radio_noize));
    }

    @Test
    public void startButtonFlipsToTheGameScene() {
        click(R.id.start_button);
        assertEquals(1, activity.mCurrentSceneIndex);
        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        assertSame(activity.mFlipAnims.get(R.anim.slide_in_right), activity.mSceneFlipper.getInAnimation());
        assertSame(activity.mFlipAnims.get(R.anim.slide_out_left), activity.mSceneFlipper.getOutAnimation());
        // While the flip animation runs, both scenes stay disabled; only after it ends is the new
        // scene enabled and the old view GONE.
        assertFalse(activity.mSceneList[0].isUiEnabled());
        assertFalse(activity.mSceneList[1].isUiEnabled());
        finishAnimations();
        assertEquals(View.GONE, activity.mSceneList[0].getView().getVisibility());
        assertTrue(activity.mSceneList[1].isUiEnabled());
        assertTrue(soundPool().wasResourcePlayed(R.raw.radio_noize));
    }

    @Test
    public void backReturnsToTheStartSceneThenClosesUnlessTheSceneKeepsIt() {
        click(R.id.start_button);
        // From scene 1, back returns to scene 0 with the left-slide animation instead of closing
        // the activity.
        activity.onBackPressed();
        assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
        assertSame(activity.mFlipAnims.get(R.anim.slide_in_left), activity.mSceneFlipper.getInAnimation());
        assertFalse(activity.isFinishing());
        activity.mSceneList[0] = new FragmentStartScene() {
            @Override
            public boolean onBackPressed() {
                return true;
            }
        };
        // At scene 0 the activity closes only when the scene's onBackPressed returns false.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.mSceneList[0] = new FragmentStartScene();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showSceneByIndexSlidesByDirection() {
        // A higher target index slides in from the right and a lower one from the left; asking for
        // the current index (0 to 0) also uses the right-slide animations.
        activity.showSceneByIndex(1);
        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        assertSame(activity.mFlipAnims.get(R.anim.slide_in_right), activity.mSceneFlipper.getInAnimation());
        activity.showSceneByIndex(0);
        assertEquals(0, activity.mCurrentSceneIndex);
        assertSame(activity.mFlipAnims.get(R.anim.slide_in_left), activity.mSceneFlipper.getInAnimation());
        assertSame(activity.mFlipAnims.get(R.anim.slide_out_right), activity.mSceneFlipper.getOutAnimation());
        activity.showSceneByIndex(0);
        assertSame(activity.mFlipAnims.get(R.anim.slide_in_right), activity.mSceneFlipper.getInAnimation());
    }

    @Test
    public void nextAndPreviousWrapAround() {
        // From index 0, previous wraps to the last scene (1), and next from 1 wraps back to 0.
        activity.showPreviousScene();
        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        activity.showNextScene();
        assertEquals(0, activity.mCurrentSceneIndex);
        assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
    }

    @Test
    public void pauseHidesResumeShowsDestroyReleases() {
        click(R.id.start_button);
        finishAnimations();
        controller.pause();
        assertFalse(activity.mSceneList[1].isUiEnabled());
        // Clearing the recorded plays ensures that the noise assertion after resume only sees a
        // new playback.
        soundPool().clearPlayed();
        controller.resume();
        assertTrue(activity.mSceneList[1].isUiEnabled());
        assertTrue(soundPool().wasResourcePlayed(R.raw.radio_noize));
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed);
    }

    @Test
    public void recreatedActivityKeepsOneCopyOfEachScene() {
        // After recreation, restored fragments must not be added again, so the flipper still holds
        // exactly two children.
        controller.recreate();
        activity = controller.get();
        assertEquals(2, activity.mSceneFlipper.getChildCount());
        click(R.id.start_button);
        finishAnimations();
        assertSame(activity.mSceneList[1].getView(), activity.mSceneFlipper.getCurrentView());
        assertTrue(soundPool().wasResourcePlayed(R.raw.radio_noize));
    }

    @Test
    public void menuKeyIsSwallowed() {
        // Menu returns true, meaning it is consumed; any other key such as A falls through and
        // returns false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void rootLayoutStealsTouchesWhileUiIsDisabled() {
        ViewGroup root = (ViewGroup) activity.mSceneList[0].getView();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // A down event at (1,1) passes through while the UI is enabled and is intercepted by the
        // root once disableUi is called.
        assertFalse(root.onInterceptTouchEvent(down));
        activity.mSceneList[0].disableUi();
        assertTrue(root.onInterceptTouchEvent(down));
    }

    @Test
    public void sceneHooksWorkOnTheSceneView() {
        LayoutCountingScene scene = new LayoutCountingScene();
        assertNull(scene.findViewById(R.id.start_button));
        // The scene's view exists only after the fragment is committed, so findViewById gives null
        // before and the button after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scene).commitNow();
        assertNotNull(scene.findViewById(R.id.start_button));
        finishAnimations();
        scene.getView().requestLayout();
        finishAnimations();
        assertEquals(1, scene.calls);
        assertTrue(scene.widthOnFirstCall > 0);
        float density = activity.getResources().getDisplayMetrics().density;
        // getDimen returns pixels: the 56dp action bar height times the display density.
        assertEquals(56 * density, scene.getDimen(R.dimen.abc_action_bar_default_height_material), 0.01f);
    }

    @Test
    public void listenPlaysTheAnomaliesInTurnAndWraps() {
        click(R.id.start_button);
        finishAnimations();
        // Treats radio_noize as the last of seven samples, so there are six anomalies and seven
        // clicks: indices 0–5, then 0 again, giving sample 0 two plays and sample 5 one.
        int anomalies = activity.mSoundManager.size() - 1;
        for (int i = 0; i <= anomalies; i++) {
            click(R.id.listen_button);
        }
        int first = activity.mSoundManager.getSampleResId(0);
        assertEquals(2, soundPool().getResourcePlaybacks(first).size());
        assertEquals(1, soundPool().getResourcePlaybacks(activity.mSoundManager.getSampleResId(anomalies - 1)).size());
        // The first noise playback was started with loop -1, so it repeats until stopped.
        assertEquals(-1, soundPool().getResourcePlaybacks(R.raw.radio_noize).get(0).loop);
    }
}
