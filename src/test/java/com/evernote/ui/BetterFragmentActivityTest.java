/*
 * Tests BetterFragmentActivity's tracked dialogs through a small subclass whose buildDialog
 * returns an alert for id 1 and null for every other id. The tests cover replacing a shown dialog,
 * dismissal on destroy, an id with no dialog, removal, and the OK callback of createAlertDialog.
 * The main looper is idled after each show or remove so that posted work runs before the dialogs
 * map is read.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BetterFragmentActivityTest {

    /**
     * built counts buildDialog calls; returning null for every id except 1 lets a test check that
     * an id with no dialog is never tracked.
     */
    public static class Screen extends BetterFragmentActivity {
        int built;

        @Override
        protected Dialog buildDialog(int id) {
            built++;
            return id == 1 ? createAlertDialog("Title", "Message", "OK") : null;
        }
    }

    @Test
    public void trackedDialogIsShownOnceAndDismissedOnDestroy() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();

        screen.showTrackedDialog(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing id 1 a second time replaces the dialog: the first stops showing and the map now
        // holds the second.
        Dialog first = (Dialog) screen.dialogs.get(1);
        screen.showTrackedDialog(1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = (Dialog) screen.dialogs.get(1);

        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertTrue(screen.isDialogShowing(1));

        // Destroy must dismiss the tracked dialog and leave the dialogs map empty.
        controller.pause().stop().destroy();

        assertFalse(second.isShowing());
        assertEquals(0, screen.dialogs.size());
    }

    @Test
    public void unknownIdShowsNothingAndRemoveDismisses() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // buildDialog returns null for id 7, so it must get no entry while id 1 is tracked as
        // usual.
        screen.showTrackedDialog(7);
        screen.showTrackedDialog(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.dialogs.containsKey(7));

        screen.removeTrackedDialog(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isDialogShowing(1));
    }

    @Test
    public void okButtonRunsTheCallback() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A one-element array lets the anonymous Runnable change the count.
        final int[] ran = new int[1];
        android.app.AlertDialog dialog = (android.app.AlertDialog) screen.createAlertDialog("T", "M", "OK", new Runnable() {
            public void run() { ran[0]++; }
        });
        dialog.show();
        // Clicking OK must run the callback exactly once and also dismiss the dialog.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ran[0]);
        assertFalse(dialog.isShowing());
    }
}
