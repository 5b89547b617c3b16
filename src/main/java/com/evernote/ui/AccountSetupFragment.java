/*
 * Fragment that takes its host's launching intent through applyIntent, recording it with request
 * code 0, and reports fragment type 23.
 */
package com.evernote.ui;

import android.content.Intent;

/** The fragment SetupAccountActivity hosts; it takes the activity's launching intent. */
public class AccountSetupFragment extends ActionBarHelper {

    public final void applyIntent(Intent intent) {
        setLaunchIntent(intent, 0);
    }

    @Override
    public int getFragmentType() {
        return 23;
    }
}
