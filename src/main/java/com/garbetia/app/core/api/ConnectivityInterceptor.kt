package com.garbetia.app.core.api

import android.content.Context
import com.garbetia.app.R
import com.garbetia.app.utility.Utils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class ConnectivityInterceptor(private val mContext: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // Runs before proceed, so no request is sent while offline; the IOException carries the
        // localized network message.
        if (!Utils.isNetworkAvailable(mContext)) {
            throw IOException(mContext.getString(R.string.lang_network_message))
        }

        val original = chain.request()

        val requestBuilder = original.newBuilder()

        return chain.proceed(requestBuilder.build())
    }


}
