/*
 * Display states for the places screen; FoursquarePlacesTask sets three of them.
 */
package com.evernote.food;

enum PlacesState {
  
	Unknown, 
	Working, 
	Prompting, 
	ShowingPlaces, 
	ShowingLocations, 
	Alerting, 
	NoNetwork
}
