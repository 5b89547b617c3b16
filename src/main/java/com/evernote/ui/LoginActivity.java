/*
 * Hosts the sign-in flow as one container that shows a single BaseLoginFragment at a time, chosen
 * by one of five string tags. The first creation and navigateTo both go through replaceFragment.
 * It removes the current fragment, adds the new one and records the swap on the back stack, but
 * queues the transaction in pendingTransactions while the activity is paused; onResume commits the
 * queue. onCreate starts BootstrapInfoTask, and the result kept in loginInfo drives canRegister
 * and the account-profile checks. Menu preparation, activity results and most dialog ids are
 * forwarded to the current fragment.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.net.NetworkUtils;
import com.evernote.food.R;
import com.evernote.food.SplashActivity;
import com.evernote.ui.food.PageHelper;
import com.evernote.ui.food.StateFlags;
import com.evernote.ui.food.StorageHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginActivity extends BetterFragmentActivity {
    static final b_2 log = a.b.c.a(LoginActivity.class);

    /**
     * Each tag has three roles: it is the fragment's tag in the container, the name of its back
     * stack entry, and the key createFragmentForTag maps to a fragment class.
     */
    public static String landingPageTag = "LandingPage";

    public static String loginTag = "Login";

    public static String registrationTag = "Registration";

    public static String resetPasswordTag = "ResetPassword";

    public static String captchaTag = "Captcha";

    /**
     * Bootstrap result read by canRegister, getLoginInfo, switchToOtherAccount, isPrimaryAccount
     * and isChinaAccount; each of them treats null as having no bootstrap data.
     */
    BootstrapLoginResult loginInfo;

    /**
     * True between onPause and onResume; while it is set, replaceFragment queues transactions
     * instead of committing them.
     */
    protected boolean paused = false;

    /**
     * Holds the fragment most recently added by replaceFragment or, after recreation, the one
     * found in R.id.container; callbacks are forwarded to it.
     */
    BaseLoginFragment fragment = null;

    private boolean startAnimShown = false;

    /**
     * Holds FragmentTransaction objects built while paused; onResume commits them in insertion
     * order and then clears the list.
     */
    protected ArrayList pendingTransactions = new ArrayList();

    /**
     * At most one bootstrap task is referenced here; startLoginTask cancels the previous one
     * before replacing it, and cancelLoginTask cancels it and drops the reference.
     */
    private AsyncTask loginTask = null;

    /**
     * Tiles the app background over the window and inflates the layout. It then either adds the
     * landing page on a fresh start or, on recreation, rebinds fragment to whatever the restored
     * fragment manager placed in R.id.container.
     */
    private void setupWindow(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            window.setFormat(1);
            BitmapDrawable backgroundImage = (BitmapDrawable) getResources().getDrawable(R.drawable.app_background);
            // REPEAT on both axes tiles the bitmap across the whole window instead of stretching
            // it.
            backgroundImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            window.setBackgroundDrawable(backgroundImage);
        }
        setContentView(R.layout.login_activity);

        // Only a fresh start adds the landing page; on recreation the fragment manager restores
        // the earlier fragments itself, so adding it again would stack a second landing page.
        if (savedInstanceState == null) {
            replaceFragment(landingPageTag);
        }

        // If we are recreating the activity after an orientation (config) change
        if (savedInstanceState != null) {
            startAnimShown = savedInstanceState.getBoolean("startAnimShown");
            // The fragment reference is not kept in the bundle, so it is looked up again; it is
            // null if the container is empty.
            fragment = (BaseLoginFragment)
                    getSupportFragmentManager().findFragmentById(R.id.container);
        }
        getWindow().setSoftInputMode(18);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When storage is not mounted, this returns right after super.onCreate, so no back stack
        // listener, layout, fragment or bootstrap task is set up.
        if (!StorageHelper.ensureStorageMounted(this, true)) {
            return;
        }

        SplashActivity.show(this, savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(new LoginBackStackListener(this));
        setupWindow(savedInstanceState);
        // Runs on every creation, including recreation after a configuration change; onDestroy
        // cancels the old instance's task, so each new instance fetches the bootstrap info again.
        startLoginTask();
        if (!startAnimShown) {
            startAnimShown = true;
        }
    }

    public final BaseLoginFragment getFragment() {
        return fragment;
    }

    /**
     * Pop backstack to (and including) the supplied TAG.
     *
     * @param tag
     */
    public final void popBackStackTo(String tag) {
        // With flags 0, the entry named by tag stays on the stack and only the entries added after
        // it are popped; an unknown tag pops nothing, and the pop runs asynchronously.
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    /**
     * A null tag does nothing. Example: with the landing page showing, navigateTo(loginTag) builds
     * one transaction that removes the LandingFragment and adds a new LoginFragment tagged "Login"
     * under a back stack entry "Login"; popping that entry reverses both steps.
     */
    private void replaceFragment(String fragmentTag) {
        if (fragmentTag != null) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();

            if (fragment != null) {
                mFragmentTransaction.remove(fragment);
            }

            // fragment is updated at once even when the commit is deferred, so forwarded callbacks
            // reach the new fragment before it is attached.
            fragment = createFragmentForTag(fragmentTag);

            // Add the fragment to the container with the supplied fragment tag.
            mFragmentTransaction.add(R.id.container, fragment, fragmentTag);
            mFragmentTransaction.addToBackStack(fragmentTag);
            // Committing after the state has been saved throws IllegalStateException in the
            // support library, so while paused the transaction waits for onResume.
            if (!paused) {
                mFragmentTransaction.commit();
            } else {
                pendingTransactions.add(mFragmentTransaction);
            }
        }
    }

    /**
     * Creates the fragment for one of the fragment tags of this class.
     */
    private static BaseLoginFragment createFragmentForTag(String tag) {
        // Compares with equals against the current tag fields; any other string, including one
        // that differs only in case, throws UnsupportedOperationException. replaceFragment filters
        // out null before calling here.
        BaseLoginFragment fragment;
        if (tag.equals(loginTag)) {
            fragment = new LoginFragment();
        } else if (tag.equals(registrationTag)) {
            fragment = new RegistrationFragment();
        } else if (tag.equals(resetPasswordTag)) {
            fragment = new ResetPasswordFragment();
        } else if (tag.equals(captchaTag)) {
            fragment = new CaptchaFragment();
        } else if (tag.equals(landingPageTag)) {
            fragment = new LandingFragment();
        } else {
            throw new UnsupportedOperationException("Invalid fragment tag");
        }

        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is stored by the activity itself; super saves the fragments and the back
        // stack.
        outState.putBoolean("startAnimShown", startAnimShown);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (fragment != null) {
            BaseLoginFragment.createDefaultDialog();
        }
        return null;
    }

    /**
     * Navigate to one of the base login fragments specified in this class.
     *
     * @param fragmentTag
     */
    public final void navigateTo(String fragmentTag) {
        replaceFragment(fragmentTag);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared on every prepare, so only items added by the current fragment
        // appear; returning true keeps the menu displayed.
        menu.clear();
        if (fragment != null) {
            fragment.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        return fragment.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        log.a("onResume()");
        super.onResume();
        paused = false;
        StateFlags stateFlags = StateFlags.getInstance();
        getApplicationContext();
        stateFlags.isShown();
        // Queued transactions are committed in the order they were queued, and the list is then
        // emptied so none is committed twice.
        if (!pendingTransactions.isEmpty()) {
            Iterator i = pendingTransactions.iterator();
            while (i.hasNext()) {
                FragmentTransaction nextTransaction = (FragmentTransaction) i.next();
                nextTransaction.commit();
            }
            pendingTransactions.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop that is not finishing keeps the task running; onDestroy cancels it in any case.
        if (isFinishing()) {
            cancelLoginTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoginTask();
    }

    private void cancelLoginTask() {
        if (loginTask != null) {
            // cancel(true) allows the running thread to be interrupted; clearing the field lets
            // startLoginTask and later calls see that no task is held.
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    final void exitApp()
    {
        // Sends the task behind others and reports RESULT_CANCELED to any caller that started this
        // for a result, then finishes.
        moveTaskToBack(true);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Two ids are handled here: 181 gives a progress dialog with the contacting-server text, and
     * 182 gives an error alert whose OK button runs LoginRetryRunnable. Any other id goes to the
     * current fragment only when PageHelper.isItemOnPage accepts it; otherwise null is returned,
     * as it is when the fragment returns null.
     */
    @Override
    protected final Dialog buildDialog(int id) {
        log.a("buildDialog id=" + id);

        Dialog dialog = null;

        switch (id) {
            case 181: {
                log.a("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                dialog = createProgressDialog(getString(R.string.contacting_server));
            }
            break;

            case 182: {
                log.a("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                LoginRetryRunnable continueRunnable = new LoginRetryRunnable(this);
                // The alert text depends on whether NetworkUtils reports that the network is
                // unavailable.
                String text = NetworkUtils.isNetworkUnavailable(this) ? getString(R.string.contacting_server_failed_network) : getString(R.string.contacting_server_failed);
                dialog = createAlertDialog(getString(R.string.error), text, getString(R.string.ok), continueRunnable);
            }
            break;
            default:
                if (fragment != null && PageHelper.isItemOnPage(id, fragment)) {
                    final Dialog tempDlg = fragment.createDialog(id);
                    if (tempDlg != null) {
                        dialog = tempDlg;
                    }
                }
                break;
        }

        return dialog;
    }

    public final void startLoginTask() {
        // Cancels any earlier task first so that only the newest bootstrap request is tracked and
        // can deliver its result.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        loginTask = new BootstrapInfoTask(this);
        loginTask.execute(new Void[0]);
    }

    /**
     * Registration needs the bootstrap info (it names the service to register with).
     */
    final boolean canRegister() {
        // True only when a result exists and its success flag is set.
        return loginInfo != null && loginInfo.success;
    }

    public final BootstrapLoginResult getLoginInfo() {
        return loginInfo;
    }

    /**
     * Needs at least two profiles. It stores the first listed profile that is not equal to the
     * current one and returns true. Example: with profiles [A, B], current A selects B and current
     * B selects A; with a current C that is not listed, A is selected. In all other cases it
     * returns false and changes nothing.
     */
    final boolean switchToOtherAccount() {
        AuthService authenticationService = AuthService.getInstance(this);
        BootstrapLoginResult loginInfo = getLoginInfo();

        if (loginInfo != null && loginInfo.bootstrapInfo != null) {
            com.evernote.edam.userstore.BootstrapInfo bootstrapInfo = loginInfo.bootstrapInfo;
            if (bootstrapInfo.getProfilesSize() > 1) {
                com.evernote.edam.userstore.BootstrapProfile currentProfile = authenticationService.getBootstrapProfile();

                for (Object item : bootstrapInfo.getProfiles()) {
                    com.evernote.edam.userstore.BootstrapProfile serviceProfile = (com.evernote.edam.userstore.BootstrapProfile) item;
                    if (!serviceProfile.equals(currentProfile)) {
                        authenticationService.setBootstrapProfile(serviceProfile);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Primary means the first listed profile equals the current one. With no bootstrap info or
     * fewer than two profiles the result is false; a null first entry counts as primary.
     */
    final boolean isPrimaryAccount() {
        boolean primary = false;
        BootstrapLoginResult loginInfo = getLoginInfo();
        AuthService authenticationService = AuthService.getInstance(this);
        com.evernote.edam.userstore.BootstrapProfile currentProfile = authenticationService.getBootstrapProfile();

        if (loginInfo != null) {
            com.evernote.edam.userstore.BootstrapInfo bootstrapInfo = loginInfo.bootstrapInfo;
            if (bootstrapInfo != null && bootstrapInfo.getProfilesSize() > 1) {
                com.evernote.edam.userstore.BootstrapProfile profile = loginInfo.bootstrapInfo.getProfiles().get(0);
                if (profile == null || profile.equals(currentProfile)) {
                    primary = true;
                }
            }
        }

        return primary;
    }

    /**
     * Needs at least two profiles and compares the first profile's name with the literal; calling
     * equals on the literal makes a null name give false.
     */
    final boolean isChinaAccount() {
        boolean b = false;
        BootstrapLoginResult li = getLoginInfo();
        AuthService as = AuthService.getInstance(this);
        as.getBootstrapProfile();

        if (li != null) {
            com.evernote.edam.userstore.BootstrapInfo bootstrapInfo = li.bootstrapInfo;
            if (bootstrapInfo != null && bootstrapInfo.getProfilesSize() > 1) {
                com.evernote.edam.userstore.BootstrapProfile profile = bootstrapInfo.getProfiles().get(0);
                b = "Evernote-China".equals(profile.getName());
            }
        }
        return b;
    }
}
