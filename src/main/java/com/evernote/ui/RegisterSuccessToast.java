/*
 * Shows the long registration_success toast on the UI thread when RegisterTask posts it with
 * runOnUiThread from its background work.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.food.R;

final class RegisterSuccessToast implements Runnable {
    final RegisterTask task;

    RegisterSuccessToast(RegisterTask registertask)
    {
        task = registertask;
    }

    public final void run()
    {
        Toast.makeText(task.activity.activity, R.string.registration_success, 1).show();
    }
}
