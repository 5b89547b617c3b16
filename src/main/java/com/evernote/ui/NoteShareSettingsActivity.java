/*
 * Hosts NoteShareFragment in a FoodFragmentActivity layout and hands it the launching intent on
 * creation. It finishes when the fragment reports ACTION_FRAGMENT_FINISHED or a started activity
 * returns RESULT_OK, and on each resume it pushes the current account's login info, if there is
 * one, into AccountStore.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;

public class NoteShareSettingsActivity extends FoodFragmentActivity {

    private TextView titleView = null;

    @Override
    protected final int getLayoutId() {
        return R.layout.note_share_settings_activity;
    }

    @Override
    public final BaseFoodFragment createFragment() {
        return NoteShareFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) this.findViewById(R.id.title_text);
        Intent intent = getIntent();
        // fragment is inherited; the intent is handed over only if it is set by the time
        // super.onCreate returns.
        if (fragment != null) {
            fragment.handleIntent(intent);
        } else {
            Log.e("NoteShareSettingsActivity", "mFragment is null, so can't initialize activity");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountInfo currentAccount = AccountManager2.getInstance().getCurrentAccount();
        // A null account or missing login info skips the update.
        final LoginInfo li = currentAccount != null ? currentAccount.getLoginInfo() : null;
        if (li != null) {
            AccountStore.getInstance().update(li);
        }
    }

    @Override
    public final void handleFragmentAction(Fragment fragment, Intent data, int flags) {
        // Any exception, including one from a null data intent, is caught here, so such an action
        // has no effect.
        try {
            String action = data.getAction();
            if ("ACTION_FRAGMENT_FINISHED".equals(action)) {
                finish();
            } else {
                super.handleFragmentAction(fragment, data, flags);
            }
        } catch (Exception e) {
            // Intents that cannot be handled here are ignored
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen; a cancelled result leaves it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public final void setTitleText(String text) {
        // titleView is assigned in onCreate, so this must not be called before then.
        titleView.setText(text);
    }
}
