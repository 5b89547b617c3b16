/*
 * Builds the child views of the reel's ViewSwitcher; the switcher calls makeView for each of its
 * two children, and each is a plain ImageView in the fragment's activity.
 */
package com.evernote.food;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/** The reel's picture views: cropped to fill. */
final class ImageReelViewFactory implements ViewSwitcher.ViewFactory {
    final MenuDrawerFragment fragment;

    ImageReelViewFactory(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public View makeView() {
        ImageView view = new ImageView(fragment.getActivity());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Filling the frame both ways gives CENTER_CROP a full area to cover.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }
}
