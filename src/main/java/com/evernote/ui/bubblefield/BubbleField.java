/*
 * Builds a tag-entry field: an inflated layout supplies a ScrollView around a WrapLayout, whose
 * children are one AutoCompleteTextView plus one inflated bubble view per tag string. Callers hand
 * over the tag list with setTags. The bubbles are then rebuilt by refreshTags, or automatically
 * when the view attaches to a window. Most other public methods forward listeners, adapters and
 * text to the inner text input, and onMeasure trims the size to optional maximums read from XML
 * attributes.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.food.R;
import com.evernote.food.StyleableAttrs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BubbleField extends LinearLayout
{

    /**
     * Stored by setBubbleListener and never read within this class itself.
     */
    BubbleListener bubbleListener;
    private View.OnClickListener closeClickListener;
    AutoCompleteTextView editText;
    /**
     * Upper bounds in pixels applied in onMeasure; -1, the value kept when no attribute is given,
     * means no bound.
     */
    int maxHeight;
    int maxWidth;
    private ScrollView scrollView;
    private List tags;
    private WrapLayout wrapLayout;

    public BubbleField(Context context)
    {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public BubbleField(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset);
        maxWidth = -1;
        maxHeight = -1;
        // Created once and set on every bubble's close button; each button carries the lowercase
        // form of its tag as its view tag.
        closeClickListener = new CloseClickListener(this);
        ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.bubble_field, this);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        wrapLayout = (WrapLayout)findViewById(R.id.wrap_layout);
        editText = (AutoCompleteTextView)findViewById(R.id.edit_text);
        if (attributeset != null)
        {
            // Index 0 of StyleableAttrs.swipeAttrs holds the maximum width and index 1 the maximum
            // height, both truncated to whole pixels.
            TypedArray typedarray = context.obtainStyledAttributes(attributeset, StyleableAttrs.swipeAttrs, defStyle, 0);
            maxWidth = (int)typedarray.getDimension(0, -1F);
            maxHeight = (int)typedarray.getDimension(1, -1F);
            typedarray.recycle();
        }
        wrapLayout.setOnClickListener(new EditFocusListener(this));
    }

    public final void addTextWatcher(TextWatcher textwatcher)
    {
        editText.addTextChangedListener(textwatcher);
    }

    public final AutoCompleteTextView getEditText()
    {
        return editText;
    }

    public final Editable getEditableText()
    {
        return editText.getText();
    }

    public final void refreshTags()
    {
        renderTags(tags);
    }

    public final void setAdapter(ListAdapter listadapter)
    {
        // The cast to ListAdapter & Filterable is checked at run time, so an adapter that is not
        // also Filterable throws ClassCastException here.
        editText.setAdapter((ListAdapter & android.widget.Filterable)listadapter);
    }

    public final void setAutoCompleteThreshold()
    {
        // Suggestions start appearing after one typed character.
        editText.setThreshold(1);
    }

    public final void setBubbleListener(BubbleListener bubblelistener)
    {
        bubbleListener = bubblelistener;
    }

    public final void setEditorActionListener(android.widget.TextView.OnEditorActionListener oneditoractionlistener)
    {
        editText.setOnEditorActionListener(oneditoractionlistener);
    }

    public final void setFieldText(CharSequence charsequence)
    {
        editText.setText(charsequence);
    }

    public final void setItemClickListener(AdapterView.OnItemClickListener onitemclicklistener)
    {
        editText.setOnItemClickListener(onitemclicklistener);
    }

    @Override
    public void setOnKeyListener(android.view.View.OnKeyListener onkeylistener)
    {
        editText.setOnKeyListener(onkeylistener);
    }

    public final void setTags(ArrayList arraylist)
    {
        // Only stores the reference and draws nothing until refreshTags or onAttachedToWindow;
        // every element must be a String, or the cast in renderTags fails.
        tags = arraylist;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Renders whatever setTags stored before attachment; if nothing was stored, the list is
        // null and only the hint is shown.
        refreshTags();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int width;
        // Example: maxWidth 200 and a measured width of 320 gives 200, while 150 stays 150; a
        // non-positive maximum leaves the size alone.
        if (maxWidth > 0 && measuredWidth > maxWidth)
        {
            width = maxWidth;
        } else
        {
            width = measuredWidth;
        }
        int height;
        if (maxHeight > 0 && measuredHeight > maxHeight)
        {
            height = maxHeight;
        } else
        {
            height = measuredHeight;
        }
        // setMeasuredDimension is called only when at least one dimension was clamped.
        if (width != measuredWidth || height != measuredHeight)
        {
            setMeasuredDimension(width, height);
        }
    }

    private void addTagView(String s, int index)
    {
        // The view tag and the close button both get the lowercase form of the tag, while the
        // label keeps the original case, so 'Dinner' and 'dinner' carry the same view tag.
        View view = View.inflate(getContext(), R.layout.bubble_item, null);
        view.setTag(s.toLowerCase());
        ((TextView)view.findViewById(R.id.text)).setText(s);
        ImageView closeButton = (ImageView)view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setTag(s.toLowerCase());
        // The index places the bubble ahead of the text input, which keeps the tags in list order.
        wrapLayout.addView(view, index);
    }

    private void renderTags(List list)
    {
        // Remove every tag bubble, keeping the text input
        int i = wrapLayout.getChildCount() - 1;
        int j;
        // Walks from the last child down, so each removal cannot shift an index not yet visited.
        for (j = i; j >= 0; j--)
        {
            View view = wrapLayout.getChildAt(j);
            if (view != null && !(view instanceof AutoCompleteTextView))
            {
                wrapLayout.removeView(view);
            }
        }

        if (list != null && !list.isEmpty())
        {
            // Inserting at 0, 1, 2 and so on puts the bubbles ahead of the text input in list
            // order; for example, tags a and b leave the children a, b, input.
            j = 0;
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                String s = (String)iterator.next();
                addTagView(s, j);
                j++;
            }

            // With at least one bubble shown the hint is cleared; the else branch restores it when
            // the list is null or empty.
            editText.setHint(null);
            // Focus and scrolling are skipped while the field is hidden.
            // Scrolling by the whole wrap height moves the view to the bottom, since ScrollView
            // clamps the offset.
            if (getVisibility() == View.VISIBLE)
            {
                editText.requestFocus();
                scrollView.scrollBy(0, wrapLayout.getHeight());
            }
        } else
        {
            editText.setHint(getContext().getString(R.string.add_tags));
            if (getVisibility() == View.VISIBLE)
            {
                editText.requestFocus();
                scrollView.scrollBy(0, wrapLayout.getHeight());
            }
        }
    }


}
