/*
 * Tracks whether any of the app's activities is in the foreground by listening to activity
 * lifecycle callbacks, and ties a connectivity receiver and a data sync session to that state. One
 * shared instance is registered through init or the get overloads. A resume marks the app
 * foreground; on a switch from background it registers NetworkChangedReceiver and tells listeners.
 * A pause schedules a check CHECK_DELAY ms later; if no resume cleared paused meanwhile, it
 * switches to background, unregisters the receiver, ends the sync session and tells listeners. The
 * foreground, paused and check fields are shared by the callbacks and that delayed runnable.
 */
package com.garbetia.app.utility;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.garbetia.app.GarbeTiaApp;
import com.garbetia.app.core.GarbeTiaManager;
import com.garbetia.app.core.cache.models.User;
import com.garbetia.app.core.services.DataSyncServices;
import com.garbetia.app.core.services.UserServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ApplicationLifeCycles implements Application.ActivityLifecycleCallbacks
{
    public static final String TAG = ApplicationLifeCycles.class.getName();

    private GarbeTiaApp applicationController;

    /**
     * Singleton instance of this class.
     */
    private static ApplicationLifeCycles instance;

    /**
     * Simple listeners interface for receiving foreground/background switch events.
     */
    public interface Listener
    {
        public void onBecameForeground();
        public void onBecameBackground();
    }

    /**
     * The delay before checking whether the application went to background.
     */
    public static final long CHECK_DELAY = 500;

    /**
     * The flag true is ongoing activity found.
     */
    private boolean foreground = false;

    /**
     * The flag true if application paused.
     */
    private boolean paused = true;

    /**
     * The handler running the delayed background check.
     */
    private Handler handler = new Handler();

    /**
     * The a sync runner to check ongoing activity.
     */
    private Runnable check;

    /**
     * Application context.
     */
    private Context context;

    /**
     * List of listeners.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * Static, so each switch to foreground replaces it, and the later background check unregisters
     * whichever receiver was stored last.
     */
    private static NetworkChangedReceiver networkChangedReceiver;
    private UserServices userServices = new UserServices();

    /**
     * Registers with the application only when no instance exists yet, so repeated calls never add
     * duplicate lifecycle callbacks.
     */
    public static ApplicationLifeCycles init(Application application)
    {
        if (instance == null)
        {
            instance = new ApplicationLifeCycles();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static void destroy(Application application)
    {
        if (instance != null)
        {
            application.unregisterActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Lazily initialises from the given Application, so this overload never throws.
     */
    public static ApplicationLifeCycles get(Application application)
    {
        if (instance == null)
            init(application);
        return instance;
    }

    /**
     * Falls back to the context's application context; if that is not an Application and nothing
     * is initialised yet, it throws IllegalStateException.
     */
    public static ApplicationLifeCycles get(Context context)
    {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application)
                return init((Application) appContext);

            throw new IllegalStateException(
                    "Foreground is not initialised and cannot obtain the Application object");
        }
        return instance;
    }

    /**
     * Only valid after one of the parameterised overloads has created the instance.
     */
    public static ApplicationLifeCycles get()
    {
        if (instance == null)
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke " +
                            "at least once with parameterised init/get");
        return instance;
    }

    public boolean isForeground()
    {
        return foreground;
    }

    public boolean isBackground()
    {
        return !foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Log.d("asdf", "asdfasdf");

        // The state change happens inside the callback given to fetchLoggedInUser, so foreground
        // is updated only when that callback is invoked.
        userServices.fetchLoggedInUser(new Function1<User, Unit>() {
            @Override
            public Unit invoke(User user) {
                paused = false;
                // Captured before foreground is set so that moving between activities does not
                // fire onBecameForeground again.
                boolean wasBackground = !foreground;
                foreground = true;

                // Cancels the pending background check from the previous activity's pause, e.g.
                // pause at 0 ms and this resume at 200 ms means the 500 ms check never runs.
                if (check != null)
                    handler.removeCallbacks(check);

                if (wasBackground) {
                    // The receiver is registered only with a network and a logged-in user;
                    // otherwise the background check's unregister call fails and its exception is
                    // caught.
                    if(com.garbetia.app.utility.Utils.isNetworkAvailable(activity)) {
                        if(GarbeTiaManager.Companion.getSharedInstance().getCurrentUser() != null) {
                            try {
                                networkChangedReceiver = new NetworkChangedReceiver();
                                activity.getApplicationContext().registerReceiver(networkChangedReceiver,
                                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Each listener runs in its own try, so one failing listener does not stop the
                    // rest.
                    for (Listener l : listeners)
                    {
                        try {
                            l.onBecameForeground();
                        }
                        catch (Exception exc) {
                            Log.d(TAG, " Listener threw exception! " + exc);
                        }
                    }
                }else {
                    Log.d(TAG, " still foreground");
                }
                return Unit.INSTANCE;
            }
        });

    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        Log.d("asdf", "zxcvzxcv");
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // Any earlier pending check is removed first, so at most one check is queued at a time.
        handler.postDelayed(check = new Runnable()
        {
            @Override
            public void run()
            {
                // paused is still true only if no resume callback ran during the delay, which is
                // what marks a real move to background.
                if (foreground && paused)
                {
                    foreground = false;

                    try {
                        activity.getApplicationContext().unregisterReceiver(networkChangedReceiver);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Mirrors the foreground branch: the session is ended only when a network and
                    // a current user exist.
                    if(com.garbetia.app.utility.Utils.isNetworkAvailable(activity)) {
                        if(GarbeTiaManager.Companion.getSharedInstance().getCurrentUser() != null) {
                            DataSyncServices.getMInstance().endSession();
                        }
                    }
                    for (Listener l : listeners)
                    {
                        try {
                            l.onBecameBackground();
                        }
                        catch (Exception exc) {
                            Log.d(TAG, " Listener threw exception!" + exc);
                        }
                    }
                } else {
                    Log.d(TAG, " still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Inner class, so each receiver holds a reference to the enclosing instance.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver
    {

        /**
         * Makes startSession run once per connected period instead of on every connectivity
         * broadcast while connected.
         */
        private boolean firstConnect = true;

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // A null active network means no connection, which ends the session and re-arms
            // firstConnect for the next connection.
            if (networkInfo != null)
            {
                if (firstConnect)
                {
                    DataSyncServices.getMInstance().startSession();
                    firstConnect = false;
                }
            }
            else
            {
                DataSyncServices.getMInstance().endSession();
                firstConnect = true;
            }
        }
    }

}
