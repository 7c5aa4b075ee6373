package com.garbetia.app.utility

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * A spinning progress bar on a transparent dialog. Back press and outside taps cannot close it, so
 * the caller must dismiss it.
 */
class ProgressBarDialog : DialogFragment() {

    companion object {

        fun newInstance(): ProgressBarDialog {
            return ProgressBarDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A window feature can only be requested before the dialog's content is set.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return ProgressBar(requireContext())
    }
}
