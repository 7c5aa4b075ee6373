/*
 * Shows a score card dialog built from string arguments. newInstance stores the values in a Bundle
 * under fixed keys, and onCreateView reads them back by the same keys to fill the card's text
 * fields and wire the close button. onStart runs after the view exists and sizes the dialog window
 * to a share of the screen width.
 */
package com.garbetia.app.ui.bookmarks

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

class BookmarkVoiceScoreDialog : BaseDialogFragment<BookmarkVoiceScoreDialog>() {

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // If there is no activity, the metrics stay unfilled, so widthPixels is 0 and the
            // window width computed below is 0.
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val windowParams = dialog.window?.attributes
            // This replaces the MATCH_PARENT width set above, while the height stays WRAP_CONTENT.
            // For example, a 1080 px wide screen gives (0.7 × 1080).toInt() = 756 px.
            windowParams?.width = (0.7f * width).toInt()
            dialog.window?.attributes = windowParams
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.voice_score_card_dialog, container, false)
        // These keys must match the ones written in newInstance. A missing key gives null, and a
        // TextView given null text shows nothing.
        val title = arguments?.getString("title")
        val score = arguments?.getString("score")
        val totalscore = arguments?.getString("totalscore")
        val category = arguments?.getString("category")
        val localCategory = arguments?.getString("localcategory")
        if (dialog != null) {
            if (dialog?.window != null) {
                // The transparent window background lets the inflated card layout define the
                // visible shape, and the no-title feature drops the default dialog title bar.
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
        view.findViewById<TextView>(R.id.score).text = score
        view.findViewById<TextView>(R.id.totalScore).text = totalscore
        view.findViewById<TextView>(R.id.txt_rate_category).text = category
        view.findViewById<TextView>(R.id.txt_rate_category_lang).text = localCategory
        view.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        /**
         * The category and localCategory arguments may be null and are stored as null. The three
         * other values are non-null strings.
         */
        fun newInstance(
            title: String, score: String, totalscore: String,
            category: String?, localCategory: String?
        ): BookmarkVoiceScoreDialog {
            val frag = BookmarkVoiceScoreDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("score", score)
            args.putString("totalscore", totalscore)
            args.putString("category", category)
            args.putString("localcategory", localCategory)
            frag.arguments = args
            return frag
        }
    }
}
