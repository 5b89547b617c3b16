/*
 * Adapter for the strip of captured-image thumbnails, kept newest first. Each new image gets the
 * next id from 0 upward, and that id is also the key of its save job in the activity's
 * pendingJobs. The save task attaches its paths through updateImageById using that id. deleteImage
 * cancels the pending job and removes the item. Every change goes through notifyDataSetChanged,
 * which also refreshes the activity's done button and counter.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evernote.android.multishotcamera.ui.Thumbnail;

import java.util.ArrayList;

/**
 * @see BaseAdapter
 */
public final class ThumbnailAdapter extends BaseAdapter {

	/**
	 * @see MultiShotCameraActivity
	 */
	final MultiShotCameraActivity activity;

	/**
	 * Image infos, newest first
	 */
	ArrayList items;

	/**
	 * Used to track the selected item
	 */
	int selectedPosition = 0;

	/**
	 * Next image id
	 */
	long nextId = 0;

	/**
	 * When set, the first thumbnail is drawn invisible
	 */
	boolean highlightFirst = false;

	/**
	 * LayoutInflater
	 */
	LayoutInflater inflater;

	/**
	 * Default constructor
	 *
	 * @param activity Activity
	 * @param context Context
	 */
	public ThumbnailAdapter(final MultiShotCameraActivity activity, final Context context) {
		this.items = new ArrayList();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Call to make the first thumbnail invisible
	 *
	 * @param highlightFirst
	 */
	public final void setHighlightFirst(final boolean highlightFirst) {
		this.highlightFirst = highlightFirst;
		this.notifyDataSetChanged();
	}

	public final void setSelectedPosition(final int position) {
		this.selectedPosition = position;
		this.notifyDataSetChanged();
	}

	/**
	 * Update an image in the adapter, or delete its files if it is no longer there
	 *
	 * @param imageSet
	 * @param itemId
	 */
	public final boolean updateImageById(final ImageUtil.ImageSet imageSet, final long itemId) {
		// Matches by id, not position, because positions shift as items are added at the front or
		// deleted.
		boolean updated = false;

		for (int i = 0; i < this.items.size(); i++) {
			if (((MultiShotCameraActivity.ImageInfo)this.items.get(i)).getId().longValue() == itemId) {
				((MultiShotCameraActivity.ImageInfo)this.items.get(i)).setImageSet(imageSet);
				updated = true;
				break;
			}
		}

		// No item with that id means the thumbnail was deleted during the save, so the new files
		// are deleted instead of kept.
		if (!updated) {
			this.activity.deleteImages(imageSet);
		}

		return updated;
	}

	//region Add to adapter
	public final long addThumbnail(final Bitmap bitmap) {
		return this.addImage(null, bitmap);
	}

	/**
	 * Add a thumbnail to the adapter.
	 *
	 * @param imageSet Paths
	 * @param bitmap   Thumbnail
	 */
	private long addImage(final ImageUtil.ImageSet imageSet, final Bitmap bitmap) {
		// Returns the new item's id, or -1 with nothing added when the bitmap is null; the first
		// two images get ids 0 and 1, inserted at index 0.
		long itemId = -1;
		if (bitmap != null) {
			final MultiShotCameraActivity.ImageInfo imageInfo =
				new MultiShotCameraActivity.ImageInfo(null, bitmap, this.nextId);

			this.items.add(0, imageInfo);
			this.nextId = this.nextId + 1;
			this.notifyDataSetChanged();
			itemId = this.nextId - 1L;
		}
		return itemId;
	}
	//endregion

	public final void deleteImage(final int position) {
		// Negative positions and an empty list are ignored.
		if (position >= 0 && this.getCount() != 0) {
			// Cancel the pending save task of this image.
			final Long itemId = ((MultiShotCameraActivity.ImageInfo)this.items.get(position)).getId();

			synchronized (this.activity.pendingJobs) {
				// cancel(false) does not interrupt a running save; the task sees the flag at its
				// next cancellation check.
				if (this.activity.pendingJobs.get(itemId) != null) {
					((SaveImageTask)this.activity.pendingJobs.get(itemId)).cancel(false);
				}
			}

			// If the job is already active, the save task's cancel path deletes the files;
			// otherwise any stored image set is deleted here.
			if (this.activity.activeJobIds.contains(itemId) || this.items.get(position) == null || ((MultiShotCameraActivity.ImageInfo)this.items
				.get(position)).imageSet == null) {
			} else {
				this.activity.deleteImages(((MultiShotCameraActivity.ImageInfo)this.items.get(position)).imageSet);
			}

			Log.d("MultiShotCameraActivity", String.format("delete image at %d:", position));
			this.items.remove(position);
			// A selection above 0 moves to one before the deleted position, so deleting position 2
			// selects 1. A selection of 0 stays 0 while items remain, else becomes -1, and a
			// negative selection is kept.
			this.selectedPosition = this.selectedPosition > 0 ? position - 1 : (this.selectedPosition == 0 ? (this
				.getCount() > 0 ? 0 : -1) : this.selectedPosition);
			this.notifyDataSetChanged();
			this.activity.thumbnailCounter.setCount(this.getCount());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getCount() {
		return this.items.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getItemId(final int position) {
		// Returns the position, not the image id used as the job key.
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A fresh view is inflated on every call, each with a delete listener bound to its current
		// position.
		final View viewgroup = this.inflater.inflate(LayoutIds.thumbnailItem, null);
		final Thumbnail thumbnail = (Thumbnail)viewgroup.findViewById(ViewIds.thumbnail);
		thumbnail.badgeView.setOnClickListener(new ThumbnailClickListener(this, position));
		// Thumbnails are 75 percent of the grid width and the selected one the full width: a 200
		// pixel grid gives 150 and 200.
		final int normalSize = (int)(this.activity.thumbnailGrid.getWidth() * 0.75);
		final int selectedSize = (int)(this.activity.thumbnailGrid.getWidth() * 1.0);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(normalSize, normalSize);

		if (position == this.selectedPosition) {
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			thumbnail.setLayoutParams(layoutParams);
			thumbnail.setHighlighted(true);
		} else {
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			thumbnail.setLayoutParams(layoutParams);
			thumbnail.setHighlighted(false);
		}

		thumbnail.setThumbnail(((MultiShotCameraActivity.ImageInfo)this.items.get(position)).getBitmap());
		// Portrait adds a quarter turn to the UI rotation.
		if (this.activity.landscape) {
			thumbnail.rotateTo(this.activity.getUIRotation());
		} else {
			thumbnail.rotateTo(this.activity.getUIRotation() + 90);
		}
		thumbnail.applySize();

		if (this.highlightFirst && position == 0) {
			// An invisible slot keeps its space but is not drawn.
			thumbnail.setVisibility(View.INVISIBLE);
			Log.d("MultiShotCameraActivity", "set invisible!");
		}

		return viewgroup;
	}

	public final ArrayList getItems() {
		return this.items;
	}

	/**
	 * Replaces the list without notifying observers.
	 */
	public final void setItems(final ArrayList items) {
		this.items = items;
	}

	/**
	 * Each change made through here keeps the done button and counter in step with the list.
	 */
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.activity.updateDoneButton();
		this.activity.thumbnailCounter.setCount(this.getCount());
	}
}
