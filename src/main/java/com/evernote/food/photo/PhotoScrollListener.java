/*
 * Scroll handler that controls the activity's gallery button. The button appears when the photo
 * grid is scrolled fully to its end and the device gallery was opened, and hides when the user
 * scrolls back up. A list that fits on screen at the first non-empty event locks the button
 * visible.
 */
package com.evernote.food.photo;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

final class PhotoScrollListener implements AbsListView.OnScrollListener
{
	final SelectPhotosActivity activity;
	/**
	 * True until the first event with any visible items; only that event can lock the button
	 * visible.
	 */
	private boolean firstScrollPending;
	/**
	 * Once true, onScroll returns immediately, so the button keeps its last state.
	 */
	private boolean visibilityLocked;
	/**
	 * Whether the previous handled event counted as at the bottom, so a later end-of-list event
	 * still counts even if the last child overhangs.
	 */
	private boolean atBottom;
	/**
	 * First visible position from the previous handled event, used to detect upward scrolling.
	 */
	private int lastFirstVisibleItem;

	PhotoScrollListener(SelectPhotosActivity s) {
		activity = s;
		firstScrollPending = true;
		visibilityLocked = false;
		atBottom = false;
		lastFirstVisibleItem = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (visibilityLocked) return;

		if (firstScrollPending && visibleItemCount > 0)
		{
			firstScrollPending = false;
			// Every item fits on screen, so the list cannot scroll and the button is shown for
			// good, e.g. 6 visible of 6 total.
			if (visibleItemCount == totalItemCount)
			{
				visibilityLocked = true;
				Log.d("SelectPhotosActivity", "setting Visible");
				activity.galleryButton.setVisibility(View.VISIBLE);
				return;
			}
		}

		try
		{
			// Events with no laid-out children leave the stored state unchanged.
			if (view.getChildCount() > 0)
			{
				boolean visible = false;
				// check for the end of the list
				if ((firstVisibleItem + visibleItemCount == totalItemCount))
				{
					visible = isLastItemVisible(view, firstVisibleItem, visibleItemCount, totalItemCount);
					if (atBottom || visible)
					{
						visible = true;
						Log.d("SelectPhotosActivity", "at bottom of list!");
						if (activity.deviceGalleryOpened && activity.galleryButton.getVisibility() != View.VISIBLE)
						{
							Log.d("SelectPhotosActivity", "setting Visible");
							activity.galleryButton.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!visible)
				{
					SelectPhotosActivity.onScrolledAwayFromBottom(activity);
					// Hide only on upward scrolling, e.g. previous first item 12, now 9.
					if (firstVisibleItem < lastFirstVisibleItem)
					{
						if (activity.galleryButton.getVisibility() == View.VISIBLE)
						{
							Log.d("SelectPhotosActivity", "setting Invisible");
							activity.galleryButton.setVisibility(View.GONE);
						}
					}
				}
				atBottom = visible;
				lastFirstVisibleItem = firstVisibleItem;
			}
		}
		catch (Exception e)
		{
			Log.e("SelectPhotosActivity", e.toString() + " while handling scroll " + e.getStackTrace()[0]);
		}
	}

	/**
	 * True when the last child's bottom edge lies within the list height, e.g. height 800 with
	 * bottom 790 is true but 820 is false; false with no children.
	 */
	private static boolean isLastItemVisible(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		boolean yes = false;
		int lastItemIndex = list.getChildCount() - 1;
		if (lastItemIndex >= 0 && firstVisibleItem + visibleItemCount == totalItemCount)
		{
			View lastItem = list.getChildAt(lastItemIndex);
			if (lastItem != null)
			{
				int lastItemBottom = lastItem.getBottom();
				int h = list.getHeight();
				Log.d("SelectPhotosActivity", "gridView height="+h+" bottom="+lastItemBottom);
				if (lastItemBottom <= h) yes = true;
			}
		}
		return yes;
	}
}
