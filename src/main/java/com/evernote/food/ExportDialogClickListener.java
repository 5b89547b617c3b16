/*
 * Handles the confirm button of a dialog about a related photo note. A flag fixed at construction
 * picks the action: show the note through MealActivity.viewNoteInApp, or open the market page for
 * the Evernote app. The dialog is cancelled afterwards.
 */
package com.evernote.food;

import android.content.DialogInterface;

import com.evernote.util.AppRegistry;
import com.evernote.util.MarketUtils;

final class ExportDialogClickListener implements DialogInterface.OnClickListener {
    final MealActivity activity;
    final boolean useGalleryAction;
    final RelatedNote photo;
    
    ExportDialogClickListener(MealActivity activity2, boolean useGalleryAction2, RelatedNote photo2) {
        this.activity = activity2;
        this.useGalleryAction = useGalleryAction2;
        this.photo = photo2;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // True opens the note in the app; false sends the user to install the
        // Evernote app.
        if (this.useGalleryAction) {
            this.activity.viewNoteInApp(this.photo);
        } else {
            MarketUtils.installApp(this.activity, AppRegistry.EVERNOTE);
        }
        // This runs after either branch, so the dialog closes whichever action was taken.
        dialog.cancel();
    }
}
