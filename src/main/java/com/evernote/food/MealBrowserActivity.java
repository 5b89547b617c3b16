/*
 * Shows the signed-in account's meals in a list, with search, a per-row context menu and an
 * options menu, and starts login, sign-out, meal deletion and sync from that list. onCreate looks
 * up the active account, opens its meal store, wires the list and a sync progress listener, and
 * starts a background refresh; onResume opens the store if it is still missing and refreshes
 * unless freshStart says the list is already current. refreshMeals checks and sets the volatile
 * refreshing flag under refreshLock, so only one RefreshMealsTask is started at a time. Tasks,
 * dialogs and listeners are each built with this activity, and the package-visible methods such as
 * showMeals, search, deleteNote, logOut and isReleased are the ones open to them. Lifecycle
 * callbacks keep a three-value state so the search key acts only in the foreground, and
 * releaseResources marks the activity released and drops its adapter, task, store and views.
 */
package com.evernote.food;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.api.SyncListener;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.common.util.AutoUpdater;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.meal.MealElementAdapter;
import com.evernote.food.photo.PhotoStore;
import com.evernote.food.sync.FoodSyncTracker;
import com.evernote.ui.EmailActivity;
import com.evernote.ui.LoginActivity;
import com.evernote.ui.NoteShareSettingsActivity;
import com.evernote.ui.RateAppActivity;
import com.evernote.ui.food.StorageHelper;
import com.evernote.util.SyncUtils;
import com.evernote.util.UIUtils;

import net.hockeyapp.android.UpdateManager;

import java.util.List;

public class MealBrowserActivity extends SherlockActivity implements OnItemClickListener {

    /**
     * Request codes given to startActivityForResult; onActivityResult branches on them to tell a
     * meal screen result from a login result.
     */
    private static final int NOTE_ACTIVITY_RESULT = 0x64;
    private static final int LOGIN_ACTIVITY_RESULT = 0x65;

    /**
     * onStart and onPause set BACKGROUNDED, onResume sets IN_FOREGROUND and onStop sets STOPPED;
     * onKeyUp only acts in IN_FOREGROUND.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_BACKGROUNDED = 1;
    private static final int STATE_IN_FOREGROUND = 2;

    /**
     * Item ids given to menu.add in onCreateContextMenu and matched again in onMenuItemSelected.
     */
    private static final int MENU_OPEN = 0x66;
    private static final int MENU_SHARE = 0x67;
    private static final int MENU_EMAIL_A_COPY = 0x68;
    private static final int MENU_TRASH = 0x69;

    private static final String TAG = "MealBrowserActivity";

    /**
     * Per-account store; null until a logged-in account is found and set back to null by
     * releaseResources, so each user of it checks for null first.
     */
    MealDatabase mealStore;
    ListView listView;
    TextView headerText;

    MealElementAdapter mealAdapter;
    /**
     * Unfiltered meal list read by resetSearch to restore the list after a search; null there
     * makes it run a full refresh instead.
     */
    List meals;
    Handler handler = new Handler();
    boolean newUserCreated;
    /**
     * Static, so it is shared by every instance in the process; onRefreshStarting clears it.
     */
    static boolean firstRun = true;
    /**
     * Set by onCreate on a first creation with a user, and by onActivityResult after it has
     * patched the adapter; onResume consumes it to skip one refresh.
     */
    private boolean freshStart;

    private ActionBar actionBar;
    Menu optionsMenu;

    EditText searchBox;
    ImageView searchAction;
    Drawable searchIcon;
    Drawable cancelIcon;
    private String searchQuery;
    /**
     * True from prepareSearchView until resetSearch.
     */
    boolean searchActive;
    private View progressContainer;
    private View progressSpinner;
    private AsyncTask refreshTask;
    private SyncProgressListener syncListener;

    /**
     * Volatile so other threads see changes at once; the check-and-set in refreshMeals is done
     * under refreshLock.
     */
    volatile boolean refreshing;

    /**
     * Written only through the synchronized setter and read through isReleased.
     */
    private volatile boolean released = false;
    final Object refreshLock = new Object();
    private int state = STATE_STOPPED;
    /**
     * Receives focus so the search box loses it before the keyboard is hidden.
     */
    View focusStealer;

    private void setMealStore(MealDatabase mealStore) {
        this.mealStore = mealStore;
    }

    final MealDatabase getMealStore() {
        return mealStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);

        // A failure looking up the account only skips the splash; freshStart then stays false.
        // With a user and no saved state, freshStart becomes true, so the first onResume skips the
        // refresh onCreate starts below.
        try {
            if (getCurrentUser() != null) {
                freshStart = savedInstanceSate == null;
                SplashActivity.show(this, savedInstanceSate);
            }
        } catch (Exception e) {
            // If unable to retrieve the logged in user, skip this step
        }

        // tile the app background across the window
        Window window = getWindow();
        if (window != null) {
            window.setFormat(PixelFormat.RGBA_8888);
            // The cast assumes the background resource is a bitmap; tiling repeats it in both
            // directions instead of stretching it.
            BitmapDrawable bkd = (BitmapDrawable) getResources().getDrawable(R.drawable.app_background);
            bkd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            window.setBackgroundDrawable(bkd);
        }

        actionBar = getSupportActionBar();
        // The action bar stays hidden until onResume shows it.
        actionBar.hide();
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
        bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        actionBar.setBackgroundDrawable(bd);

        setContentView(R.layout.food_activity);

        focusStealer = findViewById(R.id.focus_stealer);

        listView = (ListView) findViewById(R.id.list_view);
        headerText = (TextView) findViewById(R.id.list_header);

        listView.setOnItemClickListener(this);
        setupScrollListener();

        setTitle(R.string.meals);

        registerForContextMenu(listView);

        // Registered here and removed again in releaseResources.
        syncListener = new SyncProgressListener(this);
        FoodSyncTracker.getCurrentSyncSet().addListener((SyncListener) syncListener);

        progressContainer = findViewById(R.id.progress_container);
        progressSpinner = findViewById(R.id.progress_spinner);

        Meal.initTemplates(getApplicationContext());
        PhotoStore.initStorage(this);
        // ensureStoreReady returns false only when there is no user, after it has already opened
        // the login screen; a store creation failure is logged and still returns true with
        // mealStore left null.
        boolean userLoggedIn = ensureStoreReady();

        cancelIcon = getResources().getDrawable(R.drawable.icon_cancel);
        searchIcon = getResources().getDrawable(R.drawable.icon_search);

        // The second argument is true only on a first creation. Without mounted storage neither
        // the refresh nor the initial sync-set delivery happens.
        boolean storageMounted = StorageHelper.ensureStorageMounted(this, savedInstanceSate == null);
        if (storageMounted) {
            if (userLoggedIn) {
                refreshMeals(true);
            }
            // Hands the tracker's current sync set to the listener directly rather than waiting
            // for the next sync event.
            syncListener.accept(FoodSyncTracker.getCurrentSyncSet());
        }
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new MealListScrollListener(this));
    }

    /**
     * Opens the store for the active account once; later calls return true without touching an
     * existing store.
     */
    private boolean ensureStoreReady() {
        if (mealStore == null) {
            try {
                LoginInfo user = getCurrentUser();
                if (user == null) {
                    promptLogin();
                    return false;
                }
                setMealStore((MealDatabase) AndroidClientDaoProvider.forAccount(user));
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ", e);
            }
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {

        // Only long presses on list rows carry AdapterContextMenuInfo, so other views get no
        // items.
        if (menuInfo instanceof AdapterContextMenuInfo) {

            menu.add(0, MENU_OPEN, 0, R.string.view);

            menu.add(0, MENU_EMAIL_A_COPY, 1, R.string.email_a_copy);
            menu.add(0, MENU_SHARE, 1, R.string.share);
            menu.add(0, MENU_TRASH, 2, R.string.delete);

            // Email and share start disabled; email is enabled only for a meal with content, and
            // share also needs canShare to return true.
            menu.findItem(MENU_EMAIL_A_COPY).setEnabled(false);
            menu.findItem(MENU_SHARE).setEnabled(false);

            if (mealAdapter != null) {
                AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) menuInfo;
                Meal meal = mealAdapter.getMeal(contextMenuInfo.position);
                if (meal != null) {
                    if (meal.hasContent()) {
                        menu.findItem(MENU_EMAIL_A_COPY).setEnabled(true);
                        if (canShare()) {
                            menu.findItem(MENU_SHARE).setEnabled(true);
                        }
                    }
                }
            }

            // Visibility is set apart from enablement, so a hidden share item may still be
            // enabled.
            menu.findItem(MENU_SHARE).setVisible(shouldShowShareOption());
        }
    }

    /**
     * A missing account, sharing turned off, or any exception leaves the share item disabled.
     */
    private static boolean canShare() {
        try {
            AccountInfo acct = getAccountInfo();
            if (acct != null && acct.isNoteSharingEnabled()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception getting account info, so won't enable share option");
        }
        return false;
    }

    /**
     * Leans the other way from canShare: a missing account or an exception leaves the item
     * visible.
     */
    private static boolean shouldShowShareOption() {
        // sharing is hidden for accounts on the China profile
        try {
            AccountInfo account = AccountManager2.get().getActiveAccount();
            return account == null || !"Evernote-China".equals(account.getBootstrapProfileName());
        } catch (Exception e) {
            Log.e(TAG, "Exception getting account info, so WILL show share option");
        }
        return true;
    }

    /**
     * Handles both the context items, whose note id comes from the long-pressed row, and the
     * options items; for a context item with no row the id is -1 and nothing happens.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
        boolean result = true;
        // Computed for every item, options items included, where it stays -1 and is unused.
        long id = getContextItemId(item);
        switch (item.getItemId()) {
            case MENU_OPEN:
                if (id != -1)
                    openNote(id);
                break;
            case MENU_EMAIL_A_COPY:
                if (id != -1)
                    emailNote(id);
                break;
            case MENU_SHARE:
                if (id != -1)
                    openShareSettings(id);
                break;
            case MENU_TRASH:
                if (id != -1)
                    confirmDelete(id);
                break;
            case R.id.add:
                createMeal();
                break;
            case R.id.settings:
                openSettings();
                break;
            case R.id.sync:
                SyncUtils.syncWithDefaults(MealBrowserActivity.this);
                break;
            case R.id.logout:
                confirmSignOut();
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    private void confirmDelete(long noteId) {
        Runnable deleter = new DeleteMealRunnable(this, noteId);
        showConfirmDialog(getString(R.string.confirm_delete), null, deleter);
    }

    final void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        // Rotates the spinner about its own centre, one full turn per 1000 ms at constant speed,
        // repeating without end.
        RotateAnimation rotate = new RotateAnimation(0.0f, 360, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressSpinner.startAnimation(rotate);
    }

    final void hideProgress() {
        // Only acts when the container is visible, so repeated calls do nothing; clearing the
        // animation detaches the spin from the spinner.
        if (progressContainer.getVisibility() == View.VISIBLE) {
            progressContainer.setVisibility(View.GONE);
            progressSpinner.setAnimation(null);
        }
    }

    /**
     * Maps the row position from the context menu to the adapter's item id, which the callers
     * treat as a note id; returns -1 when the item did not come from a list row.
     */
    private long getContextItemId(android.view.MenuItem menuItem) {
        long id = -1;
        if (listView != null && menuItem != null && menuItem.getMenuInfo() != null
                && menuItem.getMenuInfo() instanceof AdapterContextMenuInfo) {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuItem.getMenuInfo();
            id = (listView.getItemIdAtPosition(info.position));
        }
        return id;
    }

    private void openShareSettings(long noteId) {
        Intent intent = new Intent();
        intent.setClass(MealBrowserActivity.this, NoteShareSettingsActivity.class);
        // The share screen and the email screen read the note id under different extra keys.
        intent.putExtra("EXTRA_NOTE_ID", noteId);
        startActivity(intent);
    }

    private void emailNote(long noteId) {
        Intent intent = new Intent();
        intent.setClass(MealBrowserActivity.this, EmailActivity.class);
        intent.putExtra("ExtraNoteID", noteId);
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, FoodPreferenceActivity.class);
        startActivity(intent);
    }

    private void promptLogin() {
        Intent loginIntent = new Intent();
        // SINGLE_TOP and CLEAR_TOP reuse an existing login activity and close any above it rather
        // than stacking another; the answer returns as LOGIN_ACTIVITY_RESULT.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.setClass(this, LoginActivity.class);
        startActivityForResult(loginIntent, LOGIN_ACTIVITY_RESULT);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns null when there is no manager or no active account; exceptions from the manager
     * still propagate, which is why callers wrap it in try.
     */
    private static LoginInfo getCurrentUser() {
        AccountInfo acct = getAccountInfo();
        return acct == null ? null : acct.getLoginInfo();
    }

    private static AccountInfo getAccountInfo() {
        AccountManager2 manager = AccountManager2.get();
        return manager == null ? null : manager.getActiveAccount();
    }

    static void onRefreshStarting() {
        firstRun = false;
    }

    /**
     * With replaceAdapter true, starts a RefreshMealsTask unless one is already running; with
     * false it only redraws the current adapter from its existing list.
     */
    final void refreshMeals(boolean replaceAdapter) {
        if (replaceAdapter) {
            // Check and set happen under one lock so two callers cannot both start a task. Nothing
            // in this method clears refreshing, so while it stays true every later full refresh
            // returns here.
            synchronized (refreshLock) {
                if (refreshing) {
                    Log.d(TAG, "refresh meals skipping because one is already in progress");
                    return;
                }
                refreshing = true;
            }

            refreshTask = new RefreshMealsTask(this);

            // From API 11, execute() runs tasks one at a time on a shared serial executor, so the
            // thread pool lets the refresh run beside other tasks; before 11 execute() already
            // used a pool.
            if (Build.VERSION.SDK_INT >= 11) {
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                refreshTask.execute(new Void[0]);
            }
        } else {
            // just re-use the current list and refresh the adapter's view of it
            if (mealAdapter != null) {
                mealAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        openNote(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);

        optionsMenu = menu;

        setupSearchMenu(menu);

        return true;
    }

    private void setupSearchMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setOnActionExpandListener(new SearchActionExpandListener(this));
        // Search is shown only when the list has meals; with no adapter yet the item keeps its
        // inflated visibility.
        if (mealAdapter != null) {
            searchItem.setVisible(mealAdapter.getCount() > 0);
        }
    }

    final void prepareSearchView(MenuItem searchItem) {
        // Swaps the empty view so an empty result list shows the no-results view rather than the
        // no-meals view; resetSearch swaps them back.
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        listView.setEmptyView(findViewById(R.id.no_search_results_view));

        View view = searchItem.getActionView();

        // The box and the action button are looked up and given listeners only the first time, so
        // reopening search does not add listeners twice.
        if (searchBox == null) {
            // initialize search box
            searchBox = (EditText) view.findViewById(R.id.search);
            searchBox.setOnTouchListener(new SearchFieldTouchListener(this));
        }
        searchBox.setImeOptions(0x03);
        searchBox.setText("");
        // Focus failures are ignored so search still opens.
        try {
            // this can fail in some cases
            UIUtils.setKeyboardFocus(searchBox);
        } catch (Exception e) {
        }

        View hintView = view.findViewById(R.id.search_hint);
        hintView.setVisibility(View.VISIBLE);

        if (searchAction == null) {
            // initialize search button
            searchAction = (ImageView) view.findViewById(R.id.search_action);
            searchAction.setOnClickListener(new SearchButtonClickListener(this));

            // setup listeners
            setupSearchListeners(searchBox, hintView);
        }
        searchAction.setImageDrawable(cancelIcon);
        // Hides every options item except search while a search is open.
        setMenuItemsVisible(false);
        searchActive = true;
    }

    /**
     * Restores the unfiltered list: reuses the kept meals on the current adapter, builds a new
     * adapter if none exists, or runs a full refresh when no list is kept.
     */
    final void resetSearch() {
        focusSearchBox();
        searchActive = false;
        listView.setEmptyView(findViewById(R.id.empty_view));
        findViewById(R.id.no_search_results_view).setVisibility(View.GONE);
        setMenuItemsVisible(true);
        if (meals != null) {
            if (mealAdapter != null) {
                mealAdapter.setGrouped(true);
                mealAdapter.setMeals(meals);
            } else {
                showMeals(meals);
            }
        } else {
            refreshMeals(true);
        }
    }

    private void setMenuItemsVisible(boolean visible) {
        if (optionsMenu != null) {
            int menuSize = optionsMenu.size();
            for (int i = 0; i < menuSize; i++) {
                MenuItem item = optionsMenu.getItem(i);
                // The search item is skipped so it stays visible and can close the search.
                if (item != null && item.getItemId() != R.id.menu_search) {
                    item.setVisible(visible);
                }
            }
        }
    }

    private void setupSearchListeners(EditText edit, View hint) {
        edit.addTextChangedListener(new SearchTextWatcher(this, hint));
        edit.setOnEditorActionListener(new SearchEditorActionListener(this, edit));
    }

    /**
     * Null or empty queries do nothing. The query is kept so repeatSearch can run it again;
     * search("pasta") sets the header to "Results: pasta".
     */
    final void search(String query) {
        if (!TextUtils.isEmpty(query)) {
            SearchMealsTask searchTask = new SearchMealsTask(this);
            searchQuery = query;
            searchTask.execute(query);
            headerText.setText(String.format("Results: %s", query));
            searchAction.setImageDrawable(cancelIcon);
            focusSearchBox();
        }
    }

    /**
     * Reruns the last query, for example after the list changed; does nothing if no search has
     * run.
     */
    final void repeatSearch() {
        if (!TextUtils.isEmpty(searchQuery)) {
            new SearchMealsTask(this).execute(searchQuery);
        }
    }

    /**
     * Moves focus to focusStealer first, then posts HideKeyboardRunnable on the handler to run 300
     * ms later.
     */
    final void focusSearchBox() {
        focusStealer.requestFocus();
        handler.postDelayed(new HideKeyboardRunnable(this), 300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Log.d(TAG, "onOptionsItemSelected item=" + item + " id=" + item.getItemId());
        if (item.getItemId() == R.id.add) {
            createMeal();
        } else if (item.getItemId() == R.id.logout) {
            confirmSignOut();
        } else if (item.getItemId() == R.id.sync) {
            SyncUtils.syncWithDefaults(MealBrowserActivity.this);
        } else if (item.getItemId() == R.id.settings) {
            openSettings();
        } else if (item.getItemId() == android.R.id.home) {
            focusSearchBox();
            handler.postDelayed(new CollapseSearchRunnable(this), 200);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Outside the foreground every key is reported handled and not passed on; in the
        // foreground the search key expands the search action view and other keys go to the
        // superclass.
        boolean handled = true;
        if (state == STATE_IN_FOREGROUND) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (optionsMenu != null) {
                    MenuItem searchMenuItem = optionsMenu.findItem(R.id.menu_search);
                    searchMenuItem.expandActionView();
                }
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        }
        return handled;
    }

    private void confirmSignOut() {
        try {
            ReloadBrowserRunnable reloadRunnable = new ReloadBrowserRunnable(this);
            // hasDirtyNotes picks the message; the sign-out itself runs only if the user confirms.
            int msgId = hasDirtyNotes() ? R.string.confirm_logout_lose_notes : R.string.confirm_signout;
            showConfirmDialog(getString(R.string.sign_out), getString(msgId), reloadRunnable);
        } catch (Exception e) {
            Log.e(TAG, "Error logging out ", e);
        }
    }

    /**
     * Order matters: sync is cancelled before the account is removed, then resources and
     * preferences are cleared and the process restarts. The first two steps each log and carry on
     * when they fail, so a failed cancel does not stop the removal.
     */
    final void logOut() {
        try {
            AccountManager2 manager = AccountManager2.get();
            LoginInfo user = getCurrentUser();
            if (user != null) {
                try {
                    // Asks the sync service to cancel, naming the account by username and service
                    // host.
                    Intent cancelIntent = new Intent(MealBrowserActivity.this, FoodSyncService.class);
                    cancelIntent.setAction("com.evernote.action.CANCEL_SYNC");
                    cancelIntent.putExtra("com.evernote.extra.sync_primary", true);
                    cancelIntent.putExtra("com.evernote.extra.username", user.getUsername());
                    cancelIntent.putExtra("com.evernote.extra.service_host", user.getServiceHost());
                    startService(cancelIntent);
                } catch (Exception e) {
                    Log.e(TAG, "Error cancelling sync", e);
                }
                try {
                    manager.obliterate(user.getUsername(), user.getServiceHost());
                } catch (Exception e) {
                    Log.e(TAG, "Error obliterating Account", e);
                }
            }
            releaseResources();
            AppPrefs.clearPreferences(this);
            restartApp();
        } catch (Exception e) {
            Log.e(TAG, "Error logging user out", e);
        }
    }

    private void restartApp() {
        // schedule a relaunch of this activity, then kill the process
        Log.d(TAG, "reloadApp");
        // The pending intent copies this activity's launch intent and flags; the alarm fires 500
        // ms from now in wall-clock time, after the process is killed, so the activity starts
        // again in a new process.
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, new Intent(getIntent()), getIntent().getFlags());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
        // killProcess normally ends the process at once; System.exit is a second attempt if it
        // returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Both buttons share one listener built with the action; a null title is skipped. Always
     * returns false, which no caller here reads.
     */
    private boolean showConfirmDialog(String title, String message, Runnable mealRunner) {
        ConfirmDialogClickListener dialogListener = new ConfirmDialogClickListener(this, mealRunner);
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        if (title != null) {
            confirmDialog.setTitle(title);
        }
        confirmDialog.setMessage(message).setPositiveButton(R.string.Yes, dialogListener)
                .setNegativeButton(R.string.No, dialogListener).show();
        return false;
    }

    /**
     * Reports true when the iterator from updateIterator has an element, or, only if it has none,
     * when the one from createIterator has; each iterator is closed after its check. A missing DAO
     * or any exception gives false.
     */
    private boolean hasDirtyNotes() {
        boolean dirty = false;
        try {
            NoteDao noteDao = getMealStore().getTagDao2();
            if (noteDao != null) {
                MeasureTask metricsTask = noteDao.updateIterator();
                if (metricsTask != null) {
                    dirty = metricsTask.hasNext();
                    metricsTask.close();
                    if (!dirty) {
                        FetchTask fetchTask = noteDao.createIterator();
                        if (fetchTask != null) {
                            dirty = fetchTask.hasNext();
                            fetchTask.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking if we have dirty notes", e);
        }
        return dirty;
    }

    private void openNote(long noteId) {
        // -1 is the no-row marker from getContextItemId, so it opens nothing.
        if (noteId != -1) {
            Intent intent = new Intent(this, MealActivity.class);
            intent.putExtra("com.evernote.food.note_id", noteId);
            startActivityForResult(intent, NOTE_ACTIVITY_RESULT);
        }
    }

    /**
     * Returns quietly once releaseResources has cleared the store. After the DAO call it asks for
     * a sync and a full refresh, which refreshMeals skips if one is already running.
     */
    final void deleteNote(long noteId) {
        MealDatabase store = getMealStore();
        if (store == null) {
            return;
        }
        try {
            MealDao dao = store.getTagDao2();
            if (dao != null) {
                dao.markNoteAsNew(noteId);
                SyncUtils.syncWithDefaults(MealBrowserActivity.this);
                refreshMeals(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting note", e);
        }
    }

    /**
     * getDefaultNotebookId is called only as a check: if it throws, an error dialog shows and no
     * meal screen opens. With no store the check is skipped and the screen still opens.
     */
    private void createMeal() {
        if (getMealStore() != null) {
            try {
                getMealStore().getNotebookDao2().getDefaultNotebookId();
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.create_meal_error);
                builder.setMessage(R.string.no_default_notebook).setPositiveButton(R.string.ok, null);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return;
            }
        }
        Intent dish = new Intent(this, MealActivity.class);
        startActivityForResult(dish, MealBrowserActivity.NOTE_ACTIVITY_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOTE_ACTIVITY_RESULT) {
            newUserCreated = false;
            // Each extra falls back to null or -1 when missing, so a branch below runs only when
            // everything it needs is present.
            Bundle extras = (data == null) ? null : data.getExtras();
            String mealTitle = (extras == null) ? null : extras.getString("com.evernote.food.ExtraMealTitle");
            long mealCreated = -1;
            if (extras != null && extras.containsKey("com.evernote.food.ExtraMealCreated")) {
                mealCreated = extras.getLong("com.evernote.food.ExtraMealCreated");
            }
            long mealId = -1;
            if (extras != null && extras.containsKey("com.evernote.food.ExtraMealId")) {
                mealId = extras.getLong("com.evernote.food.ExtraMealId");
            }
            byte[] contentHash = null;
            if (extras != null && extras.containsKey("com.evernote.food.ExtraMealContentHash")) {
                contentHash = extras.getByteArray("com.evernote.food.ExtraMealContentHash");
            }
            boolean hasAdapter = mealAdapter != null;
            int selectionIndex = 0;
            // results indicate modifications that need to be reflected in the list
            if (resultCode == 1 && hasAdapter && mealTitle != null && mealId != -1
                    && mealCreated != -1 && contentHash != null) {
                // extras is not null here, since mealTitle would otherwise be null; a missing
                // image count reads as 0.
                int imageCount = extras.getInt("com.evernote.food.ExtraMealNumPics");
                if (mealAdapter.getMealById(mealId) == null) {
                    selectionIndex = mealAdapter.addMeal(mealId, contentHash, mealTitle, mealCreated, imageCount);
                } else {
                    selectionIndex = mealAdapter.updateMeal(mealId, contentHash, mealCreated, mealTitle, imageCount);
                }
                handler.postDelayed(new ScrollToSelectionRunnable(this, selectionIndex), 1000);
                freshStart = true;
            } else if (resultCode == 2 && hasAdapter && mealTitle != null && mealId != -1
                    && mealCreated != -1 && contentHash != null) {
                int imageCount = extras.getInt("com.evernote.food.ExtraMealNumPics");
                selectionIndex = mealAdapter.updateMeal(mealId, contentHash, mealCreated, mealTitle, imageCount);
                handler.postDelayed(new SelectionRestoreRunnable(this, selectionIndex), 1000);
                freshStart = true;
            } else if (resultCode == 3 && hasAdapter && mealId != -1) {
                mealAdapter.deleteMeal(mealId);
                handler.postDelayed(new ReloadMealsRunnable(this), 1000);
                freshStart = true;
            }
            // Also runs without an adapter, in which case the rating dialog gets a null meal list.
            if (resultCode == 1 && mealTitle != null && mealId != -1) {
                List meals = mealAdapter != null ? mealAdapter.getMeals() : null;
                RateAppActivity.showRatingDialog(this, meals);
            }
        } else if (requestCode == LOGIN_ACTIVITY_RESULT) {
            // For a new user, sync toasts are turned off and the list and empty view are shown at
            // once. released is cleared before the store is opened and a refresh starts.
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = (data == null) ? null : data.getExtras();
                newUserCreated = extras != null && extras.getBoolean("com.evernote.NEW_USER_CREATED_PARAMETER");
                if (newUserCreated) {
                    Log.d(TAG, "Suppressing sync messages because a new user was created");
                    syncListener.disableToasts();
                    hideProgress();
                    listView.setVisibility(View.VISIBLE);
                    listView.setEmptyView(findViewById(R.id.empty_view));
                }
                setReleased(false);
                handler.postDelayed(new ShowTutorialRunnable(this), 500);
                ensureStoreReady();
                refreshMeals(true);
            } else {
                // A cancelled login finishes the activity.
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        state = STATE_BACKGROUNDED;
        // disable status messages popping up
        syncListener.disableToasts();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started but not yet resumed counts as backgrounded.
        state = STATE_BACKGROUNDED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = STATE_IN_FOREGROUND;

        // newUserCreated keeps toasts off until a later meal screen result clears it.
        if (newUserCreated) {
            Log.d(TAG, "resume not resuming sync messages because a new user was created");
        } else {
            syncListener.enableToasts();
        }

        actionBar.show();

        // Opens the store here when onCreate ran before login; with still no user it returns
        // before the update check and refresh.
        try {
            if (getMealStore() == null) {
                LoginInfo user = getCurrentUser();
                if (user == null) {
                    return;
                }
                setMealStore((MealDatabase) AndroidClientDaoProvider.forAccount(user));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error initializing after logging in", e);
        }
        checkForUpdates();

        // freshStart skips exactly one refresh, since onCreate or onActivityResult has already
        // brought the list up to date.
        if (getMealStore() != null) {
            if (freshStart) {
                freshStart = false;
            } else {
                refreshMeals(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        state = STATE_STOPPED;
        // Releases only when finishing, so a stopped activity that may come back keeps its list;
        // onDestroy releases in every case.
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Synchronized with isReleased on top of the volatile field, so both take the activity's lock.
     */
    private synchronized void setReleased(boolean released) {
        this.released = released;
    }

    final synchronized boolean isReleased() {
        return released;
    }

    /**
     * Marks the activity released first, so isReleased reports true from here on. The refresh task
     * is cancelled with interruption, and the store, adapter, list, views, icons and menu are
     * dropped.
     */
    private void releaseResources() {
        setReleased(true);
        FoodSyncTracker.getCurrentSyncSet().removeListener(syncListener);
        listView.setAdapter(null);
        if (mealAdapter != null) {
            mealAdapter.clearCache();
            mealAdapter = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        mealStore = null;
        UIUtils.removeViewTree((ViewGroup) findViewById(R.id.main_layout));
        meals = null;
        actionBar = null;
        searchBox = null;
        if (searchAction != null) {
            searchAction.setImageDrawable(null);
            searchAction = null;
        }
        cancelIcon = null;
        searchIcon = null;
        optionsMenu = null;
    }

    /**
     * Redraws the current adapter from its own list without starting a task; does nothing with no
     * adapter.
     */
    public final void notifyDataChanged() {
        if (mealAdapter != null) {
            // refresh just the contents of the adapter, not the list itself
            refreshMeals(false);
        }
    }

    /**
     * paused true only redraws the adapter; false starts a full refresh. Both need an existing
     * adapter.
     */
    public final void setRefreshPaused(boolean paused) {
        if (mealAdapter != null) {
            refreshMeals(!paused);
        }
    }

    /**
     * Builds a new grouped adapter over the given list and shows the list; mealStore must be set,
     * since its sync state is read here.
     */
    final void showMeals(List meals) {
        mealAdapter = new MealElementAdapter(mealStore.getMealSyncState(), this, meals, handler);
        mealAdapter.setGrouped(true);
        listView.setAdapter(mealAdapter);
        listView.setVisibility(View.VISIBLE);
    }

    private void checkForUpdates() {
        // Uses the update manager when the build is set up for it and a check is due; otherwise
        // falls back to the background auto-updater when it is enabled and a check is due.
        if (AutoUpdater.isHockeyApp() && AutoUpdater.isUpdateCheckDue(this)) {
            try {
                UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new UpdateCheckListener(MealBrowserActivity.this));
                Log.i(TAG, "registered with update manager");
            } catch (Exception e) {
                Log.e(TAG, "Failed to register with update manager.", e);
            }
        } else {
            if (AutoUpdater.isAutoUpdateEnabled() && AutoUpdater.isUpdateCheckDue(this)) {
                AutoUpdater.checkAutoUpdateInBackground(getApplicationContext());
            }
        }
    }

}
