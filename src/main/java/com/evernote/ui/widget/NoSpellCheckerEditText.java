/*
 * An EditText that always replaces the input type it reports to the keyboard with a flag value
 * read from a style attribute at construction. Its action key is set to none for multi-line types
 * and to done otherwise.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evernote.food.StyleAttrs;

public class NoSpellCheckerEditText extends EditText {
  Context context;
  
  /**
   * Stays -1 only until readStyleAttributes runs; a missing attribute yields 0.
   */
  int inputTypeFlags = -1;
  
  public NoSpellCheckerEditText(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    readStyleAttributes(attributeSet);
  }

  public NoSpellCheckerEditText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
      readStyleAttributes(attrs);
    
  }
 
  private void readStyleAttributes(AttributeSet attrs) {
    TypedArray ta = this.getContext().obtainStyledAttributes(attrs, StyleAttrs.NO_SPELL_CHECKER_EDIT_TEXT);
    // Reads index 0 of the style array as a raw integer of input type flags.
    inputTypeFlags = ta.getInteger(0, 0);
  }
  
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      Log.d("AutoCompleteTextView", "onCreateInputConnect inputType=" + outAttrs.inputType);
      // Set before calling super so the connection is built with these flags. It is set again
      // after, because TextView's implementation fills outAttrs.inputType from the view's own
      // input type.
      outAttrs.inputType = inputTypeFlags;
      InputConnection ic = super.onCreateInputConnection(outAttrs);
      outAttrs.inputType = inputTypeFlags;
      // Multi-line fields keep the enter key for new lines
      if ((inputTypeFlags & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
        outAttrs.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_NONE;        
      } else {
        outAttrs.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
      }
      return ic;
  }
}
