/*
 * Lists a lesson's videos as numbered rows and passes the chosen video id to a callback, while
 * refusing locked rows. newInstance puts the video list and the completion flag into the arguments
 * and retains the instance. showDialog stores the callback and shows the dialog at once, then
 * onCreateView reads the arguments back and setupList builds the rows and the click handling. The
 * callback lives only in a field, not in the bundle, so it has to be supplied through showDialog
 * before any row is tapped.
 */
package com.garbetia.app.ui.lesson

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import kotlinx.android.synthetic.main.fragment_lesson_video_selection.view.*
import java.io.Serializable
import java.util.ArrayList

class LessonVideoSelectionDialog : DialogFragment() {

    /**
     * Held only in memory and set by showDialog just before the dialog is shown. The instance is
     * retained, so it survives the host being recreated.
     */
    private var globalCompletion: ((videoId: String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Both values come from the bundle that newInstance writes. A missing completion flag is
        // treated as false further down.
        val videoList = arguments?.getSerializable("videoList") as ArrayList<VideoObject>
        val lessonCompleted = arguments?.getBoolean("lessonCompleted")

        // Sets a transparent background and drops the title bar. Both happen before the dialog's
        // content view is attached, which requestFeature requires.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        val rootView = inflater.inflate(R.layout.fragment_lesson_video_selection, container, false)

        rootView.dialogMessage.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()
        setupCloseButton(rootView)

        setupList(rootView, videoList, lessonCompleted ?: false)

        return rootView
    }

    private fun setupList(rootView: View, videoList: ArrayList<VideoObject>,
                          lessonCompleted: Boolean) {
        // Each row shows a localized word plus a 1-based number, so three videos become rows 1, 2
        // and 3. The video ids are never displayed.
        val translatedList = ArrayList<String>()
        videoList.forEachIndexed { index, videoObject ->
            translatedList.add(
                    "${activity!!.resources.getString(R.string.lang_video)} ${index + 1}")
        }
        val arrayAdapter = object : ArrayAdapter<String>(activity as Context,
                android.R.layout.simple_list_item_1, translatedList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView = view as TextView

                textView.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()
                textView.text = translatedList[position]
                // Videos after the first stay locked until viewed, unless the lesson is completed
                if (!lessonCompleted) {
                    // Unlocked rows are black and locked rows use the lesson_dialog_play color.
                    // When the lesson is completed no color is set here, so the list item's
                    // default text color remains.
                    if (position == 0 || videoList[position].hasBeenViewed) {
                        textView.setTextColor(ContextCompat.getColor(context!!, R.color.black))
                    } else {
                        textView.setTextColor(
                                ContextCompat.getColor(context!!, R.color.lesson_dialog_play))
                    }
                }

                return textView
            }
        }
        rootView.list.adapter = arrayAdapter

        // The tapped index lines up with videoList because translatedList was built in the same
        // order. The callback runs before dismiss. A tap on a locked row only shows a toast and
        // leaves the dialog open.
        rootView.list.setOnItemClickListener { _, _, index, _ ->
            val videoObject = videoList[index]

            if (lessonCompleted) {
                globalCompletion?.invoke(videoObject.videoId)
                dismiss()
            } else {
                if (index == 0 || videoList[index].hasBeenViewed) {
                    globalCompletion?.invoke(videoObject.videoId)
                    dismiss()
                } else {
                    Toast.makeText(activity as Context,
                            activity!!.resources.getString(R.string.lang_video_locked),
                            Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    private fun setupCloseButton(rootView: View) {
        rootView.closeLesson.setOnClickListener { dismiss() }
    }

    /**
     * showNow commits the fragment synchronously, and the callback is stored before that call. The
     * fixed tag identifies the dialog in the fragment manager.
     */
    fun showDialog(supportFragmentManager: FragmentManager,
                   completion: (videoId: String) -> Unit) {
        globalCompletion = completion
        this.showNow(supportFragmentManager, "LessonVideoSelectionDialog")
    }

    companion object {
        fun newInstance(videoList: ArrayList<VideoObject>,
                        lessonCompleted: Boolean): LessonVideoSelectionDialog {
            val instance = LessonVideoSelectionDialog()
            val args = Bundle()
            args.putSerializable("videoList", videoList)
            args.putBoolean("lessonCompleted", lessonCompleted)
            instance.arguments = args
            instance.retainInstance = true
            return instance
        }
    }

    /**
     * Serializable so that the whole list can be stored with putSerializable in the arguments
     * bundle. hasBeenViewed decides whether a row after the first is unlocked.
     */
    data class VideoObject(val videoId: String, val hasBeenViewed: Boolean) : Serializable
}
