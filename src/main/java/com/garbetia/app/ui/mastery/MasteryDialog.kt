/*
 * A dialog that only explains the mastery test. It is laid out across the full screen width, its
 * title uses a fixed font, its message uses the current language's font, and OK dismisses it.
 */
package com.garbetia.app.ui.mastery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings

/**
 * Shown over the first question when a lesson's mastery test starts. It only explains the test;
 * the OK button dismisses it and the questions carry on underneath.
 */
class MasteryDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog's window exists by then. The height still follows the
        // content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_mastery, container, false)

        // The title font does not change with the language.
        view.findViewById<TextView>(R.id.txtMasteryTitle).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_semi_bold)
        // The message follows the stored language: the Tamil font for "en", the Hindi one for
        // anything else.
        view.findViewById<TextView>(R.id.txtMasteryMessage).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

        view.findViewById<Button>(R.id.btnMasteryOk).setOnClickListener { dismiss() }

        return view
    }

    companion object {
        fun newInstance(): MasteryDialog {
            return MasteryDialog()
        }
    }
}
