/*
 * Lets the user pick a meal's location on a map, with an address box that offers autocomplete
 * suggestions. onCreate reads the place from the intent, fills the box and drops a marker at the
 * place's coordinates, or at the map centre if either coordinate is missing. An empty box starts a
 * reverse-geocode of the marker position on a background task. onAddressResolved accepts a result
 * only while the box's tag still holds the same GeoPoint object and the activity is not finished.
 * The OK and home items start a PlaceSaveTask, and the close item returns RESULT_CANCELED.
 */
package com.evernote.food;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.meal.AddressAutoCompleteAdapter;
import com.evernote.ui.food.StorageHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.Locale;

public class SelectMealLocationActivity extends SherlockMapActivity implements AddressCallback {

  /**
   * Current place; each accepted geocode result replaces it, and updateLocationText tolerates null
   * here but showMarker does not.
   */
  CustomPlace mealLocation;

  MapView mapView = null;
  AutoCompleteTextView locationInput;
  Geocoder geocoder;
  AddressAutoCompleteAdapter suggestionAdapter;
  private MealLocationOverlay locationOverlay;
  PlaceSaveTask searchTask;

  /**
   * Uptime in milliseconds of the last lookup that started, used by the 200 ms throttle in
   * lookupAddress.
   */
  private long lastLookupTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The whole setup runs only when the storage check passes; otherwise the views and fields
    // below stay unset.
    if (StorageHelper.ensureStorageMounted(this, true)) {
      setContentView(R.layout.select_meal_location);
      SplashActivity.show(this, savedInstanceState);
      setupActionBar();
      // The caller must supply this extra, because showMarker reads mealLocation without a null
      // check.
      mealLocation = (CustomPlace) getIntent().getExtras().getSerializable("com.evernote.food.place");
      geocoder = new Geocoder(this, Locale.getDefault());
      locationInput = (AutoCompleteTextView) findViewById(R.id.select_meal_location_dropdown);
      setupDropdown();
      updateLocationText();

      mapView = (MapView) findViewById(R.id.meal_map_view);
      showMarker();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // On every resume, the active session's login info, if there is any, is copied into
    // AccountStore.
    AccountInfo currentAccount = AccountManager2.getInstance().getActiveSession();
    LoginInfo loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
    if (loginInfo != null) {
      AccountStore.getInstance().setLoginInfo(loginInfo);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (isFinishing()) {
      release();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    release();
  }

  /**
   * Set once by release, so release does its work a single time even when onStop and onDestroy
   * both call it; onAddressResolved checks it to drop late results.
   */
  boolean finished;

  private void release() {
    if (!finished) {
      if (searchTask != null) {
        searchTask.hideProgress();
      }
      finished = true;
    }
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  private void setupActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(getResources().getString(R.string.location));
    final BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
    bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    actionBar.setBackgroundDrawable(bg);
  }

  private void showMarker() {
    // NaN marks a missing coordinate; if either one is missing, the marker falls back to the
    // current map centre.
    double lat = Double.NaN, lon = Double.NaN;
    updateLocationText();
    if (mealLocation.hasLatitude()) {
      lat = mealLocation.getLatitude();
    }

    if (mealLocation.hasLongitude()) {
      lon = mealLocation.getLongitude();
    }

    Drawable marker = getResources().getDrawable(R.drawable.marker);
    marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

    // add marker
    GeoPoint position = (Double.isNaN(lat) || Double.isNaN(lon)) ? mapView.getMapCenter() : toGeoPoint(lat, lon);

    // Only an empty box starts a lookup, and it is unthrottled, so the resolved address then
    // replaces mealLocation.
    if (locationInput.getText().toString().equals("")) {
      lookupAddress(position, false);
    }

    OverlayItem overlay = new OverlayItem(position, "", "");

    locationOverlay = new MealLocationOverlay(this, marker, overlay);

    this.mapView.getController().setZoom(15);
    this.mapView.getOverlays().add(locationOverlay);
  }

  private static GeoPoint toGeoPoint(double lat, double lon) {
    // Degrees become integer microdegrees, and the cast truncates toward zero, e.g. 40.7128
    // becomes 40712800.
    return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
  }

  // when throttled, a lookup runs at most once every 200 ms
  void lookupAddress(GeoPoint geoPoint, boolean throttle) {
    // Example: if the last lookup ran at uptime 1000, a throttled call at 1150 is skipped and one
    // at 1200 runs. Unthrottled calls also reset lastLookupTime.
    if (locationInput != null && (!throttle || lastLookupTime + 200 <= SystemClock.uptimeMillis())) {
      lastLookupTime = SystemClock.uptimeMillis();
      // The tag records the newest requested point, so results from older tasks fail the identity
      // check in onAddressResolved.
      locationInput.setTag(geoPoint);
      GeocodeAddressTask task = new GeocodeAddressTask(geocoder, geoPoint, this);
      // From API 11 on, executeOnExecutor lets lookups run in parallel instead of queuing behind
      // other AsyncTasks on the serial executor.
      if (Build.VERSION.SDK_INT >= 11) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        task.execute();
      }
    }
  }

  @Override
  public final void onAddressResolved(GeoPoint geoPoint, Address address) {
    // The comparison is by reference, so only the exact GeoPoint instance stored by the latest
    // lookup is accepted.
    if (!finished && locationInput.getTag() == geoPoint) {
      mealLocation = AddressUtil.fromAddress(address);
      updateLocationText();
    }
  }

  final void updateLocationText() {
    locationInput.setText(mealLocation == null ? "" : mealLocation.getFormattedAddress());
  }

  /**
   * Animates the map to the point and moves the overlay item there; showMarker must have created
   * locationOverlay first.
   */
  void moveMarkerTo(double lat, double lon) {
    GeoPoint point = toGeoPoint(lat, lon);
    mapView.getController().animateTo(point);
    locationOverlay.moveItem(point);
  }

  private void setupDropdown() {
    suggestionAdapter = new AddressAutoCompleteAdapter(this);
    locationInput.setAdapter(suggestionAdapter);
    locationInput.setOnItemClickListener(new MealLocationClickListener(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.select_location_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      case android.R.id.home:
      // Home/up falls through to the same save path as OK, rather than cancelling.
      case R.id.menu_ok:
        // Any earlier task is cancelled before searchTask is replaced, so at most one save task is
        // tracked.
        cancelSearch();
        searchTask = new PlaceSaveTask(this);
        searchTask.execute();
        break;
      case R.id.menu_close:
        cancelSearch();
        setResult(Activity.RESULT_CANCELED);
        finish();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  private void cancelSearch() {
    if (searchTask != null && !searchTask.isCancelled()) {
      // cancel(true) also allows the running task's thread to be interrupted.
      searchTask.cancel(true);
    }
  }
}
