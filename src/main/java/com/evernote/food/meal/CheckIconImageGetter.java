/*
 * Supplies the check-mark icon for any image an Html renderer asks for, ignoring the source string
 * and decoding the resource with the owning adapter's activity resources on each call.
 */
package com.evernote.food.meal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.evernote.food.R;

final class CheckIconImageGetter implements Html.ImageGetter {
    final PlaceResultAdapter owner;

    CheckIconImageGetter(PlaceResultAdapter owner) {
        this.owner = owner;
    }

    @Override
    public Drawable getDrawable(String source) {
        Bitmap bitmap = BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.ic_menu_ok);
        Drawable drawable = new BitmapDrawable(owner.activity.getResources(), bitmap);
        // Html lays out the drawable by its bounds, so without them the icon would take up no
        // space.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
