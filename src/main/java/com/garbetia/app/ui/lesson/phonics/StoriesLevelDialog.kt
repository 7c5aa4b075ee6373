/*
 * A dialog that lists the stories of one group, split by difficulty level, and opens the story
 * detail screen for the one the user taps. newInstance packs a StoriesListResponse and an index
 * into the arguments. onCreateView reads them back, sorts the stories into three level lists and
 * fills three fixed labels per level, storing each Story in its label's tag. Each label's click
 * handler reads that tag back and passes the Story to launchStoryDetailActivity.
 * launchStoryDetailActivity reads the same arguments again to add the lesson id.
 */
package com.garbetia.app.ui.lesson.phonics

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.StoriesListResponse
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.ui.coachmark.BaseDialogFragment

/**
 * The listener type argument is the empty OnDialogItemsListener declared below, so the base class
 * gets no callbacks from this dialog.
 */
class StoriesLevelDialog : BaseDialogFragment<StoriesLevelDialog.OnDialogItemsListener>() {

    /**
     * These lists stay null until onCreateView runs, which then fills each one with the stories of
     * a single level, in the order the response gives them.
     */
    var levelEasyList: ArrayList<Story>? = null
    var levelModerateList: ArrayList<Story>? = null
    var levelDifficultList: ArrayList<Story>? = null
    /**
     * Set from the "index" argument in onCreateView; it stays 0 until then.
     */
    var index = 0

    companion object {
        /**
         * story.level is matched against these strings exactly, with case counting, and a story
         * whose level matches none of them is left out of every list.
         */
        const val LEVEL_EASY = "easy"
        const val LEVEL_MODERATE = "moderate"
        const val LEVEL_DIFFICULT = "difficult"

        /**
         * The keys "details" and "index" must match the keys that onCreateView and
         * launchStoryDetailActivity read, so the dialog has to be built through this factory.
         */
        fun newInstance(storiesListResponse: StoriesListResponse, index: Int): StoriesLevelDialog {
            val dialogFragment = StoriesLevelDialog()
            val args = Bundle()
            args.putParcelable("details", storiesListResponse)
            args.putInt("index", index)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_stories_detail_list, container, false)
        // The lists are made fresh on each view creation, so building the view again does not add
        // the same stories twice.
        levelEasyList = ArrayList()
        levelModerateList = ArrayList()
        levelDifficultList = ArrayList()
        // The transparent window background lets the layout's own shape show, and the dialog gets
        // no title bar; the calls are skipped when there is no dialog or window.
        dialog?.run {
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        // The cast has no null check, so missing arguments or a missing "details" entry throw here
        // instead of giving null.
        val details =
            arguments?.getParcelable<StoriesListResponse>("details") as StoriesListResponse
        // getInt returns 0 when the key is absent; the !! throws only when there are no arguments
        // at all.
        index = arguments?.getInt("index")!!

        //index label
        view.findViewById<TextView>(R.id.index_label).text = "${details.stories.group.serialNumber}"

        //topic label
        view.findViewById<TextView>(R.id.story_label).text = details.stories.group.localName


        // Example: levels [easy, moderate, easy, hard] give two easy stories and one moderate
        // story; "hard" matches no branch and is dropped.
        details.stories.stories.forEach { story ->
            when (story.level) {
                LEVEL_EASY -> {
                    levelEasyList!!.add(story)
                }

                LEVEL_MODERATE -> {
                    levelModerateList!!.add(story)
                }

                LEVEL_DIFFICULT -> {
                    levelDifficultList!!.add(story)
                }
            }
        }

        //level items label -easy
        view.findViewById<TextView>(R.id.level_story_label_one).text =
            levelEasyList!!.get(0).localName
        // Each level must have at least three stories, or get(0..2) throws
        // IndexOutOfBoundsException; a fourth story or later in a level is never shown.
        view.findViewById<TextView>(R.id.level_story_label_one).tag = levelEasyList!!.get(0)
        view.findViewById<TextView>(R.id.level_story_label_two).text =
            levelEasyList!!.get(1).localName
        view.findViewById<TextView>(R.id.level_story_label_two).tag = levelEasyList!!.get(1)
        view.findViewById<TextView>(R.id.level_story_label_three).text =
            levelEasyList!!.get(2).localName
        view.findViewById<TextView>(R.id.level_story_label_three).tag = levelEasyList!!.get(2)

        // The handler looks the label up again and casts its tag to Story, so the tag set above
        // must stay a Story for the click to work.
        view.findViewById<TextView>(R.id.level_story_label_one).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.level_story_label_one)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)

        }

        view.findViewById<TextView>(R.id.level_story_label_two).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.level_story_label_two)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }

        view.findViewById<TextView>(R.id.level_story_label_three).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.level_story_label_three)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }

        //level items label -moderate
        view.findViewById<TextView>(R.id.moderate_level_story_label_one).text =
            levelModerateList!!.get(0).localName
        // The moderate labels follow the same rule: at least three moderate stories, and only the
        // first three are shown.
        view.findViewById<TextView>(R.id.moderate_level_story_label_one).tag =
            levelModerateList!!.get(0)
        view.findViewById<TextView>(R.id.moderate_level_story_label_two).text =
            levelModerateList!!.get(1).localName
        view.findViewById<TextView>(R.id.moderate_level_story_label_two).tag =
            levelModerateList!!.get(1)
        view.findViewById<TextView>(R.id.moderate_level_story_label_three).text =
            levelModerateList!!.get(2).localName
        view.findViewById<TextView>(R.id.moderate_level_story_label_three).tag =
            levelModerateList!!.get(2)

        view.findViewById<TextView>(R.id.moderate_level_story_label_one).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.moderate_level_story_label_one)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }
        view.findViewById<TextView>(R.id.moderate_level_story_label_two).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.moderate_level_story_label_two)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }
        view.findViewById<TextView>(R.id.moderate_level_story_label_three).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.moderate_level_story_label_three)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }

        //level items label -difficult
        view.findViewById<TextView>(R.id.high_level_story_label_one).text =
            levelDifficultList!!.get(0).localName
        // The difficult labels need at least three difficult stories as well, or this block throws
        // before any click handler below is set.
        view.findViewById<TextView>(R.id.high_level_story_label_one).tag =
            levelDifficultList!!.get(0)
        view.findViewById<TextView>(R.id.high_level_story_label_two).text =
            levelDifficultList!!.get(1).localName
        view.findViewById<TextView>(R.id.high_level_story_label_two).tag =
            levelDifficultList!!.get(1)
        view.findViewById<TextView>(R.id.high_level_story_label_three).text =
            levelDifficultList!!.get(2).localName
        view.findViewById<TextView>(R.id.high_level_story_label_three).tag =
            levelDifficultList!!.get(2)

        view.findViewById<TextView>(R.id.high_level_story_label_one).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.high_level_story_label_one)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }
        view.findViewById<TextView>(R.id.high_level_story_label_two).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.high_level_story_label_two)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }
        // Tapping the helper image calls showCoachmark with true, while onResume calls it with
        // false.
        view.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            showCoachmark(true)
        }
        view.findViewById<TextView>(R.id.high_level_story_label_three).setOnClickListener {
            val item = view.findViewById<TextView>(R.id.high_level_story_label_three)
            val story = item?.tag as Story
            lauchStoriesDetailsScreen(story)
        }
        // The close button only dismisses the dialog; it starts no screen.
        view.findViewById<ImageView>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        return view
    }

    // launch stories details screen
    fun lauchStoriesDetailsScreen(story: Story) {
        // Every label's click handler comes here, and this passes the story straight to
        // launchStoryDetailActivity.
        launchStoryDetailActivity(story)
    }

    /**
     * Because of the safe calls, nothing is set when the view or a label is missing. The index
     * label gets a bundled font and every other label gets the regular font from
     * TYLanguageSettings. The right side is worked out only when the label exists, so activity!!
     * can throw only while the view exists.
     */
    fun setFonts() {
        view?.findViewById<TextView>(R.id.index_label)?.typeface =
            ResourcesCompat.getFont(activity!!, R.font.ty_sofia_pro_regular)
        view?.findViewById<TextView>(R.id.story_label)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.level_story_label_one)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.level_story_label_two)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.level_story_label_three)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

        view?.findViewById<TextView>(R.id.moderate_level_story_label_one)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.moderate_level_story_label_two)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.moderate_level_story_label_three)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

        view?.findViewById<TextView>(R.id.high_level_story_label_one)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.high_level_story_label_two)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        view?.findViewById<TextView>(R.id.high_level_story_label_three)?.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

    }

    /**
     * A marker interface with no members, used only as the type argument of BaseDialogFragment.
     */
    interface OnDialogItemsListener

    fun launchStoryDetailActivity(story: Story) {
        // The details are read again from the arguments, not kept in a field, so this has the same
        // "details" requirement and the same failure as onCreateView.
        val details =
            arguments?.getParcelable<StoriesListResponse>("details") as StoriesListResponse
        val intent = Intent(activity, StoryDetailActivity::class.java)
        // The detail screen gets the story's id, name, level and the Story itself, with both flow
        // flags set to false for launches from this dialog.
        intent.putExtra("story_id", story.storyId)
        intent.putExtra("label", story.localName)
        intent.putExtra("level", story.level)
        intent.putExtra("story", story)
        intent.putExtra("is_from_bookmark_flow", false)
        intent.putExtra("is_from_recommended_story", false)
        intent.putExtra("lesson_id", details.lessonId)
        // The activity is started from the fragment and the dialog is not dismissed.
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The coachmark shows automatically on resume only when uploadCoachmarks returns true for
        // the key "StoriesLevelDialog".
        if (uploadCoachmarks("StoriesLevelDialog")) {
            showCoachmark(false)
        }
    }

}
