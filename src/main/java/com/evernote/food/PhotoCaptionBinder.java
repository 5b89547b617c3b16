package com.evernote.food;

import android.util.Log;
import android.widget.EditText;

import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealPhoto;

import java.util.HashMap;

/**
 * Binds MealPhoto captions to EditTexts.
 */
public final class PhotoCaptionBinder {

    private static final String TAG = "PhotoCaptionChangedHandler";

    // Verbose debug logs for this class.
    private static boolean logEnabled = true;

    // Maps photoId to a two element array of EditTexts, indexed by type (0 or 1).
    private final HashMap editTextsByPhotoId = new HashMap();

    private MealDatabase photoDao;

    private MealActivity activity;

    public PhotoCaptionBinder(MealDatabase photoDao, MealActivity activity) {
        this.photoDao = photoDao;
        this.activity = activity;
    }

    /**
     * Binds a new EditText to a MealPhoto caption.
     */
    public final void bindEditText(MealPhoto photo, EditText editText, int type) {

        // Null input is logged and ignored, while an invalid type throws.
        if (photo == null || editText == null) {
            Log.e(TAG, "add called with null photo " + photo + " or editText " + editText + " type=" + type);
            return;
        }

        if (type != 0 && type != 1) {
            Log.e(TAG, "add called with invalid type=" + type);
            throw new IllegalArgumentException();
        }

        if (logEnabled) {
            Log.d(TAG, "Adding new photo to EditText mapping id=" + photo.getPhotoId() + " to " +
                    editText.hashCode() + " type=" + type);
        }

        // The pair is created on the first bind for a photo. Binding again with the same type
        // replaces the EditText in that slot.
        if (!editTextsByPhotoId.containsKey(photo.getPhotoId())) {
            editTextsByPhotoId.put(photo.getPhotoId(), new EditText[2]);
        }
        ((EditText[]) editTextsByPhotoId.get(photo.getPhotoId()))[type] = editText;

        // Set existing caption into this EditText.
        if (logEnabled) {
            Log.d(TAG, "Setting text to caption: " + photo.getCaption());
        }
        // The text is set before this watcher is added, so this initial fill is not reported
        // through it.
        editText.setText(photo.getCaption());

        // Watch for changes to the caption.
        editText.addTextChangedListener(new CaptionTextWatcher(editText, photo, this));
    }

    /**
     * Removes the mapping for this EditText, but doesn't change the caption in the database.
     */
    public final void unbindEditText(long photoId, EditText editText) {

        // An id of -1 is treated as no photo.
        if (photoId == -1 || editText == null) {
            Log.e(TAG, "add called with bad photoId " + photoId + " or null editText " + editText);
            return;
        }

        // Only the mapping is cleared. The text watcher added in bindEditText stays on the
        // EditText, and the pair stays in the map even when both slots are null.
        EditText[] currentTextsForPhotoId = (EditText[]) editTextsByPhotoId.get(photoId);
        if (currentTextsForPhotoId != null) {

            for (int i = 0; i < 2; i++) {
                if (currentTextsForPhotoId[i] == editText) {
                    currentTextsForPhotoId[i] = null;
                    if (logEnabled) {
                        Log.d(TAG, "Removed EditText mapping: " + editText.hashCode());
                    }
                }
            }
        }
    }

    /**
     * Called when a photo caption has been changed.
     * Notifies the activity and updates the bound EditTexts.
     */
    public final void onPhotoUpdated(MealPhoto photo) {

        // The activity is notified before the bound fields are refreshed.
        activity.onPhotoCaptionChanged(photo);

        if (editTextsByPhotoId.containsKey(photo.getPhotoId())) {

            EditText[] editTextList = (EditText[]) editTextsByPhotoId.get(photo.getPhotoId());
            // Both slots are visited, and an unbound slot is null.
            for (EditText editText : editTextList) {

                // Up to two EditTexts can display the same caption; update both of them.
                if (editText != null) {

                    // Set caption into this EditText, only if not equal.
                    String currentText = editText.getText().toString();
                    // Equal text is left alone, because setText would fire the field's text
                    // watchers again and reset its cursor.
                    if (currentText == null || !currentText.equals(photo.getCaption())) {
                        if (logEnabled) {
                            Log.d(TAG, "Updating EditText " + editText.hashCode() + " caption");
                        }
                        editText.setText(photo.getCaption());
                    }
                }
            }
        }
    }
}
