/*
 * Builds the confirmation dialog from the picture and message that newInstance stores in the
 * fragment's arguments. They are laid out in a vertical LinearLayout made in code and wrapped in
 * an AlertDialog with OK and Cancel buttons. The OK handler casts the host activity to
 * OnDialogFragmentClickListener, so a host without it fails with ClassCastException on tap. Cancel
 * only dismisses the dialog.
 */
package com.garbetia.app.utility

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings

/**
 * Asks to confirm logging out: the given picture above the given message, with OK and Cancel.
 * OK calls the host activity's onLogoutClicked, so the host must implement
 * OnDialogFragmentClickListener.
 */
class LogoutDialog : DialogFragment() {

    interface OnDialogFragmentClickListener {
        fun onLogoutClicked()
    }

    companion object {
        private const val ARG_DRAWABLE = "drawable"
        private const val ARG_MESSAGE = "message"

        /**
         * Arguments survive the fragment being recreated; a dialog made with the plain constructor
         * has none, and requireArguments then throws in onCreateDialog.
         */
        fun newInstance(drawableRes: Int, message: String): LogoutDialog {
            val dialog = LogoutDialog()
            val args = Bundle()
            args.putInt(ARG_DRAWABLE, drawableRes)
            args.putString(ARG_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 24 dp in pixels, truncated: a density of 2.75 gives 66.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        // No bottom padding, so the message sits directly above the button bar.
        content.setPadding(padding, padding, padding, 0)

        val image = ImageView(context)
        image.setImageResource(requireArguments().getInt(ARG_DRAWABLE))
        content.addView(image)

        val message = TextView(context)
        message.text = requireArguments().getString(ARG_MESSAGE)
        message.gravity = Gravity.CENTER
        message.setPadding(0, padding, 0, 0)
        message.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        content.addView(message)

        return AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton(R.string.lang_ok) { _, _ ->
                (activity as OnDialogFragmentClickListener).onLogoutClicked()
            }
            .setNegativeButton(R.string.lang_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
    }
}
