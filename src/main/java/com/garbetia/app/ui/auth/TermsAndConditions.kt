/*
 * Shows the terms of service page from the app's host in a WebView, with JavaScript, zoom controls
 * and fit-to-width loading enabled, and with the window content protected.
 */
package com.garbetia.app.ui.auth

import com.garbetia.app.GarbeTiaApp
import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings

import androidx.appcompat.app.AppCompatActivity

import com.garbetia.app.R
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.activity_terms_and_conditions.*

class TermsAndConditions : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_terms_and_conditions)
        val webSettings: WebSettings = webView.settings
        webSettings.displayZoomControls = true
        webSettings.javaScriptEnabled = true

        // Together with useWideViewPort this makes a wide page load zoomed out to fit the screen
        // width.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.supportZoom()
        webView.isScrollbarFadingEnabled = false
        // The address is the configured host followed by "/terms-of-service".
        webView.loadUrl("${GarbeTiaApp.getHost()}/terms-of-service")

    }
}
