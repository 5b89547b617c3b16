/*
 * Wraps a share fragment so that, when run, it asks the fragment's host activity to finish that
 * fragment.
 */
package com.evernote.ui;

import android.content.Intent;

final class FinishFragmentRunnable implements Runnable {

    final NoteShareFragment fragment;
    
    FinishFragmentRunnable(NoteShareFragment noteShareFragment) {
        fragment = noteShareFragment;
    }
    
    @Override
    public final void run() {
        fragment.hostActivity.handleFragmentAction(fragment, new Intent("ACTION_FRAGMENT_FINISHED"));
    }

}
