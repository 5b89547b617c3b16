/*
 * Sets up the client stack in one pass: the account manager, a data-access config hooked to a note
 * store source, the meal database, the table schemas opened at version 8, a temp directory for
 * thrift, the network client factory, usage tracking, the session, the sync service and cuisine
 * data. Each step depends on the ones before it, since later steps read singletons that earlier
 * steps create. Any throwable inside the try is logged and swallowed, so a failure leaves the
 * remaining steps unrun.
 */
package com.evernote.food;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.evernote.config.AppConfig;
import com.evernote.config.BuildProperty;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao.db.AppDataTableSchema;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.DaoConfigBuilder;
import com.evernote.client.dao2.EdamUsageTracker;
import com.evernote.client.dao.db.LinkedNotebookTableSchema;
import com.evernote.client.dao2.NoteTableUpgrade;
import com.evernote.client.dao2.NoteTagTable;
import com.evernote.client.dao2.NotebookTableSchema;
import com.evernote.client.dao2.ResourceTableSchema;
import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.dao2.TagSchema;
import com.evernote.client.net.NetworkUtils;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.service.SyncService;
import com.evernote.client.conn.ClientFactory;
import com.evernote.food.dao.CustomPlaceSchema;
import com.evernote.food.dao.MealDatabaseFactory;
import com.evernote.food.dao.MealSchemaUpdater;
import com.evernote.food.dao.PhotoSchemaUpgrader;
import com.evernote.util.CuisineManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class EvernoteClientInitializer {

    /**
     * Static, so it is shared by every instance, and set to true at the very start of initClient
     * before any step can fail; it therefore records that setup was attempted, not that it
     * succeeded.
     */
    private static boolean initialized = false;
    private Context context;

    public EvernoteClientInitializer(Context context) {
        this.context = context;
    }

    public final void initClient() {

        initialized = true;
        // Called outside the try block, so an exception here reaches the caller instead of being
        // logged; the session listener and sync service later use the instance it creates.
        AccountManager2.initialize(context);

        // Init evernote client.
        try {

            // The note store source is built around this initializer and becomes the hook of the
            // shared DAO config used by the meal database factory and the table upgraders.
            NoteStoreSource noteStoreSource = new NoteStoreSource(this);
            DaoConfig daoConfig = new DaoConfigBuilder()
                    .setHook(noteStoreSource)
                    .setAccessLevel(AccessLevel.NO_ACCESS)
                    .build();

            // Initialize access to meals data.
            MealDatabaseFactory factory = new MealDatabaseFactory(daoConfig);
            factory.install();

            // The upgraders are handed to SchemaHelper.open in this list order; the two appdata
            // entries are each built from a pair of table names.
            List upgraders = new ArrayList();
            upgraders.add(new NotebookTableSchema(daoConfig));
            upgraders.add(new NoteTableUpgrade(daoConfig));
            upgraders.add(new LinkedNotebookTableSchema(daoConfig));
            upgraders.add(new TagSchema(daoConfig));
            upgraders.add(new NoteTagTable());
            upgraders.add(new ResourceTableSchema(daoConfig));
            upgraders.add(new AppDataTableSchema("note_appdata", "notes"));
            upgraders.add(new AppDataTableSchema("resource_appdata", "resources"));
            upgraders.add(new MealSchemaUpdater());
            upgraders.add(new PhotoSchemaUpgrader(context));
            upgraders.add(new CustomPlaceSchema());

            // Open the database with these table schemas, at schema version 8.
            SchemaHelper.open(context, 8, upgraders);

            File tmpDir = new File(context.getExternalCacheDir(), "en_thrift");
            // A failed mkdirs or an existing non-directory at this path is only logged; setup
            // continues and the same path is still given to the client factory.
            if (!tmpDir.exists()) {
                if (!tmpDir.mkdirs()) {
                    Log.e("MealActivity", "Failed to create thrift tmp-dir(" + tmpDir + ")");
                }
            } else {
                if (!tmpDir.isDirectory()) {
                    Log.e("MealActivity", "Thrift tmp-dir(" + tmpDir + ") not a directory");
                }
            }

            // The user agent combines the app name with the build revision read from the app
            // config.
            String userAgent = NetworkUtils.getUserAgent("Food",
                    String.valueOf(AppConfig.getInstance().getProperty(BuildProperty.REVISION)));
            // The secure android_id setting is passed to the client factory as the device
            // identifier.
            String udid = Settings.Secure.getString(context.getContentResolver(),
                    "android_id");
            // Built from brand and model, so brand acme and model X1 give Android-acme-X1.
            String deviceDesc = "Android-" + Build.BRAND + "-" + Build.MODEL;

            ClientFactory clientConfig = new ClientFactory(userAgent,
                    udid, deviceDesc, tmpDir);
            // The usage tracker is set on AccountStore before the session is initialized.
            AccountStore.setUsageTracker(new EdamUsageTracker(context));
            SessionManager.initialize2(clientConfig, "YOUR_CONSUMER_KEY",
                    "YOUR_CONSUMER_SECRET");
            // getInstance is only called after initialize2, so the session exists; the account
            // manager listens for user info and is the same instance handed to sync.
            SessionManager.getInstance().addUserInfoListener(AccountManager2.getInstance());
            SyncService.start(AccountManager2.getInstance());

            // Initialize cuisine data.
            CuisineManager.initialize(context);

        } catch (Throwable e) { // Catch any exception.
            // Only the exception's toString is logged, without a stack trace.
            Log.e("MealActivity", "Failed init of EvernoteClientCli: " + e.toString());
        }
    }
}
