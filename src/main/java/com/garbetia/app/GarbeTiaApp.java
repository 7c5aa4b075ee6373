package com.garbetia.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.garbetia.app.v2.V2GarbeTiaApp;

/**
 * The Application: kept as {@code instance} for the parts that need a context outside a screen.
 */
public class GarbeTiaApp extends Application {
    public static GarbeTiaApp instance;

    public static GarbeTiaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        V2GarbeTiaApp.Companion.initialize(this);
    }

    /** The app's versionName. */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
