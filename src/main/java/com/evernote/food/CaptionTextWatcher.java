/*
 * Copies edited text from an EditText into a MealPhoto's caption and tells the binder. It does
 * nothing when the text already equals the photo's caption.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.evernote.food.dao.MealPhoto;

public final class CaptionTextWatcher
  implements TextWatcher
{
  private EditText text;
  private MealPhoto photo;
  private PhotoCaptionBinder binder;

  public CaptionTextWatcher(EditText editText, MealPhoto mealPhoto, PhotoCaptionBinder binder)
  {
    this.binder = binder;
    setEditText(editText);
    setPhoto(mealPhoto);
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    String caption = editable.toString();
    Log.d("CaptionTextWatcher", "afterTextChanged on " + this.text.hashCode() + " new caption is:" + caption);
    // Only text that differs from getCaption() reaches setCaption and onPhotoUpdated. A null
    // stored caption never equals the string, so it is always replaced.
    if (caption.equals(this.photo.getCaption()))
    {
      Log.d("CaptionTextWatcher", "new caption text is same as photo's caption ... not doing anything");
      return;
    }
    Log.d("CaptionTextWatcher", "Updating caption on photo " + System.identityHashCode(this.photo));
    // The caption is set before the binder is notified, so the binder sees the new value on the
    // photo it receives.
    this.photo.setCaption(caption);
    this.binder.onPhotoUpdated(this.photo);
  }

  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count)
  {
  }

  private void setEditText(EditText editText)
  {
    this.text = editText;
  }

  private void setPhoto(MealPhoto mealPhoto)
  {
    this.photo = mealPhoto;
  }
}
