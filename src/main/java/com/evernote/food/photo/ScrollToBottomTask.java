/*
 * Runnable that selects the grid's last photo to scroll to the end, skipping when grid or adapter
 * is null or empty.
 */
package com.evernote.food.photo;

final class ScrollToBottomTask implements Runnable
{
	final SelectPhotosActivity activity;

	ScrollToBottomTask(SelectPhotosActivity s) {
		activity = s;
	}

	@Override
	public final void run()
	{
		if (activity.photoGrid != null && activity.adapter != null && activity.adapter.getCount() > 0)
		{
			activity.photoGrid.setSelection(activity.adapter.getCount() - 1);
		}
	}
}
