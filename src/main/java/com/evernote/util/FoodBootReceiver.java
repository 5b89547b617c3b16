package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles boot complete.
 */
public class FoodBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Do some lightweight work when device boots
        Log.d("FoodBootReceiver", "onRecieve action=" + intent.getAction() + " ===========");
        // onReceive runs on the main thread, so onBoot must return quickly.
        BootUtils.onBoot(context);

    }

}
