/*
 * Shows a dialog that cannot be cancelled, with a title and a progress bar for data sync
 * downloads. onCreateView inflates the layout, sets the title text, and removes the window
 * background and title bar. onStart then sizes the window once the dialog exists. Callers push
 * progress through updateProgress, which writes to the bar on the main thread, so it can be called
 * from background work.
 */
package com.garbetia.app.ui.downloads

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garbetia.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Popup showing the data sync download progress
 *
 */
class DataSyncPopup : DialogFragment() {

    companion object {

        fun newInstance(): DataSyncPopup {
            return DataSyncPopup()
        }
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.window?.setLayout(width, height)

            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            val params = dialog.window?.attributes

            // The width becomes three quarters of the screen width and replaces the MATCH_PARENT
            // width set above; a 1080 px wide screen gives 810 px.
            params?.width = (screenWidth * 0.75f).toInt()
            dialog.window?.attributes = params
            // Back presses and outside taps do not dismiss the popup, so the caller must close it.
            dialog.setCancelable(false)


        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.data_sync_popup, container, false)
        val txtTitle = view.findViewById<TextView>(R.id.txtDownloading)
        txtTitle.text = getString(R.string.lang_data_sync_downloading)

        if (dialog != null && dialog?.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }

        return view
    }

    /**
     * Progress is a fraction: 0.42 sets the bar to 42, and the cast truncates, so 0.999 gives 99.
     * If the view is already gone, the write is skipped.
     */
    fun updateProgress(progress: Double) {
        CoroutineScope(Dispatchers.Main).launch {
            val progressBar = view?.findViewById<ProgressBar>(R.id.download_progress)
            progressBar?.progress = (progress * 100).toInt()
        }
    }
}
