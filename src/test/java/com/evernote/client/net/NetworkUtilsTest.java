/*
 * Robolectric tests showing that NetworkUtils takes the offline state from the
 * ConnectivityManager's active network and airplane mode from system settings. Each test first
 * checks the default environment, which is online with airplane mode off, and then changes the
 * shadowed state.
 */
package com.evernote.client.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
  @Test
  public void offlineWhenThereIsNoActiveNetwork() {
    Context ctx = RuntimeEnvironment.getApplication();
    assertTrue(NetworkUtils.isNetworkAvailable(ctx));
    assertFalse(NetworkUtils.isOffline(ctx));

    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network info, both isOffline and isNetworkUnreachable report true.
    Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    assertTrue(NetworkUtils.isOffline(ctx));
    assertTrue(NetworkUtils.isNetworkUnreachable(ctx));
  }

  @Test
  public void airplaneModeIsReadFromTheSystemSettings() {
    Context ctx = RuntimeEnvironment.getApplication();
    assertFalse(NetworkUtils.isAirplaneModeOn(ctx));
    // Writing 1 to AIRPLANE_MODE_ON is enough to flip the result.
    Settings.System.putInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
    assertTrue(NetworkUtils.isAirplaneModeOn(ctx));
  }
}
