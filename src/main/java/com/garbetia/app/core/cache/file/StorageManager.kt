/*
 * Manages files kept in a TYCache folder in the app's internal storage through the Storage
 * library, reached through the sharedInstance singleton. The first read of sharedInstance calls
 * setup, which sets storage and storageDirectory and creates the folder. fileExists and remove do
 * nothing until setup has run, while internalStorageDir and getNewFileName throw on an instance
 * that was never set up. clearInstance drops the singleton, so the next access builds and sets up
 * a new one.
 */
package com.garbetia.app.core.cache.file

import com.snatik.storage.Storage
import com.garbetia.app.GarbeTiaApp

import java.io.File
import java.util.UUID

class StorageManager {
    private var storage: Storage? = null
    private var storageDirectory: String? = null

    fun fileExists(localFilePath: String): Boolean {
        // guard storage setup
        if (storageDirectory != null && storage != null) {
            // The path is checked as given and is not resolved against storageDirectory.
            return storage!!.isFileExist(localFilePath)
        }
        return false
    }

    fun deleteSpeechTest(){
        // These files live under GarbeTia/Records and GarbeTia/Audios, outside the TYCache
        // directory.
        val recordFilePath = sharedInstance.internalStorageDir() + "/GarbeTia/" + records+ "/" +"speechTest.wav"
        val audioFilePath = sharedInstance.internalStorageDir() + "/GarbeTia/" + audios+ "/" +"speechTest.wav"
        val recordFile = File(recordFilePath)
        if (recordFile.exists()){
            recordFile.delete()
        }
        val audioFile = File(audioFilePath)
        if (audioFile.exists()){
            audioFile.delete()
        }
    }

    fun internalStorageDir(): String {
      // The !! throws NullPointerException if setup has not run on this instance.
      return  storage!!.internalFilesDirectory
    }

    fun remove(localFilePath: String) {
        // guard storage setup
        if (storageDirectory != null && storage != null) {
            storage!!.deleteFile(localFilePath)
        }
    }

    fun setup() {
        storage = Storage(GarbeTiaApp.getInstance())
        // Gives the internal files directory plus a separator plus "TYCache".
        storageDirectory = (storage?.getInternalFilesDirectory()
                + File.separator
                + storageName)
        storage?.createDirectory(storageDirectory, false)
    }

    // Returns path to save new file
    fun getNewFileName(): String {
        // Returns only a path built from a random UUID with no extension; the file itself is not
        // created here.
        val uuid: String = UUID.randomUUID().toString()
        return storageDirectory!! + File.separator + uuid
    }

    fun resetStorage(){
        // Removes the cache folder, then creates it again.
        storage?.deleteDirectory(storageDirectory)
        storage?.createDirectory(storageDirectory, true)
    }
    companion object {
        var storageName: String = "TYCache"
        var storageNameTy: String = "GarbeTia"
        var audios: String = "Audios"
        var records: String = "Records"

        private var instance: StorageManager? = null

        @get:JvmName("sharedInstanceValue")
        val sharedInstance: StorageManager
            get() {
                if (instance == null) {
                    instance = StorageManager()
                    instance?.setup()
                }
                return instance!!
            }
        /**
         * The property getter is renamed for the JVM to sharedInstanceValue, so its name does not
         * clash with this function, which Java callers use instead.
         */
        fun getSharedInstance() = sharedInstance
            
        fun clearInstance() {
            instance = null
        }
    }
}
