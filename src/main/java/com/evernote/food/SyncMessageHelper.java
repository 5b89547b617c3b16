/*
 * Holds the activity and screen state that its owner sets through the setters, and acts on sync
 * callbacks: error, abort and plain messages become short toasts, and the end of a sync refreshes
 * the current section. Toasts need setActivity, setStarted(true) and no pause() since the last
 * resume(); refreshes need only the activity. Both post their work with runOnUiThread, so the
 * callbacks may arrive on any thread. The remaining callbacks do nothing.
 */
package com.evernote.food;

import android.app.Activity;
import android.widget.Toast;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.api.SyncListener;
import com.evernote.food.sync.FoodSyncTracker;

import java.util.Set;

/**
 * SlidingMainActivity's sync listener: while the screen is started and not paused, sync messages show as toasts;
 * when a sync ends the shown section (and My meals) reload.
 */
final class SyncMessageHelper implements SyncListener {
    /**
     * Null until setActivity; while it is null, neither toasts nor refreshes happen.
     */
    private Activity activity;
    private FoodSyncTracker tracker;
    /**
     * Both flags gate toasts: started alone is not enough while paused.
     */
    private boolean started;
    private boolean paused;
    private Refreshable refreshable;
    private MyMealsFragment myMealsFragment;

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    void setSyncManager(FoodSyncTracker tracker) {
        this.tracker = tracker;
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    void pause() {
        paused = true;
    }

    void resume() {
        paused = false;
    }

    void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    void setMyMealsFragment(MyMealsFragment fragment) {
        myMealsFragment = fragment;
    }

    private void toast(final String message) {
        // The field is read once, so the check and the posted toast use the same activity even if
        // setActivity runs in between.
        final Activity a = activity;
        // A null message is dropped, so callbacks can pass their message straight through.
        if (a != null && started && !paused && message != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onErrorMessage(String message) {
        toast(message);
    }

    public void onStarted(LoginInfo info) {
    }

    public void onStatusMessage(LoginInfo info, String message) {
    }

    public void onAbort() {
    }

    public void onAbortMessage(String message) {
        toast(message);
    }

    public void onMessage(String message) {
        toast(message);
    }

    /**
     * The throwable is not shown; only the message reaches the user.
     */
    public void onError(String message, Throwable error) {
        toast(message);
    }

    public void onWarning(String message, Throwable error) {
    }

    public void onItemsChanged(Set items) {
    }

    public void onItemsFailed(Set items) {
    }

    public void onEnabledChanged(boolean enabled) {
    }

    public void onFlagChanged(boolean flag) {
    }

    public void onRetryChanged(boolean retrying, int count) {
    }

    public void onFinished() {
        final Activity a = activity;
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            public void run() {
                // Read when the runnable runs on the UI thread, so the section set most recently
                // is the one refreshed.
                if (refreshable != null) refreshable.refresh();
                // Skips My meals when it is itself the refreshable, so it is refreshed once, not
                // twice.
                if (myMealsFragment != null && myMealsFragment != refreshable) myMealsFragment.refresh();
            }
        });
    }

    public void onTokenChanged(String name, String value) {
    }

    public void onReset() {
    }
}
