/*
 * Shows one recipe, held either as a saved note or as a pending clip, and handles the actions on
 * it. The fragment intent supplies a note id or clipped-note id. A load task is started for it,
 * and the record is handed to NoteLauncher for display. An embedded WebView is also set up, whose
 * page scripts report link and media clicks back through two script bridges. Menu actions,
 * activity results and dialogs all read the shared fields noteId, clippedNoteId, note and
 * pendingClip, so they act on whatever the latest load left there. onCreate must run before the
 * view and overlay methods, because it creates the handler they post to.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.ActivityTracker;
import com.evernote.food.NoteLauncher;
import com.evernote.food.R;
import com.evernote.food.SlidingMainActivity;
import com.evernote.food.ViewIdProvider;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.NoteShareSettingsActivity;
import com.evernote.util.AppUtils;
import com.evernote.util.GlassUtil;
import com.slidingmenu.lib.r;

public class ViewRecipeFragment extends ActionBarHelper implements ViewIdProvider {
    /**
     * Created in onCreate. It carries script-bridge clicks onto the UI thread and the delayed
     * RevealRunnable posted by setOverlayVisible(false).
     */
    protected Handler handler;

    /**
     * Kept across view re-creation: onCreateView inflates it only while it is null, so the web
     * view inside it survives too.
     */
    protected ViewGroup rootView;

    /**
     * Inflated from its ViewStub on the first failure and reused for every later one.
     */
    private View loadFailedView;

    WebView webView;
    ProgressBar progressBar;
    RecipeWebViewClient webClient;
    /**
     * Several methods prefer note over pendingClip when both are set, for example the title, the
     * analytics key and showNoteOrClip.
     */
    ClientNote note;
    PendingClip pendingClip;
    boolean loaded;
    /**
     * -1 means unset for both ids, and noteId is checked first wherever both are consulted.
     */
    long noteId = -1;
    long clippedNoteId = -1;
    private String title;

    /**
     * Menu resource that onCreateContextMenu inflates.
     */
    int  contextMenuId = 0;
    /**
     * These four fields are written by JSMediaClickListener.onClick and read by the context-menu
     * handlers.
     */
    String mediaResourceUri = null;
    Integer mediaIndex = null;
    String linkUri = null;
    String mimeType = null;
    /**
     * Set when the overlay is hidden and cleared by the next setOverlayVisible(true), which then
     * detaches rootView.
     */
    private boolean viewRemovalPending;
    private boolean ignoreLoad = false;
    private boolean ignoreResume = false;
    private boolean contextItemHandled = false;
    /**
     * Set just before dialog 403 is shown; that dialog is built only while this is non-empty, and
     * Cancel clears it.
     */
    String externalAppUrl = null;
    boolean desktopView = false;
    private JSMediaClickListener mediaClickListener = new JSMediaClickListener();

    /**
     * At most one fetch runs through this field, because fetchUrl cancels the previous task before
     * replacing it.
     */
    AsyncTask loadTask = null;
    long createdAtNanos = System.nanoTime();
    AsyncTask uriTask = null;

    public ViewRecipeFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        // Resetting drawerState to null makes onResume treat the drawer as closed and call
        // onShown.
        drawerState = null;
        // Without account info the host activity is finished and no view is returned.
        if (getAccountInfo() == null) {
            Log.e("ViewRecipeFragment", "Account Info is null, exiting!");
            finishActivity();
            return null;
        }

        // Runs before rootView is returned, so a reused rootView still attached to an old parent
        // is detached first; a view can have only one parent.
        setOverlayVisible(true);

        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.view_recipe, container, false);

            // Tiles the light background behind the web view in both directions instead of
            // stretching it.
            BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg_light);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            rootView.findViewById(R.id.behind_webview).setBackgroundDrawable(drawable);

            initWebView();
        }


        // Only the first creation loads from the intent; later re-creations reopen the record
        // already known, checking pendingClip before note here.
        if (!loaded) {
            loadFromIntent(true);
        } else if (pendingClip != null) {
            openClip(pendingClip);
        } else if (note != null) {
            openNote(note);
        }

        if (activity instanceof SlidingMainActivity) {
            ((SlidingMainActivity) activity).setDrawerVisible(true);
        }
        
        return rootView;
    }

    /**
     * The note id extra wins over the clipped id: an intent with ExtraNoteId 7 and
     * ExtraClippedNoteId 3 sets noteId to 7 and loads only the note. If neither extra is present,
     * nothing loads, but the menu is still invalidated.
     */
    private void loadFromIntent(final boolean showProgress) {
        Intent intent = fragmentIntent;
        if (intent != null) {
            if (intent.getLongExtra("ExtraNoteId", -1) != -1) {
                title = intent.getStringExtra("ExtraTitle");
                noteId = intent.getLongExtra("ExtraNoteId", -1);
                updateTitle();
                loadNoteAsync(noteId, showProgress);
            } else if (intent.getLongExtra("ExtraClippedNoteId", -1) != -1) {
                title = intent.getStringExtra("ExtraTitle");
                clippedNoteId = intent.getLongExtra("ExtraClippedNoteId", -1);
                updateTitle();
                loadClippedAsync(clippedNoteId, showProgress);
            }
            // Rebuilds the options menu so that items depending on noteId, such as hide, reflect
            // the new id.
            activity.invalidateOptionsMenu();
        }
    }

    private void showNoteOrClip() {
        if (note != null) {
            openNote(note);
        } else if (pendingClip != null) {
            openClip(pendingClip);
        }
    }

    private void openNote(ClientNote note) {
        NoteLauncher.showNote(activity, note, getAnalyticsKey());
    }

    private void openClip(PendingClip clip) {
        NoteLauncher.showNote(activity, toClipDraft(clip), getAnalyticsKey());
    }

    /**
     * Copies title, url, site name, image url and clip date into a new draft, so NoteLauncher can
     * show a clip the same way as a note.
     */
    private static ClipDraft toClipDraft(PendingClip clip) {
        ClipDraft draft = new ClipDraft();
        draft.setTitle(clip.getTitle());
        draft.setUrl(clip.getUrl());
        draft.setSiteName(clip.getSiteName());
        draft.setImageUrl(clip.getImageUrl());
        draft.setClipDate(clip.getClipDate());
        return draft;
    }

    /**
     * Does nothing when note sharing is disabled; pending clips are passed with id -1.
     */
    private void shareRecipe(long noteId, String url, String title) {
        if (getAccountInfo().isNoteSharingEnabled()) {
            Intent intent = new Intent();
            intent.setClass(activity, NoteShareSettingsActivity.class);
            intent.putExtra("EXTRA_NOTE_ID", noteId);
            intent.putExtra("EXTRA_RECIPE_URL", url);
            intent.putExtra("EXTRA_RECIPE_TITLE", title);
            intent.putExtra("EXTRA_IS_AUTOTITLED", false);
            intent.putExtra("EXTRA_SHARE_TYPE", "EXTRA_SHARE_TYPE_RECIPE");
            startActivity(intent);
        }
    }

    /**
     * Only a loaded note is closed in the host; for a pending clip this does nothing.
     */
    private void openInHost() {
        if (note != null) {
            NoteLauncher.closeNote(activity, note);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_recipe, menu);
        this.optionsMenu = menu;
        // Hide is offered only for a saved note, because clips leave noteId at -1.
        if (noteId > 0) {
            menu.findItem(R.id.hide).setVisible(true);
        }
        if (!getAccountInfo().isNoteSharingEnabled()) {
            menu.findItem(R.id.share_recipe).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        GlassUtil.refreshState();

    }
    
    /**
     * Each branch sets handled; unknown items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
            finishActivity();
            handled = true;
        } else if (item.getItemId() == R.id.edit) {
            Intent intent = new Intent();
            intent.setClass(activity, ClipDetailsActivity.class);
            // Edit opens the details screen with request code 2, keyed by ExtraNoteId when a note
            // id is set and otherwise by ExtraClipId.
            if (noteId != -1) {
                intent.putExtra("ExtraNoteId", noteId);
            } else {
                intent.putExtra("ExtraClipId", clippedNoteId);
            }
            startActivityForResult(intent, 2);
            handled = true;
        } else if (item.getItemId() == R.id.share_recipe) {
            // Sharing disabled still consumes the click, so the superclass never sees it.
            if (!getAccountInfo().isNoteSharingEnabled()) {
                handled = true;
                return handled;
            }
            Log.d("ViewRecipeFragment", "Share clicked");
            if (note != null) {
                shareRecipe(noteId, note.getAttributes().getSourceURL(), note.getTitle());
            } else if (pendingClip != null) {
                shareRecipe(-1, pendingClip.getUrl(), pendingClip.getTitle());
            }
            handled = true;
        } else if (item.getItemId() == R.id.hide) {
            Log.d("ViewRecipeFragment", "Hide clicked");
            confirmMarkNotRecipe();
            handled = true;
        } else if (item.getItemId() == R.id.delete) {
            Log.d("ViewRecipeFragment", "Delete clicked");
            confirmDelete();
            handled = true;
        } else if (item.getItemId() == R.id.desktop) {
            WebSettings.LayoutAlgorithm layoutAlgo;
            // The item title shows the current mode. If it reads desktop_view, the layout switches
            // to NARROW_COLUMNS and the title flips to normal_view; otherwise NORMAL is restored.
            // The page is then reloaded from the intent with progress shown.
            if (activity.getString(R.string.desktop_view).equals(item.getTitle())) {
                layoutAlgo = android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
                item.setTitle(activity.getString(R.string.normal_view));
                desktopView = true;
            } else {
                layoutAlgo = android.webkit.WebSettings.LayoutAlgorithm.NORMAL;
                item.setTitle(activity.getString(R.string.desktop_view));
                desktopView = false;
            }

            if (webView != null) {
                webView.getSettings().setLayoutAlgorithm(layoutAlgo);
                loadFromIntent(true);
            }
            handled = true;
        } else if (item.getItemId() == R.id.glass) {
            // A set noteId sends the note; otherwise the pending clip is sent.
            if (noteId != -1) {
                GlassUtil.sendToGlass(activity, note);
            } else {
                GlassUtil.sendToGlass(activity, pendingClip);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final Dialog createDialog(int id) {
        final Dialog dialog;
        // Case values are dialog ids passed to showDialog; any id not listed returns null.
        switch (id) {
        case 404:
            dialog = new ProgressDialog(activity);
            ((ProgressDialog) dialog).setMessage(activity.getString(R.string.loading));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(true);
            break;
        case 401:
            // The only button finishes the activity.
            dialog = activity.createAlertDialog(
                    getString(R.string.view_recipe_error_dlg_title),
                    getString(R.string.view_recipe_error_dlg_msg),
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                        }

                    });
            break;
        case 405:
            // This one has no click action, so the screen stays open.
            dialog = activity.createAlertDialog(
                    getString(R.string.view_attachment_error_dlg_title),
                    getString(R.string.view_attachment_error_dlg_msg),
                    getString(R.string.ok),
                    null);
            break;
        case 402:
            dialog = activity.createAlertDialog(
                    getString(R.string.clip_recipe_error_dlg_title),
                    getString(R.string.clip_recipe_error_dlg_msg),
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ViewRecipeFragment.this.notifyDataChanged();
                        }

                    });
            break;
        case 406:
            // OK refreshes data and then closes the note in the host.
            dialog = activity.createAlertDialog(
                    getString(R.string.clip_recipe_quota_dlg_title),
                    getString(R.string.clip_recipe_quota_dlg_msg),
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ViewRecipeFragment.this.notifyDataChanged();
                            openInHost();
                        }

                    });
            break;
        case 403:
            // Built only when an external URL is pending; with an empty one this id yields no
            // dialog.
            if (!TextUtils.isEmpty(externalAppUrl)) {
                final int titleId;
                // The message names the Play store when it is available and the older market
                // otherwise.
                if (AppUtils.isPlayStoreAvailable(activity)) {
                    titleId = R.string.check_for_apps_on_play;
                } else {
                    titleId = R.string.check_for_apps_on_market;
                }
                dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.no_app_found)
                .setMessage(titleId)
                .setPositiveButton(R.string.launch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A launch failure, such as no activity for the URL, ends in a toast
                        // instead of a crash.
                        try {
                            launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(externalAppUrl)));
                        } catch (Exception e) {
                            Toast.makeText(activity.getApplicationContext(), R.string.no_activity_found, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        externalAppUrl = null;
                    }
                }).create();
            } else {
                dialog = null;
            }
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ViewRecipeFragment", "onActivityResult resultCode=" + resultCode);
        // Switches on resultCode only, so the request code does not matter. RESULT_OK, 2 and 5
        // redisplay the record, notify listeners and reload silently. 3 and 4 return the current
        // id with result 3, then close the note and the screen. Any other code is ignored.
        switch (resultCode) {
        case Activity.RESULT_OK:
        case 2:
        case 5:
            showNoteOrClip();
            notifyDataChanged();
            loadFromIntent(false);
            break;
        case 3:
        case 4:
            Intent intent = new Intent();
            // Only one id is passed back, with the note id taking precedence.
            if (noteId != -1) {
                intent.putExtra("ExtraNoteId", noteId);
            } else if (clippedNoteId != -1) {
                intent.putExtra("ExtraClippedNoteId", clippedNoteId);
            }
            setActivityResult(3, intent);
            openInHost();
            finishActivity();
            break;
        }
    }
    

    @Override
    public void onResume() {
        // onShown runs only when the drawer state is unknown or closed; onPause calls onHidden
        // unconditionally.
        if (drawerState == null || drawerState == r.DRAWER_CLOSED) {
            onShown();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        onHidden();
        super.onPause();
    }

    /**
     * Falls back in order: note title, then clip title, then the title taken from the intent.
     */
    private String getDisplayTitle() {
        return note != null ? note.getTitle() :
                (pendingClip != null ? pendingClip.getTitle() : title);
    }

    protected final void updateTitle() {
        activity.setTitle(getDisplayTitle());
    }

    private void initWebView() {
        // The progress bar is looked up on every call, but the web view is configured only once.
        progressBar = (ProgressBar) rootView.findViewById(R.id.load_progress);

        if (webView == null) {
            webView = (WebView) rootView.findViewById(R.id.webview);

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is reset and hidden and the cache is cleared; any lower value
                    // shows the bar at that progress.
                    if (newProgress == 100) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        if (webView != null) {
                            webView.clearCache(true);
                        }
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            });

            // URLs that need another app go through dialog 403; all other URIs go through
            // handleLink.
            webClient = new RecipeWebViewClient(activity, new RecipeWebViewClient.UriHandler() {

                @Override
                public void onExternalUrlFound(String url) {
                    externalAppUrl = url;
                    showDialog(403);
                }

                @Override
                public void handleUri(Uri uri) {
                    handleLink(uri.toString());
                }
            });

            // On first creation note is still null here, because loading from the intent starts
            // only after initWebView returns.
            webClient.setNote(note);
            webView.setWebViewClient(webClient);

            webView.clearCache(true);

            // Exposes logging from the page's scripts.
            class JSBridge extends JSInterfaceBase {
                @android.webkit.JavascriptInterface
                public void log(String message) {
                    Log.d("ViewRecipeFragment", message);
                }
            }

            // Page scripts reach these objects by the names JSBridge and MediaClickListener.
            webView.addJavascriptInterface(new JSBridge(), "JSBridge");
            webView.addJavascriptInterface(mediaClickListener, "MediaClickListener");

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // setDisplayZoomControls exists only from API 11. Pinch zoom stays on, while the
            // on-screen buttons are hidden.
            if (Build.VERSION.SDK_INT >= 11) {
                webSettings.setDisplayZoomControls(false);
            }
            webSettings.setPluginsEnabled(false);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setUserAgentString(null);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // One point above the default, but at least 18: a default of 16 gives 18, and 20 gives
            // 21.
            webSettings.setDefaultFontSize(Math.max(18, webSettings.getDefaultFontSize() + 1));
        }
    }

    /**
     * A ViewStub can inflate only once, so the inflated view is cached in loadFailedView and only
     * its visibility changes afterwards.
     */
    final void showLoadFailed() {
        if (loadFailedView == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.load_failed);
            loadFailedView = stub.inflate();
            BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg_light);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            loadFailedView.setBackgroundDrawable(drawable);
            ((TextView)loadFailedView.findViewById(R.id.no_places_found_text_view))
                .setText(R.string.my_recipe_failed_to_load);
        }
        loadFailedView.setVisibility(View.VISIBLE);
    }

    private void loadNoteAsync(long noteId, boolean showProgress) {
        new LoadNoteTask(this, noteId, showProgress).start();
    }

    private void loadClippedAsync(long clippedNoteId, boolean showProgress) {
        new LoadClippedNoteTask(this, clippedNoteId, showProgress).start();
    }

    /**
     * Hides the drawer and schedules the overlay removal. The web view itself lives on until
     * onDestroy, matching the reused rootView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity instanceof SlidingMainActivity) {
            ((SlidingMainActivity) activity).setDrawerVisible(false);
        }
        setOverlayVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityTracker.trackStart();
        getAnalyticsKey();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tearing down here rather than in onDestroyView keeps the web view alive across view
        // re-creation.
        destroyWebView();
    }

    /**
     * Hiding sets viewRemovalPending and posts RevealRunnable after 2000 ms. The next show clears
     * the flag and detaches rootView from whatever parent still holds it.
     */
    protected final void setOverlayVisible(boolean visible) {
        if (visible) {
            if (viewRemovalPending) {
                viewRemovalPending = false;
                if (rootView != null) {
                    ViewGroup parent = (ViewGroup) rootView.getParent();
                    if (parent != null) {
                        parent.removeView(rootView);
                    }
                }
            }
        } else {
            viewRemovalPending = true;
            handler.postDelayed(new RevealRunnable(this), 2000L);
        }
    }

    /**
     * Detaches the view first, then stops loading and releases its state. Nulling the field makes
     * later null checks skip it, as in the progress callback, the desktop toggle and
     * onSlidingStateChanged.
     */
    private void destroyWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.stopLoading();
            webView.clearFormData();
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.clearView();
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.destroy();
            webView = null;
            System.gc();
        }
    }

    @Override
    public final int getFragmentType() {
        return 20;
    }

    /**
     * Note id 42 gives "ViewRecipe_note_42"; with neither record loaded the key is null.
     */
    @Override
    public final String getAnalyticsKey() {
        return note != null ? "ViewRecipe_note_" + note.getNoteId() :
                (pendingClip != null ? "ViewRecipe_pendingClip_" + pendingClip.getId() : null);
    }


    private void confirmDelete() {
        activity.showConfirmDialog(
                getString(R.string.confirm_delete_recipe),
                null,
                new ConfirmDeleteListener(this));
    }

    protected final void deleteRecipe() {
        // Unset ids are -1, so the max logs whichever id is set: (-1, 12) logs 12.
        Log.d("ViewRecipeFragment", "deleteRecipe id=" + Math.max(clippedNoteId, noteId));
        // Deletion needs a loaded note or clip; otherwise only a failure toast is shown.
        if (note == null && pendingClip == null) {
            Toast.makeText(activity, R.string.delete_failure, Toast.LENGTH_LONG).show();
        } else {
            new DeleteRecipeTask(this).start();
        }
    }

    private void confirmMarkNotRecipe() {
        activity.showConfirmDialog(
                getString(R.string.confirm_mark_not_recipe),
                null,
                new MarkNotRecipeListener(this));
    }

    protected final void removeRecipeClassification() {
        Log.d("ViewRecipeFragment", "removeRecipeClassification id=" + Math.max(clippedNoteId, noteId));
        // Only saved notes can lose the recipe classification; a pending clip gets the failure
        // toast.
        if (note == null) {
            Toast.makeText(activity, R.string.not_recipe_failure, Toast.LENGTH_LONG).show();;
        } else {
            new RemoveClassificationTask(this).start();
        }
    }

    @Override
    public final void onSlidingStateChanged(r state) {
        super.onSlidingStateChanged(state);
        // setLayerType exists only from API 11. Hardware layers are used only while the drawer is
        // closed in non-landscape orientation; every other state falls back to software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            if (state != null && state == r.DRAWER_CLOSED &&
                    getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    protected final void fetchUrl(String url) {
        // cancel(true) may interrupt the running fetch, so only the latest URL's result is
        // expected.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new FetchUrlTask(this);
        loadTask.execute(new String[] { url });
    }

    /**
     * Returns true once the link is dispatched. Empty or null input returns false, as does a
     * launch failure, which is logged and toasted.
     */
    private boolean handleLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if ("com.evernote.food.recipe".equals(uri.getAuthority()) &&
                    "data".equals(uri.getLastPathSegment())) {
                fetchDataUri(Uri.parse(url));
                return true;
            } else {
                try {
                    // The read grant lets the receiving app open content URIs served by this app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    launchIntent(intent);
                    return true;
                } catch (Exception e) {
                    Log.e("ViewRecipeFragment", "webview:loadurl", e);
                    Toast.makeText(activity.getApplicationContext(), R.string.no_activity_found, Toast.LENGTH_LONG).show();
                }
            }

        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("ViewRecipeFragment", "onCreateContextMenu()::" + v.getId() + "::mContextMenuId=" + contextMenuId);

        // The menu resource comes from contextMenuId, not from the view that was long-pressed.
        int id = contextMenuId;

        activity.getMenuInflater().inflate(id, menu);

        // In the media menu, Open link is hidden when the last click carried no link.
        if (id == R.menu.note_media_click_context && TextUtils.isEmpty(linkUri)) {
            menu.findItem(R.id.open_link).setVisible(false);
        }

        if (mimeType == null) {
            Log.e("ViewRecipeFragment", "onCreateContextMenu()::" + "mMime is null");
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        contextItemHandled = false;
        switch (item.getItemId()) {
        case R.id.view:
            // Image resources open in an image viewer with a read grant; any other resource, or an
            // unknown mime type, goes through handleLink.
            if (mimeType != null && mimeType.startsWith("image")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(mediaResourceUri), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                launchIntent(intent);
            } else {
                handleLink(mediaResourceUri);
            }
            break;
        case R.id.open_link:
            handleLink(linkUri);
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }
    
    /**
     * The new task replaces the previous reference held in uriTask.
     */
    private void fetchDataUri(Uri uri) {
        uriTask = new FetchDataUriTask(this);
        uriTask.execute(new Uri[] { uri });
    }

    // Receives clicks on media and links from the page's scripts, on the web view's bridge
    // thread: the click is handled on the UI thread.
    class JSMediaClickListener extends JSInterfaceBase {

        /**
         * The index arrives as text: "3" sets mediaIndex to 3, while an empty or non-numeric value
         * leaves it null. A target of "undefined", the text scripts send for a missing value,
         * counts as no link. A click with a resource fetches that resource; otherwise the link is
         * opened, and with no link handleLink does nothing.
         */
        @android.webkit.JavascriptInterface
        public void onClick(final String resourceUri, final String targetUri, final String index) {
            handler.post(new Runnable() {
                public void run() {
                    Log.d("ViewRecipeFragment", "onClick() resourceUri=" + resourceUri + " targetUri=" + targetUri);

                    mediaResourceUri = resourceUri;
                    mediaIndex = null;
                    if (!TextUtils.isEmpty(index)) {
                        try {
                            mediaIndex = Integer.parseInt(index);
                        } catch (NumberFormatException e) {
                            // a non-numeric index leaves mediaIndex unset
                        }
                    }
                    if (!TextUtils.isEmpty(targetUri) && !targetUri.equals("undefined")) {
                        linkUri = targetUri;
                    } else {
                        linkUri = null;
                    }

                    if (!TextUtils.isEmpty(mediaResourceUri)) {
                        fetchUrl(mediaResourceUri);
                    } else {
                        handleLink(linkUri);
                    }
                }
            });
        }
    }
}
