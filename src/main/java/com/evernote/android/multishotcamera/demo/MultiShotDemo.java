/*
 * Demo screen for the multi-shot camera. onCreate binds the option checkboxes and the result grid,
 * then wires the start button to LaunchCameraListener, which reads those checkboxes and calls back
 * into getDisplayRotation. When the camera returns with request code 0 and RESULT_OK, the ImageSet
 * list in the "multi_shot_result" extra is appended to the grid's adapter.
 */
package com.evernote.android.multishotcamera.demo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.evernote.android.multishotcamera.ImageUtil.ImageSet;
import com.evernote.android.multishotcamera.ViewIds;
import com.evernote.android.multishotcamera.LayoutIds;

import java.util.ArrayList;

public class MultiShotDemo extends Activity {

    private Button startButton;
    private GridView resultGrid;
    /**
     * Package-visible so LaunchCameraListener can read them when it builds the intent.
     */
    CheckBox rotateBox, squareBox, dockBox, transparencyBox;
    EditText transparencyInput;
    private ImageAdapter adapter;
    private boolean pending = false;

    @SuppressWarnings("boxing")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.multiShotDemo);

        // Setup the result grid
        adapter = new ImageAdapter(this, this);
        rotateBox = (CheckBox) findViewById(ViewIds.rotateCheckbox);
        squareBox = (CheckBox) findViewById(ViewIds.squareCheckbox);
        dockBox = (CheckBox) findViewById(ViewIds.dockCheckbox);
        transparencyBox = (CheckBox) findViewById(ViewIds.transparencyCheckbox);
        transparencyInput = (EditText) findViewById(ViewIds.transparencyInput);
        resultGrid = (GridView) findViewById(ViewIds.resultGrid);
        resultGrid.setAdapter(adapter);

        startButton = (Button) findViewById(ViewIds.startButton);
        // The listener holds this activity and reads the checkboxes at click time, so their state
        // at that moment is what gets sent.
        startButton.setOnClickListener(new LaunchCameraListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MultiShotDemo", "onActivityResult()");

        // Check result code and request code.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            // get extras
            ArrayList<ImageSet> imageSets = data.getParcelableArrayListExtra("multi_shot_result");
            Log.d("MultiShotDemo", "result size: " + imageSets.size());

            // Sets are added in the order returned; addImage already notifies, so the grid
            // refreshes once per image and once more after the loop.
            for (ImageSet set : imageSets) {
                adapter.addImage(set);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public final int getDisplayRotation() {
        // 90 is returned below Froyo, where Display.getRotation is unavailable, and for any
        // rotation value outside 0 to 3.
        int degrees = 90;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // Each rotation constant maps to its quarter turn in degrees, e.g. 3 gives 270, which
            // LaunchCameraListener turns into 90.
            switch (rotation) {
                case /* Surface.ROTATION_0 */0:
                    degrees = 0;
                    break;
                case /* Surface.ROTATION_90 */1:
                    degrees = 90;
                    break;
                case /* Surface.ROTATION_180 */2:
                    degrees = 180;
                    break;
                case /* Surface.ROTATION_270 */3:
                    degrees = 270;
                    break;
            }
        }

        return degrees;
    }

    /**
     * onStart and onStop only defer to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
