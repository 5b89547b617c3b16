package com.evernote.food.meal;

import android.view.View;

/**
 * Forwards clicks on gallery images to the AllImagesAdapter.
 */
final class ImageClickListener implements View.OnClickListener
{
  final AllImagesAdapter gallery;

  ImageClickListener(AllImagesAdapter gallery)
  {
    this.gallery = gallery;
  }

  /**
   * Keeps no state of its own. Selection lives in the adapter.
   */
  public final void onClick(View v)
  {
    gallery.onImageClicked(v);
  }
}
