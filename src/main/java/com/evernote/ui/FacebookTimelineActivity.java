/*
 * Posts a meal, identified by the note ID in the launch extras, to the user's Facebook timeline
 * with a message and a browsable photo gallery. initialize finishes when the extras are missing
 * and shows error dialog 4 when the note ID, account or login is missing. Otherwise it builds the
 * views, starts a meal-loading task and creates the facebook object, requesting publish_actions
 * when not yet authorized. The OK menu item calls postMeal, which refuses with a toast until meal
 * is set and clears canPost so later taps start no second post thread. cleanup, from onStop when
 * finishing and from onDestroy, cancels the load task and calls e() on the facebook object.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.food.SplashActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

public class FacebookTimelineActivity extends SherlockActivity {

  private static final String TAG = "FacebookTimelineActivity";
  TextView titleView;
  TextView dateView;
  TextView placeView;
  EditText shareMessage;
  ViewPager photoGallery;
  com.evernote.food.meal.MealPhotosAdapter mealHolder;
  com.a.a.b facebook;
  String errorMessage;
  com.evernote.food.dao.Meal meal;
  com.evernote.food.dao.DaoLocks mealDao;
  AccountInfo accountInfo;
  /**
   * Set true by cleanup; the constructor's false matches the field's default.
   */
  boolean cleanedUp;
  Bundle savedState;
  String pageText;
  long noteId;
  long timestamp;
  List photoUris;
  /**
   * Gallery position taken from EXTRA_SELECTED_PHOTO_POS; getInt gives 0 when that extra is
   * absent.
   */
  int selectedPhotoPos;
  View noPhotosText;
  View prevFrame;
  View nextFrame;
  private View progressContainer;
  private View progressSpinner;
  private View prevImage;
  private View nextImage;
  public Handler handler = new Handler();
  private AsyncTask loadTask;
  private LoginInfo loginInfo;
  /**
   * Cleared by postMeal before a post thread starts; while it is false, further post requests do
   * nothing.
   */
  boolean canPost = true;

  public FacebookTimelineActivity()
  {
    this.cleanedUp = false;
  }

  @Override
  protected void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    SplashActivity.show(this, savedState);
    initialize(savedState);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    AccountInfo currentAccount = AccountManager2.getInstance().getAccountInfo();
    LoginInfo loginInfo = (currentAccount != null) ? currentAccount.getLoginInfo() : null;
    if (loginInfo != null) {
      AccountStore.getInstance().setLoginInfo(loginInfo);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    // ID 2 shows errorMessage, 4 the meal-load failure, 5 the authentication failure and 3 a
    // non-cancelable posting spinner; any other ID returns null. Case 3 is last, so running off
    // its end simply reaches the return.
    switch(id) {
      case 2:
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(this.errorMessage).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new FacebookRemoveDialogListener(this)).setOnCancelListener(new FacebookCancelClearListener(this));
        dialog = builder.create();
        break;
      case 4:
        builder = new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.failed_meal_load).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new FacebookDismissFinishListener(this)).setOnCancelListener(new FacebookCancelListener(this));
        dialog = builder.create();
        break;
      case 5:
        builder = new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.facebook_authentication_failed).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new FacebookRemoveFinishListener(this)).setOnCancelListener(new FacebookCancelFinishListener(this));
        dialog = builder.create();
        break;
      case 3:
        ProgressDialog pDlg = new ProgressDialog(this);
        pDlg.setMessage(getString(R.string.posting_to_timeline));
        pDlg.setIndeterminate(true);
        pDlg.setCancelable(false);
        dialog = pDlg;
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.close_ok_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // OK posts, close and the up arrow both discard, and any other item goes to the superclass,
    // whose answer is returned.
    boolean handled = true;
    if (item.getItemId() == R.id.ok) {
      postMeal();
    } else if ((item.getItemId() == R.id.close) || (item.getItemId() == android.R.id.home)) {
      discard();
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  private void initialize(Bundle savedState) {
    Bundle initialState = getIntent().getExtras();
    if (initialState == null) {
      Log.e(TAG, "init()::bundle is empty");
      finish();
      return;
    }

    String key = "ExtraNoteID";
    // Unlike a missing bundle, which finishes at once, a missing note ID, account or login shows
    // dialog 4 and the activity stays open behind it.
    if (!initialState.containsKey(key)) {
      Log.e(TAG, "init()::Note ID Extra is not populated");
      showDialog(4);
    } else {
      this.accountInfo = AccountManager2.getInstance().getAccountInfo();

      if (this.accountInfo == null) {
        Log.e(TAG, "AccountInfo is null!");
        showDialog(4);
        return;
      }
      this.loginInfo = this.accountInfo.getLoginInfo();
      if (this.loginInfo == null) {
        Log.e(TAG, "LoginInfo is null!");
        showDialog(4);
        return;
      }
      this.noteId = initialState.getLong(key);
      key = "EXTRA_SELECTED_PHOTO_POS";
      selectedPhotoPos = initialState.getInt(key);

      Window window = getWindow();
      if (window != null) {
        window.setFormat(1);
        BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.app_background);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        window.setBackgroundDrawable(bg);
      }
      setContentView(R.layout.facebook_timeline_layout);
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      BitmapDrawable opaqueDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
      opaqueDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      actionBar.setBackgroundDrawable(opaqueDrawable);

      this.shareMessage = ((EditText) findViewById(R.id.share_message));
      this.shareMessage.selectAll();
      this.shareMessage.setOnKeyListener(new EnterKeyHideListener(this));
      this.titleView = ((TextView) findViewById(R.id.title));
      this.dateView = ((TextView) findViewById(R.id.date));
      this.placeView = ((TextView) findViewById(R.id.place_name));
      this.photoGallery = ((ViewPager) findViewById(R.id.photo_gallery));
      this.prevFrame = findViewById(R.id.prev_image_frame);
      this.nextFrame = findViewById(R.id.next_image_frame);
      this.prevImage = findViewById(R.id.prev_image);
      this.nextImage = findViewById(R.id.next_image);
      this.noPhotosText = findViewById(R.id.no_photos_text);
      this.progressContainer = findViewById(R.id.progress_container);
      this.progressSpinner = findViewById(R.id.progress_spinner);

      setTitle(R.string.post_to_facebook);

      // Only the error text is restored here.
      if ((savedState != null) && (savedState.isEmpty() == false)) {
        this.errorMessage = savedState.getString("SI_DLG_ERROR");
      }

      bindListeners();

      // Kept in loadTask so cleanup can cancel it.
      this.loadTask = new MealLoadTask(this, (byte) 0).execute(new Void[0]);

      this.facebook = new com.a.a.b("YOUR_FACEBOOK_APP_ID");
      com.a.a.l.b(this.facebook, this);

      // already authorized only if the session is valid and grants publish_actions
      String[] permissions;
      boolean authorized = ((this.facebook.a()) && ((permissions = this.facebook.d()) != null) && (Arrays.asList(permissions).contains("publish_actions")));
      // When not authorized, authorization starts here and FacebookAuthListener receives its
      // outcome.
      if (!authorized) {
        Log.i(TAG, "authorizing Facebook account");
        this.facebook.a(this, new String[] { "publish_actions" }, new FacebookAuthListener(this));
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult()");
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result, whatever its request code, is passed on to the facebook object after
    // the superclass sees it.
    this.facebook.a(requestCode, resultCode, data);
  }

  /**
   * With no meal loaded yet, a short toast is shown and nothing else happens. Otherwise, if
   * canPost is still true, it is cleared first, dialog 3 goes up and the post runs on a new
   * thread. A tap while canPost is false is ignored without any message.
   */
  final void postMeal() {
    Log.i(TAG, "post");
    if (this.meal == null) {
      Toast.makeText(this, R.string.meal_not_loaded_yet, 0).show();
    } else if (this.canPost) {
      this.canPost = false;

      showDialog(3);
      new Thread(new TimelinePostRunnable(this)).start();
    }
  }

  private void discard()
  {
    Log.i(TAG, "discard()");
    finish();
  }

  /**
   * The previous and next arrow images each get their own listener class; the frames around them
   * are not bound here.
   */
  private void bindListeners() {
    this.prevImage.setOnClickListener(new PhotoPagerClickListener(this));

    this.nextImage.setOnClickListener(new FacebookPagerClickListener(this));
  }

  @Override
  public void onStop()
  {
    super.onStop();

    if (isFinishing()) {
      cleanup();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    cleanup();
  }

  /**
   * Can run twice; clearing loadTask stops a second cancel, but e() on the facebook object is
   * called on each run.
   */
  private void cleanup() {
    Log.i(TAG, "cleanup()");
    this.cleanedUp = true;

    if (this.loadTask != null) {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }

    if (this.facebook != null)
      this.facebook.e();
  }

  /**
   * Turns the spinner a full 360 degrees per second about its own centre (pivot at half its width
   * and height), repeating without end at constant speed. INVISIBLE hides the gallery while
   * keeping its space, so the layout does not shift.
   */
  final void startProgress()
  {
    progressContainer.setVisibility(View.VISIBLE);
    RotateAnimation anim = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    anim.setDuration(1000L);
    anim.setRepeatCount(-1);
    anim.setInterpolator(new LinearInterpolator());
    progressSpinner.startAnimation(anim);
    photoGallery.setVisibility(View.INVISIBLE);
  }

  final void stopProgress() {
    Log.d(TAG, "stopProgress()");
    // The check makes a call while the spinner is already hidden do nothing.
    if (progressContainer.getVisibility() == View.VISIBLE) {
      progressContainer.setVisibility(View.GONE);
      // Removing the animation stops the endless rotation started in startProgress.
      progressSpinner.setAnimation(null);
      photoGallery.setVisibility(View.VISIBLE);
    }
  }

  /**
   * An empty reply or the text "false" from a(this) shows dialog 5. Otherwise it calls
   * com.a.a.l.a, sleeps three seconds on the calling thread and requests publish_actions again
   * with a new FacebookAuthListener. Any of the three caught I/O exceptions is logged and also
   * ends in dialog 5, while an interrupted sleep is ignored and the flow goes on.
   */
  final void relogin() {
    Log.i(TAG, "relogin()");
    try
    {
      String response = this.facebook.a(this);
      if ((response.length() == 0) || (response.equals("false"))) {
        Log.e(TAG, "Error logging ou, bad response=" + response);
        showDialog(5);
        return;
      }

      com.a.a.l.a(this);
      try {
        Thread.sleep(3000L);
      }
      catch (Exception ex) {
      }
      Log.i(TAG, "authorizing Facebook account");
      this.facebook.a(this, new String[] { "publish_actions" }, new FacebookAuthListener(this));
      return;
    }
    catch (FileNotFoundException e) {
      Log.e(TAG, "Error relogging in", e);
    } catch (MalformedURLException e) {
      Log.e(TAG, "Error relogging in", e);
    } catch (IOException e) {
      Log.e(TAG, "Error relogging in", e);
    }
    showDialog(5);
  }
}
