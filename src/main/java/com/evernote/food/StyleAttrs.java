/*
 * Maps widget names onto the generated R.styleable arrays, so widget code reads its attributes
 * through these names.
 */
package com.evernote.food;

/** The widgets' styleable attribute arrays (res/values/attrs.xml), under the names they use. */
public final class StyleAttrs {
  /**
   * Holds constants only; no instances are made.
   */
  private StyleAttrs() {}

  /**
   * The generic name attrs stands for the ParallaxChildView array.
   */
  public static final int[] attrs = R.styleable.ParallaxChildView;
  /**
   * The three MaxWidth* names share the one MaxWidthLayout array, so those layouts accept the same
   * attributes at the same indexes.
   */
  public static final int[] MaxWidthFrameLayout = R.styleable.MaxWidthLayout;
  public static final int[] MaxWidthLinearLayout = R.styleable.MaxWidthLayout;
  public static final int[] MaxWidthScrollView = R.styleable.MaxWidthLayout;
  public static final int[] SMART_SCALE_IMAGE_VIEW = R.styleable.SmartScaleImageView;
  public static final int[] TopExposingScrollView = R.styleable.TopExposingScrollView;
  public static final int[] ROTATING_IMAGE_VIEW = R.styleable.RotatingImageView;
  public static final int[] EvernoteTextView = R.styleable.EvernoteTextView;
  public static final int[] NO_SPELL_CHECKER_EDIT_TEXT = R.styleable.NoSpellCheckerEditText;
}
