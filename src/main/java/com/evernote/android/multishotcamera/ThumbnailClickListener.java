package com.evernote.android.multishotcamera;

import android.view.View;

/**
 * Deletes the thumbnail at the position captured when its view was built. That position stays
 * valid only until the list changes and views are rebuilt.
 */
final class ThumbnailClickListener implements View.OnClickListener {
	/**
	 * Position of thumbnail in the list
	 */
	final int position;

	final ThumbnailAdapter adapter;

	/**
	 * Constructor.
	 *
	 * @param adapter  Adapter that this click listener was set on
	 * @param position Position that it represents
	 */
	ThumbnailClickListener(final ThumbnailAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(final View view) {
		this.adapter.deleteImage(this.position);
	}
}
