/*
 * Compound status bar that inflates its layout into itself and looks up its sync icon, spinner,
 * text and spacer. A tap on the bar or on the icon frame toggles syncing: a manual sync starts if
 * none is running, otherwise the running sync is cancelled. setSyncing shows either the static
 * icon or the spinning one. At build time, the text reads "no account" if no account is active.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.food.R;
import com.evernote.ui.LoginActivity;
import com.evernote.util.SyncUtils;

public class EvernoteSimpleStatusBar extends LinearLayout {

    /**
     * Kept from construction to start syncs and the login screen.
     */
    Context context;
    private View statusBar = null;
    private View syncIconFrame = null;
    private ImageView syncIcon = null;
    private TextView syncText = null;
    private RotatingImageView syncProgressIcon = null;
    private View bottomSpacer = null;
    int progress;

    @SuppressWarnings("hiding")
    public EvernoteSimpleStatusBar(Context context) {
        super(context);
        init(context);
    }

    public EvernoteSimpleStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets the findViewById calls below find the inflated children.
        li.inflate(R.layout.evernote_simple_status_bar, this, true);
        this.context = context;
        statusBar = findViewById(R.id.status_bar);
        syncIconFrame = statusBar.findViewById(R.id.sync_icon_frame);
        syncIcon = (ImageView) statusBar.findViewById(R.id.sync_icon);
        syncProgressIcon = (RotatingImageView) statusBar.findViewById(R.id.sync_progress_icon);
        syncText = (TextView) statusBar.findViewById(R.id.sync_text);
        bottomSpacer = statusBar.findViewById(R.id.bottom_statusbar_spacer);
        setClickListeners();
        // If the account check fails, the error is only logged and the sync text stays as the
        // layout sets it.
        try {
            AccountManager2 mgr = AccountManager2.getInstance();
            if (mgr.getActiveAccount() == null) {
                setSyncText(context.getString(R.string.no_account));
            }
        } catch (Exception e) {
            Log.e("EvernoteSimpleStatusBar", "Error trying to check if there is an active account");
        }
    }

    private void setClickListeners() {
        syncIconFrame.setOnClickListener(clickListener);
        statusBar.setOnClickListener(clickListener);

    }

    /**
     * One listener serves both the bar and the icon frame, so a tap on either does the same thing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startManualSync2();
        }
    };

    public final void setSyncText(String text) {
        syncText.setText(text);
    }

    public final void setSyncing(boolean syncing) {

        updateSyncIcon(syncing);
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Exactly one icon is visible at any time. The spinner is stopped before it is hidden, and
     * started only once it is visible.
     */
    private void updateSyncIcon(boolean syncing) {
        if (syncing) {
            syncIcon.setVisibility(View.GONE);
            syncProgressIcon.setVisibility(View.VISIBLE);
            syncProgressIcon.startSpin();
        } else {
            syncIcon.setVisibility(View.VISIBLE);
            syncProgressIcon.stopSpin();
            syncProgressIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles on the current state; for example, a tap while SyncUtils.isSyncing() is true cancels
     * the sync instead of starting another.
     */
    public final void startManualSync2() {

        if (!SyncUtils.isSyncing()) {
            Log.d("EvernoteSimpleStatusBar", "startManualSync()");
            SyncUtils.startManualSync(context);
        } else {
            SyncUtils.cancelSync();
        }
    }

    public final void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
