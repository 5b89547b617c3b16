/*
 * Provides one shared listener that refreshes a DaoLocks helper whenever the sync tracker reports
 * changed items. attach stores the helper and registers this object with FoodSyncTracker; until
 * attach runs, onItemsChanged does nothing. All other callbacks are empty, so failures, progress,
 * messages and errors are ignored here.
 */
package com.evernote.food.sync;

import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.DaoLocks;

import java.util.Set;

public final class FoodSyncRefresher implements FoodSyncListener {
    private static final FoodSyncRefresher instance = new FoodSyncRefresher();

    /**
     * Null until attach runs.
     */
    private DaoLocks helper;

    private FoodSyncRefresher() {
    }

    public static FoodSyncRefresher getInstance() {
        return instance;
    }

    public final void attach(DaoLocks helper) {
        this.helper = helper;
        // addListener also hands this listener to replayStateTo straight away, and each attach
        // call registers it again.
        FoodSyncTracker.getCurrentSyncSet().addListener(this);
    }

    @Override
    public final void onItemsChanged(Set guidList) {
        // The field is read once, so the null check and the refresh use the same helper even if
        // attach replaces it in between. The guid set is not inspected: any change triggers a full
        // refresh.
        final DaoLocks helper = this.helper;
        if (helper != null) {
            helper.refresh();
        }
    }

    @Override
    public final void onFlagChanged(boolean flag) {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onStarted(LoginInfo loginInfo) {
    }

    @Override
    public final void onStatusMessage(LoginInfo loginInfo, String message) {
    }

    @Override
    public final void onItemsFailed(Set guidList) {
    }

    @Override
    public final void onRetryChanged(boolean enabled, int collisionCount) {
    }

    @Override
    public final void onAbort() {
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void onEnabledChanged(boolean enabled) {
    }

    @Override
    public final void onMessage(String str) {
    }

    @Override
    public final void onErrorMessage(String str) {
    }

    @Override
    public final void onTokenChanged(String name, String token) {
    }

    @Override
    public final void onWarning(String message, Throwable t) {
    }

    @Override
    public final void onError(String message, Throwable t) {
    }

    @Override
    public final void onAbortMessage(String message) {
    }

}
