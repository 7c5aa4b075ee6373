/*
 * Shows a lesson's star rating in a dialog and reports that rating back to the host activity when
 * the dialog goes away. newInstance picks a lesson status and stores it in the arguments bundle.
 * onCreateView reads it back into lessonStatus and maps the star count to three star images.
 * onStart sizes the window, and onDismiss hands the stars to the activity, which must implement
 * OnLessonScoreCardDialogClickListener. lessonStatus is the state shared between view creation and
 * dismissal.
 */
package com.garbetia.app.ui.lesson

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.coachmark.BaseDialogFragment
import kotlinx.android.synthetic.main.lesson_score_dialog.view.*
import java.util.ArrayList
import kotlin.math.abs

class LessonScoreCard : BaseDialogFragment<LessonScoreCard.OnLessonScoreCardDialogClickListener>() {

    /**
     * The window exists by this point, so the size set here overrides the layout's own size. The
     * width is first set to match the parent and is then cut to three quarters of the display.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val metrics = DisplayMetrics()
            activity?.let {
                it.windowManager?.let {
                    it.defaultDisplay?.getMetrics(metrics)
                }
            }

            // For a display 1080 pixels wide, width75 comes out as 810.
            val width = metrics.widthPixels
            val width75 = (width * 0.75f).toInt()
            dialog?.window?.let {
                it.attributes?.run {
                    it.attributes.width = width75
                    it.setAttributes(it.attributes)
                }

            }
        }
    }

    /**
     * Filled from the arguments in onCreateView and read again in onDismiss. When no status was
     * passed it stays null, so the dialog shows three empty stars and reports 0.
     */
    var lessonStatus: LessonStatus? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.lesson_score_dialog, container, false)
        // Color 0 is fully transparent, so only the layout's own background shows. The title
        // feature has to be requested here, before the dialog gets its content view.
        if (dialog != null && dialog!!.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        lessonStatus = arguments?.getParcelable("lessonStatus")

        rootView.txt_score_tittle.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()

        // Ratings are matched to half steps from 0 to 3 within a small tolerance, because floats
        // may not compare exactly. For example, 2.5 gives two filled stars and a half star, while
        // any other value, such as 1.2 or 3.5, falls through to three empty stars.
        lessonStatus?.stars?.let {
            if (abs(it - 0.0f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.empty_star)
                rootView.star_two.setImageResource(R.drawable.empty_star)
                rootView.star_three.setImageResource(R.drawable.empty_star)
            } else if (abs(it - 0.5f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.half_filled_star)
                rootView.star_two.setImageResource(R.drawable.empty_star)
                rootView.star_three.setImageResource(R.drawable.empty_star)
            } else if (abs(it - 1.0f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.filled_star)
                rootView.star_two.setImageResource(R.drawable.empty_star)
                rootView.star_three.setImageResource(R.drawable.empty_star)
            } else if (abs(it - 1.5f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.filled_star)
                rootView.star_two.setImageResource(R.drawable.half_filled_star)
                rootView.star_three.setImageResource(R.drawable.empty_star)
            } else if (abs(it - 2.0f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.filled_star)
                rootView.star_two.setImageResource(R.drawable.filled_star)
                rootView.star_three.setImageResource(R.drawable.empty_star)
            } else if (abs(it - 2.5f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.filled_star)
                rootView.star_two.setImageResource(R.drawable.filled_star)
                rootView.star_three.setImageResource(R.drawable.half_filled_star)
            } else if (abs(it - 3.0f) < 0.000001f) {
                rootView.star_one.setImageResource(R.drawable.filled_star)
                rootView.star_two.setImageResource(R.drawable.filled_star)
                rootView.star_three.setImageResource(R.drawable.filled_star)
            } else {
                rootView.star_one.setImageResource(R.drawable.empty_star)
                rootView.star_two.setImageResource(R.drawable.empty_star)
                rootView.star_three.setImageResource(R.drawable.empty_star)
            }
        } ?: kotlin.run {
            rootView.star_one.setImageResource(R.drawable.empty_star)
            rootView.star_two.setImageResource(R.drawable.empty_star)
            rootView.star_three.setImageResource(R.drawable.empty_star)
        }

        rootView.closeLessonScore.setOnClickListener({ dismiss() })
        return rootView
    }

    /**
     * Every dismissal ends here, whether from the close button or a back press. The host activity
     * is cast to the listener, so an activity that does not implement it makes this call throw.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.run {
            (this as OnLessonScoreCardDialogClickListener).onLessonScoreCardClosed(
                    lessonStatus?.stars
                            ?: 0.0f)
        }
    }

    interface OnLessonScoreCardDialogClickListener {
        fun onLessonScoreCardClosed(stars: Float)
    }

    companion object {
        /**
         * The not-null assertion throws on a null list, and last() throws when no element matches.
         * The catch turns both cases into the fallback to the given lesson's own status. When
         * there are duplicates, the entry nearest the end of the list wins.
         */
        fun newInstance(lessonArrayList: ArrayList<Lesson>?, lesson: Lesson): LessonScoreCard {
            val lessonScoreCard = LessonScoreCard()

            val args = Bundle()
            try {
                // Last lesson in the list with the same id; falls back to the given lesson otherwise
                val returnedLesson =
                        lessonArrayList!!
                                .filter { t -> t.lessonId == lesson.lessonId }
                                .last()
                // Only the status travels in the bundle, so the dialog never sees the rest of the
                // lesson.
                args.putParcelable("lessonStatus", returnedLesson.status)
            } catch (e: Exception) {
                args.putParcelable("lessonStatus", lesson.status)
            }

            lessonScoreCard.arguments = args
            return lessonScoreCard
        }
    }
}
