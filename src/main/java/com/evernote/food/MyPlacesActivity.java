/*
 * Shows the current account's saved places as a list, or a placeholder view when there are none.
 * onCreate checks storage and sets up the action bar. It then gets the login through
 * getCurrentAccount; with no login it opens LoginActivity and finishes. With a login, the
 * account's MealDao fills a name list and placeMap together, and the adapter is built from both.
 * Row taps go to MyPlacesItemClickListener, and onResume passes the login to AccountStore again.
 */
package com.evernote.food;

import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.meal.PlaceDetailsAdapter;
import com.evernote.ui.LoginActivity;
import com.evernote.ui.food.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlacesActivity extends SherlockActivity {
    PlaceDetailsAdapter placesAdapter;
    /**
     * Raw map filled by collectRestaurants at the same time as the name list; the adapter receives
     * this same instance, so the two stay paired.
     */
    Map placeMap = new HashMap();
    private MealDatabase mealDatabase;
    
    /** 
     * This activity lists the places stored in the database so the user
     * can pick one of them.
     *  
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When storage is not mounted, return before setContentView, so no view, adapter or DAO is
        // set up for this instance.
        if (!StorageHelper.ensureStorageMounted(this, true)) {
            return;
        }
        setContentView(R.layout.my_places);
        
        SplashActivity.show(this, savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        BitmapDrawable actionBarBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
        actionBarBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionBar.setBackgroundDrawable(actionBarBackground);
        setTitle(R.string.my_places);

        try {
            LoginInfo loginInfo = getCurrentAccount();
            if (loginInfo == null) {
                goToLogin();
            } else {
                // The provider's result is cast to MealDatabase; a failing cast or DAO call falls
                // into the catch below, which logs and closes the screen.
                mealDatabase = (MealDatabase) AndroidClientDaoProvider.forAccount(loginInfo);
                MealDao placeDao = mealDatabase.getTagDao2();
                List names = new ArrayList();
                placeDao.collectRestaurants(names, placeMap);

                // The list is made visible only with at least one name; with zero names only the
                // placeholder view is shown.
                if (names.size() > 0) {
                    placesAdapter = new PlaceDetailsAdapter(this, names, placeMap);
                    ListView listView = (ListView) findViewById(R.id.my_places_listview);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(placesAdapter);
                    setItemClickListener(listView);
                } else {
                    findViewById(R.id.my_places_placeholder).setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Any failure during setup ends the activity instead of leaving it half built.
            Log.e("MyPlacesActivity", "Error initializing", e);
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        
        LoginInfo loginInfo = getCurrentAccount();
        if (loginInfo != null) {
            AccountStore.getInstance().setLoginInfo(loginInfo);
        }
    }

    private void setItemClickListener(ListView listView) {
        listView.setOnItemClickListener(new MyPlacesItemClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.close_ok_menu, menu);
        // Hides the item at index 1 of close_ok_menu, so only the other inflated item stays
        // visible next to the home button.
        menu.getItem(1).setVisible(false);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.close) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    private void goToLogin() {
        Intent intent = new Intent();
        // SINGLE_TOP with CLEAR_TOP reuses a LoginActivity already in the task and drops the
        // activities above it, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Returns null when AccountManager2 has no instance or holds no account info, so callers only
     * need one null check.
     */
    private static LoginInfo getCurrentAccount() {
        AccountInfo account = null;
        AccountManager2 manager = AccountManager2.getInstance();
        if (manager == null) {
            account = null;
        } else {
            account = manager.getAccountInfo();
        }

        LoginInfo loginInfo = account != null ? account.getLoginInfo() : null;
        return loginInfo;
    }
}
