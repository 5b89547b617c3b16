/*
 * Supplies the crash-report library's callbacks. a() returns true, b() builds a short build
 * description from the app's version code and build type, and c() logs that crash info was not
 * sent.
 */
package com.evernote.food;

import android.content.pm.PackageInfo;

import com.evernote.config.AppConfig;
import com.evernote.config.BuildProperty;
import com.evernote.ui.RateAppActivity;

/**
 * Class sending crash report information to hockey app.
 *
 */
final class CrashReportListener extends net.hockeyapp.android.g {
    final Food app;

    CrashReportListener(Food food) {
        super();
        this.app = food;
    }

    @Override
    public final Boolean a() {
        return true;
    }

    @Override
    public final String b() {
        int versionCode = 0;
        try {
            // The rating timestamp is set before the package lookup, so if it throws the lookup is
            // skipped and versionCode stays 0.
            RateAppActivity.setRatingTimestamp(this.app);
            PackageInfo pInfo = this.app.getPackageManager().getPackageInfo(this.app.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {

        }

        // For example, version code 42 and a build type of " beta " give "Build: 42(beta)".
        String aboutMessage = "Build: " + versionCode + "(" + AppConfig.getInstance().getProperty(BuildProperty.BUILD_TYPE).trim() + ")";

        return aboutMessage;

    }

    @Override
    public final void c() {
        Food.logger.log("crash info not sent");
    }
}
