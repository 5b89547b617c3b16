package com.evernote.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.evernote.client.auth.AuthService;
import com.evernote.ui.WebActivity;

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
public class FoodPreferenceActivityTest {

  @Test
  public void termsOfServiceAndPrivacyPolicyLoadTheirPages() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    NoteService.start(0);
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    NoteService.get().createAccount("reader", "reader@example.com", "secret1");
    AuthService auth = AuthService.getInstance(RuntimeEnvironment.getApplication());
    auth.setBootstrapProfile(auth.getBootstrapInfo2().bootstrapInfo.getProfiles().get(0));
    assertTrue(auth.login2("reader", "secret1").success);

    FoodPreferenceActivity settings = Robolectric.buildActivity(FoodPreferenceActivity.class).setup().get();
    for (String key : new String[] { "TERMS_OF_SERVICE", "PrivacyPolicy" }) {
      settings.onPreferenceTreeClick(null, settings.findPreference(key));
      Intent page = shadowOf(settings).getNextStartedActivity();
      WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
      assertEquals(page.getDataString(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
  }
}
