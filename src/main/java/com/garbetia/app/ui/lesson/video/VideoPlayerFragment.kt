/*
 * Opens VideoPlayerActivity for one lesson component's videos. When the device is offline and the
 * lesson's videos are not cached, it instead shows an alert whose callback marks the component
 * completed. newInstance stores the lesson, video ids, index and optional starting video id as
 * arguments, and onCreate reads them and launches only on first creation. onActivityResult maps
 * request code 13 results onto the listener: OK reports completion, and cancel reports the index
 * and current sub-component. The listener is the host activity, set in onAttach and cleared in
 * onDetach.
 */
package com.garbetia.app.ui.lesson.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.utility.Utils
import java.util.ArrayList

private const val LESSON = "lesson"
private const val VIDEOS = "videos"
private const val INDEX = "index"
private const val VIDEO_ID = "VideoId"

/**
 * A simple [Fragment] subclass.
 */
class VideoPlayerFragment : Fragment() {
    private var lesson: Lesson? = null
    private var subComponents: ArrayList<String>? = null
    private var componentIndex:Int = 0
    private var listener: LessonComponentListener? = null
    /**
     * Null when newInstance got no starting video id; it is passed on unchanged as the VIDEO_ID
     * extra.
     */
    private var subComponentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lesson = it.getParcelable(LESSON)
            subComponents = it.getStringArrayList(VIDEOS)
            componentIndex = it.getInt(INDEX)
            subComponentId = it.getString(VIDEO_ID)
            // Runs only when arguments exist and only on first creation; without them neither the
            // launch nor the offline dialog happens.
            if (savedInstanceState == null) {
                createActivity()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_player, container, false)
    }

    private fun createActivity() {
        // A null lesson makes videoCacheStatus() null, which is not false, so with no network and
        // no lesson the activity is still launched.
        if (!Utils.isNetworkAvailable(requireContext()) && lesson?.videoCacheStatus() == false) {
            Utils.showAlertDialog(activity!!,getString(R.string.lang_video_not_availble_offline)){dialog,which->
                listener?.onComponentCompleted(componentIndex)
            }
            // Returning skips the launch, and completion is left to the dialog callback.
            return
        }
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        val extras = Bundle()
        extras.putParcelable(LESSON, lesson)
        extras.putStringArrayList(VIDEOS, subComponents)
        extras.putInt(INDEX,componentIndex)
        extras.putString(VIDEO_ID, subComponentId)
        intent.putExtras(extras)
        // Uses the same request code that onActivityResult checks.
        activity?.startActivityForResult(intent, 13)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing componentIndex extra falls back to 0, the first component.
                val lessonComponentIndex = data!!.getIntExtra("componentIndex", 0)
                listener?.onComponentCompleted(lessonComponentIndex)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                val lessonComponentIndex = data!!.getIntExtra("componentIndex", 0)
                // Unlike completion, cancellation also forwards the sub-component string from the
                // result, which may be null.
                val currentSubComponent = data.getStringExtra("currentSubComponent")
                listener?.onComponentCancelled(lessonComponentIndex, currentSubComponent)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
                lesson: Lesson,
                videos: ArrayList<String>,
                index: Int,
                subComponentId: String?
        ) =
                VideoPlayerFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(LESSON, lesson)
                        putStringArrayList(VIDEOS, videos)
                        // Omitting the key makes getString return null in onCreate, the same
                        // outcome as storing null.
                        if (subComponentId != null) {
                            putString(VIDEO_ID, subComponentId)
                        }
                        putInt(INDEX, index)
                    }
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
