/*
 * Application class that sets up process-wide services when a process starts. Under a lock on
 * Food.class, and only while the static appController is null, it initializes AppConfig, wraps the
 * existing default uncaught-exception handler, and registers HockeyApp crash reporting unless the
 * config disables it. It then looks up its own pid among the running processes; only when the
 * process is named com.evernote.food, or the pid is not found, does it start meal sync through
 * SyncManager and initialize the Evernote client.
 */
package com.evernote.food;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.os.Process;

import java.util.List;

import net.hockeyapp.android.CrashManager;

import com.evernote.client.sync.api.SyncManager;
import com.evernote.config.AppConfig;
import com.evernote.food.dao.MealSyncManager;
import com.evernote.food.sync.FoodSyncTracker;

public class Food extends Application {

  /**
   * Set only in the main process, so it stays null in any other process of the app.
   */
  private static EvernoteClientInitializer appController;
  
  static final a.b.b_2 logger = a.b.c.a(Food.class);

  public Food() {
    logger.a("App Started");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    synchronized (Food.class) {
      if (appController == null) {
        AppConfig.init(this);
        Thread.UncaughtExceptionHandler defaultExHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is passed in, so ExceptionFilterHandler gets a reference to the
        // handler that was installed before it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionFilterHandler(this, defaultExHandler));
        
        if (!AppConfig.getInstance().isCrashReportingDisabled()){
          try {
            // A failure to register is logged and startup continues without crash reporting.
            CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashReportListener(this));
            logger.a("registered crash manager");
          } catch (final Exception e) {
            // Catching this instead of crashing
            logger.d("Crash manager failed to register - app installation is hosed.");             
          }
        }

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Treated as the main process unless this pid is found under another process name
        boolean isMain = true;

        List<RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        int pid = Process.myPid();
        for (RunningAppProcessInfo info : infos) {
          if (info.pid != pid) {
            continue;
          }

          // A pid found under another name, such as a "com.evernote.food:something" service
          // process, marks this process as not the main one.
          if (!"com.evernote.food".equals(info.processName)) {
            logger.a("This is the not the main app");
            isMain = false;
          }
          break;
        }

        if (isMain) {
          FoodSyncTracker tracker = new FoodSyncTracker();
          SyncManager.initialize(new MealSyncManager(this), tracker);
          appController = new EvernoteClientInitializer(this);
          appController.initClient();
        }

        logger.a("App::onCreate()");
      }
    }
  }
}
