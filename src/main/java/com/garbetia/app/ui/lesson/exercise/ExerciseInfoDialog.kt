/*
 * A dialog that joins the strings passed to newInstance into one text view, one per line, with a
 * close button. onStart widens the window to 70% of the screen width after the base dialog has
 * been set up.
 */
package com.garbetia.app.ui.lesson.exercise

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.garbetia.app.R
import com.garbetia.app.ui.coachmark.BaseDialogFragment

class ExerciseInfoDialog : BaseDialogFragment<ExerciseInfoDialog>() {

    override fun onStart() {
        super.onStart()
        // safety check
        if (dialog == null)
            return

        // Height wraps the content. The MATCH_PARENT width set here is replaced by the 70% width
        // assigned below.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // retrieve display dimensions
        val displayMetrics = DisplayMetrics()

        // If the fragment has no activity, displayMetrics stays unfilled and widthPixels remains
        // 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val width = displayMetrics.widthPixels

        // For example, a 1080-pixel-wide screen gives a dialog width of 756.
        val params = dialog?.window?.attributes

        // set width to 70% of parent
        params?.width = (width * .70f).toInt()



        dialog?.window?.attributes = params
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view =inflater.inflate(R.layout.dialog_exercise_info,container,false)

        if (dialog != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A window feature must be requested before the dialog's content is set, which is why
            // this happens during view creation.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        // newInstance stores the list under "strings". A null list passed there makes the !! below
        // throw.
        val exerciseInfoList =  arguments!!.getStringArrayList("strings")

        var exerciseInfo = ""

        // Each string is followed by a newline, so ["a","b"] gives "a\nb\n". The text is reset on
        // every pass, and an empty list leaves the layout's own text.
        for(str in exerciseInfoList!!){
            exerciseInfo += str
            exerciseInfo += "\n"
            view.findViewById<TextView>(R.id.txtExerciseInfo).text = exerciseInfo
        }

        view.findViewById<ImageView>(R.id.closeExerciseInfo).setOnClickListener { dismiss() }


        return view
    }

    companion object {
        fun newInstance(exerciseWords: ArrayList<String>?): ExerciseInfoDialog {
            return ExerciseInfoDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList("strings", exerciseWords)
                }
            }
        }
    }
}
