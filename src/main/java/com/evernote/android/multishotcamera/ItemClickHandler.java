/*
 * Click listener for an adapter view that marks the clicked position as selected in the activity's
 * thumbnailAdapter. The view and id are ignored.
 */
package com.evernote.android.multishotcamera;

import android.view.View;
import android.widget.AdapterView;

    final class ItemClickHandler implements AdapterView.OnItemClickListener {
        final MultiShotCameraActivity activity;

        ItemClickHandler(MultiShotCameraActivity activity) {
            this.activity = activity;
        }
        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            activity.thumbnailAdapter.setSelectedPosition(position);
        }
    }
