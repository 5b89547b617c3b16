/*
 * Checks that a recipe idea opened from intent extras loads its page, and that clipping it queues
 * a PendingClip with the idea's title, provider and image URL. The activity starts
 * ClipDetailsActivity for a result. The test builds that form itself from the captured intent,
 * confirms it, and feeds the form's result code back. The idea activity then finishes with that
 * code.
 */
package com.evernote.food.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.food.R;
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

@RunWith(RobolectricTestRunner.class)
public class ViewRecipeIdeaActivityTest {

    @After
    public void tearDown() throws Exception {
        LocalAccount.close();
    }

    @Test
    public void anIdeaIsShownAndClippedWithItsProvider() throws Exception {
        // An account with no tags and no notebooks; the clip is queued without choosing one.
        LocalAccount.open(new String[0], new String[0][]);
        Intent idea = new Intent(RuntimeEnvironment.getApplication(), ViewRecipeIdeaActivity.class)
                .putExtra("ExtraUrl", "http://recipes.example/lemon-tart").putExtra("ExtraTitle", "Lemon tart")
                .putExtra("ExtraProvider", "Tarts Daily").putExtra("ExtraSourceImageUrl", "http://recipes.example/tart.jpg");
        ViewRecipeIdeaActivity activity = Robolectric.buildActivity(ViewRecipeIdeaActivity.class, idea).setup().get();
        // Idling lets the fragment load the idea's URL before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        RecipeIdeaFragment fragment = (RecipeIdeaFragment) activity.getSupportFragmentManager().findFragmentByTag("FOOD_FRAGMENT");
        WebView page = fragment.webView;
        assertEquals("http://recipes.example/lemon-tart", shadowOf(page).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.clip_recipe);
        // The clip_recipe menu item starts the details form for a result, with the idea's data in
        // the intent.
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClipDetailsActivity.class.getName(), details.intent.getComponent().getClassName());

        // Robolectric does not launch the activity that was started, so the form is built from the
        // captured intent.
        final ClipDetailsActivity form = Robolectric.buildActivity(ClipDetailsActivity.class, details.intent).setup().get();
        shadowOf(form).clickMenuItem(R.id.ok);
        // Waits up to 500 times 20 ms for the form to finish saving.
        for (int i = 0; i < 500 && !form.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DaoSession session = DaoLookup.getDao(AccountManager2.getInstance().getAccount().getLoginInfo());
        List<PendingClip> queued = session.getClipDao().getPendingClips(false);
        // The last clip in the list is taken as the one just queued, which assumes
        // getPendingClips(false) returns clips in the order they were created.
        PendingClip clip = queued.get(queued.size() - 1);
        assertEquals("Lemon tart", clip.getTitle());
        assertEquals("Tarts Daily", clip.getSiteName());
        assertEquals("http://recipes.example/tart.jpg", clip.getImageUrl());

        // Passes the form's result code back. The idea activity is then expected to finish and
        // report code 5 itself.
        shadowOf(activity).receiveResult(details.intent, shadowOf(form).getResultCode(), null);
        assertTrue(activity.isFinishing());
        assertEquals(5, shadowOf(activity).getResultCode());
    }
}
