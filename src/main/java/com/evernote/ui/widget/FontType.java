package com.evernote.ui.widget;

/**
 * Fonts of EvernoteTextView with their asset files; the default font has none.
 */
enum FontType {
  FONT_DEFAULT(null),
  FONT_RHONDA("fonts/rhonda.ttf"),
  FONT_CAECILIA("fonts/caecilia.ttf"),
  FONT_CAECILIA_LIGHT("fonts/caecilia_light.ttf"),
  FONT_CAECILIA_ITALIC("fonts/caecilia_italic.ttf"),
  FONT_CAECILIA_LIGHT_ITALIC("fonts/caecilia_light_italic.ttf"),
  FONT_CAECILIA_BOLD("fonts/caecilia_bold.ttf");

  final String assetPath;

  FontType(String assetPath) {
    this.assetPath = assetPath;
  }
}
