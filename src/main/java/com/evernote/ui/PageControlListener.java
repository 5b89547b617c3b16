package com.evernote.ui;

/**
 * Receives requests from a PageControl to change the current page.
 */
public interface PageControlListener {

	/**
	 * Called to move to the next page.
	 */
	public void onNext();
	
	/**
	 * Called to move to the previous page.
	 */
	public void onPrevious();
}
