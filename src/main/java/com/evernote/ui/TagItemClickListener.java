/*
 * Toggles the clicked row's tag in activity.tags, treating the row's check icon as its selected
 * state, then calls refreshTags to redraw.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.food.R;

final class TagItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

  final TagEditActivity activity;

  TagItemClickListener(TagEditActivity tagEditActivity)
  {
    activity = tagEditActivity;
  }

  @Override
  public final void onItemClick(AdapterView adapterview, View itemView, int pos, long id)
  {
    String s = ((TextView)itemView.findViewById(R.id.text)).getText().toString();
    ImageView check = (ImageView)itemView.findViewById(R.id.check);
    // Index of the tag in activity.tags, negative when absent. Because of the checks below, a
    // check icon that disagrees with the list changes nothing, and a tag is never added twice.
    int i = TagEditActivity.indexOfTag(activity.tags, s);
    // A visible check means the tag is selected, so the click removes it.
    // Otherwise the click adds it.
    if(check.getVisibility() == View.VISIBLE)
    {
      if(i >= 0)
        activity.tags.remove(i);
    } else
    if(i < 0)
      TagEditActivity.addTagIfAbsent(activity.tags, s);
    // Runs on every click, even when the list did not change.
    activity.refreshTags();
  }
}
