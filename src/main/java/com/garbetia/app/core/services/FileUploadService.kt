/*
 * Sends a local file to the backend as a multipart upload and reports the result through a
 * callback. The request runs on the IO scheduler and the callback runs on the Android main thread.
 * It gets either the response URL with a null error, or null with the error message.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.api.GarbeTiaAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileUploadService {
    fun uploadFile(fileName: String, completionHandler: (String?, String?) -> Unit) {
        val file = File (fileName)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The part name and file name are fixed, so every upload is labelled user_file.wav
        // whatever path fileName holds.
        val body = MultipartBody.Part.createFormData("user_file", "user_file.wav", requestFile)
        val api = GarbeTiaAPI.Factory.create()
        api.uploadFile(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    completionHandler(response.url, null)
                },
                { error ->
                    completionHandler(null, error.message)
                }
            )
    }
}
