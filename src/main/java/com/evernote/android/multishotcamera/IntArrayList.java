/*
 * Growable list of ints kept in a primitive array, with append, size and copy-out.
 */
package com.evernote.android.multishotcamera;

public final class IntArrayList {
	private int[] elements = new int[8];
	private int count = 0;

	public final void add(int value) {
		// When full, the array doubles from its initial 8, so the ninth add grows it to 16.
		if (this.elements.length == this.count) {
			int[] extend = new int[this.count + this.count];
			System.arraycopy(this.elements, 0, extend, 0, this.count);
			this.elements = extend;
		}
		this.elements[(this.count++)] = value;
	}

	public final int size() {
		return this.count;
	}

	/**
	 * A results array large enough to hold count values is reused, and its slots past count keep
	 * their old contents.
	 */
	public final int[] toArray(int[] results) {
		if ((results == null) || (results.length < this.count))
			results = new int[this.count];
		System.arraycopy(this.elements, 0, results, 0, this.count);
		return results;
	}
}
