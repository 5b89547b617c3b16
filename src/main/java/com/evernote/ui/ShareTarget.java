/*
 * Describes one share-list entry: its icon, its label and the activity to launch, which is null
 * for copy-link.
 */
package com.evernote.ui;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

final class ShareTarget {
    
	public Drawable icon;
	public CharSequence label;
	public ComponentName component;

	public ShareTarget(Drawable icon, CharSequence label, ComponentName component) {
		super();
		this.icon = icon;
		this.label = label;
		this.component = component;
	}
}
