/*
 * Handles the replace-place dialog opened by PlaceLookupTask: yes returns the existing place and
 * no returns the found place, both through the task's returnPlace, which sets the result and
 * finishes the activity. Any other button returns nothing.
 */
package com.evernote.food;

import android.content.DialogInterface;

import com.evernote.food.dao.CustomPlace;

final class ReplacePlaceClickListener implements DialogInterface.OnClickListener {

    private final PlaceLookupTask owner;
    private final CustomPlace existingPlace;
    private final CustomPlace foundPlace;

    ReplacePlaceClickListener(PlaceLookupTask owner, CustomPlace existingPlace,
                              CustomPlace foundPlace) {
        this.owner = owner;
        // The existing place comes before the found place in the constructor, matching the order
        // confirmReplace passes them.
        this.existingPlace = existingPlace;
        this.foundPlace = foundPlace;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                owner.returnPlace(existingPlace);
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                owner.returnPlace(foundPlace);
                break;
            }
        }
    }
}
