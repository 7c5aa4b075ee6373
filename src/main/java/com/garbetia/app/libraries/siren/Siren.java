// Stands in for the Siren library's Siren class.
package com.garbetia.app.libraries.siren;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.garbetia.app.GarbeTiaApp;
import com.garbetia.app.R;

/**
 * Compares the app's version with the latest one, major.minor.patch.revision, and presents the
 * alert set for the first part that is newer.
 */
public class Siren {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static Siren instance;

    private final Context context;
    private ISirenListener sirenListener;

    /**
     * Every part starts as OPTION until a setter changes it. alertTypeFor reads these four fields
     * on each call, so setters take effect on the next check.
     */
    private SirenAlertType majorUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType minorUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType patchUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType revisionUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType versionCodeUpdateAlertType = SirenAlertType.OPTION;

    private Siren(Context context) {
        // The application context is kept rather than the caller's, so holding this singleton does
        // not hold a screen. Dialogs still use the Activity passed to checkVersion.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the context passed on later calls is ignored.
     */
    public static Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren(context);
        }
        return instance;
    }

    public void setSirenListener(ISirenListener sirenListener) {
        this.sirenListener = sirenListener;
    }

    public SirenAlertType getMajorUpdateAlertType() {
        return majorUpdateAlertType;
    }

    public void setMajorUpdateAlertType(SirenAlertType majorUpdateAlertType) {
        this.majorUpdateAlertType = majorUpdateAlertType;
    }

    public SirenAlertType getMinorUpdateAlertType() {
        return minorUpdateAlertType;
    }

    public void setMinorUpdateAlertType(SirenAlertType minorUpdateAlertType) {
        this.minorUpdateAlertType = minorUpdateAlertType;
    }

    public SirenAlertType getPatchUpdateAlertType() {
        return patchUpdateAlertType;
    }

    public void setPatchUpdateAlertType(SirenAlertType patchUpdateAlertType) {
        this.patchUpdateAlertType = patchUpdateAlertType;
    }

    public SirenAlertType getRevisionUpdateAlertType() {
        return revisionUpdateAlertType;
    }

    public void setRevisionUpdateAlertType(SirenAlertType revisionUpdateAlertType) {
        this.revisionUpdateAlertType = revisionUpdateAlertType;
    }

    public SirenAlertType getVersionCodeUpdateAlertType() {
        return versionCodeUpdateAlertType;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType versionCodeUpdateAlertType) {
        this.versionCodeUpdateAlertType = versionCodeUpdateAlertType;
    }

    /**
     * Returns true when an alert dialog was shown, so the listener carries the flow on; false when
     * no dialog was shown (no newer version, not time to check, a skipped version, NONE or an
     * error).
     */
    public boolean checkVersion(Activity activity, SirenVersionCheckType versionCheckType, String latestVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Holds 0 when no check has been stored, which makes the day count very large, so the
        // first check always goes ahead.
        long lastCheck = prefs.getLong(Constants.PREFERENCES_LAST_CHECK_DATE, 0);
        // Whole days, rounded down by integer division. For example, 36 hours since the last check
        // gives 1 day.
        long daysSinceLastCheck = (System.currentTimeMillis() - lastCheck) / (24L * 60 * 60 * 1000);
        // IMMEDIATELY needs 0 days, so with it this return is not taken while the clock has not
        // gone backwards.
        if (daysSinceLastCheck < versionCheckType.getDays()) {
            return false;
        }
        // The time is stored before any comparison. A check that finds no update, hits a parse
        // error or is skipped still restarts the wait.
        prefs.edit().putLong(Constants.PREFERENCES_LAST_CHECK_DATE, System.currentTimeMillis()).apply();

        SirenAlertType alertType;
        try {
            // getVersion returns "" when the package lookup fails. Splitting "" gives one empty
            // part, and Integer.parseInt("") throws NumberFormatException, which is reported
            // through onError.
            alertType = alertTypeFor(GarbeTiaApp.getInstance().getVersion(), latestVersion);
        } catch (NumberFormatException e) {
            if (sirenListener != null) sirenListener.onError(e);
            return false;
        }
        if (alertType == null) {
            return false;
        }
        // A SKIP alert is suppressed only when latestVersion equals the stored skipped string
        // exactly. "1.2" and "1.2.0" count as different versions here.
        if (alertType == SirenAlertType.SKIP
                && latestVersion.equals(prefs.getString(Constants.PREFERENCES_SKIPPED_VERSION, null))) {
            return false;
        }
        // NONE tells the listener about the new version but shows nothing.
        if (alertType == SirenAlertType.NONE) {
            if (sirenListener != null) sirenListener.onDetectNewVersionWithoutAlert(latestVersion);
            return false;
        }
        showAlert(activity, alertType, latestVersion);
        return true;
    }

    /**
     * The alert type of the first part (major, minor, patch, revision) in which latestVersion is
     * newer; null when it is not newer. Missing parts count as 0.
     */
    private SirenAlertType alertTypeFor(String currentVersion, String latestVersion) {
        // The split is on a literal dot. For example, current "1.2.3" against latest "1.3" has an
        // equal major part, then minor 3 > 2, so this returns minorUpdateAlertType.
        String[] current = currentVersion.split("\\.");
        String[] latest = latestVersion.split("\\.");
        SirenAlertType[] types = {majorUpdateAlertType, minorUpdateAlertType, patchUpdateAlertType, revisionUpdateAlertType};
        for (int i = 0; i < types.length; i++) {
            int currentPart = i < current.length ? Integer.parseInt(current[i].trim()) : 0;
            int latestPart = i < latest.length ? Integer.parseInt(latest[i].trim()) : 0;
            if (latestPart > currentPart) {
                return types[i];
            }
            // The first part that differs decides the result. Latest "1.9.9" against current "2.0"
            // returns null at the major part, even though the later parts are higher.
            if (latestPart < currentPart) {
                return null;
            }
        }
        return null;
    }

    /**
     * FORCE offers only Update and cannot be cancelled; OPTION adds Next time; SKIP adds Skip this
     * version, which is remembered so that version raises no SKIP alert again.
     */
    private void showAlert(final Activity activity, SirenAlertType alertType, final String latestVersion) {
        // The message format takes latestVersion as its argument. Update is offered for every
        // alert type.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.siren_alert_title)
                .setMessage(activity.getString(R.string.siren_alert_message, latestVersion))
                .setPositiveButton(R.string.siren_update, (dialog, which) -> openStore(activity));
        // With no negative button and no cancelling, back presses and touches outside the dialog
        // leave a FORCE alert open.
        if (alertType == SirenAlertType.FORCE) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.siren_next_time, (dialog, which) -> {
                if (sirenListener != null) sirenListener.onCancel();
            });
            // Back presses and touches outside the dialog report the same onCancel as Next time.
            builder.setOnCancelListener(dialog -> {
                if (sirenListener != null) sirenListener.onCancel();
            });
            if (alertType == SirenAlertType.SKIP) {
                builder.setNeutralButton(R.string.siren_skip_version, (dialog, which) -> {
                    // The skipped version goes into the same default preferences file that
                    // checkVersion reads from.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(Constants.PREFERENCES_SKIPPED_VERSION, latestVersion).apply();
                    if (sirenListener != null) sirenListener.onSkipVersion();
                });
            }
        }
        builder.show();
        // Called right after show(), not when the user answers.
        if (sirenListener != null) sirenListener.onShowUpdateDialog();
    }

    private void openStore(Activity activity) {
        try {
            // Uses the market: scheme with this app's package name. When no installed app handles
            // it, ActivityNotFoundException goes to onError and onLaunchGooglePlay is not called.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
            if (sirenListener != null) sirenListener.onLaunchGooglePlay();
        } catch (ActivityNotFoundException e) {
            if (sirenListener != null) sirenListener.onError(e);
        }
    }
}
