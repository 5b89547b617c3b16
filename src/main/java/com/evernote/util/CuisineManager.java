/*
 * Keeps one process-wide map from category id to Cuisine. The map is built from a cached category
 * JSON file in the app files directory, or from the packaged English list when no cache can be
 * read. initialize must run first: it sets appContext and loads the icon table, the localized
 * names and the None entry, all of which parsing reads, and only then builds the map. Loading the
 * cache checks the file's timestamp and, when the file is missing or a week old, starts
 * CategoryRefreshThread. That thread downloads the tree, writes a new cache file, reparses it and
 * swaps the map under cuisinesLock. updateOldMealCuisines starts at most one
 * MealCuisineUpdateThread a week to fill in cuisines on older meals.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.food.FourSquareClient;
import com.evernote.food.dao.MealDatabase;
import com.evernote.food.dao.MealDao;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuisineManager {
	
	/**
	 * Set only once a map has loaded, so if loading fails a later initialize call tries again.
	 */
	private static boolean initialized = false;
	/**
	 * Category id to Cuisine. The loaders and the refresh thread replace it as a whole under
	 * cuisinesLock rather than editing it in place.
	 */
	static HashMap cuisines;
	/**
	 * Category id to CuisineIcon, read by addCuisineCategories for every parsed category.
	 */
	private static HashMap cuisineIcons;
	/**
	 * Category id to translated name. It stays empty unless the default locale is simplified or
	 * traditional Chinese.
	 */
	private static HashMap localizedNames;
	/**
	 * Guards replacement of cuisines and creation of updateThread.
	 */
	static Object cuisinesLock = new Object();
	/**
	 * True once a cache file has parsed. updateOldMealCuisines refuses to run until then, because
	 * the packaged list may be out of date.
	 */
	private static boolean cachedFromFile = false;
	/**
	 * Keeps refreshCacheIfStale from starting a second download while one is running.
	 * CategoryRefreshThread clears it when its download ends, whether or not it succeeded.
	 */
	static boolean downloadInProgress = false;
	private static Typeface iconTypeface;
	private static final int defaultIconColor = Color.parseColor("#adaeba");
	static Context appContext;
	/**
	 * Non-null while a MealCuisineUpdateThread exists; the thread clears it in its finally block.
	 */
	static Thread updateThread;
	
	public static final void initialize(Context ctx) {
		// Set before the initialized check because the loaders below read appContext rather than
		// ctx.
		appContext = ctx.getApplicationContext();
		synchronized (CuisineManager.class) {
			if (initialized) return;
			
			// Order matters: parsing reads the icon table, the localized names and noneCuisine, so
			// all three must exist before cuisines is built.
			cuisineIcons = CuisineManager.loadCuisineIcons(ctx);
			localizedNames = CuisineManager.loadLocalizedNames(ctx);
			// The None entry has id "0". parseCuisinesJson stores it under key "0", and Cuisine's
			// comparison sorts it first.
			noneCuisine = new Cuisine(ctx.getString(R.string.cuisine_none),32,0,"0");
			
			// If both the cache and the packaged list fail, this stays null and initialized stays
			// false, so getCuisines throws until a later initialize succeeds.
			cuisines = getFourSquareCuisines();
			if (cuisines != null) {
				initialized = true;
			}
		}
	}
	
	public static Map getCuisines() {
		if (!initialized) throw new IllegalStateException("Must be initialized before calling getCuisines!");
		// Returns the shared map object itself, so changes a caller makes are seen everywhere.
		return getFourSquareCuisines();
	}
	
	public static void applyCuisineIcon(TextView iconView, Cuisine cuisine) {
	
		// The typeface is created lazily from the asset on first use, with a second check under
		// the class lock so concurrent callers create it only once.
		if (iconTypeface == null) {
			synchronized (CuisineManager.class) {
				if (iconTypeface == null) {
					iconTypeface = Typeface.createFromAsset(iconView.getContext().getAssets(), "food_icons_regular.otf");
				}
			}
		}
		iconView.setTypeface(iconTypeface);
		iconView.setGravity(Gravity.CENTER);

		// A null cuisine gets a fixed placeholder glyph in the default color.
		if (cuisine == null) {
			iconView.setText(Character.toString ((char)42));
			iconView.setTextColor(defaultIconColor);
		} else {
			if (cuisine.iconColor != 0) {
				iconView.setTextColor(cuisine.iconColor);
			} else {
				iconView.setTextColor(defaultIconColor);
			}       
	
			// Categories missing from the icon table get iconId 0 from addCuisineCategories, so
			// they show this fallback glyph.
			if (cuisine.iconId > 0) {
				iconView.setText(Character.toString ((char)cuisine.iconId));
			} else {
				iconView.setText(Character.toString ((char)70));
			}
		}
	}
	
	private static HashMap getFourSquareCuisines() {
		Log.d("Cuisines","getFourSquareCuisines()");
		// The lock-free fast path returns the loaded map; the null check is repeated under the
		// lock because another thread may have filled the map meanwhile.
		if (cuisines == null) {
			synchronized(cuisinesLock) {
				if (cuisines == null) {
					HashMap loadedCuisines = loadCachedCuisines(true);
					if (loadedCuisines != null) {
						// Drops the one excluded category id, as every loader here does.
						loadedCuisines.remove("4bf58dd8d48988d1c4941735");
						cuisines = loadedCuisines;
					} else {
						cuisines = loadPackagedEnglishCuisines();  // default cuisines json packaged with the app
					}
				} else if (!cachedFromFile) {
					HashMap loadedCuisines = loadCachedCuisines(true);
					if (loadedCuisines != null) {
						loadedCuisines.remove("4bf58dd8d48988d1c4941735");
						cuisines = loadedCuisines;
					}
				}
			}
		}		
		return cuisines;
	}
	
	/**
	 * Walks the venue's categories in order and returns the first whose id is in the map. For
	 * example, categories [A, B] where only B is known return B's Cuisine. It returns null for
	 * empty input, when nothing matches, or on any exception, which includes a missing map.
	 */
	public static Cuisine getCuisineCategory(JSONArray cuisineCategories) {
		Log.d("Cuisines","getCuisineCategory "+cuisineCategories);
		if (cuisineCategories != null && cuisineCategories.length() > 0) {
			try {
				
				Cuisine foundCuisine = null;
				int count = cuisineCategories.length();
				String categoryId;
				HashMap cuisineCategorys = getFourSquareCuisines();
				
				for (int i=0;i<count;i++) {
					
					JSONObject catObj = (JSONObject)cuisineCategories.get(i);
					
					categoryId = catObj.getString("id");
					if (categoryId != null && cuisineCategorys.containsKey(categoryId)) {
						foundCuisine = (Cuisine)cuisineCategorys.get(categoryId);
						break;
					} 
				}
				if (foundCuisine != null) {
					Log.d("Cuisines","foundCuisine "+foundCuisine);
					return foundCuisine;
				}
			} catch (Exception e) {
				Log.e("Cuisines", "Error finding cuisine category", e);
			} 
		}
		return null;
	}
	
	/**
	 * Created by initialize and added under key "0" to every parsed map, so parsing before
	 * initialize stores null there.
	 */
	private static Cuisine noneCuisine;
	
	// loads cache file for category/cuisines, or default list packaged in raw resource
	// if shouldUpdate is true, this may launch a background thread to download a new copy
	private static HashMap loadCachedCuisines(boolean shouldUpdate) {
		// Stays null unless a cache file is found, which makes refreshCacheIfStale treat the cache
		// as stale.
		String cacheFileName = null;
		HashMap fsCuisines = null;
		try {
			// Needs appContext, so initialize must have run.
			File cacheDir = appContext.getFilesDir();
			if (cacheDir.exists()) {
				File[] matchingFiles = cacheDir.listFiles(new CacheFileFilter());
				// writeJsonCacheFile deletes every other matching file after a successful write,
				// so normally only one file matches.
				if (matchingFiles != null && matchingFiles.length > 0) {
					// load first matching file found
					FileInputStream foursquareCategoryFile = new FileInputStream(matchingFiles[0]);
					cacheFileName = matchingFiles[0].getName();
					fsCuisines = parseCuisinesJson(foursquareCategoryFile);
					if (fsCuisines != null) {
						fsCuisines.remove("4bf58dd8d48988d1c4941735");
						cachedFromFile = true;
					}
					
					// A null parse result is returned as is; getFourSquareCuisines then falls back
					// to the packaged list.
					return fsCuisines;
				}
			} else {
				Log.e("Cuisines","Application directory doesn't exist");
			}
			// either there is a missing cache file or error loading it; 
			// load packaged list of categories and trigger background cache update
			fsCuisines = loadPackagedEnglishCuisines();
		} catch (Exception fne) {
			Log.e("Cuisines","Error while reading cache file ", fne);
			fsCuisines = loadPackagedEnglishCuisines();
		} finally {
			// finally runs on every path, including the early return, so a missing file, an old
			// file and a read error all reach the staleness check. The download path passes false
			// so that reloading the new file does not start another refresh.
			if (shouldUpdate) {
				// refresh cache if file is missing or over 1 week old
				refreshCacheIfStale(cacheFileName);	
			}
		}
		return fsCuisines;
	}
	
	/**
	 * Returns null when the raw resource can't be read or parsed; the remove on a null result is
	 * caught by the same handler.
	 */
	private static HashMap loadPackagedEnglishCuisines() {
		Log.d("Cuisines","loadPackagedEnglishCuisines()");
		HashMap fsCuisines = null;
		try {
			fsCuisines = parseCuisinesJson(appContext.getResources().openRawResource(R.raw.english_cuisines_json));
			fsCuisines.remove("4bf58dd8d48988d1c4941735");
		} catch (Exception e) {
			Log.e("Cuisines","Error while reading packaged English cuisines ", e);
		} 
		return fsCuisines;
	}
	
	/**
	 * Joins the stream into one string and expects a root object with a "categories" array. Each
	 * tree is flattened into one id-keyed map, and the None entry is added under "0". The stream
	 * passed in is closed here on every outcome, so callers must not reuse it.
	 */
	private static HashMap parseCuisinesJson(InputStream in) throws IOException, JSONException {
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in),8192);
			
			String line = reader.readLine();
			
			StringBuilder streamAsString = new StringBuilder();
			while (line != null) {
				// readLine drops line breaks, which is harmless because JSON treats them as
				// whitespace.
				streamAsString.append(line);
				line = reader.readLine();
			}
			JSONObject rootCat = new JSONObject(streamAsString.toString());
			HashMap cList = new HashMap();

			JSONArray catsArray = (JSONArray)rootCat.get("categories");
			
			if (catsArray == null) return null;
			int count = catsArray.length();
			for (int i=0;i<count;i++) {
				addCuisineCategories(cList, (JSONObject)catsArray.get(i));
			}
			
			cList.put("0", noneCuisine);
			return cList;
		} finally {
			if (in != null) in.close();
		}
	}

	
	/**
	 * Local time in yyyyMMdd_HHmmss follows the prefix "fourSquareCategories.", whose 21
	 * characters parseCacheDate skips.
	 */
	private static String newCacheFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String cacheDateString = sdf.format(new Date());
		return "fourSquareCategories."+cacheDateString;
	}
	
	private static Date parseCacheDate(final String cacheFileName) {		
		// Skips the 21-character prefix; a remainder that does not parse yields null, which
		// refreshCacheIfStale treats as stale.
		String cacheDateString = cacheFileName.substring(21);
		Date cacheDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			cacheDate = sdf.parse(cacheDateString);
		} catch (Exception e) {
			Log.e("Cuisines","Error parsing date from json cache file");
		} 
		return cacheDate;
	}
	
	/**
	 * A refresh is needed when there is no file name, when the date doesn't parse, or when now is
	 * at or past the cache time plus one week.
	 */
	private static void refreshCacheIfStale(final String cacheFileName) {
		boolean refreshCacheNeeded = true;
		if (cacheFileName != null) {
			
			// compare date on json cache file against now to determine if cache needs refreshing
			Date jsonCacheDate = parseCacheDate(cacheFileName);
			if (jsonCacheDate != null) {
				long cacheTime = jsonCacheDate.getTime();
				// 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int, so the product
				// does not overflow before widening to long.
				long oneWeek = (1000 * 60 * 60 * 24 * 7); 
				long now = System.currentTimeMillis();
				if (now < (cacheTime + oneWeek)) {
					refreshCacheNeeded = false;
				}
			}
		}
		if (refreshCacheNeeded && !downloadInProgress) {
			downloadInProgress = true;
			Thread refreshThread = new CategoryRefreshThread();
			refreshThread.start();
		}
	}
	
	/**
	 * Writes the JSON to a new timestamped file, then deletes every other cache file. Deletion
	 * happens only after the write and flush succeed, so a failing write leaves the old cache in
	 * place.
	 */
	private static void writeJsonCacheFile(JSONObject rootCat) throws IOException {
		Log.d("Cuisines","writeJSONCacheFile()");
		BufferedWriter writer = null;
		File cacheFile = new File(appContext.getFilesDir(), newCacheFileName());
		try {
	   		  FileWriter sdcFileWriter = new FileWriter(cacheFile);
	   		  writer = new BufferedWriter(sdcFileWriter);
	   		  writer.write(rootCat.toString());
	   		  writer.flush();
	   		  
	   		  Log.d("Cuisines","writeJSONCacheFile() - success!");
	   		  
	   		  // have latest version so delete any old cache file(s)
	   		  File[] existingFiles = appContext.getFilesDir().listFiles(new CacheFileFilter());
	   		  if (existingFiles != null && existingFiles.length > 0) {
	   			  for (File oldFile : existingFiles) {
	   				  // Compares by name so that the file just written survives.
	   				  if (!oldFile.getName().equals(cacheFile.getName())) {
	   					  Log.d("Cuisines","deleting old cache file="+oldFile.getName());
	   					  oldFile.delete();
	   				  }
	   			  }
	   		  }
		} finally {
		   if (writer != null) {
				writer.close();
		   }
		}
	}
	
	/**
	 * Requests the category tree for one parent id and finds that parent among the top-level
	 * items. Only that subtree is saved as the cache; it is then reparsed through the normal file
	 * path. The saved object is the parent itself, and parseCuisinesJson reads only its
	 * "categories" children, so the parent is not added as a cuisine. Returns null on any network
	 * or JSON failure, or when the parent isn't found.
	 */
	static HashMap downloadFourSquareCuisines() {
		Log.d("Cuisines","downloadFourSquareCuisines()");
		try {
			JSONObject roots = FourSquareClient.getResponseJson(com.evernote.config.AppConfig.getInstance().getString(com.evernote.config.ConfigKey.FOURSQUARE_URL) + "/v2/venues/categories?&categoryId=4d4b7105d754a06374d81259");
			JSONArray content = (JSONArray)roots.get("categories");
			// get subtree of cuisine categories
			int count = content.length();
			JSONObject jsonItem;
			String categoryId;
			for (int i=0; i<count; i++) {
				try {
					jsonItem = (JSONObject)content.get(i);
					categoryId = jsonItem.getString("id");
					if ("4d4b7105d754a06374d81259".equals(categoryId)) {
						try {
							writeJsonCacheFile(jsonItem);
							// false keeps this reload from scheduling yet another refresh.
							return loadCachedCuisines(false);				
						} catch (Exception e) {
							Log.e("Cuisines","Error downloading foursquare categories",e);
							break;
						}
					}
				} catch (JSONException je) {
					Log.e("Cuisines","Error processing item",je);
					// The first bad item ends the scan, and the method returns null.
					break;
				}
			}
		} catch (IOException ie) {
			Log.e("Cuisines","Error making foursquare places request",ie);
		} catch (Exception e) {
			Log.e("Cuisines","Error making foursquare places request",e);
		} 
		return null;
	}
	
	/**
	 * Adds the item, then its children, depth first. The name comes from the localized table when
	 * present, otherwise from "shortName", and the icon from the icon table, otherwise 0, 0. A
	 * repeated id overwrites the earlier entry. A JSON error logs and abandons the rest of this
	 * item's subtree, while the caller goes on with its siblings.
	 */
	private static void addCuisineCategories(HashMap cList, JSONObject item) {

		if (item != null) {
			String categoryId;
			String shortName;
			try {
				categoryId = item.getString("id");
			
				String localizedName = (String)localizedNames.get(categoryId);
				if (localizedName != null) {
					shortName = localizedName;
				} else {
					shortName = item.getString("shortName");
				}

				CuisineIcon cuisineIcon = (CuisineIcon)cuisineIcons.get(categoryId);

				Cuisine cOut = (cuisineIcon !=  null) ? new Cuisine(shortName, cuisineIcon.fontChar, cuisineIcon.color, categoryId) :
					new Cuisine(shortName, 0, 0, categoryId);
				cList.put(categoryId, cOut);

				// iterate over subcategories, if any
				JSONArray subCats = (JSONArray)item.opt("categories");
				if (subCats != null) {
					int count = subCats.length();
					for (int i=0; i<count; i++) {
						addCuisineCategories(cList, (JSONObject)subCats.get(i));
					}
				}
			} catch (JSONException e) {
				Log.e("Cuisines","Error parsing JSON",e);
			}
		}
	}
	
	/**
	 * Parses the packaged array of key, icon and color entries. Any bad entry, such as a color
	 * that Color.parseColor rejects, aborts the whole load and returns null.
	 */
	private static HashMap loadCuisineIcons(Context ctx) {
		InputStream jsonFileIn = null;
		try {
	
			jsonFileIn = ctx.getResources().openRawResource(R.raw.cuisine_icons_json);
			StringBuilder streamAsString = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(jsonFileIn));

			String line = reader.readLine();
			while (line != null) {
				streamAsString.append(line);
				line = reader.readLine();
			}

			JSONArray cuisines = new JSONArray(streamAsString.toString());
			int count = cuisines.length();
			HashMap cuisineIcons = new HashMap();

			JSONObject entry;
			String key;
			int icon;
			String colorCode;
			int color;
			for (int i=0;i<count;i++) {
				entry = (JSONObject)cuisines.get(i);
				key = entry.getString("key");
				icon = entry.getInt("icon");
				colorCode = entry.getString("color");
				color = Color.parseColor(colorCode);
				cuisineIcons.put(key, new CuisineIcon(key,icon,color));
			}
			return cuisineIcons;
		} catch (Exception e) {
			Log.e("Cuisines","Error loading cuisines",e);
		} finally {
			if (jsonFileIn != null) {
				try {
					jsonFileIn.close();
				} catch (Exception e) {
					Log.e("Cuisines","error closing json file InputStream");
				}
			}
		}
		return null;
	}
		
	/**
	 * Locales are matched by exact equality with zh_CN and zh_TW, so other Chinese locales, and
	 * every other locale, get an empty map. If parsing fails partway, the names read before the
	 * error are kept.
	 */
	private static HashMap loadLocalizedNames(Context ctx) {
		HashMap localizedNames = new HashMap();
		Locale currentLocale = Locale.getDefault();
		if (currentLocale != null && 
				(currentLocale.equals(Locale.SIMPLIFIED_CHINESE) || currentLocale.equals(Locale.TRADITIONAL_CHINESE))) {
			InputStream jsonFileIn = null;
			Log.i("Cuisines","Load localized cuisine names");
			int resourceId = -1;
			if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
				resourceId = R.raw.cuisine_names_simp_chinese_json;
			} else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE))  {
				resourceId = R.raw.cuisine_names_trad_chinese_json;
			}
			if (resourceId == -1) {
				Log.e("Cuisines","didn't find resource matching locale="+currentLocale);
				return localizedNames;
			}
			try {
				jsonFileIn = ctx.getResources().openRawResource(resourceId);
				StringBuilder streamAsString = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(jsonFileIn));
	
				String line = reader.readLine();
				while (line != null) {
					streamAsString.append(line);
					line = reader.readLine();
				}
	
				JSONArray namesJson = new JSONArray(streamAsString.toString());
				String key;
				String value;
				JSONObject transObj;
				int count = namesJson.length();
	
				for (int i=0; i<count; i++) {
					transObj = (JSONObject)namesJson.get(i);
					key = transObj.getString("key");
					value = transObj.getString("name");
					localizedNames.put(key, value);
				}
			} catch (Exception e) {
				Log.e("Cuisines","Error loading localized cuisine names",e);
			} finally {
				if (jsonFileIn != null) {
					try {
						jsonFileIn.close();
					} catch (Exception e) {
						Log.e("Cuisines","error closing json file InputStream");
					}
				}
			}
		}
		
		return localizedNames;
	}
	
	/**
	 * Runs only after the cache was loaded from a file, and at most once a week, going by the
	 * timestamp that the thread itself writes when it finishes. It also needs an account and a
	 * meal DAO, and at most one update thread exists at a time.
	 */
	public static void updateOldMealCuisines() {
		try {
			if (!cachedFromFile) {
				// if there was no cached cuisines from file (i.e. doesn't have up to date foursquare categories), return
				Log.i("Cuisines","Don't have a cached list of cuisines yet");
				return;
			}
		
			// Get last execution time of this method
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			// A default of 0 means the first call always goes ahead.
			long lastUpdateHere = prefs.getLong("CheckForOldMealsCuisines", 0);
			if (System.currentTimeMillis() < (lastUpdateHere + 1000 * 60 * 60 * 24 * 7)) {
				// if it has been < 1 week since we last checked for meals without cuisines, return
				return;
			}
			
			AccountManager2 accountManager = AccountManager2.getInstance();
			if (accountManager == null) {
				return;
			}
			
			AccountInfo info = accountManager.getAccountInfo();
		
			if (info != null) {
				LoginInfo loginInfo = info.getLoginInfo();
				MealDao mealDao;
				try {
					MealDatabase clientDao = (MealDatabase) AndroidClientDaoProvider.forAccount(loginInfo);
					
					mealDao = clientDao.getTagDao2();
					if (mealDao == null) {
						return;
					}
					
				} catch (Exception e) {
					Log.e("Cuisines","Error getting FoodDao",e);
					return;
				}
				MealCuisineUpdateThread updateCuisineThread = null;
				// The thread is created under the lock so only one caller wins, and it is started
				// outside the lock.
				synchronized (CuisineManager.cuisinesLock) {
					if (updateThread == null) {
						updateThread = new MealCuisineUpdateThread(mealDao, prefs);
						updateCuisineThread = (MealCuisineUpdateThread) updateThread;
					}
				}
				if (updateCuisineThread != null) {
					updateCuisineThread.start();
				}
			}
			
		} catch (Exception e) {
			Log.e("Cuisines","Error trying to update cuisines",e);
		}
	}

}
