/*
 * Builds the intent that opens MultiShotCameraActivity from the demo screen. The checkbox states
 * become optional extras, while fixed directories, flags and a 2048x1536 return size become
 * required ones. The activity is started with request code 0, which MultiShotDemo.onActivityResult
 * checks for.
 */
package com.evernote.android.multishotcamera.demo;

import android.content.Intent;
import android.view.View;

import com.evernote.android.multishotcamera.ImageUtil.ImageSize;
import com.evernote.android.multishotcamera.MultiShotCameraActivity;

final class LaunchCameraListener implements View.OnClickListener {

    final MultiShotDemo demo;

    LaunchCameraListener(MultiShotDemo demo) {
        this.demo = demo;
    }

    @SuppressWarnings("boxing")
    @Override
    public final void onClick(View v) {
        // Intent setup
        Intent intent = new Intent();
        intent.setClass(demo, MultiShotCameraActivity.class);

        // Set optional extras
        intent.putExtra("rotate", demo.rotateBox.isChecked());
        intent.putExtra("is_square", demo.squareBox.isChecked());
        intent.putExtra("show_dock", demo.dockBox.isChecked());

        // Transparency is sent only while its box is checked, and its value is read from the text
        // field.
        if (demo.transparencyBox.isChecked()) {
            try {
                intent.putExtra("transparency", Integer.parseInt(demo.transparencyInput.getText().toString()));
            } catch (NumberFormatException e) {
                // Without a whole number, transparency is left unset.
            }
        }

        // required set extras
        intent.putExtra("photo_directory", "/sdcard/AMSC/testPhotoDir");
        intent.putExtra("raw_photo_directory", "/sdcard/DCIM/Camera/test");
        intent.putExtra("add_to_gallery", true);
        intent.putExtra("generate_extra_images", true);
        intent.putExtra("returned_resolution", new ImageSize(2048, 1536));
        // getDisplayRotation returns clockwise degrees 0, 90, 180 or 270, so 90 becomes 270; a
        // rotation of 0 gives 360, not 0.
        intent.putExtra("initial_ui_orientation", 360 - demo.getDisplayRotation()); // make CCW instead of CW

        // Start camera
        demo.startActivityForResult(intent, 0 /* whatever you set */);
    }

}
