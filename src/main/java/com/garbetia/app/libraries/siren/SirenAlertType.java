package com.garbetia.app.libraries.siren;

/**
 * Types of alerts available to alert users.
 */
public enum  SirenAlertType {

    /**
     * Presents alert with option to skip.
     */
    FORCE,

    /**
     * Presents alert to allow user to select an option.
     */
    OPTION,

    /**
     * Doesn't present alert but notifies that a new version has been discovered. Allows user to selectively present an alert dialog with an option to skip a version.
     */
    SKIP,

    /**
     * Doesn't present alert but notifies that a new version has been discovered.
     */
    NONE
}
