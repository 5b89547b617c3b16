/*
 * Copies the Z-axis acceleration from each accelerometer event into the activity's accelerationZ
 * field and ignores accuracy changes; OrientationListener reads that value and only considers
 * orientation changes while it is below 7.
 */
package com.evernote.android.multishotcamera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {

    final MultiShotCameraActivity activity;

    AccelerometerListener(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // values[2] is the Z axis, perpendicular to the screen.
            activity.accelerationZ = event.values[2];
        }
    }

}
