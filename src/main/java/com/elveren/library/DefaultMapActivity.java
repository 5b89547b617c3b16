package com.elveren.library;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

/**
 * Activity that shows the library's map layout.
 */

public class DefaultMapActivity extends MapActivity
{
@Override
protected void onCreate(Bundle savedInstanceState)
{
	// Base initialization must run before the map layout is set.
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.demo);
	
}

/**
 * No route is displayed on the map.
 */
protected boolean isRouteDisplayed(){return false;}


@Override
public void onDestroy()
{
	// Android throws if this super call is omitted.
	super.onDestroy();
}
	
	
}
