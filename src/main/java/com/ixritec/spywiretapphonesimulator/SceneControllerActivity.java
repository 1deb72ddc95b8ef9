/*
 * Hosts a set of fragment scenes inside a ViewFlipper and moves between them with slide
 * animations, sharing one sound pool and an ad manager. onCreate loads the flip animations and
 * creates one FragmentScene per class, each tagged by its index. A show method links the incoming
 * animation to the target scene, disables and hides the current scene, flips the ViewFlipper, then
 * calls onSceneShow on the new scene. When that in-animation ends, the scene re-enables its UI and
 * gets onSceneAppear. Activity pause and resume drive the same hide and show hooks with true,
 * while flips pass false.
 */
package com.ixritec.spywiretapphonesimulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SceneControllerActivity extends ActionBarActivity {

    //Scene flip types
    private static final int FLIP_DIRECTION_NEXT = -1;
    /**
     * Both flip constants are negative so setSceneFlipInAnim can tell them apart from a real scene
     * index, which its default branch uses directly as an array index.
     */
    private static final int FLIP_DIRECTION_PREV = -2;

    /**
     * Base for each scene: subclasses fill the root layout in createSceneUi and override the empty
     * hooks. The activity calls disableUi before hiding a scene, and the in-animation listener
     * calls enableUi and onSceneAppear once the scene has slid in.
     */
    public static abstract class FragmentScene extends Fragment {

        protected SceneControllerActivity mActivity;
        protected SoundPoolManager mSoundManager;

        /**
         * While false, SceneControllerRootLayout takes every touch away from the scene's views; it
         * starts false until enableUi runs.
         */
        private boolean isUiEnabled;

        public boolean isUiEnabled() {
            return isUiEnabled;
        }

        public void enableUi() {
            isUiEnabled = true;
        }

        public void disableUi() {
            isUiEnabled = false;
        }

        public abstract void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

        /**
         * Called by initScenes for each scene it creates or restores, so those scenes share the
         * activity's one SoundPoolManager.
         */
        public void setSoundPoolManager(SoundPoolManager soundManager) {
            mSoundManager = soundManager;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The host must be a SceneControllerActivity or this cast throws ClassCastException;
            // mActivity stays set until onDetach clears it.
            mActivity = (SceneControllerActivity) activity;
        }

        protected final class SceneControllerRootLayout extends RelativeLayout {

            public SceneControllerRootLayout(Context context) {
                super(context);
                setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning true intercepts the gesture, so no child inside the scene receives
                // touches while the UI is disabled; false leaves normal dispatch.
                if (!isUiEnabled) {
                    return true;
                }
                return false;
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Subclasses build their views into this root through createSceneUi, and the method is
            // final so each scene gets the touch-blocking wrapper; mActivity works as the context
            // because onAttach runs before onCreateView.
            SceneControllerRootLayout rootLayout = new SceneControllerRootLayout(mActivity);
            createSceneUi(inflater, rootLayout, savedInstanceState);
            return rootLayout;
        }

        @Override
        public void onViewCreated(final View v, Bundle savedInstanceState) {
            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout can run before the view has a size, so the listener waits for a pass
                    // with nonzero width and height. It then removes itself so onLayoutInflated
                    // runs once, using the older removal method below Jelly Bean.
                    if (v.getWidth() > 0 && v.getHeight() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        FragmentScene.this.onLayoutInflated();
                    }
                }
            });
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // After detach the scene keeps no reference to the activity, and any use of mActivity
            // sees null.
            mActivity = null;
        }

        /**
         * Hook for subclasses that need measured sizes; called once from the global layout
         * listener above.
         */
        public void onLayoutInflated() {

        }

        /**
         * sceneResumed is true when called from the activity's onResume and false when called
         * during a scene flip.
         */
        public void onSceneShow(boolean sceneResumed) {

        }

        /**
         * scenePaused is true when called from the activity's onPause and false when the scene is
         * flipped away.
         */
        public void onSceneHide(boolean scenePaused) {

        }

        //Triggers when scene transactions successfully ended
        public void onSceneAppear() {

        }

        /**
         * Return true to consume the back press; false lets the activity go to the previous scene
         * or, on scene 0, apply default back handling.
         */
        public boolean onBackPressed() {
            return false;
        }

        public float getDimen(int id) {
            return getResources().getDimension(id);
        }

        /**
         * Each slide Animation object is shared by all scenes through mFlipAnims, so linking
         * replaces any listener set before and makes this scene the one notified when it ends.
         */
        public void linkSceneAnimation(Animation sceneAnimation) {
            sceneAnimation.setAnimationListener(mInAnimListener);
        }

        /**
         * Searches only this scene's root view, and returns null before onCreateView or after the
         * view is destroyed.
         */
        public View findViewById(int id) {
            return getView() != null ? getView().findViewById(id) : null;
        }

        private Animation.AnimationListener mInAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching first means a later run of this shared animation does not notify this
                // scene again unless linkSceneAnimation is called for it.
                animation.setAnimationListener(null);
                enableUi();
                onSceneAppear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    //Holder of every application scene. You may use and navigate between them with controller method:
    //public void showNextScene();
    //public void showPreviousScene();
    //public void showSceneByIndex(int sceneIndex);
    public FragmentScene[] mSceneList;

    //Animations loaded from resources, keyed by their animation resIds
    //[Different animation direction need for different scene flip transactions]
    protected SparseArray<Animation> mFlipAnims;
    public ViewFlipper mSceneFlipper;
    public SoundPoolManager mSoundManager;
    /**
     * Index of the visible scene, used both in mSceneList and as the mSceneFlipper child index;
     * the two are assumed to share the same order. It starts at 0.
     */
    public int mCurrentSceneIndex;
    //Ad manager instance
    public AdManager mAdLoader;

    public boolean isDestroyed;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);

        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);
        mAdLoader = new AdManager(true).loadAd(this, R.id.down_ad_banner);
        // The sound manager is created before initScenes because each scene receives it there, and
        // the animations are loaded before any show method looks them up by resource ID.
        mSoundManager = new SoundPoolManager(this, R.raw.anomaly4, R.raw.anomaly5, R.raw.anomaly3, R.raw.anomaly6, R.raw.anomaly7, R.raw.anomaly8, R.raw.radio_noize);
        initSceneFlipAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
        );
        initScenes(R.id.scene_flipper, FragmentStartScene.class, FragmentGameScene.class);
    }

    //Instantiates each scene class via its no-arg constructor and adds it to the container
    private void initScenes(int targetContainerId, Class... customSceneClasses) {
        // One transaction adds all new scenes; scenes restored from the fragment manager are only
        // collected again, not re-added.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        mSceneList = new FragmentScene[customSceneClasses.length];

        for (int i = 0; i < customSceneClasses.length; i++) {
            try {
                // Requires a public no-arg constructor; on a reflection failure the stack trace is
                // printed and that mSceneList slot stays null.
                Constructor<?> cons = customSceneClasses[i].getConstructor();
                // A recreated activity gets its scenes back from the fragment manager by tag.
                FragmentScene restored = (FragmentScene) getSupportFragmentManager().findFragmentByTag("Scene_" + i);
                FragmentScene scene = restored != null ? restored : (FragmentScene) cons.newInstance();
                mSceneList[i] = scene;
                mSceneList[i].setSoundPoolManager(mSoundManager);
                if (restored == null) {
                    // The tag uses the argument position, so FragmentGameScene becomes Scene_1,
                    // matching the lookup above when the activity is recreated.
                    trans.add(targetContainerId, scene, "Scene_" + i);
                }
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        trans.commit();
    }

    private void initSceneFlipAnimations(int... animResIds) {
        mFlipAnims = new SparseArray<>();
        for (int i = 0; i < animResIds.length; i++) {
            int animResId = animResIds[i];
            // Keyed by resource ID, so the flip methods get null for an ID not passed here; one
            // Animation instance per ID is reused for every flip.
            mFlipAnims.append(animResId, AnimationUtils.loadAnimation(this, animResId));
        }
    }

    //Links the in-animation to the target scene so that scene
    //gets notified when the animation ends
    public void setSceneFlipInAnim(int animResId, int flipDirection) {
        // Must run before mCurrentSceneIndex changes, because the next and previous targets are
        // computed from the current index.
        Animation anim = mFlipAnims.get(animResId);
        switch (flipDirection) {
            //Scene flip prev
            case FLIP_DIRECTION_PREV:
                mSceneList[getPreviousSceneIndex()].linkSceneAnimation(anim);
                break;
            //Scene flip next
            case FLIP_DIRECTION_NEXT:
                mSceneList[getNextSceneIndex()].linkSceneAnimation(anim);
                break;
            // not a flip action, flipDirection is the target scene index
            // throws ArrayIndexOutOfBoundsException for an invalid index
            default:
                mSceneList[flipDirection].linkSceneAnimation(anim);
                break;
        }
        mSceneFlipper.setInAnimation(anim);
    }

    public void setSceneFlipOutAnim(int animResId) {
        Animation anim = mFlipAnims.get(animResId);
        mSceneFlipper.setOutAnimation(anim);
    }

    public void showNextScene() {
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);
        // Disabling first blocks touches on the outgoing scene during its slide; only a later
        // onResume or its own in-animation ending turns its UI back on.
        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        int targetScene = getNextSceneIndex();
        mSceneFlipper.setDisplayedChild(targetScene);
        // Reading the index back from the flipper keeps the stored index equal to the child
        // actually shown.
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    public void showPreviousScene() {
        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        int targetScene = getPreviousSceneIndex();
        mSceneFlipper.setDisplayedChild(targetScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    public void showSceneByIndex(int targetSceneIndex) {
        int outAnimResId;
        int inAnimResId;
        // A lower target slides in from the left like showPreviousScene, otherwise from the right;
        // for example current 1 and target 0 give slide_in_left and slide_out_right.
        if (mCurrentSceneIndex > targetSceneIndex) {
            outAnimResId = R.anim.slide_out_right;
            inAnimResId = R.anim.slide_in_left;
        } else {
            outAnimResId = R.anim.slide_out_left;
            inAnimResId = R.anim.slide_in_right;
        }
        // The target index is passed as flipDirection and picked up by the default branch.
        setSceneFlipInAnim(inAnimResId, targetSceneIndex);
        setSceneFlipOutAnim(outAnimResId);

        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        mSceneFlipper.setDisplayedChild(targetSceneIndex);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    private int getNextSceneIndex() {
        // Wraps around: with two scenes, current 1 gives 0.
        return mCurrentSceneIndex != mSceneList.length - 1 ? mCurrentSceneIndex + 1 : 0;
    }

    private int getPreviousSceneIndex() {
        // Wraps around: with two scenes, current 0 gives 1.
        return mCurrentSceneIndex != 0 ? mCurrentSceneIndex - 1 : mSceneList.length - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing true tells the scene this is a lifecycle pause, not a flip.
        mSceneList[mCurrentSceneIndex].disableUi();
        mSceneList[mCurrentSceneIndex].onSceneHide(true);
        mAdLoader.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No animation runs here, so enableUi and onSceneAppear are called directly instead of by
        // the in-animation listener.
        mSceneList[mCurrentSceneIndex].onSceneShow(true);
        mSceneList[mCurrentSceneIndex].enableUi();
        mSceneList[mCurrentSceneIndex].onSceneAppear();
        mAdLoader.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mAdLoader.onDestroy();
        // Releases the SoundPool; no sound can be played through mSoundManager after this.
        mSoundManager.release();
    }

    //back button pressed.
    @Override
    public void onBackPressed() {
        if (!mSceneList[mCurrentSceneIndex].onBackPressed()) { // if scene don't have callbacks for back press
            switch (mCurrentSceneIndex) {
                // if cur scene is the start scene, default back handling applies
                case 0:
                    super.onBackPressed();
                    break;
                // in other cases we should return to previous scene
                default:
                    showPreviousScene();
                    mAdLoader.showInterstitial();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key stops the default options-menu handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
