/*
 * Backs the screen that creates or edits a recipe clip. It starts from either a URL plus extras
 * for a new clip, or a note id or clip id for an existing item that background tasks load. Title,
 * notebook and tags are held in fields and mirrored into views. Notebook and tag pickers run as
 * activities or in-place fragments, and their results replace those fields and refresh the views.
 * Activity results that arrive before content is ready are queued under a lock until
 * flushPendingActions runs them. The OK menu item calls saveNote, which updates the note, updates
 * a reset pending clip, or creates a new clip, each through a background task.
 */
package com.evernote.food.recipes;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.FoodActivity;
import com.evernote.food.AppPrefs;
import com.evernote.food.R;
import com.evernote.food.dao.ClipState;
import com.evernote.food.dao.DaoSession;
import com.evernote.food.prefs.ClipPreferences;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.ActionFragment;
import com.evernote.ui.FoodSherlockFragmentActivity;
import com.evernote.ui.NotebookSelectActivity;
import com.evernote.ui.NotebookSelectFragment;
import com.evernote.ui.TagsActivity;
import com.evernote.ui.TagsFragment;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ClipDetailsActivity extends FoodSherlockFragmentActivity {

  private static final String LOGTAG = "ClipActivity";

  /**
   * Set in onCreate; if it stays null the activity finishes before any views are bound.
   * getDataManager and both ClipPreferences lookups use its account id.
   */
  protected AccountInfo account;

  protected Handler handler;

  /**
   * The in-place picker fragment, if one is open. dismissCurrentFragment uses it so Back closes
   * the picker rather than the screen, and onFragmentFinished clears it.
   */
  protected ActionFragment currentFragment;

  /**
   * Existing clip being edited. saveNote and deleteRecipe read it; volatile makes a value written
   * on another thread visible to them.
   */
  protected volatile PendingClip clipArticle;
  
  /**
   * Existing note being edited. When non-null, saveNote updates it and ignores clipArticle.
   */
  protected ClientNote note;

  /**
   * Tag names shown by refreshTags and written into the note or clip on save. Picker results,
   * intent extras and saved state replace the whole list rather than merging into it.
   */
  protected ArrayList<String> tags = new ArrayList<String>();

  protected String clipTitle;

  protected String clipUrl;
  
  protected String clipComment;

  /**
   * -1 when the intent carries no clip id. It is read from the intent only when no note id is
   * given; together with noteId it picks edit mode in onCreate.
   */
  protected long clipId;

  protected String notebookGuid;

  protected String notebookName;

  protected long noteId;

  protected DaoSession dataManager;
  
  /**
   * Compiled in onCreate. "a" matches with the optional group absent. " a" fails because the first
   * and last characters may not be separators or control characters. A 256-character title fails
   * because the middle allows at most 253 characters.
   */
  protected Pattern titlePattern;
  
  protected String clipProvider;

  protected String providerIconUrl;

  protected String sourceImageUrl;

  protected String thumbnailPath;

  protected ScrollView scrollView;
  
  protected EditText titleEdit;

  protected TextView titleErrorView;
  
  protected TextView notebookView;

  protected TextView tagsView;

  protected EditText commentEdit;
  
  // This lock obj and related operations protect contentReady
  private final Object lock = new Object();
  
  /** Set once loading has finished and queued actions may run. */
  private volatile boolean contentReady;
  
  /** Actions that arrive before contentReady is set; run by flushPendingActions(). */
  private List<Runnable> pendingActions = new ArrayList<Runnable>();

  /**
   * Filled by onFragmentFinished when it cannot commit at once, and drained in onResume.
   */
  protected ArrayList<FragmentTransaction> pendingTransactions = new ArrayList<FragmentTransaction>();

  /**
   * Blocks repeated saves from quick taps. createClip clears it on its failure paths so the user
   * can try again.
   */
  boolean saveInProgress = false;

  /**
   * Once set, buildDialog2 returns null instead of building a dialog.
   */
  protected boolean activityExited;

  @Override
  public final int getLayoutId() {
    return R.layout.clip_details;
  }
  
  @Override
  public final ActionBarHelper createFragment() {
    return null;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    handler = new Handler();
    
    // Background to use for window
    Window window = getWindow();
    if (window != null) {
      window.setFormat(PixelFormat.RGBA_8888);
      // The cast needs bg_light to be a bitmap drawable. REPEAT on both axes tiles it across the
      // whole window.
      BitmapDrawable bmd = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_light);
      bmd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      window.setBackgroundDrawable(bmd);        
    }
    
    Intent callerIntent = getIntent();
    // At least one of the three entry extras must be present, otherwise there is nothing to load
    // and the clip-failed dialog (id 11) is shown instead of set-up. Passing this check also means
    // getExtras() is non-null in loadFromIntent.
    if (callerIntent == null || (!callerIntent.hasExtra("ExtraUrl") 
        && !callerIntent.hasExtra("ExtraClipId")
        && !callerIntent.hasExtra("ExtraNoteId"))) {
      Log.e(LOGTAG, "Error, intent is empty");
      showErrorDialog(11);
     } else {
      // Title: 1 to 255 chars, no control chars, no leading or trailing separators
      titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}](" +
          "[^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}" +
          "[^\\p{Cc}\\p{Z}])?$");
      ActivityHelper.setup(this);
      
      try {
        AccountManager2 accountManager = AccountManager2.getInstance();
        account = accountManager.getAccount();
      } catch (Exception e) {
        Log.e(LOGTAG, "Error getting account manager", e);
      }
  
      // The lookup above only logs a thrown exception, so this single check covers both a failure
      // and a missing account.
      if (account == null) {
        Log.e(LOGTAG, "Account Info is null, exiting!");
        finish();
      } else {
        FoodActivity.setupActionBar(this, getSupportActionBar(), true, R.string.clip_note_header);
        
        // Fills the fields straight from the intent, or starts a background load for a note or
        // clip id.
        loadFromIntent(callerIntent);
        
        scrollView = (ScrollView) findViewById(R.id.clip_details_scrollview);

        titleEdit = (EditText) findViewById(R.id.clip_note_title);
        titleErrorView = (TextView) findViewById(R.id.title_error_popup);

        notebookView = (TextView) findViewById(R.id.clip_note_notebook);
        notebookView.setOnClickListener(new NotebookClickListener(this));
        
        tagsView = (TextView) findViewById(R.id.clip_note_tags);
        tagsView.setOnClickListener(new TagsClickListener(this));

        commentEdit = (EditText) findViewById(R.id.clip_note_comment);
        
        // Edit mode for an existing clip or note: the comment box is hidden and the edit bar with
        // its delete button is shown.
        if (clipId != -1 || noteId != -1) {
          commentEdit.setVisibility(View.GONE);

          findViewById(R.id.edit_note_layout).setVisibility(View.VISIBLE);
          findViewById(R.id.delete_button).setOnClickListener(new DeleteClickListener(this));

            View clipRecipeButton = findViewById(R.id.not_a_recipe_button);
            View hideButton = findViewById(R.id.hide_button);

          // The hide and not-a-recipe buttons appear only for notes, and both get a
          // NotRecipeClickListener.
          if (noteId == -1) {
              clipRecipeButton.setVisibility(View.GONE);
              hideButton.setVisibility(View.GONE);
          }
          else {
              hideButton.setOnClickListener(new NotRecipeClickListener(this));
              clipRecipeButton.setOnClickListener(new NotRecipeClickListener(this));
          }
        }
        // Restored values override those just loaded from the intent. The keys match
        // onSaveInstanceState.
        if (savedInstanceState != null) {
          clipTitle = savedInstanceState.getString("SSTitle");
          clipUrl = savedInstanceState.getString("SSUrl");
          notebookGuid = savedInstanceState.getString("SSNotebookGuid");
          tags = savedInstanceState.getStringArrayList("SSCurrentTags");
          commentEdit.setText(savedInstanceState.getString("SSComment"));
        }
        else {
          commentEdit.setText(clipComment);
        }

        // Falls back to the account's remembered clip notebook, which createClip stores. If that
        // is still null, refreshNotebook falls back to the default notebook.
        if (notebookGuid == null) {
          // try to get the clip notebook
          try {
            ClipPreferences preferences = ClipPreferences.get(account.getAccountId());
            notebookGuid = preferences.getClipNotebookGuid();
          } catch (Exception e) {
            Log.e(LOGTAG, "Error reading default clip notebook from client preferences", e);
          }
        }
        
        
        saveInProgress = false;
        titleEdit.setText(clipTitle);
        
        // When null, refreshNotebook looks up the name and may replace notebookGuid with the
        // default notebook's guid.
        if (notebookName == null) {
          refreshNotebook();
        } else {
          notebookView.setText(notebookName);
        }
        refreshTags();
        // Added after the setText above, so that initial text never reaches the watcher.
        addTitleWatcher();
      }
    }
  }

  /**
   * A note id takes precedence over a clip id, which takes precedence over the plain extras. Only
   * the plain-extras path has all its data at once, so only it flushes pending actions here.
   */
  private void loadFromIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    
    noteId = intent.getLongExtra("ExtraNoteId", -1);

    if (noteId != -1) {
      loadNote(noteId);
    }
    else {
      clipId = intent.getLongExtra("ExtraClipId", -1);
      if (clipId != -1) {
        loadClip(clipId);
      }
      else {
        clipTitle = extras.getString("ExtraTitle");
        clipUrl = intent.getStringExtra("ExtraUrl");
        tags = extras.getStringArrayList("ExtraTags");
        // A missing tags extra becomes an empty list, so refreshTags and the save path can iterate
        // it.
        if (tags == null) {
          tags = new ArrayList<String>();
        }
        
        notebookGuid = extras.getString("ExtraNotebookGuid");
        clipComment = extras.getString("ExtraComment");
        clipProvider = extras.getString("ExtraProvider");
        providerIconUrl = extras.getString("ExtraProviderIconUrl");
        sourceImageUrl = extras.getString("ExtraSourceImageUrl");
        thumbnailPath = extras.getString("ExtraThumbnailPath");
        flushPendingActions();
      }
    }
  }

  /**
   * Copies title, notebook and tags from a loaded note into the fields and views. Tags go into a
   * fresh list, so later edits leave the note's returned list untouched.
   */
  protected final void loadFromNote(ClientNote n) {
    clipTitle = n.getTitle();
    notebookGuid = n.getNotebookGuid();
    tags = new ArrayList<String>();
    List<String> synTags = n.getTagNames();
    if (synTags != null) {
      tags.addAll(synTags);
    }

    refreshViews();
  }


  /**
   * clip.getTags() must be non-null here, because the ArrayList copy constructor throws on null.
   */
  protected final void loadFromClip(PendingClip clip) {
    clipTitle = clip.getTitle();
    notebookGuid = clip.getNotebookGuid();
    tags = new ArrayList<String>(clip.getTags());

    refreshViews();
  }
  
  /**
   * Touches views, so callers must be on the UI thread.
   */
  private void refreshViews() {
	    titleEdit.setText(clipTitle);
	    refreshNotebook();
	    refreshTags();
  }
  
  @Override
  public void onResume() {
    Log.d(LOGTAG, "onResume()");
    super.onResume();
    // Commit fragment transactions that were queued while the activity was not resumed.
    if (!pendingTransactions.isEmpty()) {
      // Commits the transactions queued while committing was not allowed, in order, then drops
      // them so each runs only once.
      for (FragmentTransaction tx : pendingTransactions) {
        tx.commit();
      }
      pendingTransactions.clear();
    }
   
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
   getSupportMenuInflater().inflate(R.menu.ok_menu, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    // Home closes the screen without saving.
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.ok) {
      saveNote();
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open picker fragment. Only when none is open does it leave the screen,
    // discarding edits.
    if (!dismissCurrentFragment()) {
      finish();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    
    // Only a finishing stop marks the exit. A stop caused by opening a picker activity leaves
    // dialogs allowed.
    if(isFinishing()) {
      markExited();
    }
  }

  @Override
  public void onDestroy() {
    Log.d(LOGTAG, "onDestroy()");
    super.onDestroy();
    markExited();
  }

  /**
   * Sets activityExited only when the inherited stateSaved flag is false.
   */
  private void markExited() {
    if (!stateSaved) {
      activityExited = true;
    }
  }

  /**
   * Lazily opens and caches the DAO session for the account. It returns null if the lookup throws,
   * and the next call then tries again.
   */
  final DaoSession getDataManager() {
    if (dataManager == null) {
      try {
        dataManager = DaoLookup.getSession(account.getAccountId());
      } catch (Exception e) {
        Log.e(LOGTAG, "Error initializing ", e);
      }
    }
    return dataManager;
  }

  private void loadNote(long id) {
    Log.d(LOGTAG, "loadNote id" + id);
    new LoadNoteTask(this, id).start();
  }
  
  /**
   * Marks content ready and runs the queued actions under the same lock that onActivityResult
   * checks. A result is therefore either queued before the flag flips and run here, or sees the
   * flag and runs directly, so none is lost or run twice. Actions run on the calling thread.
   */
  final void flushPendingActions() {
    synchronized(lock) {
      contentReady = true;
      for(Runnable r : pendingActions) {
        r.run();
      }
      
      pendingActions.clear();
    }
  }
  
  private void loadClip(long id) {
    Log.d(LOGTAG, "loadClip id" + id);
    new LoadClipTask(this, id).start();
  }


  private void saveNote() {
    
    // A save is already under way, so this tap is ignored.
    if (saveInProgress) {
      return;
    }
    saveInProgress = true;

    String title = titleEdit.getText().toString();

    if (title != null) {
      title = StringUtils.normalize(title);
    }
    // A title that normalizes to empty is saved as the untitled-recipe string.
    if (TextUtils.isEmpty(title)) {
        title = getString(R.string.untitled_recipe);
    }
    
    // Picks the target: a loaded note is updated, else a loaded clip is updated, else a new clip
    // is created from the URL.
    if (note != null) {
      note.setTitle(title);
      note.setTagNames(tags);
      note.setNotebookGuid(notebookGuid);
      updateNote(note);
    } else if (clipArticle != null) {
        clipArticle.setTitle(title);
        clipArticle.setTags(tags);
        clipArticle.setNotebookGuid(notebookGuid);
        // A quota-failed clip whose stored file still exists goes back to CLIP_COMPLETE with its
        // retry counters zeroed. Any other state except UPLOAD_COMPLETE, including QUOTA_FAIL
        // without a file, becomes CLIP_INCOMPLETE so clipping restarts. An uploaded clip keeps its
        // state.
        if (clipArticle.getState() == ClipState.QUOTA_FAIL
            && getDataManager().getClipStorage().getFile(clipArticle.getId()).exists()) {
          clipArticle.setState(ClipState.CLIP_COMPLETE);
          clipArticle.setAttemptCount(0);
          clipArticle.setLastAttemptTime(0L);
        }
        else if (clipArticle.getState() != ClipState.UPLOAD_COMPLETE) {
          clipArticle.setState(ClipState.CLIP_INCOMPLETE);
          clipArticle.setAttemptCount(0);
          clipArticle.setLastAttemptTime(0L);
        }
        updateClip(clipArticle);
    } else {
      createClip();
    }
  }

  private void updateNote(ClientNote note) {
    Log.d(LOGTAG, "updateNote noteId=" + note.getNoteId());
    new UpdateNoteTask(this, note).start();
  }

  /**
   * Builds a new PendingClip from the fields and the comment box, then hands it to CreateClipTask.
   * A missing URL or any exception shows dialog 11 and re-enables saving.
   */
  private void createClip() {
    // Disable the popup tip button
    SharedPreferences preferences = AppPrefs.getPreferences(this);
    SharedPreferences.Editor editor = preferences.edit();
    // Saving a new clip turns off the tip popup for the clip-recipe button.
    editor.putBoolean("PopupShowClipRecipeButton", false);
    editor.commit();

    try {
      ClipPreferences clipPreferences = ClipPreferences.get(account.getAccountId());
      // Remembers the chosen notebook as the account's clip default, which onCreate reads on the
      // next visit.
      clipPreferences.setClipNotebookGuid(notebookGuid);
    } catch (Exception e) {
      Log.e(LOGTAG, "Error reading default clip notebook from client preferences", e);
    }

    PendingClip clip = new PendingClip();
    try {
      if (TextUtils.isEmpty(clipUrl)) {
        showErrorDialog(11);
        saveInProgress = false;
      } else {
          String urlLowerCase = clipUrl.toLowerCase();
          if (!urlLowerCase.contains("http")) {
            clipUrl = "http://" + clipUrl;
          }
          if (TextUtils.isEmpty(clipTitle)) {
              clipTitle = getString(R.string.untitled_recipe);
          }

        clip.setTitle(clipTitle);
        clip.setUrl(clipUrl);
        clip.setNotebookGuid(notebookGuid);
        clip.setTags(tags);
        clip.setComment(commentEdit.getText().toString());
        clip.setCreatedTime(System.currentTimeMillis());

        // Provider details are copied only when a provider or source image is known.
        if (clipProvider != null || sourceImageUrl != null) {
          clip.setProvider(clipProvider);
          clip.setProviderIconUrl(providerIconUrl);
          clip.setSourceImageUrl(sourceImageUrl);
        }
        
        Log.d(LOGTAG, "clipArticle() note=" + clip);

        new CreateClipTask(this, clip).start();
      }
    } catch (Exception e) {
      Log.e(LOGTAG, "Error saving clipped recipe", e);
      showErrorDialog(11);
      saveInProgress = false;
    }
  }


  private void updateClip(PendingClip clip) {
    Log.d(LOGTAG, "updateNote noteId=" + clip.getId());
    new UpdateClipTask(this, clip).start();
  }

  /**
   * Broadcasts "ActionNewClip" and finishes, with result code 5 when triggerUpload is set and 2
   * otherwise.
   */
  protected final void finishWithResult(boolean triggerUpload) {
    Intent intent = new Intent("ActionNewClip");
    sendBroadcast(intent);

    if (triggerUpload) {
      setResult(5);
    } else {
      setResult(2);
    }

    finish();
  }

  /**
   * Shows a delete confirmation; DeleteConfirmListener handles the answer.
   */
  protected final void dispatchSearch() {
      showConfirmDialog(getString(R.string.confirm_delete_recipe), null,
              new DeleteConfirmListener(this));
  }

  /**
   * Deleting needs a loaded note or clip; if neither has loaded, dialog 12 is shown.
   */
  protected final void deleteRecipe() {
    Log.d(LOGTAG, "deleteRecipe id=" + Math.max(clipId, noteId));
    
    if (note == null && clipArticle == null) {
      showErrorDialog(12);
    } else {
      new DeleteRecipeTask(this).start();
    }
  }

  protected final void confirmMarkNotRecipe() {
      showConfirmDialog(getString(R.string.confirm_mark_not_recipe), null,
              new NotRecipeConfirmListener(this));
  }

  /**
   * Only notes can lose their recipe classification, so a clip or an unloaded note gets dialog 12.
   */
  protected final void removeRecipeClassification() {
    Log.d(LOGTAG, "removeRecipeClassification id=" + Math.max(clipId, noteId));
    if (note == null) {
      showErrorDialog(12);
    } else {
      new RemoveClassificationTask(this).start();
    }
  }

  /**
   * Request code 2 is matched by handleActivityResult, which reads "NotebookGuid" from the result.
   */
  protected final void selectNotebook() {
    Intent i = new Intent();
    i.setClass(this, NotebookSelectActivity.class);
    startActivityForResult(i, 2);
    overridePendingTransition(R.anim.grow_fade_in_center, 0);
  }

  /**
   * Passes the current tags as "TAG_LIST". Request code 3 is matched by handleActivityResult,
   * which reads "TAGS".
   */
  protected final void selectTags() {
    Intent i = new Intent();
    i.putStringArrayListExtra("TAG_LIST", tags);
    i.setClass(this, TagsActivity.class);
    startActivityForResult(i, 3);
    overridePendingTransition(R.anim.grow_fade_in_center, 0);
  }

  /**
   * Applies the fragment's result before removing it and restores the screen title. The removal is
   * committed now only when state is 2, and otherwise queued for onResume.
   */
  private void onFragmentFinished(ActionFragment fragment) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    applyFragmentResult(fragment);
    transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
    transaction.remove(fragment);
    setTitle(R.string.clip_note_header);
    currentFragment = null;
    if (state == 2) {
      transaction.commit();
    } else {
      // committed in onResume()
      pendingTransactions.add(transaction);
    }
  }

  /**
   * A finished-action intent closes the fragment; any other intent is forwarded as an activity
   * start on the fragment's behalf. Errors are logged and swallowed.
   */
  @Override
  public final void handleFragmentAction(Fragment target, Intent intent,
                                         int requestCode) {
    try {
      if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
        onFragmentFinished((ActionFragment) target);
      } else {
        startActivityFromFragment(target, intent, requestCode);
      }
    } catch (Exception e) {
      Log.e(LOGTAG, "handleFragmentAction error", e);
    }
  }

  /**
   * Mirrors handleActivityResult for in-place fragments, but keys on the fragment type instead of
   * a request code, and ignores anything but RESULT_OK.
   */
  private void applyFragmentResult(ActionFragment fragment) {
    if (fragment.getResultCode() == RESULT_OK) {
      Intent resultIntent = fragment.getResultIntent();
      if (resultIntent != null) {
        if (fragment instanceof TagsFragment) {
          tags = resultIntent.getStringArrayListExtra("TAGS");
          refreshTags();
        } else if (fragment instanceof NotebookSelectFragment) {
          String notebookGuid = resultIntent.getStringExtra("NotebookGuid");
          if (notebookGuid != null) {
            this.notebookGuid = notebookGuid;
            // Cleared so refreshNotebook looks up the new notebook's name.
            notebookName = null;
            refreshNotebook();
          }
        }
      }
    }    
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);    
    // Cancelled results and results without data are ignored.
    if (resultCode == RESULT_OK && data != null) {
      synchronized (lock) {
        if (! contentReady) {
          pendingActions.add(new ActivityResultTask(this, requestCode, data));
          return;
        }
      }
      
      handleActivityResult(requestCode, data);
    }
  }

  /**
   * Code 3 replaces the whole tag list. Code 2 switches notebooks only when a guid came back, and
   * any other code does nothing.
   */
  final void handleActivityResult(int requestCode, Intent data) {
    if (requestCode == 3) {
      tags = data.getStringArrayListExtra("TAGS");
      refreshTags();
    } else if (requestCode == 2) {
      String notebookGuid = data.getStringExtra("NotebookGuid");
      if (notebookGuid != null) {
        this.notebookGuid = notebookGuid;
        notebookName = null;
        refreshNotebook();
      } 
    }
  }
 
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("SSTitle", clipTitle);
    outState.putString("SSUrl", clipUrl);
    outState.putStringArrayList("SSCurrentTags", tags);
    outState.putString("SSNotebookGuid", notebookGuid);
    outState.putString("SSComment", commentEdit.getText().toString());
  }

  /**
   * Returns true when a fragment was open, so Back does not also finish the screen. A tags
   * fragment is asked to complete itself, and a notebook fragment is closed directly.
   */
  private boolean dismissCurrentFragment() {
    boolean handled = false;
    if (currentFragment != null) {
      if (currentFragment instanceof TagsFragment) {
        ((TagsFragment) currentFragment).complete();
      }
      else if (currentFragment instanceof NotebookSelectFragment) {
        onFragmentFinished(currentFragment);
      }
      handled = true;
    }
    return handled;
  }

  private void addTitleWatcher() {
    titleEdit.addTextChangedListener(new TitleWatcher(this));
  }

  /**
   * Resolves the default notebook id to its guid through two DAO calls. Any failure, including a
   * null data manager, is logged and yields null.
   */
  private String getDefaultNotebookGuid() {
	String curGuid = null;
	try {
	  String sdefid = getDataManager().getDefaultNotebookId();
	  curGuid = getDataManager().getNotebookGuid(sdefid);
      Log.d(LOGTAG, "current default Food notebook=" + curGuid);
	}
	catch(Exception ex) {
	  Log.e(LOGTAG, "Error querying for default food notebook guid", ex);
	}
    
    return curGuid;
  }
  
  /**
   * Returns null for an empty guid or when the load fails for any reason.
   */
  private String getNotebookName(String guid) {
    String name = null;
    if (!TextUtils.isEmpty(guid)) {
      try {
		  name = getDataManager().getNotebookDao().load(guid).getName();
      } catch (Exception e) {
        Log.e(LOGTAG, "Error getting notebook name");
      }
    }
    return name;
  } 

  /**
   * If the current guid yields no name, for example because its notebook cannot be loaded, both
   * guid and name are replaced by the default notebook's. So the guid saved later can differ from
   * the one passed in.
   */
  private void refreshNotebook() {
    if (notebookGuid != null) {
      notebookName = getNotebookName(notebookGuid);
    }
    if (notebookName == null) {
      notebookGuid = getDefaultNotebookGuid();
      notebookName = getNotebookName(notebookGuid);
    }
    notebookView.setText(notebookName);
  }
  
  /**
   * Joins the names with ", ", so ["pie", "dessert"] shows "pie, dessert" and an empty list shows
   * "".
   */
  private void refreshTags() {
    StringBuilder displayList = new StringBuilder();
    for (String tagName : tags) {
      if (displayList.length() != 0) {
        displayList.append(", ");
      }
      displayList.append(tagName);
    }
    tagsView.setText(displayList.toString());
  }

  @Override
  public final Dialog buildDialog2(int id) {
    Dialog dialog = null;

    if (activityExited) {
      // don't bother to build & show a dialog
      Log.e(LOGTAG, "buildDialog()::activity exited");
      return dialog;
    }

    switch (id) {
    case 11:
      dialog = createDialog(getString(R.string.clip_failed_dlg_title), 
              getString(R.string.clip_failed_dlg_msg), getString(R.string.ok), true);
      break;

    case 12:
        dialog = createDialog(getString(R.string.recipe_edit_failed_dlg_title),
                getString(R.string.recipe_edit_failed_dlg_msg), getString(R.string.ok), true);
    	break;
    }

    return dialog;
  }
}
