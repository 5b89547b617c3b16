/*
 * Opens a local account before each test and closes it afterwards. In the first test, a text share
 * containing a link resolves to ClipActivity, which starts ClipDetailsActivity for a result with
 * the link pulled from the text. Confirming the prefilled form queues a pending clip, ends the
 * form with code 5 and starts RecipeClippingService, and feeding that code back ends ClipActivity
 * with 5. In the second test, a share without a link shows a failure dialog, and cancelling it
 * finishes the screen.
 */
package com.evernote.food.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.food.R;
import com.evernote.food.dao.ClipState;
import com.evernote.food.dao.DaoSession;
import com.evernote.ui.LocalAccount;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {

    @After
    public void tearDown() throws Exception {
        // Closing the account after each test keeps the next test's LocalAccount.open from finding
        // one already open.
        LocalAccount.close();
    }

    @Test
    public void aSharedPageIsQueuedThroughTheClipDetails() throws Exception {
        LocalAccount.open(new String[0], new String[0][]);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this http://recipes.example/apple-pie !")
                .putExtra(Intent.EXTRA_SUBJECT, "Apple pie");
        // Checks that the manifest routes a text/plain SEND to ClipActivity, so the share really
        // reaches it.
        assertEquals(ClipActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);

        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, share).setup().get();
        ShadowActivity.IntentForResult details = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(ClipDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("http://recipes.example/apple-pie", details.intent.getStringExtra("ExtraUrl"));

        final ClipDetailsActivity form = Robolectric.buildActivity(ClipDetailsActivity.class, details.intent).setup().get();
        // The form's title is prefilled from the share's subject extra.
        assertEquals("Apple pie", ((EditText) form.findViewById(R.id.clip_note_title)).getText().toString());
        ((EditText) form.findViewById(R.id.clip_note_comment)).setText("for Sunday");
        shadowOf(form).clickMenuItem(R.id.ok);
        // Saving completes asynchronously: up to 500 passes of 20 ms (10 s), idling the main
        // looper each time until the form finishes.
        for (int i = 0; i < 500 && !form.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(form.isFinishing());
        assertEquals(5, shadowOf(form).getResultCode());
        assertEquals(RecipeClippingService.class.getName(), shadowOf(form).getNextStartedService().getComponent().getClassName());

        // The DAO is found through the current account's login info, the account opened at the
        // start of this test.
        DaoSession session = DaoLookup.getDao(AccountManager2.getInstance().getAccount().getLoginInfo());
        List<PendingClip> queued = session.getClipDao().getPendingClips(false);
        // The last queued entry is taken as the clip just saved.
        PendingClip last = queued.get(queued.size() - 1);
        assertEquals("http://recipes.example/apple-pie", last.getUrl());
        assertEquals("Apple pie", last.getTitle());
        assertEquals("for Sunday", last.getComment());
        assertEquals(ClipState.CLIP_INCOMPLETE, last.getState());

        // Returning code 5 to the original request makes ClipActivity finish with the same code.
        shadowOf(clip).receiveResult(details.intent, 5, null);
        assertTrue(clip.isFinishing());
        assertEquals(5, shadowOf(clip).getResultCode());
    }

    @Test
    public void backOnTheClipFailedDialogEndsTheScreen() throws Exception {
        LocalAccount.open(new String[0], new String[0][]);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here");
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, share).setup().get();
        // Idling lets the failure dialog that the activity posted show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();   // Back
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clip.isFinishing());
    }
}
