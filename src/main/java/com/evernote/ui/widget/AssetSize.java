package com.evernote.ui.widget;

/**
 * Image size that SmartScaleImageView picks from the screen's shortest edge.
 */
enum AssetSize {
  SMALL, MEDIUM, BIG
}
