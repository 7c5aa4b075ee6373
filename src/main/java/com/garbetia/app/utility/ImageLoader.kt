package com.garbetia.app.utility

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.garbetia.app.GarbeTiaApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

/**
 * Loads images from a URL into views by handing each request on to Picasso:
 * ImageLoader.get().load(url).placeholder(resId).into(imageView).
 */
object ImageLoader {

    /** Built once from the application context. */
    private val picasso: Picasso by lazy { Picasso.Builder(GarbeTiaApp.instance).build() }

    @JvmStatic
    fun get(): ImageLoader = this

    /** A null URL loads nothing and only shows the placeholder. */
    fun load(url: String?): Request = Request(picasso.load(url))

    class Request(private val requestCreator: RequestCreator) {

        fun placeholder(@DrawableRes placeholderResId: Int): Request {
            requestCreator.placeholder(placeholderResId)
            return this
        }

        fun into(imageView: ImageView) {
            requestCreator.into(imageView)
        }
    }
}
