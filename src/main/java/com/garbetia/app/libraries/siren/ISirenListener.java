package com.garbetia.app.libraries.siren;

/**
 * Interface that can be used to receive callbacks.
 */
public interface ISirenListener {

    /**
     * Used to notify that a new version was discovered but an alert message wasn't presented.
     * @param latestVersion
     */
    void onDetectNewVersionWithoutAlert(String latestVersion);

    /**
     * Called after the Alert Dialog is presented to the user.
     */
    void onShowUpdateDialog();

    /**
     * Used when an error has occurred during Siren usage.
     *
     * @param exception
     */
    void onError(Exception exception);

    /**
     * Called after the user has chosen to update.
     */
    void onLaunchGooglePlay();

    /**
     * Called after the user has chosen to skip the update.
     */
    void onSkipVersion();

    /**
     * Called after the user has chosen to cancel the alert dialog.
     */
    void onCancel();
}
