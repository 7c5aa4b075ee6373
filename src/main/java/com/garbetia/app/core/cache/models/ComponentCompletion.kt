/*
 * Parcelable record of a component's completed subcomponent names.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ComponentCompletion (val name:String, var completedSubComponent:ArrayList<String>):Parcelable
