/*
 * Room row that maps each file key, the primary key, to a local path.
 */
package com.garbetia.app.core.cache.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName= "file_url_cache"
)
data class FileURLCache(
    @PrimaryKey var fileKey:String,
    var localPath:String
    )
