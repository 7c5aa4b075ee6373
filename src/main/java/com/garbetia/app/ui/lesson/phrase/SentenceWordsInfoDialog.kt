/*
 * Shows a dialog that explains the words of a sentence, with a title, a local word and a list of
 * words. newInstance stores its inputs in the arguments Bundle under the keys "words",
 * "isBlanked", "title" and "localWord". onCreateView reads them back under the same keys and picks
 * one of two adapters. In blanks mode it uses BlanksWordsAdapter; otherwise it uses
 * WordsInfoAdapter and only keeps words that have a localNote. onStart then sizes the window to
 * 70% of the screen width and caps its height at 80% of the screen height.
 */
package com.garbetia.app.ui.lesson.phrase

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.ui.adapters.BlanksWordsAdapter
import com.garbetia.app.ui.coachmark.BaseDialogFragment
import com.garbetia.app.ui.lesson.word.WordsInfoAdapter

import kotlinx.android.synthetic.main.dialog_words_info.view.*

import java.util.ArrayList

class SentenceWordsInfoDialog : BaseDialogFragment<SentenceWordsInfoDialog>() {

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Sets a full-width, wrap-content layout first; the width is then overridden through
            // the window attributes below.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            var screenWidth = 0
            var screenHeight = 0
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            val params = dialog.window?.attributes
            // For example, a 1080-pixel-wide screen gives a 756-pixel dialog.
            params?.width = (0.70f * screenWidth).toInt()
            val decorView = dialog.window?.decorView
            // Measures the decor view at the final width with no height limit to find how tall the
            // content wants to be.
            decorView?.measure(
                View.MeasureSpec.makeMeasureSpec(params!!.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            // With a 2000-pixel screen the cap is 1600, so content measuring 1800 is clipped to
            // 1600, while content measuring 1200 keeps its wrap-content height.
            if ((decorView?.measuredHeight ?: params!!.height) >= (0.80f * screenHeight).toInt()) {
                params?.height = (0.80f * screenHeight).toInt()
            }
            // Attribute changes only take effect once they are assigned back to the window.
            dialog.window?.attributes = params
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.dialog_words_info, container, false)
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Window features have to be requested before content is added, which is why this
            // happens while the view is being created.
            dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        // Copies the stored list, so the removals below leave the argument list unchanged; a
        // missing Bundle or "words" entry throws here.
        val sentenceWords: ArrayList<Word> = ArrayList(arguments?.getParcelableArrayList<Word>("words")!!)
        val isBlanks: Boolean? = arguments?.getBoolean("isBlanked", false)
        val title: String? = arguments?.getString("title")
        val localWord: String? = arguments?.getString("localWord")
        view.recyclerViewWordInfo.layoutManager = LinearLayoutManager(activity)
        view.txtWordTitle.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        view.txtlocalWord.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        // Blanks mode shows both labels and every word, with no filtering.
        if (isBlanks!!) {

            view.txtWordTitle.visibility = View.VISIBLE
            view.txtWordTitle.text = title
            view.txtlocalWord.visibility = View.VISIBLE
            view.txtlocalWord.text = localWord
            view.recyclerViewWordInfo.adapter = BlanksWordsAdapter(sentenceWords, requireContext())

        } else {
            // Outside blanks mode the local word is always shown, and the title is shown only when
            // it is non-empty.
            if (title != null && title.isNotEmpty()) {
                view.txtlocalWord.visibility = View.VISIBLE
                view.txtlocalWord.text = localWord
                view.txtWordTitle.visibility = View.VISIBLE
                view.txtWordTitle.text = title
            } else {
                view.txtlocalWord.visibility = View.VISIBLE
                view.txtlocalWord.text = localWord
            }

            // Removing through the iterator drops each word whose localNote is null without a
            // concurrent-modification error; three words with one null note leave two.
            val iterator = sentenceWords.listIterator()
            while (iterator.hasNext()) {
                val word: Word = iterator.next()
                if (word.localNote != null) {
                } else
                    iterator.remove()
            }
            // When no words are left and there is no title, the title label gets the no-info
            // string.
            if (sentenceWords.size == 0 && (title == null || title.length == 0)){
                view.txtWordTitle.text = getString(R.string.lang_no_sentence_info)
            }

            view.recyclerViewWordInfo.adapter = WordsInfoAdapter(sentenceWords, requireContext())
        }

        // The close button is the only dismiss action set up here.
        view.closeWordInfo.setOnClickListener {
            dismiss()
        }
        return view
    }

    companion object {

        /**
         * The keys used here must match those read in onCreateView, or the dialog fails or shows
         * empty fields.
         */
        fun newInstance(
            sentenceWords: ArrayList<Word>,
            isBlanked: Boolean,
            localWord: String,
            title: String
        ): SentenceWordsInfoDialog {
            val fragment =
                SentenceWordsInfoDialog()

            val args = Bundle().apply {
                putParcelableArrayList("words", sentenceWords)
                putBoolean("isBlanked", isBlanked)
                putString("title", title)
                putString("localWord", localWord)

            }
            fragment.arguments = args
            return fragment
        }
    }
}
