package com.garbetia.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.garbetia.app.utility.ApplicationLifeCycles;
import com.garbetia.app.v2.V2GarbeTiaApp;
import com.google.firebase.FirebaseApp;
import com.vimeo.networking.Configuration;
import com.vimeo.networking.VimeoClient;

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
        FirebaseApp.initializeApp(this);
        VimeoClient.initialize(new Configuration.Builder(getString(R.string.vimeo_access_token)).setBaseUrl(getHost() + ":8081/").build());
        ApplicationLifeCycles.init(this);
    }

    /** Scheme and host of every server the app calls (R.string.server_host). */
    public static String getHost() {
        return instance.getString(R.string.server_host);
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
