/*
 * Room entity, keyed by id, that stores one exercise's list of question packages and can also be
 * parceled.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "exercise_package")
data class ExercisePackage(
    @PrimaryKey val id:String,
    val questionPackages:ArrayList<QuestionPackage>
) : Parcelable
