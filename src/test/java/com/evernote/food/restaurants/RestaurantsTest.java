/*
 * Tests the restaurant details screen and restaurant clipping. details() builds
 * RestaurantDetailsActivity from a PlaceSuggestion parsed from fixed JSON, with external storage
 * reported as mounted. The clipping test logs into a fresh account on the shared local
 * NoteService, creates a notebook and starts clipping with two small bitmaps. It then runs the
 * service from the intent that was started and polls the server until a note appears with both
 * images.
 */
package com.evernote.food.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.auth.AuthService;
import com.evernote.client.auth.BootstrapLoginResult;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.SessionManager;
import com.evernote.config.AppConfig;
import com.evernote.edam.type.Note;
import com.evernote.food.Food;
import com.evernote.food.R;
import com.evernote.food.adapters.PlaceSuggestion;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Food.class)
public class RestaurantsTest {

  /**
   * Fixed JSON in the shape PlaceSuggestion parses: an id, a name, a formatted phone under
   * contact, and a location with street, city, state and coordinates.
   */
  private static PlaceSuggestion place() throws Exception {
    return new PlaceSuggestion(new JSONObject("{\"id\":\"v1\",\"name\":\"Tadich Grill\",\"contact\":{\"formattedPhone\":\"(415) 391-1849\"},"
        + "\"location\":{\"address\":\"240 California St\",\"city\":\"San Francisco\",\"state\":\"CA\",\"lat\":37.7936,\"lng\":-122.3990}}"));
  }

  private static RestaurantDetailsActivity details() throws Exception {
    // External storage is reported as mounted before the activity is built. The clipping test also
    // uses this activity to start clipping.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantDetailsActivity.class).putExtra("ExtraPlace", place());
    return Robolectric.buildActivity(RestaurantDetailsActivity.class, intent).setup().get();
  }

  @Test
  public void detailsShowThePlaceOfTheIntent() throws Exception {
    RestaurantDetailsActivity activity = details();
    assertEquals("Tadich Grill", ((TextView) activity.findViewById(R.id.restaurant_name)).getText().toString());
    // The address shows the street on one line and "city, state" on the next.
    assertEquals("240 California St\nSan Francisco, CA", ((TextView) activity.findViewById(R.id.restaurant_address)).getText().toString());
    assertEquals("(415) 391-1849", ((TextView) activity.findViewById(R.id.restaurant_phone)).getText().toString());
    assertEquals("Tadich Grill", activity.getTitle().toString());
  }

  @Test
  public void aClipWithTwoPhotosEndsAsAnUploadedNote() throws Exception {
    // The service is shared by all tests in the JVM and is started only when no instance is
    // running yet.
    if (NoteService.get() == null) {
      NoteService.start(0);
    }
    // A five-digit suffix from nanoTime gives this test its own account on the shared service.
    String user = "clipper" + (System.nanoTime() % 100000);
    NoteService.get().createAccount(user, user + "@example.com", "secret1");
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    AuthService auth = AuthService.getInstance(ctx);
    BootstrapLoginResult bootstrap = auth.getBootstrapInfo2();
    auth.setBootstrapProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
    LoginResult login = auth.login2(user, "secret1");
    assertTrue(login.error, login.success);
    com.evernote.edam.type.Notebook food = new com.evernote.edam.type.Notebook();
    food.setName("Food");
    // The notebook is created on the server before clipping starts.
    login.session.getNoteStore().createNotebook(food);

    // Two 8×8 images filled with different colours, so the two resources differ in content.
    Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    blue.eraseColor(Color.BLUE);
    // startClipping does not run the clipping itself; it starts the service. The test polls up to
    // 100 times, 50 ms apart, for the started intent.
    RestaurantClippingService.startClipping(details(), place(), Arrays.asList(red, blue));
    Intent started = null;
    for (int i = 0; i < 100 && started == null; i++) {
      Thread.sleep(50);
      started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
    assertNotNull(started);
    // The bitmaps reach the service as file paths under "ExtraBitmaps", and the first one ends in
    // ".jpg".
    assertTrue(started.getStringArrayListExtra("ExtraBitmaps").get(0).endsWith(".jpg"));
    // The service is then created and run by hand with the captured intent.
    Robolectric.buildService(RestaurantClippingService.class, started).create().startCommand(0, 1);

    List<Note> notes = null;
    // Polls the server up to 100 times, 50 ms apart, listing the first 10 notes until at least one
    // appears.
    for (int i = 0; i < 100 && (notes == null || notes.isEmpty()); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      notes = login.session.getNoteStore().listNotes(0, 10, true).getNotes();
    }
    // Exactly one note is expected, since the account is new and starts with none.
    assertEquals(1, notes.size());
    Note note = login.session.getNoteStore().getNote(notes.get(0).getGuid(), true, true, false, false);
    assertEquals("Tadich Grill", note.getTitle());
    assertEquals(2, note.getResources().size());
    assertTrue(note.getContent().contains("240 California St"));
    // Splitting on "<en-media" gives one more piece than there are elements, so 3 pieces minus 1
    // means two en-media references, one for each resource.
    assertEquals(2, note.getContent().split("<en-media").length - 1);
  }
}
