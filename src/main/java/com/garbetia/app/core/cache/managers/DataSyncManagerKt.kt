/*
 * Preference key recording that the one-time list download succeeded.
 */
@file:JvmName("DataSyncManagerKt")

package com.garbetia.app.core.cache.managers

const val DATA_SYNC_SHARED_PREF_KEY = "DATASYNC_KEY"
