/*
 * Tests the place and cuisine pickers on their own: PlacesActivity around a fixed point,
 * MyPlacesActivity reached from it, the offline row, and CuisinesActivity with a current cuisine.
 * Setup resets the ClientDaoFactory singleton by reflection, installs the meal database factory
 * and opens the schema tables. It then signs in an account and saves one custom place, Home
 * Kitchen, near the search point. Each picker's answer is read back from the activity's result
 * code and result intent.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.dao.ClientDaoFactory;
import com.evernote.client.dao.db.AppDataTableSchema;
import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.DaoConfigBuilder;
import com.evernote.client.dao2.NoteTableUpgrade;
import com.evernote.client.dao2.NoteTagTable;
import com.evernote.client.dao2.NotebookTableSchema;
import com.evernote.client.dao2.ResourceTableSchema;
import com.evernote.client.dao2.TagSchema;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.dao.CustomPlaceRepository;
import com.evernote.food.dao.CustomPlaceSchema;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealDatabaseFactory;
import com.evernote.food.dao.MealSchemaUpdater;
import com.evernote.food.dao.PhotoSchemaUpgrader;
import com.evernote.food.meal.PlaceResult;
import com.evernote.util.Cuisine;
import com.evernote.util.CuisineManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.places.PlaceServers;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.evernote.food.Food.class)
public class PlacePickersTest {
  private PlaceServers servers;
  /**
   * Database of the account added in setUp; Home Kitchen is written into it.
   */
  private MealDatabase db;

  @Before
  public void setUp() throws Exception {
    servers = PlaceServers.start();
    System.setProperty("foursquare_url", servers.getFoursquareUrl());
    System.setProperty("places_url", servers.getPlacesUrl());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Context context = RuntimeEnvironment.getApplication();
    // Other tests install their own DAO factory and tables; the app's own, as Food sets them up.
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    // Clears the factory's static instance and initialized flag, so install() can register
    // MealDatabaseFactory even if an earlier test in this JVM already set one.
    for (String name : new String[] { "instance", "initialized" }) {
      Field field = ClientDaoFactory.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, name.equals("instance") ? null : Boolean.FALSE);
    }
    new MealDatabaseFactory(config).install();
    // Schema version 8, with the note, notebook, tag and resource tables plus the meal, photo and
    // custom place schemas.
    SchemaHelper.open(context, 8, Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config),
        new TagSchema(config), new NoteTagTable(), new ResourceTableSchema(config),
        new AppDataTableSchema("note_appdata", "notes"), new AppDataTableSchema("resource_appdata", "resources"),
        new MealSchemaUpdater(), new PhotoSchemaUpgrader(context), new CustomPlaceSchema()));
    // nanoTime makes the account id unique per test, so each run starts with Home Kitchen as its
    // only saved place.
    AccountManager2.getInstance().addAccount(new LoginInfo(false, "cook", "token", "localhost",
        context.getFilesDir().getPath(), "a4places" + System.nanoTime(), 443));
    // The database is taken from the account manager's current account info.
    db = (MealDatabase) AndroidClientDaoProvider.forAccount(AccountManager2.getInstance().getAccountInfo().getLoginInfo());
    CustomPlace home = new CustomPlace();
    home.setPlaceName("Home Kitchen");
    home.setName("Home Kitchen");
    home.setLatitude(37.7885);
    home.setLongitude(-122.4080);
    CustomPlaceRepository.save(db.getWritableDatabase(), home);
  }

  @After
  public void tearDown() {
    servers.stop();
  }

  /**
   * The search point; Home Kitchen lies 0.0005 degrees north and 0.0005 degrees west of it.
   */
  private static CustomPlace here() {
    CustomPlace here = new CustomPlace();
    here.setLatitude(37.7880);
    here.setLongitude(-122.4075);
    return here;
  }

  /**
   * Passes the point under com.evernote.food.place and waits while the state is Working, up to 200
   * checks at 25 ms. Unlike the editor tests it does not fail on timeout: it returns the activity
   * in whatever state it reached, and each test asserts that state itself.
   */
  private static PlacesActivity openPlaces() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlacesActivity.class);
    intent.putExtra("com.evernote.food.place", here());
    PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
    for (int i = 0; i < 200 && activity.state == PlacesState.Working; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  /**
   * Asserts RESULT_OK first, so a cancelled picker fails here, then reads the CustomPlace back
   * from the same extra name used to send it.
   */
  private static CustomPlace resultPlace(Activity activity) {
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    return (CustomPlace) shadow.getResultIntent().getSerializableExtra("com.evernote.food.place");
  }

  @Test
  public void nearbySearchListsMyPlacesThenVenuesWithAnAddressAndReturnsThePick() throws Exception {
    PlacesActivity activity = openPlaces();
    assertEquals(PlacesState.ShowingPlaces, activity.state);
    List<String> names = new ArrayList<String>();
    for (Object o : activity.places) {
      PlaceResult r = (PlaceResult) o;
      // A row holds either a saved CustomPlace or a raw venue JSON object, so the name comes from
      // whichever the result carries.
      names.add(r.hasPlace() ? r.getPlace().getPlaceName() : r.getJson().getString("name"));
    }
    // Saved places first; the venue without an address is left out.
    assertEquals(java.util.Arrays.asList("Home Kitchen", "Sakura Sushi Bar", "Union Square Pizza", "Golden Noodle House"), names);
    // getView is called on the adapter directly, so the first row's text can be checked without
    // laying out the list.
    View saved = activity.placesListView.getAdapter().getView(0, null, activity.placesListView);
    assertEquals("Home Kitchen", ((TextView) saved.findViewById(R.id.first_line)).getText().toString());

    // Item 1 is the first venue after the one saved place, and picking it must set a result with
    // that venue's name and cuisine.
    shadowOf(activity.placesListView).performItemClick(1);
    CustomPlace picked = resultPlace(activity);
    assertEquals("Sakura Sushi Bar", picked.getName());
    assertEquals("Sushi", picked.getCuisineName());
  }

  @Test
  public void savedPlaceIsPickedFromMyPlaces() throws Exception {
    PlacesActivity places = openPlaces();
    places.findViewById(R.id.myPlacesButton).performClick();
    Intent started = shadowOf(places).getNextStartedActivityForResult().intent;
    assertEquals(MyPlacesActivity.class.getName(), started.getComponent().getClassName());

    MyPlacesActivity myPlaces = Robolectric.buildActivity(MyPlacesActivity.class, started).setup().get();
    ListView list = (ListView) myPlaces.findViewById(R.id.my_places_listview);
    assertEquals(1, list.getCount());
    shadowOf(list).performItemClick(0);
    assertTrue(myPlaces.isFinishing());

    // The MyPlaces result is delivered against its own started intent; PlacesActivity must pass
    // the chosen place on as its own result and finish.
    shadowOf(places).receiveResult(started, Activity.RESULT_OK, shadowOf(myPlaces).getResultIntent());
    assertEquals("Home Kitchen", resultPlace(places).getPlaceName());
    assertTrue(places.isFinishing());
  }

  @Test
  public void offlineShowsTheNoNetworkRow() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the picker must end in NoNetwork.
    shadowOf(cm).setActiveNetworkInfo(null);
    PlacesActivity activity = openPlaces();
    assertEquals(PlacesState.NoNetwork, activity.state);
    View row = activity.placesListView.getAdapter().getView(0, null, activity.placesListView);
    assertEquals(activity.getString(R.string.no_internet_connection), ((TextView) row.findViewById(R.id.first_line)).getText().toString());
  }

  @Test
  public void cuisineIsPickedWithTheCurrentOneChecked() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuisinesActivity.class);
    // The id is passed as it stands; the checkmark must then show on the Italian row, and that id
    // must come back when Italian is picked.
    intent.putExtra("CurrentCuisineId", "4bf58dd8d48988d110941735");
    CuisinesActivity activity = Robolectric.buildActivity(CuisinesActivity.class, intent).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.list);
    // "None" sorts first.
    assertEquals("0", ((Cuisine) list.getItemAtPosition(0)).id);
    int italian = -1;
    for (int i = 0; i < list.getCount(); i++) {
      if ("Italian".equals(((Cuisine) list.getItemAtPosition(i)).name)) italian = i;
    }
    // The row view is built from the adapter, so the checkmark's visibility can be read without a
    // laid-out list.
    View row = list.getAdapter().getView(italian, null, list);
    assertEquals(View.VISIBLE, row.findViewById(R.id.checkmark).getVisibility());

    shadowOf(list).performItemClick(italian);
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    // The result carries the picked cuisine's id and name under CuisineId and CuisineName.
    assertEquals("4bf58dd8d48988d110941735", shadow.getResultIntent().getStringExtra("CuisineId"));
    assertEquals("Italian", shadow.getResultIntent().getStringExtra("CuisineName"));
  }
}
