/*
 * Builds a dialog fragment for a lesson that inflates the pitstop layout and closes when its close
 * icon is tapped. newInstance stores the lesson and an isWord flag in the arguments, and
 * onCreateView reads them back, so the fragment has to be created through newInstance. onStart
 * then sizes the window to a share of the screen width.
 */
package com.garbetia.app.ui.vocabulary

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.ui.coachmark.BaseDialogFragment

class PitstopDialog : BaseDialogFragment<PitstopDialog.OnLessonDialogFragmentClickListener>() {
    interface OnLessonDialogFragmentClickListener {
    }
    private var flag = false
    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        dialog?.let {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val params = getDialog()?.getWindow()?.getAttributes();
            // setLayout above sets MATCH_PARENT, and this width then overrides it: 75% of the
            // screen while flag is false and 85% when it is true, so a 1080 px display gives 810
            // or 918 px.
            if(flag) {
                params?.width = (width * 0.85f).toInt()
            } else {
                params?.width = (width * 0.75f).toInt()
            }
            getDialog()?.getWindow()?.setAttributes(params as android.view.WindowManager.LayoutParams);
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.pitstop_dialog, container, false)
        val dialog: Dialog? = dialog
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The title feature is requested here, before the dialog gets its content view, as
            // Window.requestFeature requires.
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }
        // The non-null casts throw if the arguments lack the lesson or the flag.
        val lesson = arguments?.getParcelable<Lesson>("lesson") as Lesson
        val isWord = arguments?.getBoolean("isWord") as Boolean;
        rootView.findViewById<ImageView>(R.id.closeLesson).setOnClickListener {
            dismiss()
        }




        return rootView
    }




    companion object {
        /**
         * Packs both values into the arguments Bundle so they are still there when the framework
         * recreates the fragment.
         */
        fun newInstance(lesson: Lesson, isWord: Boolean): PitstopDialog {
            val f = PitstopDialog()

            val args = Bundle()
            args.putParcelable("lesson", lesson)
            args.putBoolean("isWord", isWord);
            f.setArguments(args)
            return f
        }

    }
}
