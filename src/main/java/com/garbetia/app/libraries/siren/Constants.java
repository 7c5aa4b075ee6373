/*
 * Groups the string keys used across the siren package: two named for preferences and two for
 * minimum-version JSON fields.
 */
package com.garbetia.app.libraries.siren;

/**
 * Constants that are used throughout the project.
 */
final class Constants {

    static final String PREFERENCES_SKIPPED_VERSION = "skipped_version";

    static final String PREFERENCES_LAST_CHECK_DATE = "last_check_date";

    static final String JSON_MIN_VERSION_CODE = "minVersionCode";

    static final String JSON_MIN_VERSION_NAME  = "minVersionName";

}
