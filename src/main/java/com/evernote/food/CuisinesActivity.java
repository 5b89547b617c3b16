/*
 * Lists every known cuisine, sorted, in a ListView under an action bar with an Up button and a
 * tiled background. onCreate reads the caller's current cuisine id, builds the views, then fills
 * the list. The list is loaded once, from CuisineManager's map values, and an item click goes to a
 * CuisineItemClickListener bound to this activity. Each resume copies the default account's login
 * info into AccountStore.
 */
package com.evernote.food;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.util.CuisineManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CuisinesActivity extends SherlockActivity {
  private ListView listView;
  private CuisineAdapter adapter;
  /**
   * Taken from the "CurrentCuisineId" extra; stays null when there is no intent or no such extra.
   */
  String currentCuisineId;
   
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SplashActivity.show(this, savedInstanceState);
    // Process the intent
    Intent intent = getIntent();
    if (intent != null) {
      currentCuisineId = intent.getStringExtra("CurrentCuisineId");
    }    
    // initViews must run before populateList, because populateList sets the adapter on listView,
    // which only exists once the layout is inflated.
    initViews();        
    populateList();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // A missing default account or missing login info leaves AccountStore unchanged.
    AccountInfo currentAccount = AccountManager2.getInstance().getDefaultAccount();
    LoginInfo loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
    if (loginInfo != null) {
      AccountStore.getInstance().setLoginInfo(loginInfo);
    }
  }
  
  @Override
  protected Dialog onCreateDialog(final int id) {
    return null;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  
  /** Handle the action bar item clicks here. */
  @Override
  public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
  	boolean result = false;
  	
  	// Home (the Up arrow) just closes this screen and reports the item as handled; other items go
  	// to the superclass.
  	if (item.getItemId() == android.R.id.home) {
  		finish();
  		result = true;
  	} else {
  		result =  super.onOptionsItemSelected(item);
  	}
  	
  	return result;
  }      
    
  //---------------------------------------------------------------------------------------------------
  //                                             Internal Methods                                 
  //---------------------------------------------------------------------------------------------------
      
  private void populateList() {
    List cuisineList = getCuisineList();
    // On a null or empty list nothing is attached, so the screen shows an empty list and only a
    // log line records why.
    if (cuisineList == null || cuisineList.size() == 0) {
      Log.e("CuisinesActivity", "List of cuisines is null or empty!!! " + cuisineList);
    } else {
      adapter = new CuisineAdapter(this, this, cuisineList);
      listView.setAdapter(adapter);
    }    
  }
  
  /**
   * Copies the map's values into a new list and sorts it by the elements' natural order; any
   * exception, including a sort on non-Comparable elements, is logged and null is returned.
   */
  private static List getCuisineList() {
    List cuisineList = null;
    try {
      Collection collection = CuisineManager.getCuisines().values();
      cuisineList = new ArrayList(collection);
      Collections.sort(cuisineList);
    } 
    catch (Exception exception) {
            Log.e("CuisinesActivity", "Getting the cuisine list failed.", exception);
    }
    
    return cuisineList;
  }
  
  private void initViews() {
  	// Runs before setContentView, so the action bar is set up before the content view is
  	// installed.
  	configureActionBar();
    setContentView(R.layout.cuisines_layout);
    listView = (ListView)findViewById(R.id.list);
    listView.setOnItemClickListener(new CuisineItemClickListener(this));
  }
  
	private void configureActionBar() {

  	ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.cuisine));

		BitmapDrawable background = (BitmapDrawable)getResources().getDrawable(R.drawable.topbarbg);
		// REPEAT on both axes tiles the bitmap instead of stretching it over the bar.
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  	
  	actionBar.setBackgroundDrawable(background);
  	
	}
}
