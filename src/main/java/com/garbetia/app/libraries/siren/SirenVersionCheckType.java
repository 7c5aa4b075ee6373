// Stands in for the Siren library's SirenVersionCheckType.
package com.garbetia.app.libraries.siren;

/**
 * How often the version is checked.
 */
public enum SirenVersionCheckType {

    /**
     * Checks on every call.
     */
    IMMEDIATELY(0);

    private final int days;

    SirenVersionCheckType(int days) {
        this.days = days;
    }

    /**
     * Days that must pass since the last check before the next one.
     */
    int getDays() {
        return days;
    }
}
