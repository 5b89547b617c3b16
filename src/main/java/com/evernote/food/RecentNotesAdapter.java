/*
 * Serves RecentNote rows for a list, formatting the viewed time with the fragment's dateFormat and
 * textColor. setNotes and setReverseOrder both call notifyDataSetChanged so the list redraws;
 * reversing changes only how positions map to indices, never the stored order.
 */
package com.evernote.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Rows of the recently-viewed drawer: title and the day it was viewed, newest first unless reversed. */
class RecentNotesAdapter extends BaseAdapter {
    final RecentDrawerFragment fragment;
    final Context context;
    private List notes;
    private boolean reverseOrder;

    RecentNotesAdapter(RecentDrawerFragment fragment, Context context, List notes) {
        this.fragment = fragment;
        this.context = context;
        this.notes = notes;
    }

    final void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        notifyDataSetChanged();
    }

    final void setNotes(List notes) {
        // Copied, so later changes to the caller's list do not alter the rows until setNotes is
        // called again.
        this.notes = new ArrayList(notes);
        notifyDataSetChanged();
    }

    public int getCount() {
        return notes.size();
    }

    public Object getItem(int position) {
        // With three notes reversed, position 0 reads index 2 and position 2 reads index 0.
        return notes.get(reverseOrder ? notes.size() - 1 - position : position);
    }

    public long getItemId(int position) {
        return ((RecentNote) getItem(position)).getNoteId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; both texts are set again below, so
        // nothing stale shows.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        RecentNote note = (RecentNote) getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(note.getTitle());
        TextView when = (TextView) view.findViewById(android.R.id.text2);
        when.setText(fragment.dateFormat.format(new Date(note.getViewedAt())));
        when.setTextColor(fragment.textColor);
        return view;
    }
}
