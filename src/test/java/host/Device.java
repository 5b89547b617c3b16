/*
 * Prepares the device and the outside servers for host.Start in two steps that must come in this
 * order. servers runs before the application exists and sets system properties to the addresses of
 * the servers it starts. setUp runs once the application exists and installs the camera, gallery,
 * contacts, a sharing app and any locale or location fix. command is called first for every input
 * line; it returns false for lines it does not handle, so Start can try its own commands next.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;

import com.evernote.food.photo.PhotoProcessorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import standin.clipper.ClipperScriptServer;
import standin.noteservice.NoteService;
import standin.places.PlaceServers;
import standin.update.UpdateServer;

/**
 * The device's and the outside servers' part of the start (host.Start): starts the place servers and the
 * release list (-Dreleases=<file>, port -Dupdate.port, default 18085; with -Dhockeyapp.versions=<file> the app is a
 * HockeyApp build whose update manager reads that versions list) and the clipper's scripts (ClipperScriptServer,
 * port -Dclipper.port, default 18084) and points their settings at them before the
 * application starts; binds PhotoProcessorService; gives the device a camera (CameraStandIn), a gallery of a few pictures
 * (MediaStoreStandIn), contacts (ContactsProviderStandIn), one other app that takes SEND text/plain, a notification
 * shade, with -Dlocale=<language>-r<REGION> a language and region and, with -Dlocation=<latitude>,<longitude>, a fix.
 * Its commands: tap <notification title>, location <latitude> <longitude>, and on the stand-in note service
 * notebook <user> <name>, expiretokens <user>, expirepassword <user>, captcha.
 */
public final class Device {

  /** Starts the place servers, the release list and the clipper's scripts and points their settings at them (with
   * -Dhockeyapp.versions, auto_update_url at HockeyApp), before the application starts. */
  static void servers() throws Exception {
    // The two place addresses are stored as properties, which the app's settings read when it
    // starts.
    PlaceServers places = PlaceServers.start();
    System.setProperty("foursquare_url", places.getFoursquareUrl());
    System.setProperty("places_url", places.getPlacesUrl());
    // Integer.getInteger returns 18085 when update.port is unset or is not a number.
    System.setProperty("auto_update_url",
        UpdateServer.start(Integer.getInteger("update.port", 18085), System.getProperty("releases")).getUrl());
    // This overrides the address set just above, but the update server has still been started.
    if (System.getProperty("hockeyapp.versions") != null) System.setProperty("auto_update_url", "HockeyApp");
    System.setProperty("clipper_scripts_url",
        ClipperScriptServer.start(Integer.getInteger("clipper.port", 18084), "src/main/assets").getBaseUrl());
  }

  static void setUp(Application app) throws Exception {
    // The "+" prefix adds the qualifiers to the current ones instead of replacing them, so the
    // class's h3000dp stays. For example, -Dlocale=fr-rFR adds fr-rFR.
    if (System.getProperty("locale") != null) RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
    bindPhotoProcessor(app);
    CameraStandIn.install(app);
    Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    // ShadowMediaStore returns this 8x8 bitmap whenever a thumbnail is asked for.
    ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    // The provider is registered first, so these inserts have a gallery to go into.
    MediaStoreStandIn.picture(app, "pasta", 0xffcc3300);
    MediaStoreStandIn.picture(app, "salad", 0xff33aa33);
    MediaStoreStandIn.picture(app, "cake", 0xfff0e0b0);
    // Registered under the contacts authority, so the app's lookups reach ContactsProviderStandIn.
    Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    shareApp(app);
    // Reuses the location command: "40.7,-74.0" becomes "location 40.7 -74.0".
    if (System.getProperty("location") != null) command("location " + System.getProperty("location").replace(',', ' '));
  }

  /** bindService(PhotoProcessorService) gets the binder of one created service, as the system hands it. */
  public static void bindPhotoProcessor(Application app) {
    Intent service = new Intent(app, PhotoProcessorService.class);
    // The service is created once here. Every bindService to this component then receives that one
    // binder, so all bound clients share a single service instance.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhotoProcessorService.class),
        Robolectric.buildService(PhotoProcessorService.class, service).create().get().onBind(service));
  }

  /** One other app on the device, "Notes", whose activity takes SEND text/plain (the share screens list it). */
  static void shareApp(Application app) throws Exception {
    PackageInfo notes = new PackageInfo();
    notes.packageName = "com.example.notes";
    notes.applicationInfo = new android.content.pm.ApplicationInfo();
    notes.applicationInfo.packageName = notes.packageName;
    notes.applicationInfo.nonLocalizedLabel = "Notes";
    // The package is installed before its activity and filter are added, and the activity's label
    // is set so a share chooser shows "Notes".
    shadowOf(app.getPackageManager()).installPackage(notes);
    ComponentName share = new ComponentName(notes.packageName, "com.example.notes.ShareActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(share).nonLocalizedLabel = "Notes";
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    // Implicit activity starts only match filters that carry CATEGORY_DEFAULT, so without it the
    // share screens would not find this app.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("text/plain");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
  }

  /** The notification shade, as the screen print shows it: each notification the app has posted, title and text. */
  static void print() {
    // String concatenation prints "null" for a missing title or text.
    for (StatusBarNotification n : notifications().getActiveNotifications()) {
      System.out.println("notification: \"" + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
          + "\" \"" + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
    }
  }

  static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** Runs a device or server command; false if the line is none of them. */
  static boolean command(String line) {
    // The line is split into at most three fields, so the last one keeps its spaces: "notebook
    // cook1 Weekly Meals" gives the name "Weekly Meals".
    String[] w = line.split("\\s+", 3);
    switch (w[0]) {
      case "tap": // tap <notification title>: a tap in the shade sends its content intent (and clears an auto-cancel one)
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
          // substring(4) drops "tap ". String.valueOf turns a missing title into "null", so such a
          // notification matches only "tap null".
          if (!line.substring(4).trim().equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
          try {
            n.getNotification().contentIntent.send();
          } catch (PendingIntent.CanceledException e) {
            // Rethrown unchecked, so Start's loop prints it as an error.
            throw new IllegalStateException(e);
          }
          if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(n.getTag(), n.getId());
          return true;
        }
        // No notification has this title, so Start goes on to treat the line as a tap on a view
        // with that id or text.
        return false; // a view's
      case "captcha": // captcha: the characters of the captcha the stand-in note service last drew
        System.out.println("captcha " + NoteService.get().lastCaptcha());
        return true;
      case "location": // location <latitude> <longitude>: the gps and network providers' last known fix
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so the app finds it whichever provider it asks.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
          Location fix = new Location(provider);
          fix.setLatitude(Double.parseDouble(w[1]));
          fix.setLongitude(Double.parseDouble(w[2]));
          fix.setAccuracy(20);
          fix.setTime(System.currentTimeMillis());
          shadowOf(manager).simulateLocation(fix);
        }
        return true;
      case "notebook": // notebook <user> <name>: one more notebook on the user's account
        // w[2] is the rest of the line, so a notebook name may contain spaces.
        NoteService.get().createNotebook(w[1], w[2]);
        return true;
      case "expiretokens": // expiretokens <user>: the user's sign-in tokens answer AUTH_EXPIRED
        NoteService.get().expireTokens(w[1]);
        return true;
      case "expirepassword": // expirepassword <user>: sign-in and tokens answer AUTH_EXPIRED "password"
        NoteService.get().expirePassword(w[1]);
        return true;
      default:
        return false;
    }
  }
}
