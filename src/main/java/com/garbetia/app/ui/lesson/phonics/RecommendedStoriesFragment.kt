/*
 * Offers optional recommended stories at the end of a lesson component and opens the story the
 * learner picks. onCreate reads the lesson, component id and index from the arguments. Building
 * the view sets the fonts, shows a confirm dialog and fetches the component's stories without
 * waiting for the learner's answer. showUI sorts the fetched stories into easy, moderate and
 * difficult lists and fills nine labels with the first three of each; each label's tag carries its
 * Story for the click handler. callEnd links the accept choice to the end event sent in onDetach,
 * and the host listener hears of completion or cancellation.
 */
package com.garbetia.app.ui.lesson.phonics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Stories
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.core.services.PhonicsServices
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.utility.Utils

private const val COMPONENT = "component"
private const val LESSON = "lesson"
private const val INDEX = "index"

class RecommendedStoriesFragment : Fragment() {

    private lateinit var uiView: View

    private var lesson: Lesson? = null
    private var componentId: String? = null
    private var componentIndex: Int = 0
    private var listener: LessonComponentListener? = null
    /**
     * Set only when the learner confirms the dialog; onDetach sends the end event only when it is
     * true, so end follows a start.
     */
    private var callEnd: Boolean = false

    private val phonicsServices = PhonicsServices()
    /**
     * showUI fills these by level in the order the service returns stories; only the first three
     * entries of each are displayed.
     */
    private val levelEasyList = ArrayList<Story>()
    private val levelModerateList = ArrayList<Story>()
    private val levelDifficultList = ArrayList<Story>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lesson = it.getParcelable("lesson")
            componentId = it.getString("component")
            componentIndex = it.getInt("index")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        uiView = inflater.inflate(R.layout.fragment_recommended_stories, container, false)
        loadUI()
        return uiView
    }

    private fun loadUI() {
        setFonts()
        // The dialog and the fetch start together, so the stories load behind the dialog whatever
        // the answer.
        showRecommendedBonusDialog()
        fetchStories()

        uiView.findViewById<ImageView>(R.id.img_dashboard_recommended_stories).setOnClickListener {
            listener?.onComponentCancelled(componentIndex, null)
        }
    }

    private fun showRecommendedBonusDialog(){
        // Confirming sets callEnd and sends the start event. Declining reports the component
        // completed, so skipping the optional stories still finishes the component.
        Utils.showConfirmDialog(activity!!, getString(R.string.lang_message_before_optional_stories), { _, _ ->
            callEnd = true
            // Any exception from sending the event, including a null componentId or lesson hit by
            // the force-unwraps, is caught and ignored.
            try {
                LessonComponentEvents.sharedInstance.startRecommendedStories(componentId!!, lesson!!)
            } catch (e: java.lang.Exception) {
            }
        }, { _, _ -> listener?.onComponentCompleted(componentIndex) })
    }

    private fun  fetchStories(){
        // On a null response the message, if there is one, is shown in an alert whose button does
        // nothing, and only while an activity is attached. With no message, the screen stays as
        // inflated.
        phonicsServices.fetchStoriesListByLesson(componentId!!, completionHandler = { response, message ->
            if (response == null) {
                message?.let { msg ->
                    activity?.let { Utils.showAlertDialog(it, msg, { _, _ -> }) }
                }
            } else {
                showUI(response)
            }
        })
    }

    private fun showUI (response: Stories) {

        this.uiView.findViewById<TextView>(R.id.index_label).text = response.group.serialNumber.toString()
        this.uiView.findViewById<TextView>(R.id.story_label).text = response.group.localName

        response.stories?.forEach{
            // Levels are matched exactly, so a story with any other value or different case goes
            // into no list.
            when (it.level) {
                "easy" -> levelEasyList.add(it)
                "moderate" -> levelModerateList.add(it)
                "difficult" -> levelDifficultList.add(it)
            }
        }
        // Each label shows a story's name and keeps the Story in its tag, and the click handler
        // reads the tag back, so the text and the opened story stay paired. Each level list needs
        // at least three stories for these indexes.
        this.uiView.findViewById<TextView>(R.id.level_story_label_one).text = levelEasyList[0].localName
        this.uiView.findViewById<TextView>(R.id.level_story_label_one).tag = levelEasyList[0]

        this.uiView.findViewById<TextView>(R.id.level_story_label_two).text = levelEasyList?.get(1)?.localName
        this.uiView.findViewById<TextView>(R.id.level_story_label_two).tag = levelEasyList[1]

        this.uiView.findViewById<TextView>(R.id.level_story_label_three).text = levelEasyList[2].localName
        this.uiView.findViewById<TextView>(R.id.level_story_label_three).tag = levelEasyList[2]

        this.uiView.findViewById<TextView>(R.id.level_story_label_one).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.level_story_label_one).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        this.uiView.findViewById<TextView>(R.id.level_story_label_two).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.level_story_label_two).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        this.uiView.findViewById<TextView>(R.id.level_story_label_three).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.level_story_label_three).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        // Same pattern for the moderate level, using its own three labels.
        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_one).text = levelModerateList[0].localName
        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_one).tag = levelModerateList[0]

        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_two).text = levelModerateList[1].localName
        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_two).tag = levelModerateList[1]

        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_three).text = levelModerateList[2].localName
        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_three).tag = levelModerateList[2]


        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_one).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.moderate_level_story_label_one).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_two).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.moderate_level_story_label_two).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_three).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.moderate_level_story_label_three).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        // Same pattern for the difficult level, which fills the high_level labels.
        this.uiView.findViewById<TextView>(R.id.high_level_story_label_one).text = levelDifficultList[0].localName
        this.uiView.findViewById<TextView>(R.id.high_level_story_label_one).tag = levelDifficultList[0]

        this.uiView.findViewById<TextView>(R.id.high_level_story_label_two).text = levelDifficultList[1].localName
        this.uiView.findViewById<TextView>(R.id.high_level_story_label_two).tag = levelDifficultList[1]

        this.uiView.findViewById<TextView>(R.id.high_level_story_label_three).text = levelDifficultList[2].localName
        this.uiView.findViewById<TextView>(R.id.high_level_story_label_three).tag = levelDifficultList[2]

        this.uiView.findViewById<TextView>(R.id.high_level_story_label_one).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.high_level_story_label_one).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        this.uiView.findViewById<TextView>(R.id.high_level_story_label_two).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.high_level_story_label_two).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

        this.uiView.findViewById<TextView>(R.id.high_level_story_label_three).setOnClickListener {
            val story = (uiView.findViewById<TextView>(R.id.high_level_story_label_three).tag) as Story
            lauchStoriesDetailsScreen(story)
        }

    }

    /**
     * Only the serial number uses the bundled Sofia Pro font; the group name and all nine story
     * labels use the language font.
     */
    private fun setFonts() {
        this.uiView.findViewById<TextView>(R.id.index_label).typeface =
                ResourcesCompat.getFont(activity!!, R.font.ty_sofia_pro_regular)
        this.uiView.findViewById<TextView>(R.id.story_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        this.uiView.findViewById<TextView>(R.id.level_story_label_one).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        this.uiView.findViewById<TextView>(R.id.level_story_label_two).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        this.uiView.findViewById<TextView>(R.id.level_story_label_three).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_one).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_two).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        this.uiView.findViewById<TextView>(R.id.moderate_level_story_label_three).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        this.uiView.findViewById<TextView>(R.id.high_level_story_label_one).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        this.uiView.findViewById<TextView>(R.id.high_level_story_label_two).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        this.uiView.findViewById<TextView>(R.id.high_level_story_label_three).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    /**
     * The extras mark the launch as coming from recommendations, not bookmarks, and pass the
     * component index and lesson id. The activity starts it with request code 15, so the result
     * goes to the activity's onActivityResult rather than to this fragment.
     */
    fun launchStoryDetailActivity(story: Story, storyId: String, localname: String, level: String) {
        val intent: Intent = Intent(activity, StoryDetailActivity::class.java)
        intent.putExtra("story", story)
        intent.putExtra("story_id", storyId)
        intent.putExtra("label", localname)
        intent.putExtra("level", level)
        intent.putExtra("is_from_bookmark_flow", false)
        intent.putExtra("is_from_recommended_story",true)
        intent.putExtra("index", componentIndex)
        intent.putExtra("lesson_id", lesson?.lessonId)
        activity?.startActivityForResult(intent, 15)
    }

    fun lauchStoriesDetailsScreen(story: Story) {
        // Name and level are force-unwrapped, so a story missing either throws here before
        // anything is launched.
        launchStoryDetailActivity(story, story.storyId, story.localName!!, story.level!!)
    }

    override fun onDetach() {
        super.onDetach()
        // Sends the end event paired with the start sent on confirm; like the start, any exception
        // is caught and ignored.
        if (callEnd) {
            try {
                LessonComponentEvents.sharedInstance.endRecommendedStories(componentId!!, lesson!!)
            } catch (e: java.lang.Exception) {
            }
        }
        listener = null
    }

    /**
     * The host must implement LessonComponentListener, otherwise attaching throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LessonComponentListener")
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int, isMastery: Boolean) =
            RecommendedStoriesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("lesson", lesson)
                    putString("component", component)
                    putInt("index", index)
                }
            }
    }
}
