/*
 * Shows a long toast of the stored message through the application context when posted to a
 * looper, and ignores any exception thrown while doing so.
 */
package com.evernote.util;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final String message;
	final Context context;

	ToastRunnable(Context ctx, String msg) {
		context = ctx;
		message = msg;

	}

	 @Override
	 public void run() {
		 try{
	        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	 	 } catch (Exception e){
	 		 
	 	 }
	 }
}
