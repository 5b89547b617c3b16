/*
 * Lets the user edit a list of tag names in a BubbleField and returns the edited list to the
 * caller. The starting list comes from the launching intent. tags starts as a copy of originalTags
 * and all edits go to tags, so hasChanges can compare the two, ignoring case, to decide whether
 * Back or Close must first confirm discarding the edits. Typed text becomes a tag through
 * addTagFromView, which validates and trims it and adopts the spelling found in cursor; when a
 * linked notebook GUID is given, only tags found there are admitted. Saving through OK or Home
 * commits any pending text first and then finishes with RESULT_OK.
 */
package com.evernote.ui;

import a.b.b_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.food.SplashActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.bubblefield.BubbleListener;
import com.evernote.ui.food.ContactTagAdapter;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class TagEditActivity extends SherlockActivity
{

    private String linkedNotebookGuid;
    private boolean isEdit;

    /**
     * Working list of tag names shown in the bubble field; it holds no two entries that are equal
     * ignoring case, because additions go through addTagIfAbsent.
     */
    ArrayList tags;
    private ArrayList originalTags; // tags at start, compared against to detect changes
    /**
     * Rows of existing tags, with the name read from column 5; while it is null, typed names keep
     * their own spelling.
     */
    Cursor cursor;
    public Handler handler = new TagEditHandler(this);

    private boolean useMenu; // if true, show the action bar menu, else no title bar

    static final b_2 log = a.b.c.a(TagEditActivity.class);

    /**
     * Accepts 1 to 100 characters. The first and last character may not be a comma, a control
     * character or any Unicode separator. Inner characters may be spaces but not commas, control
     * characters, or line or paragraph separators. So "my tag" passes, while " tag" and "a,b"
     * fail.
     */
    static final Pattern tagNamePattern = Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");

    /**
     * Returns false only when validation fails, so callers keep the screen open. Empty text and a
     * name that is not found in a linked notebook both return true.
     */
    boolean addTagFromView(TextView view)  {
        boolean valid = true;
        String tagName = view.getText().toString();
        if(!TextUtils.isEmpty(tagName))  {
            // trim only removes characters up to U+0020, so leading Unicode separators such as a
            // no-break space are stripped separately.
            tagName = tagName.trim().replaceAll("^[\\p{Z}]+", "");
            String error = validateTagName(tagName);
            if (error == null) {
                tagName = findExistingTagName(tagName);
                // Without a linked notebook, any valid name is accepted. With one, the name must
                // match a row in cursor.
                if (linkedNotebookGuid == null || tagExists(tagName)) {
                    addTagIfAbsent(tags, tagName);
                    view.setText("");
                    refreshTags();
                } else {
                    Toast.makeText(this, R.string.tag_dne, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SplashActivity.show(this, savedInstanceState);
        initFromIntent();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AccountInfo currentAccount = AccountManager2.getInstance().getAccountInfo();
        LoginInfo loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
        if(loginInfo != null)
            AccountStore.getInstance().setLoginInfo(loginInfo);
    }

    @Override
    protected void onDestroy() {
        if (listView != null)
            listView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processEvent = true;
        switch(keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                // Pending text is committed first so that it counts toward hasChanges.
                if(!TextUtils.isEmpty(bubbleField.getEditableText()))
                    processEvent = addTagFromView(bubbleField.getEditText());
                if (hasChanges()) {
                    // The discard confirmation consumes Back; the activity only closes if the user
                    // confirms.
                    showDialog(1);
                    return true;
                }
                break;
        }
        // an invalid pending tag consumes the key
        return !processEvent || super.onKeyDown(keyCode, event);
    }

    /**
     * Equal sizes, with every original tag found in tags ignoring case, means no change. For
     * example, [Food, Lunch] against [food, lunch] gives false, while [Food] against [Food, Lunch]
     * gives true.
     */
    private boolean hasChanges() {
        if (originalTags.size() == tags.size()) {
            for (String tag : (List<String>)originalTags) {
                if (indexOfTag(tags, tag) < 0)
                    return true;
            }
            return false;
        }
        return true;
    }

    ListView listView;
    BaseAdapter adapter;

    ContactTagAdapter tagSuggestions;
    BubbleField bubbleField;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 1:
                // Dialog 1 asks before discarding edits: OK finishes without setting a result, and
                // Cancel removes the dialog so it is rebuilt the next time.
                dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.tag_edit_discard_conf)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.discard_tag_prompt)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(1);
                        }
                    })
                    .create();
                break;
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putStringArrayList("SI_TAG_LIST", tags);
        super.onSaveInstanceState(outState);
    }


    private void returnResult() {
        Intent data = new Intent();
        // The result is always RESULT_OK, but the TAGS extra is attached only when the intent
        // asked for IS_EDIT.
        if (isEdit)
            data.putStringArrayListExtra("TAGS", tags);
        setResult(RESULT_OK, data);
    }

    private void initFromIntent()
    {
        // With no extras, the activity finishes without building its views or listeners.
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            log.b("init()::bundle is empty");
            finish();
            return;
        }
        linkedNotebookGuid = bundle.getString("LINKED_NOTEBOOK_GUID"); // will return null if not present
        originalTags = bundle.getStringArrayList("TAG_LIST");
        if (originalTags == null)
            originalTags = new ArrayList();
        // A shallow copy, so adding or removing names in tags leaves originalTags as the baseline
        // for hasChanges.
        tags = (ArrayList) originalTags.clone();
        if (bundle.getBoolean("IS_EDIT"))
            isEdit = true;

        useMenu = bundle.getBoolean("USE_MENU");

        // The order matters: useMenu must be read before setupView requests a window feature, and
        // setupListeners needs the views that setupView looks up.
        setupView();
        postInitialization();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (useMenu) {
            getSupportMenuInflater().inflate(R.menu.close_ok_menu, menu);
            return true;
        }
        else
            return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home saves just like OK, while Close may ask before discarding.
        if (item.getItemId() == R.id.ok || item.getItemId() == android.R.id.home) {
            saveAndExit();
        }
        else if (item.getItemId() == R.id.close) {
            confirmClose();
        }
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    private void postInitialization()
    {
        // Posted to the handler, so the tag load runs after onCreate returns rather than inside
        // it.
        Runnable startTagLoad = new TagLoadRunnable(this);
        handler.post(startTagLoad);
    }

    private void setupView() {
        // requestWindowFeature has to come before setContentView below.
        if (!useMenu)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        else {
            setupActionBar();
        }
        setContentView(R.layout.tag_edit_layout);
        bubbleField = (BubbleField) findViewById(R.id.bubble_field);
        bubbleField.setAutoCompleteThreshold();
        bubbleField.setTags(tags);
        listView = (ListView) findViewById(R.id.list);
    }

    private void setupActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.tags));
        // Get the background image
        Resources res = getResources();
        BitmapDrawable tileDrawable = (BitmapDrawable) res.getDrawable(R.drawable.topbarbg);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Set the background image of the action bar
        mActionBar.setBackgroundDrawable(tileDrawable);
    }

    static public void removeTag(List tags, String tag) {
        // Only the first entry that matches ignoring case is removed.
        for (Iterator i = tags.iterator(); i.hasNext();) {
            String t = (String)i.next();
            if (tag.equalsIgnoreCase(t)) // ignore case
            {
                i.remove();
                break;
            }
        }
    }

    static public void addTagIfAbsent(List tags, String tag) {
        int index = indexOfTag(tags, tag);
        if (index < 0)
            tags.add(tag);
    }


    /**
     * Finds index of a tag, ignoring case.
     * @return index or -1 if not found
     */
    static public int indexOfTag(List tags, String tag) {
        // Blank entries are skipped but still counted, so the returned index matches the list
        // position. tag must not be null.
        int index = 0;
        for (String t : (List<String>)tags) {
            if (!StringUtils.isBlank(t)) // defensive against nulls
            {
                if (tag.equalsIgnoreCase(t))
                    return index;
            }
            index++;
        }
        return -1;
    }

    private void confirmClose() {
        if (hasChanges()) {
            showDialog(1);
        }
        else
            finish();
    }


        // set up interface
        private BubbleListener bubbleFieldListener = new TagAddListener(this);

        private TextView.OnEditorActionListener editorActionListener = new TagEditorActionListener(this);

        private void setupListeners()
        {
            bubbleField.setBubbleListener(bubbleFieldListener);
            bubbleField.setEditorActionListener(editorActionListener);
            bubbleField.setOnKeyListener(new TagKeyListener(this));
            bubbleField.addTextWatcher(new TagTextWatcher(this));
            bubbleField.setItemClickListener(new TagSuggestionClickListener(this));
            listView.setOnItemClickListener(new TagItemClickListener(this));
        }

        /**
         * Pushes the working list into the bubble field and redraws the list view if an adapter
         * has been set.
         */
        public final void refreshTags() {
            bubbleField.setTags(tags);
            bubbleField.refreshTags();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        private String validateTagName(String tagName) {
            String result = null;
            // The pattern check runs after the length check, so its message wins. A 101-character
            // name fails both checks and reports invalid_tag_name.
            if (TextUtils.isEmpty(tagName) || tagName.length() <= 0 || tagName.length() > 100)
                result = getString(R.string.invalid_tag_length);
            if (!tagNamePattern.matcher(tagName).matches())
                result = getString(R.string.invalid_tag_name);
            return result;
        }

        private String findExistingTagName(String tagName) {
            String existingName = tagName;
            // Scans cursor from the first row and moves its position. The first row whose name
            // equals tagName ignoring case supplies the returned spelling.
            if (!TextUtils.isEmpty(tagName) && cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String cursorTagName = cursor.getString(5);
                        if (tagName.equalsIgnoreCase(cursorTagName)) {
                            existingName = cursorTagName;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
            return existingName;
        }

        private boolean tagExists(String tagName) {
            String existingName = findExistingTagName(tagName);
            // A reference comparison: it is true only when findExistingTagName returned a
            // different String object, meaning a cursor row matched.
            return (existingName != tagName);
        }

        private void saveAndExit() {
            boolean validToSave = true;
            // A pending invalid name blocks saving, and the toast from addTagFromView explains
            // why.
            if(!TextUtils.isEmpty(bubbleField.getEditableText()))
                validToSave = addTagFromView(bubbleField.getEditText());
            if (validToSave) {
                returnResult();
                finish();
            }
        }
}
