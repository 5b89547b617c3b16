/*
 * Tag picker. The chosen names live in tags and are shown as bubbles in a BubbleField above a list
 * of the account's tags. Tapping a row toggles that name, removing a bubble drops it, and the
 * editor action adds the typed name after a pattern check; every change calls refreshTags so both
 * views redraw. The list starts from saved state or the TAG_LIST extra, and applyTags returns it
 * as TAGS.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.R;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.bubblefield.BubbleListener;

import java.util.ArrayList;

/**
 * Picks tags: the chosen ones as bubbles above the account's tag list. In TAG_LIST, out TAGS.
 */
public class TagsFragment extends ActionFragment
{
    /**
     * The same list object is handed to the bubble field and the adapter; refreshTags tells both
     * to redraw after it changes.
     */
    ArrayList tags;
    BubbleField bubbleField;
    TagListAdapter adapter;

    @Override
    public int getFragmentType()
    {
        return 14;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tag_edit_layout, container, false);
        // An intent set on the fragment takes precedence over the activity's intent.
        Intent intent = fragmentIntent != null ? fragmentIntent : getActivity().getIntent();
        // Saved state wins over the intent, so choices made here survive recreation. A missing
        // list becomes an empty one.
        tags = savedInstanceState != null ? savedInstanceState.getStringArrayList("SI_TAG_LIST")
                : intent.getStringArrayListExtra("TAG_LIST");
        if (tags == null)
            tags = new ArrayList();
        bubbleField = (BubbleField) view.findViewById(R.id.bubble_field);
        bubbleField.setTags(tags);
        bubbleField.setBubbleListener(new BubbleListener() {
            public void onBubbleRemoved(String tag) {
                TagEditActivity.removeTag(tags, tag);
                refreshTags();
            }
        });
        bubbleField.setEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                addTypedTag();
                // Returns true even when the name is rejected, so the editor action is always
                // consumed.
                return true;
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.list);
        // A failed lookup or query is only logged. The list then has no adapter, the bubbles still
        // work, and refreshTags skips the null adapter.
        try {
            AndroidClientDao dao = (AndroidClientDao) AndroidClientDaoProvider.forAccount(
                    AccountManager2.getInstance().getAccount().getLoginInfo());
            Cursor cursor = dao.getUserDao().queryAllSorted();
            adapter = new TagListAdapter(getActivity(), cursor, new String[] { "name" }, new int[] { R.id.text }, tags);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            TagEditActivity.log.error("Query failed.", e);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View item, int pos, long id) {
                // The name is read from the row's text view rather than from the cursor. A name
                // already chosen is removed and any other is added, so repeated taps toggle it.
                String name = ((TextView) item.findViewById(R.id.text)).getText().toString();
                int i = TagEditActivity.indexOfTag(tags, name);
                if (i >= 0)
                    tags.remove(i);
                else
                    tags.add(name);
                refreshTags();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("SI_TAG_LIST", tags);
    }

    @Override
    public void onDestroy()
    {
        // Closes the tag cursor the adapter holds; the adapter is null when the query failed.
        if (adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
        super.onDestroy();
    }

    boolean addTypedTag()
    {
        String name = bubbleField.getEditableText().toString().trim();
        // Empty input passes and adds nothing. A non-empty name that fails the pattern shows a
        // toast and returns false, which keeps applyTags from finishing.
        if (!TextUtils.isEmpty(name) && !TagEditActivity.tagNamePattern.matcher(name).matches()) {
            Toast.makeText(getActivity(), R.string.invalid_tag_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(name)) {
            TagEditActivity.addTagIfAbsent(tags, name);
            // The field is cleared only after a name has been added.
            bubbleField.setFieldText("");
            refreshTags();
        }
        return true;
    }

    void refreshTags()
    {
        bubbleField.refreshTags();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /** OK: the chosen tags (and any typed one) go back as TAGS. */
    public final void applyTags()
    {
        // A pending typed name is added first; an invalid one keeps the screen open with its
        // toast.
        if (!addTypedTag())
            return;
        setActivityResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("TAGS", tags));
        finishActivity();
    }

    /** Close: nothing changes. */
    public final void closeTags()
    {
        // Cancelling sets no data intent.
        setActivityResult(Activity.RESULT_CANCELED, null);
        finishActivity();
    }

    /** Back while hosted: keeps the choice, as OK does. */
    public final void complete()
    {
        applyTags();
    }
}
