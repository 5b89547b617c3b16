/*
 * Exercises the meal editor end to end. Each test opens MealActivity on a fresh local account with
 * its own notebook and drives one picker or action: photos, tags, places, cuisine, map, camera or
 * email. It then feeds the picker's result back into the editor and checks the meal or the saved
 * rows. Pickers are built from the exact intent the editor started, and their result returns
 * through receiveResult, so extras and request codes travel as they would on a device. Background
 * work is awaited with waitUntil, and the PlaceServers started in setup are stopped after every
 * test.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.GridView;

import com.evernote.android.multishotcamera.ImageUtil.ImageSet;
import com.evernote.android.multishotcamera.MultiShotCameraActivity;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.Meal;
import com.evernote.util.Cuisine;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.photo.SelectPhotosActivity;
import com.evernote.ui.TagEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.MediaStoreStandIn;
import standin.places.PlaceServers;

/** The meal editor on a signed-in account (Food, the app class, sets up the meal database), and each
 * picker it opens: started with the editor's extras, its result lands in the meal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MealActivityTest {
  /**
   * Database of the account signed in by openEditor; tests read saved meals back from it.
   */
  private MealDatabase db;
  /**
   * Notebook created per test, with a nanoTime suffix in its name so runs do not clash; the
   * editor's meal is moved into it.
   */
  private NotebookRow notebook;
  private MealActivity activity;
  /**
   * Kept so tearDown can take the editor through pause, stop and destroy.
   */
  private org.robolectric.android.controller.ActivityController<MealActivity> controller;
  private PlaceServers servers;

  /**
   * Polls up to 400 times at 25 ms each, about ten seconds, idling the main looper between checks
   * so callbacks posted by background work can run; fails with "timed out" if the condition is
   * still false at the last check.
   */
  private static void waitUntil(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 400 && !done.call(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("timed out", done.call());
  }

  @Before
  public void openEditor() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    android.app.Application app = RuntimeEnvironment.getApplication();
    // The account id carries System.nanoTime, so each test gets its own account and database.
    LoginInfo login = new LoginInfo(false, "cook", "token", "localhost",
        app.getFilesDir().getPath(), "cook-" + System.nanoTime(), 443);
    AccountManager2.getInstance().addAccount(login);
    db = (MealDatabase) AndroidClientDaoProvider.forAccount(login);
    notebook = new NotebookRow();
    notebook.setName("Food " + System.nanoTime());
    db.getNotebookDao().createNotebook(notebook);
    // Photo processing is bound and the camera feature declared before the editor is built, so the
    // editor sees both from onCreate on.
    Device.bindPhotoProcessor(app);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    servers = PlaceServers.start();
    // The place server URLs are passed as system properties before the editor starts.
    System.setProperty("foursquare_url", servers.getFoursquareUrl());
    System.setProperty("places_url", servers.getPlacesUrl());

    controller = Robolectric.buildActivity(MealActivity.class).setup();
    activity = controller.get();
    // Every test saves through mealSaverTask, so setup waits until the editor has created it.
    waitUntil(() -> activity.mealSaverTask != null);
    // Saves from here on go to the notebook created above.
    activity.meal.setNotebookId(notebook.getId());
  }

  @After
  public void tearDown() {
    controller.pause().stop().destroy(); // its saver's worker holds a lock every later saver waits for
    servers.stop();
  }

  /** The picker the editor started, opened with the editor's intent. */
  private <T extends Activity> T opened(Class<T> picker, IntentForResult started) {
    assertEquals(picker.getName(), started.intent.getComponent().getClassName());
    return Robolectric.buildActivity(picker, started.intent).setup().get();
  }

  /**
   * Waits for the picker to finish, since some pickers set their result only after background
   * work. It then delivers the picker's result code and data to the editor against the request
   * that started it.
   */
  private void returnResult(IntentForResult started, Activity picker) throws Exception {
    waitUntil(picker::isFinishing);
    shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  /**
   * Builds a menu item with only its id set, so onOptionsItemSelected can be called directly
   * without an inflated menu.
   */
  private static com.actionbarsherlock.view.MenuItem item(int id) {
    return new com.actionbarsherlock.internal.view.menu.ActionMenuItem(RuntimeEnvironment.getApplication(), 0, id, 0, 0, null);
  }

  @Test
  public void mealWithTitleTwoPhotosATagAndAPlaceIsListed() throws Exception {
    activity.titleEdit.setText("Sunday lunch");

    // photos: attach -> SelectPhotosActivity (the device's images), two picked
    Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    MediaStoreStandIn.picture(RuntimeEnvironment.getApplication(), "red", 0xffff0000);
    MediaStoreStandIn.picture(RuntimeEnvironment.getApplication(), "blue", 0xff0000ff);
    activity.onOptionsItemSelected(item(R.id.attach_photo));
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    SelectPhotosActivity photos = opened(SelectPhotosActivity.class, started);
    // Idling lets the grid's adapter fill before its children are clicked.
    shadowOf(Looper.getMainLooper()).idle();
    GridView grid = (GridView) photos.findViewById(R.id.select_photos_grid);
    grid.getChildAt(0).performClick();
    grid.getChildAt(1).performClick();
    photos.onOptionsItemSelected(item(R.id.menu_ok));
    returnResult(started, photos);
    // The photos are added in the background, so the test waits for the progress dialog to close
    // and for both photos to be in the meal.
    waitUntil(() -> activity.progressDialog == null && activity.meal.getPhotos().size() == 2);

    // tag: the tags line -> TagEditActivity
    activity.findViewById(R.id.tags).performClick();
    started = shadowOf(activity).getNextStartedActivityForResult();
    TagEditActivity tags = opened(TagEditActivity.class, started);
    ((com.evernote.ui.bubblefield.BubbleField) tags.findViewById(R.id.bubble_field)).getEditText().setText("lunch,");
    // Idling lets the editor react to the typed text before OK is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(tags).clickMenuItem(R.id.ok);
    returnResult(started, tags);
    waitUntil(() -> activity.meal.hasTags() && activity.meal.getTags().size() == 1);

    // place: the place line -> PlacesActivity, nearby venues around the meal's location
    activity.meal.getMetadata().setLatitude(37.7880);
    activity.meal.getMetadata().setLongitude(-122.4075);
    activity.findViewById(R.id.place).performClick();
    started = shadowOf(activity).getNextStartedActivityForResult();
    PlacesActivity places = opened(PlacesActivity.class, started);
    // Waits until the venues have loaded; item 0 must then be the venue whose name is checked
    // below.
    waitUntil(() -> places.state == PlacesState.ShowingPlaces);
    shadowOf(places.placesListView).performItemClick(0);
    returnResult(started, places);
    assertEquals("Sakura Sushi Bar", activity.meal.getMetadata().getPlaceName());

    // saveNow(true) writes the meal before listRecentMeals reads it back, and row 0 must be this
    // meal.
    activity.mealSaverTask.saveNow(true);
    Meal listed = (Meal) db.getTagDao2().listRecentMeals().get(0);
    assertEquals("Sunday lunch", listed.getTitle());
    assertEquals("Sakura Sushi Bar", listed.getMetadata().getPlaceName());
    assertEquals(2, listed.getPhotos().size());
    assertEquals(1, listed.getTags().size());
  }

  @Test
  public void emptyTitleGetsAutoTitleThenTypedTitleIsSavedThenDeleted() throws Exception {
    // With a place name and an empty title, the saver generates a title, which must end in " at
    // Luigi's".
    activity.meal.getMetadata().setPlaceName("Luigi's");
    activity.titleEdit.setText("");
    activity.mealSaverTask.saveNow(true);
    String auto = activity.meal.getTitle();
    assertTrue(auto, auto.endsWith(" at Luigi's"));
    List listed = db.getTagDao2().listRecentMeals();
    assertEquals(auto, ((Meal) listed.get(0)).getTitle());

    activity.titleEdit.setText("Soup");
    activity.mealSaverTask.saveNow(true);
    assertEquals("Soup", ((Meal) db.getTagDao2().listRecentMeals().get(0)).getTitle());

    // ConfirmDeleteRunnable is run directly, as if the delete dialog had been confirmed, and the
    // editor then finishes.
    new ConfirmDeleteRunnable(activity).run();
    assertTrue(activity.isFinishing());
    // A further save after the delete must not bring the meal back; listRecentMeals may return
    // null when nothing is left, hence the empty-list fallback.
    activity.mealSaverTask.saveNow(true);
    listed = db.getTagDao2().listRecentMeals();
    for (Object m : listed == null ? new ArrayList() : listed) {
      assertTrue(((Meal) m).getNoteId() != activity.meal.getNoteId());
    }
  }

  @Test
  public void cuisinePickedLandsInTheMeal() throws Exception {
    activity.findViewById(R.id.cuisine).performClick();
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    CuisinesActivity cuisines = opened(CuisinesActivity.class, started);
    android.widget.ListView list = (android.widget.ListView) cuisines.findViewById(R.id.list);
    // Italian is found by name rather than by position, so the test does not depend on the list's
    // order.
    int italian = -1;
    for (int i = 0; i < list.getCount(); i++) {
      if ("Italian".equals(((Cuisine) list.getItemAtPosition(i)).name)) italian = i;
    }
    shadowOf(list).performItemClick(italian);
    returnResult(started, cuisines);
    assertEquals("Italian", activity.meal.getCuisineName());
  }

  @Test
  public void mapLocationPickedLandsInTheMeal() throws Exception {
    Address address = new Address(Locale.US);
    address.setAddressLine(0, "333 Post St");
    address.setThoroughfare("Post St");
    address.setLocality("San Francisco");
    address.setLatitude(37.7880);
    address.setLongitude(-122.4075);
    activity.meal.getMetadata().setLatitude(37.7880);
    activity.meal.getMetadata().setLongitude(-122.4075);
    activity.findViewById(R.id.meal_map_address).performClick();
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    SelectMealLocationActivity map = opened(SelectMealLocationActivity.class, started);
    // The shadow geocoder answers any reverse lookup with this one address.
    shadowOf(map.geocoder).setFromLocation(Arrays.asList(address));
    // GeoPoint takes microdegrees: 37788000 is 37.7880 and -122407500 is -122.4075, the same point
    // as the meal's metadata.
    map.lookupAddress(new com.google.android.maps.GeoPoint(37788000, -122407500), false); // the marker dropped
    waitUntil(() -> map.mealLocation != null && "San Francisco".equals(map.mealLocation.getCity()));
    map.onOptionsItemSelected(item(R.id.menu_ok));
    returnResult(started, map);
    assertEquals("San Francisco", activity.meal.getMetadata().getCity());
  }

  @Test
  public void multiShotPhotosLandInTheMeal() throws Exception {
    activity.onOptionsItemSelected(item(R.id.take_photo));
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MultiShotCameraActivity.class.getName(), started.intent.getComponent().getClassName());
    // The camera must be asked for square shots.
    assertTrue(started.intent.getBooleanExtra("is_square", false));
    // Each ImageSet carries only the full-size path of a JPEG written by MediaStoreStandIn, and
    // the list is returned under multi_shot_result.
    ArrayList<ImageSet> shots = new ArrayList<ImageSet>();
    for (String path : new String[] { MediaStoreStandIn.jpeg(RuntimeEnvironment.getApplication(), "shot1", 0xff00ff00),
        MediaStoreStandIn.jpeg(RuntimeEnvironment.getApplication(), "shot2", 0xffffff00) }) {
      ImageSet set = new ImageSet();
      set.fullSizedPath = path;
      shots.add(set);
    }
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
        new Intent().putParcelableArrayListExtra("multi_shot_result", shots));
    waitUntil(() -> activity.progressDialog == null && activity.meal.getPhotos().size() == 2);

    controller.pause().stop().restart().resume(); // away to another screen (Email, Share) and back
    // Two photo views after the restart show that the photos outlive the lifecycle round trip.
    assertEquals(2, activity.draggablePhotoList.getChildCount());
  }

  @Test
  public void emailingAnUnsyncedMealWhenSyncCannotStartShowsTheSyncProblem() throws Exception {
    // With Wi-Fi-only sync set and Wi-Fi off, sync cannot start, so emailing the unsynced meal
    // must report the sync problem as a toast.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("WifiSyncOnly", true).commit();
    ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    activity.titleEdit.setText("Soup");
    activity.onOptionsItemSelected(item(R.id.email));
    String problem = activity.getString(R.string.problem_syncing);
    waitUntil(() -> problem.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(null, activity.mealSaver); // the cancel action ran: email can be tried again
  }
}
