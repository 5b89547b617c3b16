/*
 * Runs CategoryRefreshThread against local place servers and checks that exactly one cache file is
 * written and that CuisineManager's cuisines now come from the downloaded categories. The server
 * URL is set as a system property before AppConfig and CuisineManager are initialized. The servers
 * are stopped in finally, even when an assertion fails.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.evernote.config.AppConfig;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.places.PlaceServers;

@RunWith(RobolectricTestRunner.class)
public class CategoryRefreshTest {

  @Test
  public void refreshCachesTheFoodCategoriesAndReplacesThePackagedList() throws Exception {
    PlaceServers servers = PlaceServers.start();
    try {
      System.setProperty("foursquare_url", servers.getFoursquareUrl());
      Context context = RuntimeEnvironment.getApplication();
      AppConfig.init(context);
      CuisineManager.initialize(context);

      // run() is called directly rather than start(), so the refresh completes on the test thread
      // before the checks.
      new CategoryRefreshThread().run();

      File[] cached = context.getFilesDir().listFiles(new CacheFileFilter());
      // Exactly one file in the files directory passes CacheFileFilter.
      assertEquals(1, cached.length);
      Map cuisines = CuisineManager.getCuisines();
      // The packaged list's coffee shop is gone; the stand-in's Sushi is a cuisine of its own.
      assertFalse(cuisines.containsKey("4bf58dd8d48988d1e0931735"));
      // getCuisineCategory takes an array of category objects and, for these two ids, resolves to
      // the Sushi cuisine.
      JSONArray categories = new JSONArray().put(new JSONObject().put("id", "4d4b7104d754a06370d81259"))
          .put(new JSONObject().put("id", "4bf58dd8d48988d1d2941735"));
      assertEquals("Sushi", CuisineManager.getCuisineCategory(categories).name);
    } finally {
      servers.stop();
    }
  }
}
