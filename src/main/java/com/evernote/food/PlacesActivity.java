/*
 * Lets the user find a nearby place or type one in, and returns the chosen CustomPlace to the
 * caller as a "com.evernote.food.place" extra with RESULT_OK. setState hides all the views, then
 * shows the ones for a PlacesState and switches among prebuilt list adapters: location options,
 * address autocomplete, search results, no results, no network and add place. Coordinates come
 * from the photo, from the device via LocationFinder, or from a typed address, and are stored in
 * place. performSearch then builds a venue search URL and runs a FoursquarePlacesTask. Listener,
 * runnable and task objects receive this activity and call its package-private methods, which
 * share place, address, locationSource and state.
 */
package com.evernote.food;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.net.NetworkUtils;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.dao.MealDao;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.meal.AddressAutoCompleteAdapter;
import com.evernote.food.meal.PhotoPosition;
import com.evernote.food.meal.PlaceResult;
import com.evernote.food.meal.PlaceSuggestionAdapter;
import com.evernote.food.meal.PlaceResultAdapter;
import com.evernote.ui.food.StorageHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * This activity is used to find or enter a place.
 *
 */
public class PlacesActivity  extends SherlockActivity {
    
    /**
     * Boxed Integer ids in an unmodifiable set; any attempt to add or remove an element throws
     * UnsupportedOperationException.
     */
    static Set placeCategoryIds = Collections.unmodifiableSet(new HashSet(Arrays.asList(
            1,
            2,
            3,
            5,
            7,
            9,
            11,
            13
            )));
 
    // Views
    ListView placesListView;
    EditText placeNameEdit;
    EditText locationEdit;
    private ImageButton myPlacesButton;
    private TextView placePromptView;
    TextView placeAlertView;
    private View footerView;
    private ProgressBar progressBar;
    private View progressContainer;
    TextView progressPromptView;
    
    // Adapters that provide the list items
    PlaceResultAdapter searchResultsAdapter;
    PlaceSuggestionAdapter locationOptionsAdapter;
    private ListAdapter noResultsAdapter;
    private ListAdapter noNetworkAdapter;
    ListAdapter addPlaceAdapter;
    
    AddressAutoCompleteAdapter addressAdapter;
    /**
     * Last address from reverse geocoding, or a coordinates-only fallback; while it is non-null,
     * findCurrentLocation reuses it instead of locating again.
     */
    Address address;
    /**
     * Set only by loadPlaceFromBundle when the caller marks the location as coming from the image;
     * it adds the image-location option and is read by useImageLocation.
     */
    private Location imageLocation;
    /**
     * When true and there are results, setState(ShowingPlaces) adds footerView as a footer row
     * that cannot be selected.
     */
    boolean showFooter;
    private Geocoder geocoder;
    MealDao placeDao;

    CustomPlace place;
    /**
     * True when the intent extras carried no place.
     */
    boolean newPlace;
    
    /**
     * Most recent search task, kept so cancelSearch can stop it before a newer search replaces it.
     */
    private FoursquarePlacesTask searchTask;
    
    ArrayList places = new ArrayList();
    /**
     * The last value passed to setState; its switch runs on this field.
     */
    PlacesState state = PlacesState.Unknown;
    LocationSource locationSource = LocationSource.Unknown;
    
    /**
     * Set by markDestroyed and never reset to false within this class.
     */
    boolean destroyed;
    
    /** 
     * This is called to initialize the screen.  Most of the screen is managed through pre-built
     * ListAdapters.  This activity switch between the ListAdapters as the state changes.
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Passes true only on a fresh start, when there is no saved state; if storage is missing,
        // return before any view is bound.
        if (!StorageHelper.ensureStorageMounted(this, savedInstanceState == null)) {
            return;
        }

        setContentView(R.layout.places);
        
        SplashActivity.show(this, savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        BitmapDrawable actionBarBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.topbarbg);
        actionBarBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionBar.setBackgroundDrawable(actionBarBackground);
        
        Window window = getWindow();
        // Sets a 32-bit RGBA window format, then a tiled background, whenever a window is present.
        if (window != null) {
            window.setFormat(PixelFormat.RGBA_8888);
            BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.app_background);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            window.setBackgroundDrawable(bg);
        }

        // Must run before anything that reads the view fields, including setState and the location
        // box filled below.
        bindViews();
        
        setTitle(R.string.place);
        
        // Without a DAO for a logged-in account, setup stops here: the layout shows, but no
        // adapters or listeners exist.
        if (!initDao()) {
            return;
        }
                
        Bundle bundle = getIntent().getExtras();
        geocoder = new Geocoder(this, Locale.getDefault());
        if (bundle != null) {
            loadPlaceFromBundle(bundle);
        }

        // With no place in the extras, start from an empty CustomPlace. Otherwise fill the
        // location box with the formatted address, or with the text the user typed earlier when
        // formatting gives an empty string.
        if (place == null) {
            place = new CustomPlace();
        } else {
            String addressStr = AddressUtil.formatAddress(place.toAddress());
            if (addressStr.length() == 0 && place.hasMealLocationAsEnteredByHumanBeing()) {
                addressStr = place.getMealLocationAsEnteredByHumanBeing();
            }
            locationEdit.setText(addressStr);
        }

        searchResultsAdapter = new PlaceResultAdapter(this, places);
        
        addressAdapter = new AddressAutoCompleteAdapter(this, R.layout.address_item_with_divider);
        // Seeds the autocomplete adapter only when the place has both coordinates.
        if (place.hasLatitude() && place.hasLongitude()) {
            addressAdapter.setLatitude(place.getLatitude());
            addressAdapter.setLongitude(place.getLongitude());
        }
        
        List items = new ArrayList();
        // The options list holds one or two rows: "image location" first, only when the photo had
        // coordinates, then "current location" in every case.
        if (imageLocation != null) {
            // We've got the image location, offer that.
            items.add(new PhotoPosition(R.string.image_location));
        }
        items.add(new PhotoPosition(R.string.current_location));
        locationOptionsAdapter = new PlaceSuggestionAdapter(this, items);
        
        items = new ArrayList();
        items.add(new PhotoPosition(R.string.no_nearby_places_found, R.string.search_for_a_place_or_create_your_own, R.drawable.signinicon_bad));
        noResultsAdapter = new PlaceSuggestionAdapter(this, items);
        
        items = new ArrayList();
        items.add(new PhotoPosition(R.string.no_internet_connection, R.string.place_suggestions_currently_unavailable, R.drawable.signinicon_bad));
        noNetworkAdapter = new PlaceSuggestionAdapter(this, items);

        items = new ArrayList();
        items.add(new PhotoPosition(R.string.add_this_place_as_a_custom_place));
        addPlaceAdapter = new PlaceSuggestionAdapter(this, items);
        
        setupMyPlacesButton();
        setupPlaceName(place.getPlaceName());
        setupLocationListeners();
        
        // When offline, show the no-network row and skip both the item click listener and any
        // location lookup, so list taps have no handler.
        if (NetworkUtils.isOffline(this)) {
            setState(PlacesState.NoNetwork);
        } else {
            setupItemClickListener();

            // Without a latitude, the device is located first. With one from the intent,
            // background location updates start and the search runs at once.
            if (!place.hasLatitude()) {
                findCurrentLocation();
            } else {
                startLocationUpdates();
                performSearch();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        AccountInfo currentAccount = AccountManager2.getInstance().getAccountInfo();
        LoginInfo loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
        if (loginInfo != null) {
            AccountStore.getInstance().setLoginInfo(loginInfo);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // A stop while finishing marks the activity destroyed before onDestroy; markDestroyed may
        // run twice without harm.
        if (isFinishing()) {
            markDestroyed();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        markDestroyed();
    }
    
    private void markDestroyed() {
        if (!destroyed) {
            destroyed = true;
        }
    }    
    
    private void loadPlaceFromBundle(Bundle bundle) {
        // A missing key gives null, which makes newPlace true and leaves imageLocation unset.
        place = (CustomPlace) bundle.getSerializable("com.evernote.food.place");
        newPlace = place == null;
        // Builds a Location from the place's coordinates and sets the source to ImageLocation, so
        // reverseGeocode later keeps that source instead of switching to CurrentLocation.
        if (place != null && bundle.containsKey("com.evernote.food.location_from_image") && bundle.getBoolean("com.evernote.food.location_from_image")) {
            imageLocation = new Location("Food");
            imageLocation.setLatitude(place.getLatitude());
            imageLocation.setLongitude(place.getLongitude());
            locationSource = LocationSource.ImageLocation;
            updateLocationUi();
        }
    }    
    
    private boolean initDao() {
        boolean hasDao = false;
        try {
            // If there is no account info, this chain throws; the catch logs it and the method
            // returns false, the same as a null login.
            LoginInfo loginInfo = AccountManager2.getInstance().getAccountInfo().getLoginInfo();
            MealDatabase database;
            if (loginInfo != null) {
                database = (MealDatabase) AndroidClientDaoProvider.forAccount(loginInfo);
                placeDao = database.getTagDao2();
                hasDao = true;
            }
        } catch (Exception e) {
            Log.e("PlacesActivity","Error initializing dao", e);
        }
        return hasDao;
    }
    
    private void setupMyPlacesButton() {
        myPlacesButton.setOnClickListener(new PlacesClickListener(this));
    }
    
    protected final void openMyPlaces() {
        Intent intent = new Intent();
        intent.setClass(this, MyPlacesActivity.class);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent, 100);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; if My Places is cancelled, this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode)
            {
            case 100:
                returnPlaceResult(data);
                break;
            }
        }
    }
    
    /**
     * Passes the intent returned by MyPlacesActivity on as this activity's own result, then
     * closes.
     */
    private void returnPlaceResult(Intent data) {
        Bundle extras = data.getExtras();
        CustomPlace place = (CustomPlace) extras.getSerializable("com.evernote.food.place");
        extras.putSerializable("com.evernote.food.place", place);
        setResult(RESULT_OK, data);
        finish();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.close_ok_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean super_result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.ok) {
            // The OK item goes through confirmSelection to runPlacesTask, the same path as tapping
            // a result row that has no JSON.
            confirmSelection();
        } else if (item.getItemId() == R.id.close) {
            finish();
        } else {
            super_result = super.onOptionsItemSelected(item);
        }
        
        return super_result;
    }
    
    private void confirmSelection() {
        runPlacesTask();
    }
    
    private void setupItemClickListener() {
        placesListView.setOnItemClickListener(new PlacesItemClickListener(this));
    }
    
    
    protected final void selectPlace(int position) {
        Log.d("PlacesActivity", "selecting place at " + position);
        // Positions index into searchResultsAdapter, whatever adapter the list currently shows.
        PlaceResult placeResult = searchResultsAdapter.getItem(position);
        
        try {
            JSONObject selectedJson;
            // There are three cases: a row that holds a CustomPlace is used directly; a row with
            // neither place nor JSON starts runPlacesTask and returns without finishing; otherwise
            // the JSON is converted. A JSONException is only logged, so the screen stays open.
            if (placeResult.hasPlace()) {
                place = placeResult.getPlace();
            } else {
                selectedJson = placeResult.getJson();
                if (selectedJson == null) {
                    runPlacesTask();
                    return;
                }
                place = AddressUtil.fromFoursquare(selectedJson);
            }
            

            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putSerializable("com.evernote.food.place", place);
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        } catch (JSONException e) {
            Log.e("PlacesActivity", "Error decoding foursquare JSON", e);
        }
    }
    
    
    protected final void runPlacesTask() {
        PlaceLookupTask task = new PlaceLookupTask(this);
        // From API 11, execute() runs tasks one after another, so executeOnExecutor with the
        // thread pool lets this task run alongside others; older versions use the pool by default.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
    
    
    final void loadAddress(int position) {
        // Only the upper bound is checked against addressAdapter's count before starting the
        // lookup.
        if (position >= addressAdapter.getCount()) {
            Log.e("PlacesActivity", "Request for an address that is not within bounds:" + position);
            return;
        }
        LocationLookupTask task = new LocationLookupTask(this);
        // Uses plain execute, so on API 11 and later it waits behind other serial AsyncTasks.
        task.execute(position);
    }
    
    
    private void showLocationServicesPrompt() {
        runOnUiThread(new LocationServicesHintRunnable(this, R.string.enable_location_services));
    }
    
    /** 
     * Switches to showing the specified state.  Hides all of the views and then
     * shows the ones that apply to the given state. 
     * 
     */
    void setState(PlacesState newState) {
        // Resets everything first: all panels hidden, footer removed and both edit boxes enabled.
        // Then the case below shows only what it needs, so one state's views never remain under
        // another's.
        state = newState;
        progressContainer.setVisibility(View.GONE);
        placesListView.setVisibility(View.GONE);
        placePromptView.setVisibility(View.GONE);
        placeAlertView.setVisibility(View.GONE);
        // Removing the footer on every call keeps repeated ShowingPlaces calls from stacking
        // duplicate footers.
        placesListView.removeFooterView(this.footerView);
        placeNameEdit.setEnabled(true);
        locationEdit.setEnabled(true);

        switch (state) {
        case Working:
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            break;
        case ShowingLocations:
            placesListView.setVisibility(View.VISIBLE);
            ListAdapter adapter;
            // An empty location box shows the image and current location options; any text shows
            // the address autocomplete matches instead.
            if (locationEdit.getText().length() == 0) {
                adapter = locationOptionsAdapter;
            } else {
                adapter = addressAdapter;
            }
            placesListView.setAdapter(adapter);
            break;
        case Prompting:
            placePromptView.setVisibility(View.VISIBLE);
            break;
        case Alerting:
            placeAlertView.setVisibility(View.VISIBLE);
            break;
        case ShowingPlaces:
            placesListView.setVisibility(View.VISIBLE);
            // With zero results, noResultsAdapter is shown and the footer is left off even when
            // showFooter is true.
            if (searchResultsAdapter.getCount() == 0) {
                placesListView.setAdapter(noResultsAdapter);
            } else {
                if (showFooter) {
                    // The footer is added before setAdapter; older ListView versions allow footers
                    // only before an adapter is set. With a footer, the list wraps the adapter in
                    // HeaderViewListAdapter, which refreshSearch unwraps.
                    placesListView.addFooterView(this.footerView, null, false);
                    
                }
                placesListView.setAdapter(searchResultsAdapter);
            }
            break;
        case NoNetwork:
            placeNameEdit.setEnabled(true);
            locationEdit.setEnabled(true);
            placesListView.setVisibility(View.VISIBLE);
            placesListView.setAdapter(noNetworkAdapter); 
            break;
        case Unknown:
        default:
            break;
        }
    }
    
    
    private void setupPlaceName(String placeName) {
        if (placeName != null) {
            placeNameEdit.setText(placeName);
        }
        placeNameEdit.setOnEditorActionListener(new PlacesEditorActionListener(this));
        placeNameEdit.setOnKeyListener(new PlacesKeyListener(this));
        placeNameEdit.setOnFocusChangeListener(new PlacesFocusRequestListener(this));
        placeNameEdit.addTextChangedListener(new PlacesTextChangeWatcher(this));
    }


    final void showPrompt() {
        // An empty name asks the user to enter a place; otherwise the prompt tells them to tap
        // search.
        int placeHolderId = placeNameEdit.getText().length() == 0? R.string.enter_a_place : R.string.tap_search_to_find;
        placePromptView.setText(placeHolderId);
        setState(PlacesState.Prompting);
    }
    
    
    final boolean refreshSearch() {
        // The list's adapter may be a HeaderViewListAdapter when a footer is attached, so the
        // wrapped adapter is taken out first.
        ListAdapter currentAdapter = placesListView.getAdapter();
        Log.d("PlacesActivity","currentAdapter=" + currentAdapter);
        if (currentAdapter instanceof HeaderViewListAdapter) {
            ListAdapter innerAdapter = ((HeaderViewListAdapter) currentAdapter).getWrappedAdapter();
            Log.d("PlacesActivity", "innerAdapter=" + innerAdapter);
            if (innerAdapter != null) {
                currentAdapter = innerAdapter;
            }
        }
        Log.d("PlacesActivity", "currentAdapter=" + currentAdapter + " mLocationsListAdapter=" + addressAdapter);
        Editable editable = locationEdit.getText();
        String locationString = editable.toString().trim();
        // Whitespace-only text, for example "  ", trims to empty and falls back to the current
        // location. Otherwise the raw Editable is queried, with PlacesSearchRunnable as the
        // callback. The method always returns true.
        if (locationString.length() == 0) {
            findCurrentLocation();
        } else {
            final PlacesSearchRunnable callback = new PlacesSearchRunnable(this, editable);
            addressAdapter.setQuery(editable, callback);
        } 
        return true;
    }
    
    
    private void setupLocationListeners() {
        locationEdit.setOnEditorActionListener(new PlacesSearchActionListener(this));
        locationEdit.setOnKeyListener(new PlacesEnterKeyListener(this));
        locationEdit.setOnFocusChangeListener(new PlacesFocusListener(this));
        locationEdit.addTextChangedListener(new PlacesSearchWatcher(this));
    }
    
    
    final void updateLocationUi() {
        runOnUiThread(new PlacesHintUpdater(this));
    }
    
    /**
     * 
     * Find out where we are.
     * 
     */
    private void startLocationUpdates() {
        CurrentLocationCallback listener = new CurrentLocationCallback(this);
        LocationFinder locationFinder = new LocationFinder();
        locationFinder.startLocating(this, listener);
    }
    
    final void onNoLocationProvider() {
        // The location services hint is always shown. The settings prompt follows only when no
        // enabled provider is left after removing GPS and passive: enabled {gps, passive} leaves
        // none and prompts; {network} leaves one and does not.
        showLocationServicesPrompt();
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List providers = locationManager.getProviders(true);
        providers.remove(LocationManager.GPS_PROVIDER);
        providers.remove("passive");
        if (providers.size() <= 0) {
            // Try and help them turn on the service.
            runOnUiThread(new LocationSettingsPromptRunnable(this));
        }
    }
    
    
    void reverseGeocode(Location location) {
        // The source becomes CurrentLocation only while it is still Unknown, so an image source is
        // kept.
        if (locationSource == LocationSource.Unknown) {
            locationSource = LocationSource.CurrentLocation;
            updateLocationUi();
        }
        
        try {
            // Asks for at most one result; anything other than exactly one result sets address to
            // null.
            List addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            address = addresses != null && addresses.size() == 1? (Address) addresses.get(0) : null;
        } catch (IOException e) {
            Log.e("PlacesActivity", "Can't reverse geocode " + location, e);
            // If geocoding fails, a coordinates-only Address is built; only this path passes the
            // coordinates to the autocomplete adapter.
            address = new Address(Locale.getDefault());
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
            addressAdapter.setLatitude(address.getLatitude());
            addressAdapter.setLongitude(address.getLongitude());
        }
    }
    
    
    final void findCurrentLocation() {
        LocationResultCallback callback = new LocationResultCallback(this);
        
        // A known address skips locating and goes straight to a search built from it.
        if (address != null) {
            usePlaceFromAddress();
        } else {
            progressPromptView.setText(R.string.working_out_where_you_are);
            setState(PlacesState.Working);
            LocationFinder locationFinder = new LocationFinder();
            Log.d("PlacesActivity","Looking for current location");
            boolean locating = locationFinder.startLocating(this, callback);

            // A false return from startLocating is treated as having no usable provider.
            if (!locating) {
                onNoLocationProvider();
            }
        }
    }
    
    
    private void bindViews() {
        placeNameEdit = (EditText) findViewById(R.id.placeNameEditText);
        locationEdit = (EditText) findViewById(R.id.locationAutoComplete);
        myPlacesButton = (ImageButton) findViewById(R.id.myPlacesButton);
        placesListView = (ListView) findViewById(R.id.placesListView);
        
        placePromptView = (TextView) findViewById(R.id.placePromptTextView);
        placeAlertView = (TextView) findViewById(R.id.placeAlertTextView);
        // Inflated with no parent so that setState can attach it to the list as a footer later.
        footerView = getLayoutInflater().inflate(R.layout.places_footer, null, false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressContainer = findViewById(R.id.progressPromptContainer);
        progressPromptView = (TextView) findViewById(R.id.progressPromptTextView);
    }
    
    
    final void performSearch() {
        String placeName;
        Editable placeEditable = placeNameEdit.getText();
        if (placeEditable == null) {
            placeName = null;
        } else {
            placeName = placeEditable.toString().trim();
        }
        
        // Searching needs both coordinates. An empty or null trimmed name turns on the third
        // argument of buildVenueSearchUrl.
        if (place != null && (place.hasLatitude() && place.hasLongitude())) {
            hideKeyboard();
            progressPromptView.setText(R.string.finding_places);
            setState(PlacesState.Working);
            String url = null;
            try {

                url = FourSquareClient.buildVenueSearchUrl(place, placeName, placeName == null || placeName.length() == 0);
            } catch (UnsupportedEncodingException e1) {
                Log.e("PlacesActivity", "Error building place url for search", e1);
            }
            
            // Any running search is cancelled, with interruption, before searchTask is replaced;
            // the task receives the coordinates as well as the URL.
            cancelSearch();
            searchTask = new FoursquarePlacesTask(this, place.getLatitude(), place.getLongitude());
            searchTask.execute(url);

        } else {
            Editable locationEditable = locationEdit.getText();
            String locationString = locationEditable == null ? null : locationEditable.toString().trim();
            
            // With no coordinates and an empty location box, locate again from the current source;
            // an Unknown source does nothing, and typed text only logs.
            if (locationString == null || locationString.length() == 0) {
                // No lat/lon yet: locate again from the current source.
                if (locationSource == LocationSource.CurrentLocation) {
                    findCurrentLocation();
                } else if (locationSource == LocationSource.ImageLocation) {
                    useImageLocation();
                }
            } else {
                Log.d("PlacesActivity", "Attempt to find place without a lat or lon");
            }
        }
    }
    
    
    final void cancelSearch() {
        // Skips tasks that are already cancelled, and does nothing before the first search.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
    }
    
    
    
    /** 
     * Hides the visible keyboard.
     *  
     */
    final void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        final View v = getCurrentFocus();
        if (v != null && imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Moves focus to the root layout so neither edit box keeps it, which also triggers their
        // focus listeners.
        findViewById(R.id.placeHomeLayout).requestFocus();
    }
    
    
    final void usePlaceFromAddress() {
        // fromAddress may give null or a place without coordinates; the search runs only when both
        // coordinates are present.
        place = CustomPlace.fromAddress(address);
        
        if (place != null && (place.hasLatitude() && place.hasLongitude())) {
            performSearch();
        }
    }
    
    
    final void useImageLocation() {
        // Replaces place with one that holds only the photo's coordinates; imageLocation is set
        // only when the extras flagged an image location.
        place = new CustomPlace();
        place.setLatitude(imageLocation.getLatitude());
        place.setLongitude(imageLocation.getLongitude());
        performSearch();
    }
    
    void updateSuggestion(Editable editable) {
        CustomPlace place;
        // Only the first autocomplete match, at index 0, is used. With no match the not-found
        // runnable runs; otherwise the match's formatted address becomes the search text. Both go
        // through runOnUiThread, which runs at once when already on the UI thread.
        if (addressAdapter.getCount() == 0) {
            place = null;
        } else {
            place = addressAdapter.fetchPlaceDetails(0);
        }


        if (place == null) {
            runOnUiThread(new NotFoundDialogRunnable(this, editable));
        } else {

            final String sometimesCityOnly = place.getFormattedAddress();
            runOnUiThread(new SetSearchTextRunnable(this, sometimesCityOnly));
        }
    }

}
