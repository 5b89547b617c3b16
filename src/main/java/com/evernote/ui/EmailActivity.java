/*
 * Lets the user address and send an email about the note whose ID arrives in the launch extras.
 * onCreate runs initialize, which finishes the activity when the extras, note ID, account or login
 * is missing. Otherwise initialize builds the form, restores fields saved by onSaveInstanceState,
 * attaches the shared click and text listeners and starts a contacts-loading task. validateAndSend
 * checks every address in the To field and, if all pass, hands them to a background thread behind
 * a progress dialog; dialogs are built by numeric ID in onCreateDialog. cleanup runs from onStop
 * when finishing and again from onDestroy.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.food.SplashActivity;
import com.evernote.ui.food.ContactsHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class EmailActivity extends SherlockActivity {

  private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$");
  AutoCompleteTextView toView;
  EditText messageView;
  EditText subjectView;
  Button sendButton;
  /**
   * Message for dialog 2, set before showDialog(2); it is saved under SI_DLG_ERROR and read back
   * in initialize, so a dialog rebuilt after recreation still has its text.
   */
  String errorMessage;
  /**
   * Shown as the message of dialog 5.
   */
  String failureTitle;
  String lastTo;
  String lastSubject;
  /**
   * Starts false and becomes true in cleanup.
   */
  boolean destroyed = false;
  private View discardButton;
  private AsyncTask loadTask;
  String pendingTo = "";
  String pendingSubject = "";
  ContactsHelper suggester = null;
  long noteId;
  AccountInfo accountInfo;
  /**
   * Created when the activity is constructed, which happens on the main thread, so work posted to
   * it runs there.
   */
  public Handler handler = new Handler();
  /**
   * The same instance goes on both the send and the discard button in bindListeners.
   */
  private View.OnClickListener clickListener = new EmailButtonListener(this);
  private TextWatcher textWatcher = new EmailTextWatcher(this);

  @Override
  protected void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    SplashActivity.show(this, savedState);
    // initialize may call finish and return before any view is found, leaving toView and the other
    // view fields null; cleanup checks toView for null to cope with that.
    initialize(savedState);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Runs on every return to the front: the current account's login is copied into the shared
    // AccountStore, and with no account or no login the store is left as it was.
    AccountInfo currentAccount = AccountManager2.getInstance().getAccountInfo();
    LoginInfo loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
    if (loginInfo != null) {
      AccountStore.getInstance().setLoginInfo(loginInfo);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    AlertDialog.Builder builder = null;

    // ID 1 is the discard prompt, 2 the send-failure alert showing errorMessage, 3 a cancelable
    // loading spinner, 4 a non-cancelable sending spinner and 5 a general error alert; any other
    // ID returns null.
    switch(id) {
      case 1:
        dialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.discard_email_prompt)
        .setPositiveButton(R.string.ok,
            new DismissAndFinishListener(this))
        .setNegativeButton(R.string.cancel,
            new DismissDialogListener(this))
            .create();
            break;
      case 2:
        builder = new AlertDialog.Builder(this)
        .setTitle(R.string.email_failed)
        .setMessage(errorMessage)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.ok, new RemoveDialogTwoListener(this))
            .setOnCancelListener(new CancelRemoveDialogTwoListener(this));
        dialog = builder.create();
        break;
      case 3:
        ProgressDialog pDlg = new ProgressDialog(this);
        pDlg.setMessage(this.getString(R.string.loading));
        pDlg.setIndeterminate(true);
        pDlg.setCancelable(true);
        pDlg.setOnCancelListener(new CancelFinishListener(this));
        dialog = pDlg;
        break;
      case 4:
        pDlg = new ProgressDialog(this);
        pDlg.setMessage(this.getString(R.string.sending_email));
        pDlg.setIndeterminate(true);
        // Back cannot close this dialog while the send thread started after showDialog(4) is
        // running.
        pDlg.setCancelable(false);
        dialog = pDlg;
        break;
      case 5:
        builder = new AlertDialog.Builder(this)
        .setTitle(R.string.error)
        .setMessage(failureTitle)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.ok, new RemoveDialogFinishListener(this))
            .setOnCancelListener(new CancelRemoveDialogListener(this));
        dialog = builder.create();
        break;
    }

    return dialog;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    // Every value is trimmed before saving, so leading or trailing spaces typed in a field are
    // lost across recreation.
    outState.putString("SI_EMAIL_TO", toView.getText().toString().trim());
    outState.putString("SI_EMAIL_SUB", subjectView.getText().toString().trim());
    outState.putString("SI_EMAIL_MSG", messageView.getText().toString().trim());
    outState.putString("SI_DLG_ERROR", errorMessage);
    super.onSaveInstanceState(outState);
  }

  private void initialize(Bundle savedState)
  {
    // Each failure path below calls finish before setContentView, so none of the views exist in
    // those cases.
    Bundle initialState = getIntent().getExtras();
    if (initialState == null) {
      Log.e("EmailActivity", "init()::bundle is empty");
      finish();
      return;
    }

    String key = "ExtraNoteID";
    if (!initialState.containsKey(key))
    {
      Log.e("EmailActivity", "init()::Note ID Extra is not populated");
      finish();
    } else {
      accountInfo = AccountManager2.getInstance().getAccountInfo();
      
      if (accountInfo == null) {
        Log.e("EmailActivity", "AccountInfo is null!");
        finish();
        return;
      }
      LoginInfo loginInfo = accountInfo.getLoginInfo();
      if (loginInfo == null) {
        Log.e("EmailActivity", "LoginInfo is null!");
        finish();
        return;
      }
      noteId = initialState.getLong(key);
      setContentView(R.layout.email_layout);

      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      BitmapDrawable opaqueDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
      opaqueDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      actionBar.setBackgroundDrawable(opaqueDrawable);
      
      toView = ((AutoCompleteTextView) findViewById(R.id.ac_to));
      sendButton = ((Button) findViewById(R.id.btn_send));
      discardButton = findViewById(R.id.btn_discard);
      subjectView = ((EditText) findViewById(R.id.subject));
      messageView = ((EditText) findViewById(R.id.mesg));
      // Selects the layout's starting message text so typing replaces it; a restored message set
      // just below replaces it anyway.
      messageView.selectAll();
      suggester = new ContactsHelper();

      setTitle(R.string.email_meal);

      // An empty bundle is treated like no bundle; getString gives null for a missing key and
      // setText(null) leaves the field empty.
      if ((savedState != null) && (savedState.isEmpty() == false))
      {
        subjectView.setText(savedState.getString("SI_EMAIL_SUB"));
        toView.setText(savedState.getString("SI_EMAIL_TO"));
        messageView.setText(savedState.getString("SI_EMAIL_MSG"));
        errorMessage = savedState.getString("SI_DLG_ERROR");
      }

      bindListeners();

      // The running task is kept in loadTask so cleanup can cancel it.
      this.loadTask = new LoadContactsTask(this).execute(new Void[0]);
    }
  }

  final void validateAndSend() {
    ArrayList receivers = new ArrayList();

    String rawReceivers = toView.getText().toString().trim();
    String[] addresses = rawReceivers.split("[\\s,;]+");

    int j = addresses.length; 
    for(int i = 0; i < j; i++)
    {
      String toAdd = addresses[i];
      Log.d("EmailActivity", "splitter :: toAdd=" + toAdd);
      // strip angle brackets around an address such as <name@host>
      if ((toAdd.endsWith(">")) && (toAdd.startsWith("<"))) {
        toAdd = toAdd.substring(1, toAdd.length() - 1);
        Log.d("EmailActivity", "splitter changed:: toAdd=" + toAdd);
      }

      if (EMAIL_PATTERN.matcher(toAdd).matches()) {
        receivers.add(toAdd);
        Log.i("EmailActivity", "matched toAdd=" + toAdd);
      } else {
        errorMessage = (getResources().getString(R.string.email_add_invalid, toAdd));
        toView.requestFocus();
        showDialog(2);
        sendButton.setEnabled(true);
        return;
      }
    }
    // Reached only when every token passed; the progress dialog goes up first, then the send runs
    // off the main thread with the collected list.
    showDialog(4);

    new Thread(new SendEmailRunnable(this, receivers)).start();
  }

  private void bindListeners()
  {
    sendButton.setOnClickListener(clickListener);
    discardButton.setOnClickListener(clickListener);
    toView.addTextChangedListener(textWatcher);
  }

  @Override
  public void onStop() {
    super.onStop();

    if (isFinishing())
      cleanup();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    cleanup();
  }

  /**
   * Can run twice, from onStop when finishing and from onDestroy; clearing loadTask and checking
   * isClosed make the second run skip work already done.
   */
  private void cleanup() {
    destroyed = true;

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    if (toView != null) {
      // The To field's adapter must be a ContactCursorAdapter, or this cast throws
      // ClassCastException.
      ContactCursorAdapter adapter = (ContactCursorAdapter)toView.getAdapter();
      if (adapter != null) {
        Cursor c = adapter.getCursor();
        if ((c != null) && !c.isClosed())
          c.close();
      }
    }
  }
}
