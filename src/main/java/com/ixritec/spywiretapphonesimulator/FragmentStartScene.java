/*
 * Inflates the start layout into the scene container and wires its Start button to the activity's
 * showNextScene, which moves from scene 0 to scene 1.
 */
package com.ixritec.spywiretapphonesimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scene 0, the exit point of back. Its Start button flips to the game scene.
 */
public class FragmentStartScene extends SceneControllerActivity.FragmentScene {

    public FragmentStartScene() {
    }

    @Override
    public void createSceneUi(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_start_scene, container, true);
        container.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene does not pick its successor itself; the activity's order of scenes
                // decides where Start leads.
                mActivity.showNextScene();
            }
        });
    }
}
