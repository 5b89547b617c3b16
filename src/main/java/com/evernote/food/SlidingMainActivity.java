/*
 * Hosts the main screen: one main fragment of a chosen FragmentType sits in fragment_container,
 * and view fragments are stacked over it in view_fragment_container. Each view fragment gets the
 * tag ViewFragment plus the back stack count at push time, and the tag is kept in viewFragmentTags
 * next to the fragment manager's back stack, so both must be pushed and popped together. Key
 * events go to the top view fragment first, then to the main fragment. Back and home presses walk
 * a chain of overlay, sliding menu, view fragments, search and main fragment. The class also runs
 * the action bar search, pauses and resumes sync messages, logs out by restarting the process, and
 * saves the current type, search state and tag stack in the instance state bundle.
 */
package com.evernote.food;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.api.SyncListener;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.common.util.AutoUpdater;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.dao.FoodSyncService;
import com.evernote.food.photo.PhotoStore;
import com.evernote.food.recipes.MyRecipesFragment;
import com.evernote.food.restaurants.RestaurantsFragment;
import com.evernote.food.sync.FoodSyncTracker;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.ExploreRecipesFragment;
import com.evernote.ui.FoodSherlockFragmentActivity;
import com.evernote.ui.MainFragment;
import com.evernote.ui.helpers.DialogRouter;
import com.evernote.ui.helpers.LifecycleGuard;
import com.evernote.ui.widget.SmartScaleImageView;
import com.evernote.util.DeviceUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SyncUtils;
import com.slidingmenu.lib.SlidingMenu;

import net.hockeyapp.android.UpdateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class SlidingMainActivity extends FoodSherlockFragmentActivity {

    /**
     * Shown on a fresh start, and on restore when the saved tag does not resolve to a live
     * fragment.
     */
    private static final FragmentType defaultFragmentType = FragmentType.EXPLORE_RECIPES;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and
     * restoreCurrentFragment.
     */
    private static final String SS_CURRENT_FRAGMENT_TAG = "SSCurrentFragmentTag";
    private static final String SS_SEARCHING = "SSSearching";
    private static final String SS_SEARCH_STRING = "SSSearchString";
    /**
     * Holds 0, 1 or 2. onSaveInstanceState checks j() before i(), so 2 wins when both are true.
     */
    private static final String SS_DRAWER_VISIBLE = "SSDrawerVisible";

    /**
     * Holds the tag stack as a list from bottom to top, because copying a Stack iterates in
     * insertion order; onCreate pushes the tags back in that order so the same tag ends up on top.
     */
    private static final String SS_VIEW_FRAGMENT_TAGS = "SSViewFragmentTags";

    /**
     * Pixel size read from drawer_hard_to_open_margin and passed to slidingMenu.e(int) by
     * setDrawerVisible(true).
     */
    private int hardToOpenMargin;

    /**
     * Last title given to setTitle, kept even when setTitle leaves the action bar title unchanged.
     */
    CharSequence title;
    String appTitle;
    String recentlyViewedTitle;

    private static final String TAG = "SlidingMainActivity";

    /**
     * On tablets whose shorter screen side is wide enough, configureSlidingMenu sets this
     * container's width for the current orientation.
     */
    ViewGroup fragmentContainer;
    private ViewGroup viewFragmentContainer;
    private ViewGroup baseLayout;

    /**
     * Transactions built while the inherited state is not 2 are queued here instead of committed;
     * onResume posts a ResumeRunnable whenever the list is non-empty.
     */
    protected ArrayList pendingTransactions = new ArrayList();

    private DaoSession foodDao;

    private SyncMessageHelper syncMessageHelper;
    private ActionBar actionBar;

    /**
     * Main menu items, inflated once into a scratch MenuBuilder and copied into every new options
     * menu in onCreateOptionsMenu.
     */
    private List menuItems;

    // the fragment currently visible in this Activity
    MainFragment currentFragment;
    /**
     * Type of the main fragment in fragment_container; written only by showMainFragment and
     * restoreCurrentFragment.
     */
    private FragmentType currentFragmentType;
    /**
     * Last type handed to the tracker by updateFragmentType; onStop clears it so the next onStart
     * counts as a fresh entry.
     */
    private FragmentType lastFragmentType;

    Menu optionsMenu;
    /**
     * Search state saved across recreation; showSearch sets searching, and hideSearch or
     * resetSearchMenu(true) clears both fields.
     */
    boolean searching;
    String searchText;

    EditText searchEditText;
    TextView searchHintView;
    ImageView searchActionView;
    /**
     * requestSearchFocus moves focus here, which pulls it out of the search box.
     */
    View focusStealer;
    Drawable cancelIcon;
    Drawable searchIcon;
    private SmartScaleImageView landscapeVoidIcon;
    private SmartScaleImageView landscapeVoidText;

    Handler handler = new Handler();

    /**
     * One tag per view fragment transaction, bottom to top. Each push adds a back stack entry with
     * the same transaction, and each pop in finishViewFragment and removeAllFragments removes one
     * of each.
     */
    private Stack viewFragmentTags = new Stack();

    /**
     * True after any push. It is cleared only by removeViewFragment finding no top and by
     * removeAllFragments. It selects add versus replace, and it gates the landscape drawer rule
     * in setDrawerEnabled.
     */
    boolean viewFragmentShown;

    /**
     * Set whenever a view fragment transaction is started; while it is true, pushViewFragment logs
     * a warning and adds nothing.
     */
    boolean addingViewFragment;

    boolean expandingSearch;

    /**
     * Onboarding overlay added in onCreate; onResume hands it to a PendingViewRunnable once and
     * then clears the field.
     */
    private View pendingView;

    /**
     * Registered in onCreate and unregistered in releaseViews before a logout restart.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Set from the login result; while true, onResume does not resume the sync messages.
     */
    private boolean newUserCreated;

    SlidingMenu slidingMenu;
    com.slidingmenu.lib.r menuListener;

    /**
     * Non-null only while the intro overlay is attached; back presses then only dismiss it.
     */
    private IntroOverlay introOverlay;

    @Override
    public final int getLayoutId() {
        return R.layout.main_sliding_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        // setup action bar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only runs when the activity has an action bar, so the rest of onCreate works without
            // one.
            FoodActivity.setupActionBar(this, actionBar, true, -1);
        }

        // focus stealer
        focusStealer = findViewById(R.id.focus_stealer);

        // get drawables
        cancelIcon = res.getDrawable(R.drawable.icon_cancel);
        searchIcon = res.getDrawable(R.drawable.icon_search);

        appTitle = res.getString(R.string.evernote_food);
        recentlyViewedTitle = res.getString(R.string.recently_viewed);

        // Photo storage is initialised before the account check and fragment restore, which may
        // create fragments that show photos.
        PhotoStore.initStorage(this);

        // Starts an AccountLoadThread only when AccountManager2 has no active account; the rest of
        // onCreate does not wait for it.
        ensureAccountLoaded();

        // configure the layout
        syncMessageHelper = new SyncMessageHelper();
        // The helper needs the activity, a listener registration on the current sync set, and the
        // set itself; releaseViews removes the listener and onDestroy drops the activity.
        syncMessageHelper.setActivity(this);
        FoodSyncTracker.getCurrentSyncSet().addListener((SyncListener) syncMessageHelper);
        syncMessageHelper.setSyncManager(FoodSyncTracker.getCurrentSyncSet());

        baseLayout = (ViewGroup) findViewById(R.id.sliding_main_base_layout);

        // use a repeating background
        BitmapDrawable bg = (BitmapDrawable) res.getDrawable(R.drawable.bg);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        baseLayout.setBackgroundDrawable(bg);

        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        viewFragmentContainer = (ViewGroup) findViewById(R.id.view_fragment_container);

        landscapeVoidIcon = (SmartScaleImageView) findViewById(R.id.landscape_void_icon);
        landscapeVoidText = (SmartScaleImageView) findViewById(R.id.landscape_void_text);

        // Only tablets get the napkin images for the empty landscape area; each call passes small,
        // medium and large resources to the SmartScaleImageView.
        if (DeviceUtils.isTablet(this)) {
            landscapeVoidIcon.setImageResources(R.drawable.napkin_s, R.drawable.napkin_m, R.drawable.napkin_b);
            Locale currentLocale = Locale.getDefault();
            // Falls back to Locale.US so the language checks below never run on null.
            if (currentLocale == null) {
                currentLocale = Locale.US;
            }
            // Chinese, French and Japanese match on language alone, but the English images need
            // full equality with Locale.UK. For example, zh_TW gives the Chinese images, fr_CA
            // gives the French ones, en_GB gives the English ones, and en_US falls through to the
            // mmm images.
            if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(currentLocale.getLanguage()) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(currentLocale.getLanguage())) {
                landscapeVoidText.setImageResources(R.drawable.napkin_chinese_s, R.drawable.napkin_chinese_m, R.drawable.napkin_chinese_b);
            } else if (Locale.UK.equals(currentLocale)) {
                landscapeVoidText.setImageResources(R.drawable.napkin_english_s, R.drawable.napkin_english_m, R.drawable.napkin_english_b);
            } else if (Locale.FRANCE.getLanguage().equals(currentLocale.getLanguage())) {
                landscapeVoidText.setImageResources(R.drawable.napkin_french_s, R.drawable.napkin_french_m, R.drawable.napkin_french_b);
            } else if (Locale.JAPANESE.getLanguage().equals(currentLocale.getLanguage())) {
                landscapeVoidText.setImageResources(R.drawable.napkin_japanese_s, R.drawable.napkin_japanese_m, R.drawable.napkin_japanese_b);
            } else {
                landscapeVoidText.setImageResources(R.drawable.napkin_mmm_s, R.drawable.napkin_mmm_m, R.drawable.napkin_mmm_b);
            }
        }

        // Logged at info level so the resolved pixel value can be seen on each device.
        hardToOpenMargin = res.getDimensionPixelSize(R.dimen.drawer_hard_to_open_margin);
        Log.i(TAG, "mDrawerHardToOpenMargin=" + hardToOpenMargin);

        // handle the slide menu
        slidingMenu = new SlidingMenu(this);
        // Library setup calls made in this order; configureSlidingMenu runs between them so the
        // width mode and the a(boolean) flag match the orientation at creation.
        slidingMenu.b(2);
        slidingMenu.c(0);
        slidingMenu.o();
        slidingMenu.d(R.drawable.shadow);
        slidingMenu.n();
        // Only the orientation is passed; configureSlidingMenu checks for a tablet itself.
        boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        configureSlidingMenu(slidingMenu, landscape);
        slidingMenu.a(.35f);
        slidingMenu.a(this);
        slidingMenu.m();
        slidingMenu.a(R.layout.menu);
        slidingMenu.d();

        // The three listener objects each get this activity, so sliding menu events can call back
        // into it.
        slidingMenu.a(new DrawerOpenListener(this));
        slidingMenu.a(new DrawerCloseListener(this));
        slidingMenu.a(new DrawerStateListener(this));

        if (savedInstanceState == null) {
            // A fresh start calls g() once; a restored instance instead rebuilds the tag stack,
            // search state and saved menu code below.
            slidingMenu.g();
        } else {

            for (String tag : new ArrayList<String>(viewFragmentTags)) {
                Log.d(TAG, "Tag: " + tag);
            }

            // get the stack of view fragment tags if any
            ArrayList<String> tags = savedInstanceState.getStringArrayList(SS_VIEW_FRAGMENT_TAGS);
            if (tags != null && !tags.isEmpty()) {
                findViewById(R.id.view_fragment_container).setVisibility(View.VISIBLE);
                for (String tag : tags) {
                    viewFragmentTags.push(tag);
                }
            }

            // restore searching state
            searching = savedInstanceState.getBoolean(SS_SEARCHING);
            searchText = savedInstanceState.getString(SS_SEARCH_STRING);

            // restore drawer state
            int drawerState = savedInstanceState.getInt(SS_DRAWER_VISIBLE, 0);

            // Outside the tablet landscape layout, saved code 1 is replayed as e(false) and code 2
            // as f(false); code 0 keeps the state set up above.
            if (!isLandscapeLayout()) {
                switch (drawerState) {
                    case 1:
                        slidingMenu.e(false);
                        break;
                    case 2:
                        slidingMenu.f(false);
                        break;
                }
            }

            Log.i(TAG, "savedInstance drawer=" + drawerState + " searching=" + searching + " searchText=" +
                    searchText);
        }

        // try to restore the current fragment
        restoreCurrentFragment(savedInstanceState);

        // get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {

            // set the listener
            backStackListener = new BackStackListener(this, fragmentManager);

            fragmentManager.addOnBackStackChangedListener(backStackListener);
        }

        // These listeners are built once and reused each time showSearch wires up a new search
        // view after a menu rebuild.
        searchTextWatcher = new SlidingSearchTextWatcher(this);
        searchEditorListener = new SearchEditorListener(this);
        searchKeyListener = new SearchKeyListener(this);

        // The delayed search start runs 2000 ms later, and the onboarding check runs only if
        // LifecycleGuard.canCreate agrees for this creation.
        if (LifecycleGuard.canCreate(this, savedInstanceState == null)) {
            handler.postDelayed(new DelayedSearchStart(this), 2000);

            showOnboardingOverlay(savedInstanceState);
        }
    }

    /**
     * Uses the shorter screen side, so the result does not change with orientation. Example:
     * 1280x800 pixels with a 400 px max width and a 60 px offset gives 800 > 460, so l() is
     * called. In tablet landscape the main container becomes 1280 - 400 = 880 px wide, and in
     * portrait it fills the parent. A screen whose shorter side is at most max width plus offset
     * gets k(), and its container is left alone.
     */
    private void configureSlidingMenu(SlidingMenu slidingMenu, boolean landscape) {
        if (slidingMenu != null) {

            // calculate the actual width of the drawer
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Resources res = getResources();
            int maxWidth = res.getDimensionPixelSize(R.dimen.sliding_drawer_max_width);
            int offset = res.getDimensionPixelSize(R.dimen.slidingmenu_offset);
            int actualWidth = Math.min(dm.widthPixels, dm.heightPixels);
            boolean behind = false;
            // In tablet landscape behind is true, so a(false) is called at the end; every other
            // case calls a(true).
            if (landscape && DeviceUtils.isTablet(this)) {
                behind = true;
            }
            if (actualWidth > maxWidth + offset) {
                slidingMenu.l();
                if (DeviceUtils.isTablet(this)) {
                    int drawerWidth = dm.widthPixels;
                    int maxDrawerWidth = res.getDimensionPixelSize(R.dimen.sliding_drawer_max_width);
                    if (landscape) {
                        drawerWidth -= maxDrawerWidth;
                    } else {
                        drawerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                    // size the fragment container
                    fragmentContainer.getLayoutParams().width = drawerWidth;

                    // Posted so the runnable runs after the new container width has gone through
                    // layout.
                    handler.post(new PostLayoutRunnable(this));
                }
            } else {
                slidingMenu.k();
            }
            slidingMenu.a(!behind);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tablets reconfigure the sliding menu for the new orientation, so its width and the main
        // container size follow rotation without the activity being recreated.
        super.onConfigurationChanged(newConfig);

        if (DeviceUtils.isTablet(this)) {
            if (slidingMenu != null) {

                boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
                configureSlidingMenu(slidingMenu, landscape);

                // control showing the drawer when going between portrait and landscape on a tablet
                if (!viewFragmentShown) {

                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (currentFragment != null) {
                            currentFragment.setActive(true);
                        }
                        if (!slidingMenu.i() && !slidingMenu.j()) {
                            slidingMenu.e(false);
                        }
                    } else if (slidingMenu.i() || slidingMenu.j()) {
                        if (currentFragment != null) {
                            currentFragment.setActive(false);
                        }
                    }
                }
            }

            // Posted so it runs after the configuration change has been applied.
            handler.post(new ConfigChangeRunnable(this));
        }

        if (introOverlay != null) {
            // The intro overlay is laid out again on any device, not only tablets.
            introOverlay.relayout();
        }
    }

    /**
     * True only for a tablet in landscape; many branches below use it to handle that layout
     * separately from phones and portrait tablets.
     */
    final boolean isLandscapeLayout() {
        return DeviceUtils.isTablet(this) && getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE;
    }

    /**
     * The intro overlay takes priority; the OnboardingHelper view is considered only when the
     * intro is not due. A null intro view resets the field so back presses are not routed to an
     * overlay that was never attached.
     */
    private void showOnboardingOverlay(Bundle savedInstanceState) {

        if (IntroOverlay.shouldShow(this)) {

            introOverlay = new IntroOverlay();

            ViewGroup root = (ViewGroup) getWindow().getDecorView();
            View overlay = introOverlay.createView(this, root);
            if (overlay != null) {
                root.addView(overlay);
            } else {
                introOverlay = null;
            }
        } else if (OnboardingHelper.shouldShow(this, savedInstanceState)) {

            ViewGroup root = (ViewGroup) getWindow().getDecorView();
            View overlay = OnboardingHelper.createView(this, root);
            if (overlay != null) {
                root.addView(overlay);

                // save the view to handle on resume
                pendingView = overlay;
            }
        }
    }

    /**
     * Only dismisses and drops the intro overlay. It does nothing once the inherited stateSaved
     * flag is set, so the overlay stays in place.
     */
    public final void dispatchSearch() {
        if (introOverlay != null && !stateSaved) {
            introOverlay.dismiss();
            introOverlay = null;
        }
    }

    /*
     * force an account load if necessary
     */
    private void ensureAccountLoaded() {
        // A missing active account triggers an asynchronous load; an existing one is used as is.
        if (AccountManager2.getInstance().getActiveAccount() == null) {
            new AccountLoadThread(this).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cleared lastFragmentType, so each start reports the current type to the tracker
        // again.
        updateFragmentType(currentFragmentType);

        // Platform versions up to API 10 also call b(this) on the sliding menu at every start.
        if (Build.VERSION.SDK_INT <= 10) {
            if (slidingMenu != null) {
                slidingMenu.b(this);
            }
        }

        if (slidingMenu != null) {
            ActivityTracker.track();
            slidingMenu.j();
        }

        // Rebuilds the options menu so its visibility rules see the current user and fragment
        // state.
        invalidateOptionsMenu();
        syncMessageHelper.setStarted(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        lastFragmentType = null;
        syncMessageHelper.setStarted(false);
    }

    /**
     * The title is always stored, but the action bar title is set only when neither i() nor j() is
     * true; updateTitle can apply the stored title later.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;

        if (!slidingMenu.i() && !slidingMenu.j()) {
            super.setTitle(this.title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the helper's reference to this activity; onDestroy does not remove the helper from
        // the sync set listeners.
        syncMessageHelper.setActivity((Activity) null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // record the launch time
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Records the launch time under LastUserLaunchTime. apply() exists from API 9 and writes
        // in the background, while commit() writes synchronously on older versions.
        editor.putLong("LastUserLaunchTime", System.currentTimeMillis());
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }

        // After a login that created a new user, sync messages stay paused until a later resume
        // finds the flag clear.
        if (newUserCreated) {
            Log.d(TAG, "resume not resuming sync messages because a new user was created");
        } else if (syncMessageHelper != null) {
            syncMessageHelper.resume();
        }

        checkForUpdates();

        // Queued view fragment transactions are replayed by a posted runnable rather than inline
        // in onResume.
        if (pendingTransactions != null && !pendingTransactions.isEmpty()) {
            handler.post(new ResumeRunnable(this));
        }

        invalidateOptionsMenu();

        // instanceof is false for null, so the null check only makes the intent explicit.
        if (currentFragment != null && currentFragment instanceof Refreshable) {
            ((Refreshable) currentFragment).refresh();
        }

        // Focus leaves the search box on every resume.
        requestSearchFocus();

        if (pendingView != null) {
            // The field is cleared before posting, so a second onResume within the 2200 ms delay
            // does not post the same view again.
            final View pendingViewT = pendingView;
            pendingView = null;
            handler.postDelayed(new PendingViewRunnable(this, pendingViewT), 2200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // pause the sync messages until resumed
        syncMessageHelper.pause();
    }

    /*
     * lets the top view fragment and the current fragment build dialogs, too
     */
    @Override
    public final Dialog buildDialog2(int dialogId) {

        // first, give any top fragment a shot
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // Needs both a back stack entry and a tag, the same test getTopViewFragment uses.
            if (fragmentManager.getBackStackEntryCount() > 0 && !viewFragmentTags.isEmpty()) {
                ActionBarHelper topFragment = (ActionBarHelper) fragmentManager.findFragmentByTag((String)
                        viewFragmentTags.peek());
                if (topFragment != null && DialogRouter.handles(dialogId, topFragment)) {
                    return topFragment.createDialog(dialogId);
                }
            }
        } else {
            Log.e(TAG, "Fragment manger is null!");
        }

        // then give the current fragment a shot
        if (currentFragment != null) {
            if (DialogRouter.handles(dialogId, currentFragment)) {
                Dialog dialog = currentFragment.createDialog(dialogId);
                if (dialog != null) {
                    return dialog;
                }
            }
        }

        // default dialogs
        return super.buildDialog2(dialogId);
    }

    @Override
    public final ActionBarHelper createFragment() {

        // do nothing
        return null;
    }

    /**
     * Does nothing once a current type is set, so the call from onActivityResult only acts when no
     * main fragment is known yet. With a null bundle it shows the default type; otherwise it finds
     * the saved fragment by tag and falls back to the default if the tag or the fragment is
     * missing.
     */
    private void restoreCurrentFragment(Bundle savedInstanceState) {

        if (currentFragmentType == null) {

            // if the current fragment is null, try to restore it
            FragmentManager manager = getSupportFragmentManager();
            if (savedInstanceState == null) {
                showMainFragment(defaultFragmentType);
            } else {
                String tag = savedInstanceState.getString(SS_CURRENT_FRAGMENT_TAG);
                if (tag != null) {
                    currentFragmentType = FragmentType.fromTag(tag);
                    currentFragment = (MainFragment) manager.findFragmentByTag(tag);
                    if (currentFragment != null) {
                        // The restored main fragment is active only when no view fragment sits
                        // above it on the back stack.
                        currentFragment.setActive(manager.getBackStackEntryCount() == 0);
                        Log.d(TAG, "mCurrentFragment=" + currentFragmentType + " mCurrentFragmentInstance=" +
                                currentFragment);
                    }
                }

                // if there is no restored instance, make a new one
                if (currentFragmentType != null && currentFragment != null) {
                    // Selects the matching section in the sliding menu view and re-registers the
                    // fragment for sync refreshes, as showMainFragment does for new fragments.
                    View view = slidingMenu.c();
                    MenuDrawerFragment.selectSection(currentFragmentType, view);

                    if (currentFragment instanceof Refreshable) {
                        syncMessageHelper.setRefreshable((Refreshable) currentFragment);
                    }

                    updateTitle();
                } else {
                    showMainFragment(defaultFragmentType);
                }

                searching = savedInstanceState.getBoolean(SS_SEARCHING);
                searchText = savedInstanceState.getString(SS_SEARCH_STRING);
                // Reopening the search is posted so it runs after the options menu exists.
                if (searching) {

                    handler.post(new RestoreSearchRunnable(this));
                }
            }
        }
    }

    // dispatch the keyboard to the fragments for processing
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top view fragment sees the key first and the main fragment second; either can
        // consume it.
        if (dispatchKeyToViewFragment(keyCode, event)) {
            return true;
        }

        if (currentFragment != null && currentFragment.handleKeyDown(keyCode, event)) {
            return true;
        }

        // open the search box when pressing the search key
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            if (optionsMenu != null) {
                if (currentFragment != null && currentFragment.supportsSearch()) {
                    if (!slidingMenu.i() && !slidingMenu.j()) {
                        MenuItem searchMenuItem = optionsMenu.findItem(R.id.menu_search);
                        if (searchMenuItem != null) {
                            searchMenuItem.expandActionView();
                        }
                    }
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * default behavior will pop fragments
     */
    @Override
    public void onBackPressed() {

        if (introOverlay != null) {
            dispatchSearch();
        } else {

            final FragmentManager fm = getSupportFragmentManager();

            ActionBarHelper topFragment = getTopViewFragment();

            if (slidingMenu.j()) {
                if (isLandscapeLayout()) {
                    slidingMenu.g();
                } else {
                    slidingMenu.h();
                }
            } else if (slidingMenu.i() && fm != null && fm.getBackStackEntryCount() > 0) {
                slidingMenu.g();
            } else if (topFragment != null && (topFragment).handleBackPressed()) {
                return;
            } else {
                if (!removeViewFragment()) {
                    if (searching) {

                        requestSearchFocus();

                        // The search is closed 200 ms later, after the focus change posted by
                        // requestSearchFocus.
                        handler.postDelayed(new BackPressRunnable(this), 200);
                    } else {

                        // give the current fragment a chance to handle the back press
                        if (currentFragment == null || !currentFragment.handleBackPressed()) {
                            if (!slidingMenu.i()) {
                                slidingMenu.g();
                            } else {
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * In the tablet landscape layout with no view fragment shown, the argument is ignored and
     * a(false) is used; every other case passes enabled through.
     */
    public final void setDrawerEnabled(boolean enabled) {
        if (slidingMenu != null) {
            if (isLandscapeLayout() && !viewFragmentShown) {
                slidingMenu.a(false);
            } else {
                slidingMenu.a(enabled);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (currentFragmentType != null) {
            // The type's tag is saved rather than the fragment itself; the fragment manager
            // restores the fragment, and restoreCurrentFragment looks it up by this tag.
            state.putString(SS_CURRENT_FRAGMENT_TAG, currentFragmentType.tag);
        }
        state.putBoolean(SS_SEARCHING, searching);
        state.putString(SS_SEARCH_STRING, searchText);

        // j() is checked before i(), so code 2 wins when both are true.
        int drawer = 0;
        if (slidingMenu != null) {
            if (slidingMenu.j()) {
                drawer = 2;
            } else if (slidingMenu.i()) {
                drawer = 1;
            }
        }
        state.putInt(SS_DRAWER_VISIBLE, drawer);

        // save the stack of view fragment tags
        if (!viewFragmentTags.empty()) {
            ArrayList<String> tagsArray = new ArrayList<String>(viewFragmentTags);
            for (String tag : tagsArray) {
                Log.d(TAG, "Tag: " + tag);
            }
            state.putStringArrayList(SS_VIEW_FRAGMENT_TAGS, tagsArray);
        }
    }

    /**
     * Detaches the old search box listeners and removes the search item from the menu, so
     * onCreateOptionsMenu can add a fresh one. Nulling searchActionView makes the next showSearch
     * attach the text, editor and key listeners again. With reset false the search text and flag
     * survive, which lets a menu rebuild reopen the same search.
     */
    private void resetSearchMenu(boolean reset) {
        Log.d(TAG, "resetSearchMenu clearSearchText=" + reset + " mSearching=" + searching);
        if (searching) {
            requestSearchFocus();
        }

        if (searchEditText != null) {
            searchEditText.removeTextChangedListener(searchTextWatcher);
            searchEditText.setOnEditorActionListener(null);
            searchEditText.setOnTouchListener(null);
            searchEditText = null;
        }
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.menu_search);
            if (item != null) {
                item.setOnActionExpandListener(null);
                item.setActionView(null);
            }

            searchActionView = null;
            if (reset) {
                searchText = null;
                searching = false;
            }
            optionsMenu.removeItem(R.id.menu_search);
        }
    }

    /**
     * @return the current fragment type being shown in the main Activity.
     */
    public final FragmentType getCurrentFragmentType() {
        return currentFragmentType;
    }

    /**
     * Swaps the main fragment in this order: select the section, report the type, build the new
     * fragment, tell the old one it is being replaced, clear view fragments when the inherited
     * state is 2, then remove the old fragment and add the new one in a single transaction.
     * commitAllowingStateLoss lets the swap go through even after instance state has been saved,
     * at the cost that such a late change is not in the saved state.
     */
    private MainFragment showMainFragment(FragmentType type) {

        Log.d(TAG, "showMainFragment: " + type.tag);

        View view = slidingMenu.c();
        MenuDrawerFragment.selectSection(type, view);

        updateFragmentType(type);

        // so replace the fragment
        FragmentManager manager = getSupportFragmentManager();

        MainFragment fragment = createMainFragment(type);

        // notify the old fragment it is being removed
        if (currentFragment != null) {
            currentFragment.onReplaced();
        }

        if (state == 2) {
            removeAllFragments();
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // The swap is kept off the back stack, so back presses pop only view fragments.
        transaction.disallowAddToBackStack();

        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }
        transaction.add(R.id.fragment_container, fragment, type.tag);

        Log.d(TAG, "commit main fragment");
        transaction.commitAllowingStateLoss();

        // The fields are updated after the commit call, so code run later sees the new fragment as
        // current.
        currentFragmentType = type;
        currentFragment = fragment;
        currentFragment.setActive(true);
        updateTitle();

        // reset the search text
        resetSearchMenu(true);

        invalidateOptionsMenu();

        // enable the drawer
        setDrawerEnabled(true);

        return fragment;
    }

    /**
     * Reports to ActivityTracker once when there is no previous type and twice when the type
     * changes; the same type again or a null type reports nothing, and null leaves
     * lastFragmentType unchanged.
     */
    private void updateFragmentType(FragmentType newState) {
        if (newState != null) {

            // only update the tracker if something is different
            if (lastFragmentType == null) {
                ActivityTracker.track();
                String tag = newState.tag;
            } else if (lastFragmentType != newState) {
                ActivityTracker.track();
                ActivityTracker.track();
                String tag = newState.tag;
            }

            lastFragmentType = newState;
        }
    }

    /**
     * Reports the type of a view fragment being shown, using the same change rules as main
     * fragments.
     */
    final void showViewFragmentType(ActionBarHelper viewFragment) {
        if (viewFragment != null) {
            FragmentType newState = FragmentType.fromFragment(viewFragment);
            updateFragmentType(newState);
        }
    }

    protected final void updateTitle() {
        if (currentFragmentType != null) {
            setTitle(currentFragmentType.title);
        }
    }

    /**
     * Builds a fragment for the four known types; any other type gives null. setRefreshable is
     * called only for Refreshable fragments, so another type leaves the previous registration in
     * place. The MyMeals reference is always overwritten, and is set to null for other types.
     */
    private MainFragment createMainFragment(FragmentType type) {
        MainFragment fragment = null;
        if (type == FragmentType.RESTAURANTS) {
            fragment = new RestaurantsFragment();
        } else if (type == FragmentType.MY_MEALS) {
            fragment = new MyMealsFragment();
        } else if (type == FragmentType.EXPLORE_RECIPES) {
            fragment = new ExploreRecipesFragment();
        } else if (type == FragmentType.MY_RECIPES) {
            fragment = new MyRecipesFragment();
        }

        if (fragment instanceof Refreshable) {
            syncMessageHelper.setRefreshable((Refreshable) fragment);
        }
        if (fragment instanceof MyMealsFragment) {
            syncMessageHelper.setMyMealsFragment((MyMealsFragment) fragment);
        } else {
            syncMessageHelper.setMyMealsFragment((MyMealsFragment) null);
        }

        return fragment;
    }

    /**
     * Any exception from the account manager is logged and becomes null, so menu visibility checks
     * and logout treat it as no user.
     */
    private static AccountInfo getActiveAccount() {
        try {
            final AccountManager2 accountManager = AccountManager2.getInstance();
            return accountManager != null ? accountManager.getActiveAccount() : null;
        } catch (Exception e) {
            Log.e(TAG, "Error getting Account Info", e);
            return null;
        }
    }

    /**
     * Null when there is no active account or the account has no login info.
     */
    private static LoginInfo getActiveUser() {
        final AccountInfo account = getActiveAccount();
        return account == null ? null : account.getLoginInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected item=" + item + " id=" + item.getItemId());

        if (item.getItemId() == R.id.logout) {
            confirmLogout();
        } else if (item.getItemId() == R.id.sync) {
            SyncUtils.requestSync(this);
        } else if (item.getItemId() == R.id.settings) {
            openSettings();
        } else if (item.getItemId() == android.R.id.home) {

            if (slidingMenu.j()) {
                slidingMenu.g();
            } else {
                final FragmentManager fm = getSupportFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() > 0) {

                    // get the fragment
                    ActionBarHelper top = getTopViewFragment();
                    if (top != null) {
                        FragmentType type = FragmentType.fromFragment(top);
                        if (type != null) {

                            // if we are just popping up a step, simulate the back button
                            if (type.equals(currentFragmentType)) {

                                // Passes the top fragment's request code, result code and data as
                                // an activity result, so the main fragment sees the outcome before
                                // the view fragments are removed.
                                currentFragment.onActivityResult(top.getRequestCode(), top.getResultCode(), top
                                        .getResultData());
                                removeAllFragments();
                            } else {
                                showMainFragment(type);
                            }
                            return true;
                        }
                    }
                } else {

                    if (searching) {

                        requestSearchFocus();

                        handler.postDelayed(new HomeSearchRunnable(this), 200);
                        return true;
                    }

                    // give the current fragment a chance to handle the back press
                    if (currentFragment != null && currentFragment.handleBackPressed()) {
                        return true;
                    }
                }

                // Also reached when a view fragment exists but its type cannot be found, or when
                // the top fragment lookup returns null.
                if (!slidingMenu.i()) {
                    setDrawerEnabled(true);
                    slidingMenu.g();
                }
            }
        } else if (item.getItemId() == R.id.settings) {
            openSettings();
        } else {
            return super.onOptionsItemSelected(item);
        }

        // The branches above that do not return early all count as handled; only ids not listed
        // here go to the base class.
        return true;
    }

    /**
     * Focus moves to the focus stealer at once and a FocusRunnable follows 300 ms later; callers
     * that post their own 200 ms work call this first.
     */
    final void requestSearchFocus() {

        focusStealer.requestFocus();

        handler.postDelayed(new FocusRunnable(this), 300);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, FoodPreferenceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code 101 with RESULT_OK is handled here; every result still goes
        // to the base class at the end.
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        // login
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle bundle = (data == null) ? null : data.getExtras();
                // The flag is false when there is no data, no extras, or no NEW_USER_CREATED
                // extra.
                newUserCreated = (bundle != null) && bundle.getBoolean("com.evernote.NEW_USER_CREATED_PARAMETER");

                if (newUserCreated) {
                    Log.d(TAG, "Suppressing sync messages because a new user was created");
                    syncMessageHelper.pause();
                }

                // let the current fragment know there is a user
                if (currentFragment != null) {
                    currentFragment.setNewUser(newUserCreated);
                    currentFragment.onUserLoggedIn();
                }

                Log.d(TAG, "onActivityResult LOGIN_REQUEST_CODE invoking setupFragments()");
                // Only shows a main fragment if none is set yet; an existing main fragment learns
                // about the login from the calls above.
                restoreCurrentFragment(null);

                invalidateOptionsMenu();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // confirm log out
    private void confirmLogout() {
        try {
            LogoutConfirmListener confirmListener = new LogoutConfirmListener(this);

            boolean pendingNotes = hasDirtyNotes();

            int messageId = pendingNotes ? R.string.confirm_logout_lose_notes : R.string.confirm_signout;

            showConfirmDialog(getString(R.string.sign_out), getString(messageId), confirmListener);
        } catch (Exception e) {
            Log.e(TAG, "Error logging out ", e);
        }

        Log.d(TAG, "Logout request received");
    }

    /**
     * Runs in this order: cancel sync through FoodSyncService for the user's name and service
     * host, obliterate the local account, release views, clear preferences, then restart. The sync
     * cancel and the obliterate each catch their own errors, so one failing does not stop the
     * others. An exception in the later steps goes to the outer catch and skips the restart.
     */
    final void logOut() {

        try {

            // get the account manager
            final AccountManager2 accountManager = AccountManager2.getInstance();

            // get the user
            LoginInfo user = getActiveUser();

            // cancel sync
            if (user != null) {
                try {
                    Intent i = new Intent(this, FoodSyncService.class);
                    i.setAction("com.evernote.action.CANCEL_SYNC");
                    i.putExtra("com.evernote.extra.sync_primary", true);
                    i.putExtra("com.evernote.extra.username", user.getUsername());
                    i.putExtra("com.evernote.extra.service_host", user.getServiceHost());
                    startService(i);
                } catch (Exception e) {
                    Log.e(TAG, "Error cancelling sync", e);
                }

                // obliterate the account
                try {
                    // remove the account
                    accountManager.obliterate(user.getUsername(), user.getServiceHost());
                } catch (Exception e) {
                    Log.e(TAG, "Error obliterating Account", e);
                }
            }

            // release all the android resources so they get freed up
            releaseViews();

            // clear the preferences
            AppPrefs.clearPreferences(this);

            // restart the app
            restartApp();
        } catch (Exception e) {
            Log.e(TAG, "Error logging user out", e);
        }
    }

    /**
     * Unregisters the back stack and sync set listeners and drops action bar, search and icon
     * references before the process is killed.
     */
    private void releaseViews() {
        if (backStackListener != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.removeOnBackStackChangedListener(backStackListener);
                backStackListener = null;
            }
        }
        FoodSyncTracker.getCurrentSyncSet().removeListener(syncMessageHelper);

        actionBar = null;

        searchEditText = null;
        if (searchActionView != null) {
            searchActionView.setImageDrawable(null);
            searchActionView = null;
        }

        cancelIcon = null;
        searchIcon = null;
        optionsMenu = null;
    }

    /**
     * Schedules a copy of the launch intent through an RTC alarm 500 ms ahead, then kills this
     * process. The new instance starts from the alarm, which lives outside the process. RTC alarms
     * do not wake a sleeping device, so the relaunch may wait until the device wakes.
     */
    private void restartApp() {
        Log.d(TAG, "reloadApp");

        // start up a new instance of the client
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getIntent()), getIntent()
                .getFlags());
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

        // kill the old one
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Reports true when updateIterator has any element, or else when createIterator has any
     * element, closing each iterator after one hasNext call. A missing DAO, a missing iterator or
     * any exception gives false, which picks the milder logout message.
     */
    private boolean hasDirtyNotes() {
        boolean dirty = false;

        try {
            NoteDao accountInfo = getFoodDao().getNoteDao();
            if (accountInfo != null) {
                MeasureTask dirtyNotes = accountInfo.updateIterator();
                if (dirtyNotes != null) {
                    boolean hasDirtyNotes = dirtyNotes.hasNext();
                    dirtyNotes.close();

                    if (hasDirtyNotes) {
                        dirty = true;
                    } else {
                        FetchTask allResources = accountInfo.createIterator();
                        if (allResources != null) {
                            boolean hasDirtyResources = allResources.hasNext();
                            allResources.close();

                            dirty = hasDirtyResources;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking if we have dirty notes", e);
        }

        return dirty;
    }

    /**
     * Created on first use from the active user through DaoLookup and then cached. With no user,
     * null is returned and nothing is cached. An exception or a null result leaves the field null,
     * so the next call tries again.
     */
    private DaoSession getFoodDao() {

        if (foodDao == null) {
            Log.d(TAG, "getFoodDao food dao is null");

            try {

                // get the active user
                LoginInfo user = getActiveUser();

                // the user must be active
                if (user == null) {
                    Log.e(TAG, "getFoodDao no active login");
                    return null;
                }

                // resume the DAO
                foodDao = DaoLookup.getDao(user);
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ", e);
            }
        }

        return foodDao;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Log.d(TAG, "onCreateOptionsMenu() mSearching=" + searching);

        // inflate the items only once, then add them to the menu manually
        if (menuItems == null) {

            MenuInflater inflater = getSupportMenuInflater();
            MenuBuilder newMenu = new MenuBuilder(this);
            inflater.inflate(R.menu.main_menu, newMenu);

            menuItems = new ArrayList();
            for (int i = 0; i < newMenu.size(); i++) {
                menuItems.add(newMenu.getItem(i));
            }
        }

        optionsMenu = menu;

        // Removes the previous menu's search item and listeners but keeps the search text and
        // flag.
        resetSearchMenu(false);

        // The main items are copied when there is no main fragment, when it shows the main menu,
        // or when i() or j() is true.
        if (currentFragment == null || currentFragment.showsMainMenu() || slidingMenu.i()
                || slidingMenu.j()) {

            // create menu items
            Iterator i = menuItems.iterator();
            while (i.hasNext()) {
                MenuItem item = (MenuItem) i.next();
                MenuItem addItem = menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item
                        .getTitle());

                addItem.setChecked(item.isChecked())
                        .setVisible(item.isVisible())
                        .setEnabled(item.isEnabled())
                        .setCheckable(item.isCheckable())
                        .setTitleCondensed(item.getTitleCondensed())
                        .setIcon(item.getIcon())
                        .setAlphabeticShortcut(item.getAlphabeticShortcut())
                        .setNumericShortcut(item.getNumericShortcut());

                // Only the search item gets its action view and is always shown, collapsing into
                // that view.
                if (item.getItemId() == R.id.menu_search) {
                    addItem.setActionView(item.getActionView()).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                }
            }

            initializeSearchMenuItem(menu);
        }

        // The main fragment adds its own items when j() is false and either i() is false or the
        // tablet landscape layout is active.
        if ((isLandscapeLayout() || !slidingMenu.i()) && !slidingMenu.j()) {
            if (currentFragment != null) {
                currentFragment.populateMenu(optionsMenu);
            }
        }

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (searchMenuItem != null) {
            // The search item is shown only for a main fragment that shows the main menu and
            // supports search. It is then hidden when j() is true, and when i() is true outside
            // the tablet landscape layout. For example, i() true and j() false on a landscape
            // tablet keeps it visible.
            if (currentFragment != null && currentFragment.showsMainMenu() && currentFragment.supportsSearch())
            {
                if ((slidingMenu.i() || slidingMenu.j()) && (!isLandscapeLayout() || slidingMenu.j())) {
                    searchMenuItem.setVisible(false);
                } else {
                    searchMenuItem.setVisible(true);

                    if (searching) {
                        // While searching, the action bar title is blanked and the search view is
                        // reopened 200 ms later, after the menu is in place.
                        super.setTitle("");

                        handler.postDelayed(new SearchMenuRunnable(this), 200);
                    }
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        }

        updateMenuVisibility(menu);

        return true;
    }

    /**
     * Logout, sync and settings are visible only with an active user and under the same rule that
     * decides whether the main items are copied in.
     */
    private void updateMenuVisibility(Menu menu) {
        boolean visible;

        if (menu != null) {
            visible = getActiveUser() != null;

            ActivityTracker.track();

            if (visible) {
                if (currentFragment == null || currentFragment.showsMainMenu() || slidingMenu.i()
                        || slidingMenu.j()) {
                    visible = true;
                } else {
                    visible = false;
                }
            } else {
                visible = false;
            }

            MenuItem item = menu.findItem(R.id.logout);
            if (item != null) {
                item.setVisible(visible);
            }

            item = menu.findItem(R.id.sync);
            if (item != null) {
                item.setVisible(visible);
            }

            item = menu.findItem(R.id.settings);
            if (item != null) {
                item.setVisible(visible);
            }

            MenuDrawerFragment fragment = (MenuDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.menu_drawer_fragment);
            // Called with every visibility update so the menu fragment can adjust its setup frame
            // to the new menu state.
            fragment.updateSetupFrameHeight();
        }
    }

    // search listeners
    private TextWatcher searchTextWatcher;
    private TextView.OnEditorActionListener searchEditorListener;
    private View.OnKeyListener searchKeyListener;

    /**
     * Only the expand listener is attached here; showSearch connects the search view itself.
     */
    private void initializeSearchMenuItem(Menu menu) {
        Log.d(TAG, "initializeSearchMenuItem menu=" + menu + " mSearching=" + searching);

        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setOnActionExpandListener(new SearchExpandListener(this));
        }
    }

    /**
     * Finds the search EditText and action icon once, until resetSearchMenu drops them. It refills
     * the text from searchText and shows the hint, taken from the main fragment, only when that
     * text is empty. The text, editor and key listeners are attached only when the action icon is
     * looked up again, so they are not added twice to the same box. With silent true the soft
     * keyboard is not opened; any keyboard error is ignored.
     */
    final void showSearch(MenuItem item, boolean silent) {
        Log.d(TAG, "showSearch menuItem=" + item + " mSearching=" + searching);

        View searchView = item.getActionView();

        if (searchEditText == null) {
            searchEditText = (EditText) searchView.findViewById(R.id.search);
            searchEditText.setOnTouchListener(new SearchTouchListener(this));
        }
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setText(searchText);
        if (!silent) {
            try {
                KeyboardUtils.showSoftKeyboard(searchEditText);
            } catch (Exception e) {

            }
        }

        searchHintView = (TextView) searchView.findViewById(R.id.search_hint);
        if (TextUtils.isEmpty(searchText)) {
            searchHintView.setVisibility(View.VISIBLE);
            searchHintView.setText(currentFragment.getSearchHint());
        } else {
            searchHintView.setVisibility(View.GONE);
        }

        if (searchActionView == null) {
            searchActionView = (ImageView) searchView.findViewById(R.id.search_action);
            searchActionView.setOnClickListener(new SearchActionClickListener(this));

            searchEditText.addTextChangedListener(searchTextWatcher);
            searchEditText.setOnEditorActionListener(searchEditorListener);
            searchEditText.setOnKeyListener(searchKeyListener);
        }

        // The cancel icon is shown as soon as search opens, even with no text yet.
        searchActionView.setImageDrawable(cancelIcon);

        setMenuItemsVisible(false);
        searching = true;
    }

    /**
     * Sets every item except search to the given visibility, then sets logout, sync and settings
     * to whether a user is active. Those three are therefore shown for a logged-in user even when
     * visible is false.
     */
    private void setMenuItemsVisible(boolean visible) {
        if (optionsMenu != null) {
            int size = optionsMenu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = optionsMenu.getItem(i);
                if (item != null) {
                    if (item.getItemId() != R.id.menu_search) {
                        item.setVisible(visible);
                    }
                }
            }

            final boolean activeUser = getActiveUser() != null;

            MenuItem item = optionsMenu.findItem(R.id.logout);
            if (item != null) {
                item.setVisible(activeUser);
            }

            item = optionsMenu.findItem(R.id.sync);
            if (item != null) {
                item.setVisible(activeUser);
            }

            item = optionsMenu.findItem(R.id.settings);
            if (item != null) {
                item.setVisible(activeUser);
            }

        }
    }

    /**
     * Resets focus and search state, restores the other menu items and tells the main fragment the
     * search closed; the search item itself is not collapsed here.
     */
    final void hideSearch() {
        Log.d(TAG, "hideSearch() searching=" + searching);

        // take focus off the search box
        requestSearchFocus();

        searching = false;
        searchText = null;

        setMenuItemsVisible(true);

        if (currentFragment != null) {
            currentFragment.onSearchClosed();
        }
    }

    /**
     * Empty or null text is ignored and the previous search text is kept. Otherwise the text is
     * stored, focus leaves the box, and the main fragment runs the search. g() is called when i()
     * is true outside the tablet landscape layout.
     */
    final void performSearch(String searchText) {
        if (!TextUtils.isEmpty(searchText)) {

            this.searchText = searchText;

            if (searchActionView != null) {

                searchActionView.setImageDrawable(cancelIcon);
            }

            requestSearchFocus();

            if (currentFragment != null) {
                currentFragment.search(searchText);
            }

            if (slidingMenu.i() && !isLandscapeLayout()) {
                slidingMenu.g();
            }
        }
    }

    // end search stuff

    private void checkForUpdates() {
        if (AutoUpdater.isHockeyApp() && AutoUpdater.isUpdateCheckDue(this)) {
            try {
                UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID",
                        new UpdateListener(this));
                Log.i(TAG, "registered with update manager");
            } catch (Exception e) {
                Log.e(TAG, "Failed to register with update manager.", e);
            }
        } else if (AutoUpdater.isAutoUpdateEnabled() && AutoUpdater.isUpdateCheckDue(this)) {
            AutoUpdater.checkAutoUpdateInBackground(getApplicationContext());
        }
    }

    /**
     * Add a view fragment to the view.
     *
     * @param fragment the view fragment to add
     * @param intent   the intent for the fragment
     */
    private void pushViewFragment(ActionBarHelper fragment, Intent intent) {
        pushViewFragment(fragment, intent, -1);
    }

    /**
     * Pushes a new view fragment unless one is already being added. Enter and exit animations are
     * 0 when j() is true or when the first view fragment appears in the tablet landscape layout;
     * the pop animations are always set. The tag comes from the back stack count: an empty stack
     * gives ViewFragment0, and one entry gives ViewFragment1.
     */
    public final void pushViewFragment(ActionBarHelper fragment, Intent intent, int requestCode) {
        // set the intent for the fragment
        fragment.setLaunchIntent(intent, requestCode);

        // replace any fragment in the view with the new one
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Log.e(TAG, "No fragment manager");
        }

        if (addingViewFragment) {
            Log.w(TAG, "addViewFragment() won't add because already adding one");
        } else {
            int count = fm.getBackStackEntryCount();

            Log.d(TAG, "addViewFragment backstack count=" + count);

            FragmentTransaction transaction = fm.beginTransaction();

            // use custom animations
            if (slidingMenu.j()) {
                transaction.setCustomAnimations(0, 0, R.anim.slide_right_in,
                        R.anim.slide_right_out);
            } else if (!viewFragmentShown && isLandscapeLayout()) {
                transaction.setCustomAnimations(0, 0, R.anim.slide_right_in,
                        R.anim.slide_right_out);
            } else {
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
                        R.anim.slide_right_in, R.anim.slide_right_out);
            }

            // set the flag so we don't do anything until the transition is complete
            addingViewFragment = true;

            // use the count to figure out the tag
            String tag = makeViewFragmentTag(count);

            // add the first view fragment, replace any later one
            if (count == 0 && !viewFragmentShown) {
                findViewById(R.id.view_fragment_container).setVisibility(View.VISIBLE);
                transaction.add(R.id.view_fragment_container, fragment, tag);
            } else {
                transaction.replace(R.id.view_fragment_container, fragment, tag);
                ActionBarHelper topFragment = getTopViewFragment();
                if (topFragment != null) {
                    topFragment.setActive(false);
                    topFragment.setHasOptionsMenu(false);
                }
            }

            // The tag is pushed whether the transaction commits now or is queued, so while a
            // transaction waits in pendingTransactions this stack is one entry ahead of the back
            // stack. getTopViewFragment only trusts the stack when the back stack count is above
            // zero.
            viewFragmentTags.push(tag);

            // After this, later pushes replace instead of add, and setDrawerEnabled no longer
            // forces a(false) in the tablet landscape layout.
            viewFragmentShown = true;

            transaction.addToBackStack(null);
            // The transaction commits now only when the inherited state is 2; otherwise it waits
            // in pendingTransactions.
            if (state == 2) {

                transaction.commit();
            } else {
                pendingTransactions.add(transaction);
            }

            // After the push, g() is called when i() is true and h() when j() is true, focus
            // leaves the search box, and setDrawerEnabled(true) applies its rules.
            if (slidingMenu.i()) {
                slidingMenu.g();
            }

            if (slidingMenu.j()) {
                slidingMenu.h();
            }

            // take the focus away from the search
            requestSearchFocus();

            // enable the drawer whenever the view fragment changes
            setDrawerEnabled(true);
        }
    }

    // View fragment stuff
    private static String makeViewFragmentTag(int index) {
        return "ViewFragment" + index;
    }

    final ActionBarHelper getTopViewFragment() {

        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        Log.d(TAG, "getTopViewFragment() count=" + count);

        if (count > 0 && !viewFragmentTags.isEmpty()) {

            // get the top tag
            String tag = (String) viewFragmentTags.peek();
            // The cast expects every tagged fragment to be an ActionBarHelper; a tag whose
            // fragment is not found gives null.
            return (ActionBarHelper) fm.findFragmentByTag(tag);
        }

        return null;
    }

    /**
     * Pops the top view fragment and returns true, or returns false when there is none.
     * onBackPressed uses false to move on to search and main fragment handling.
     */
    private boolean removeViewFragment() {
        Log.d(TAG, "removeViewFragment()");

        ActionBarHelper topFragment = getTopViewFragment();
        if (topFragment != null) {
            Log.d(TAG, "removeViewFragment() fragment=" + topFragment);

            popViewFragment(topFragment);
            return true;
        }

        viewFragmentShown = false;
        return false;

    }

    /*
     * pass the key events to the top fragment.
     */
    private boolean dispatchKeyToViewFragment(int keyCode, KeyEvent event) {
        ActionBarHelper fragment = getTopViewFragment();
        if (fragment != null) {
            return fragment.handleKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * Finishes the fragment with its own request code, result code and result data.
     */
    private void popViewFragment(ActionBarHelper fragment) {
        finishViewFragment(fragment, fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
    }

    /**
     * The result goes back to the main fragment only when one back stack entry is left and the
     * closing fragment is of the current main type. For example, a single recipe view over the
     * recipes list reports back, while a second-level view does not. The pop runs later when the
     * inherited state is 2 and immediately otherwise, and the top tag is popped in both cases.
     */
    private void finishViewFragment(ActionBarHelper topFragment, int reqCode, int rCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 1) {
            FragmentType newState = currentFragmentType;
            // if the fragment that is being closed is from this type, send the result back to the main fragment, too
            if (newState.equals(FragmentType.fromFragment(topFragment))) {
                currentFragment.onActivityResult(reqCode, rCode, data);
            }
        }

        if (state == 2) {

            fm.popBackStack();
        } else {
            fm.popBackStackImmediate();
        }

        viewFragmentTags.pop();
    }

    /**
     * Pops one tag and one back stack entry per loop, based on the back stack count. Example with
     * count 3 and tags V0, V1, V2: V2 is dropped without onRemoved, V1 and V0 get onRemoved with
     * two immediate pops, and a last pop makes three. An empty tag stack pops nothing, but
     * viewFragmentShown is still cleared and setDrawerEnabled(true) still runs.
     */
    private void removeAllFragments() {
        Log.d(TAG, "removeAllFragments()");

        FragmentManager fm = getSupportFragmentManager();

        int count = fm.getBackStackEntryCount();
        if (!viewFragmentTags.isEmpty()) {

            // remove the top fragment
            viewFragmentTags.pop();
            // pop the remaining fragments one at a time
            for (int i = 0; i < count - 1; i++) {

                // notify each fragment as it is removed
                if (!viewFragmentTags.isEmpty()) {
                    String tag = (String) viewFragmentTags.pop();
                    ActionBarHelper fragment = (ActionBarHelper) fm.findFragmentByTag(tag);
                    if (fragment != null) {
                        fragment.onRemoved();
                    }
                }
                fm.popBackStackImmediate();
            }

            fm.popBackStackImmediate();
        }

        viewFragmentShown = false;

        // enable the drawer when all fragments are removed
        setDrawerEnabled(true);

    }

    /**
     * Handles three kinds of intent. ActionChangeFragment with ids 11 to 14 switches the main
     * type; other ids fall through. ACTION_FRAGMENT_FINISHED pops the target. An intent naming a
     * component class reuses a stacked view fragment with the same ExtraViewId or pushes a new one
     * from ViewFragmentFactory. Anything left, and any exception in the last two kinds, goes to
     * the base class.
     */
    @Override
    public final void handleFragmentAction(Fragment target, Intent intent, int requestCode) {
        if (intent == null) {
            Log.w(TAG, "handleFragmentAction intent was null!");
        } else {
            if ("ActionChangeFragment".equals(intent.getAction())) {
                int actionId = intent.getIntExtra("ExtraFragmentId", -1);
                FragmentType type = null;
                switch (actionId) {
                    case 11:
                        type = FragmentType.RESTAURANTS;
                        break;
                    case 12:
                        type = FragmentType.MY_MEALS;
                        break;
                    case 13:
                        type = FragmentType.EXPLORE_RECIPES;
                        break;
                    case 14:
                        type = FragmentType.MY_RECIPES;
                        break;
                }

                if (type != null) {
                    // Outside the tablet landscape layout, e(true) is called before the switch.
                    if (!isLandscapeLayout()) {
                        slidingMenu.e(true);
                    }

                    // remove any existing sliding view fragment
                    FragmentManager manager = getSupportFragmentManager();
                    int count = manager == null ? 0 : manager.getBackStackEntryCount();
                    // View fragments are cleared before switching, so the chosen main fragment is
                    // shown uncovered.
                    if (currentFragment != null && count > 0) {
                        removeAllFragments();
                    }

                    // if we are changing to the same fragment, finish
                    if (type.equals(currentFragmentType)) {

                        // Picking the type already shown tells that fragment it was reselected and
                        // creates nothing.
                        currentFragment.onReselected();

                        Log.d(TAG, "Requested currently displayed fragment");
                        return;
                    } else {
                        showMainFragment(type);
                    }

                    return;
                }
            }

            try {
                // was this fragment finished
                if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
                    // pop this fragment off the stack
                    ActionBarHelper fragment = (ActionBarHelper) target;
                    popViewFragment(fragment);
                    return;
                } else {
                    if (intent.getComponent() != null) {
                        String className = intent.getComponent().getClassName();
                        if (className != null) {

                            // is the a reused fragment
                            ActionBarHelper existingFragment = null;
                            if (intent.hasExtra("ExtraViewId")) {
                                String viewId = intent.getStringExtra("ExtraViewId");
                                if (!TextUtils.isEmpty(viewId)) {
                                    existingFragment = findViewFragmentByViewId(viewId);
                                }
                            }

                            if (existingFragment != null) {
                                showExistingViewFragment(existingFragment);
                                return;
                            } else {
                                ActionBarHelper fragment = ViewFragmentFactory.create(className);
                                if (fragment != null) {
                                    // The two-argument overload pushes with request code -1, not
                                    // the requestCode passed to this method.
                                    pushViewFragment(fragment, intent);
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "handleFragmentAction error", e);
            }

            // default behavior
            super.handleFragmentAction(target, intent, requestCode);
        }
    }

    /**
     * Walks the tag stack from bottom to top and returns the first fragment that implements
     * ViewIdProvider with an equal view id. A tag whose fragment is missing fails the instanceof
     * test and is skipped.
     */
    private ActionBarHelper findViewFragmentByViewId(String targetViewId) {
        ActionBarHelper fragment = null;

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && targetViewId != null) {
            // search the view fragments for one that implements ViewIdProvider with a matching view id
            for (String tag : (Stack<String>) viewFragmentTags) {
                ActionBarHelper tagFragment = (ActionBarHelper) fm.findFragmentByTag(tag);

                // look for matching view id
                if (tagFragment instanceof ViewIdProvider) {
                    ViewIdProvider viewIdProvider = (ViewIdProvider) tagFragment;
                    String targetViewId2 = null;
                    if (viewIdProvider != null) {
                        targetViewId2 = viewIdProvider.getViewId();
                    }
                    if (targetViewId.equals(targetViewId2)) {
                        fragment = tagFragment;
                        Log.i(TAG, "Found a matching view fragment for viewid=" + targetViewId);
                        break;
                    }
                }
            }
        }

        return fragment;
    }

    /**
     * Brings an already stacked fragment back on top with a replace. It reuses the fragment's old
     * tag, or makes the next tag from the back stack count when none matches. The tag is pushed
     * again, so the same tag can appear twice in the stack, once for each back stack entry that
     * shows it.
     */
    private void showExistingViewFragment(ActionBarHelper fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fm == null) {
            return;
        }
        // commit it
        FragmentTransaction transaction = fm.beginTransaction();

        // find a matching tag
        String fragmentTag = null;

        // look in the list for a tag that has this fragment
        for (String tag : (Stack<String>) viewFragmentTags) {
            ActionBarHelper tagFragment = (ActionBarHelper) fm.findFragmentByTag(tag);
            if (tagFragment == fragment) {
                fragmentTag = tag;
                break;
            }
        }

        // if none was found, use the next tag
        if (fragmentTag == null) {
            int stackSize = fm.getBackStackEntryCount();
            fragmentTag = makeViewFragmentTag(stackSize);
        }

        // use custom animations
        if (slidingMenu.j()) {
            transaction.setCustomAnimations(0, 0, R.anim.slide_right_in,
                    R.anim.slide_right_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
                    R.anim.slide_right_in, R.anim.slide_right_out);
        }

        // replace it
        transaction.replace(R.id.view_fragment_container, fragment, fragmentTag);
        viewFragmentTags.push(fragmentTag);

        addingViewFragment = true;

        transaction.addToBackStack(null);
        // Commits now only when the inherited state is 2; otherwise the transaction waits in
        // pendingTransactions for onResume.
        if (state == 2) {
            transaction.commit();
        } else {
            pendingTransactions.add(transaction);
        }

        // the view fragment is visible
        viewFragmentShown = true;

        // After the move, g() is called when i() is true and h() when j() is true; unlike
        // pushViewFragment, setDrawerEnabled is not called.
        if (slidingMenu.i()) {
            slidingMenu.g();
        }

        if (slidingMenu.j()) {
            slidingMenu.h();
        }

        // take the focus away from the search
        requestSearchFocus();
    }

    public final void openDrawer(){
        slidingMenu.f(true);
    }

    /**
     * true calls e(int) with hardToOpenMargin and false calls p(); nothing happens before the
     * sliding menu exists.
     */
    public final void setDrawerVisible(boolean visible) {

        if (slidingMenu != null) {
            if (visible) {
                slidingMenu.e(hardToOpenMargin);
            } else {
                slidingMenu.p();
            }
        }
    }
}
