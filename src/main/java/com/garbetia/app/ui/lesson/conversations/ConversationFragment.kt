/*
 * Runs one conversation lesson component. It fetches the conversation by component id, then shows
 * its exchanges as a growing chat list above a list of answer choices. getList appends rows until
 * it reaches an exchange that has choices, and fills the shared choices list for it. A tap plays
 * the choice's audio, and onAudioCompleted then checks the answer through updateUi. A correct
 * answer fills the empty reply row and, after one second, loads the next exchange; the last one
 * turns on the submit button that reports completion. prompts, conversationResponse and
 * adapterIndex are shared by both adapters and these methods, so each change to the lists is
 * followed by a notify call.
 */
package com.garbetia.app.ui.lesson.conversations

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Conversation
import com.garbetia.app.core.cache.models.ConversationExchange
import com.garbetia.app.core.cache.models.ConversationPrompt
import com.garbetia.app.core.cache.models.ConversationResponse
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.services.ConversationServices
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.AudioPlayerDialog
import com.garbetia.app.utility.Utils
import com.garbetia.app.utility.audio.TYAudioPlayer

private const val COMPONENT = "component"
private const val SYSTEM = "system"
private const val LESSON = "lesson"
private const val INDEX = "index"

class ConversationFragment : CoachMarkFragment(), AudioPlayerDialog.OnDialogAudioCompleteListener {

    private val conversationServices: ConversationServices = ConversationServices()

    private var lesson: Lesson? = null
    private var componentId: String? = null
    /**
     * Position of this component in the lesson, passed back in each listener callback.
     */
    var componentIndex: Int = 0
    var conversation: Conversation?  = null
    var listener: LessonComponentListener? = null
    private lateinit var uiView: View
    /**
     * Rows of the chat list. This same list object is handed to ConversationAdapter, so rows
     * appended here appear after notifyDataSetChanged.
     */
    private var prompts = ArrayList<ConversationPrompt>()
    /**
     * Choices for the current exchange, shared by reference with optionsAdapter. getList clears
     * and refills it for each exchange, and empties it once all exchanges are done.
     */
    private val conversationResponse = ArrayList<ConversationResponse>()
    private var exchanges: ArrayList<ConversationExchange>? = null
    /**
     * Index into exchanges of the exchange whose answer is awaited. getList moves it past
     * exchanges without choices, and updateUi moves it on a correct answer.
     */
    private var adapterIndex = 0
    private lateinit var adapter: ConversationAdapter
    private lateinit var optionsAdapter: ConversationOptionsAdapter
    /**
     * Set by answerItemClicked before updateUi reads it.
     */
    private lateinit var answer: ConversationResponse
    /**
     * True only between a tap and its check, so the wrong-answer sound plays once per tap and not
     * for a completion that no tap started.
     */
    private var isClicked = false

    companion object {
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int) =
            ConversationFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putParcelable("lesson", lesson)
                    putString("component", component)
                    putInt("index", index)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            lesson = it.getParcelable("lesson")
            componentId = it.getString("component")
            componentIndex = it.getInt("index")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        uiView = inflater.inflate(R.layout.fragment_conversation, container, false)
        // The fetch starts as soon as the view exists; the views are filled later in the callback
        // through loadUI.
        fetchConversation(uiView)
        return uiView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from request 101 with RESULT_OK shows the coach marks with true.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            showCoachmark(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coach marks are shown with false when uploadCoachmarks for the "ExerciseFragment"
        // key returns true.
        if(uploadCoachmarks("ExerciseFragment")) {
            showCoachmark(false)
        }
    }

    private fun setOnClickListeners(rootView: View) {
        rootView.findViewById<ImageView>(R.id.ham_burger_sidemenu).setOnClickListener {
            val intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }
        rootView.findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            // The dashboard icon leaves the component through onComponentCancelled.
            listener?.onComponentCancelled(componentIndex, null)
        }
        rootView.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }
    }

    private fun fetchConversation(rootView: View) {
        // Nothing is fetched and onComponentStarted is not called when no component id was passed.
        componentId?.let {
            listener?.onComponentStarted(componentIndex, null)
            conversationServices.fetchConversation(it) fetch@{ conversation, message ->
                if (activity == null) return@fetch
                // A message is shown in a dialog whose button cancels the component. The UI is
                // still loaded below with whatever conversation came back.
                message?.let {
                    Utils.showAlertDialog(activity!!, it, DialogInterface.OnClickListener { _, _ ->
                        listener?.onComponentCancelled(componentIndex, null)
                    })
                }
                this.conversation = conversation
                loadUI(rootView)
            }
        }
    }

    /**
     * setFonts and showTitles work on views already inflated. setAdapters runs last because it
     * builds the first rows from the conversation.
     */
    internal fun loadUI(rootView: View) {
        setFonts()
        showTitles(rootView)
        showImages(rootView)
        setOnClickListeners(rootView)
        setAdapters(rootView)
    }

    private fun setFonts(){
        uiView.findViewById<TextView>(R.id.firstTitle).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()
        uiView.findViewById<TextView>(R.id.secondTitle).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.conversation_title).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    /**
     * Appends rows for exchanges from adapterIndex onward until it reaches one with a correct
     * response and at least one wrong response, then stops with that exchange's choices loaded.
     * Past the end, it empties the choices and turns on submit. Example: with exchanges [A without
     * choices, B with choices] and adapterIndex 0, A is added as a prompt and adapterIndex becomes
     * 1. The recursion then adds B's prompt and an empty reply row, and leaves adapterIndex at 1.
     */
    private fun getList() {
        if(adapterIndex >= exchanges!!.size) {
            conversationResponse.clear()
            uiView.findViewById<Button>(R.id.btn_submit).isEnabled = true
            uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(activity!!, R.drawable.rounded_btn_background)
            uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
                listener?.onComponentCompleted(componentIndex)
            }
            return
        }

        val exchange =exchanges!![adapterIndex]
        if(exchange.wrongResponses.isNotEmpty() && exchange.response!=null){
            val prompString: String
            if(exchange.promptLanguage != null) {
                // A promptLanguage containing "local" selects localPrompt over prompt.
                prompString = if (exchange.promptLanguage!!.contains("local")) exchange.localPrompt.toString()
                else exchange.prompt
            }else{
                prompString = exchange.prompt
            }
            // promptStartsWith "system" styles the prompt as a prompt bubble and the reply row as
            // a response bubble; any other value swaps the two styles.
            val systemPrompt = ConversationPrompt(prompString, exchange.promptStartsWith == "system")
            val userPrompt = ConversationPrompt(
                "",
                exchange.promptStartsWith != "system"
            )
            // An empty prompt adds no row, but the reply row is always added, so it is the last
            // row for updateUi to fill.
            if(prompString.isNotEmpty()) {
                prompts.add(systemPrompt)
            }
            prompts.add(userPrompt)

            conversationResponse.clear()
            conversationResponse.add(exchange.response!!)
            conversationResponse.addAll(exchange.wrongResponses)
            // The correct response is mixed in with the wrong ones, so its place in the options
            // list varies.
            conversationResponse.shuffle()
        }else{
            // An exchange without answer choices is shown as a prompt and the next one is loaded
            val string = if(exchange.promptLanguage?.contains("local") == true)  exchange.localPrompt.toString() else exchange.prompt
            val prompt = ConversationPrompt(string, true)
            prompts.add(prompt)

            adapterIndex ++
            getList()
        }
    }

    private fun setAdapters(rootView: View) {
        exchanges = conversation?.exchanges
        // Without exchanges, no adapters are set and both lists stay empty.
        if(exchanges == null || (exchanges?.size ?: 0) == 0){
            return
        }

        // Rows and choices are built before the adapters exist, so the first bind already shows
        // them.
        getList()

        rootView.findViewById<RecyclerView>(R.id.recyclerViewConversation).layoutManager = LinearLayoutManager(activity)
        // Passes prompts itself, not a copy, so later changes reach the adapter.
        adapter = ConversationAdapter(prompts, activity!!)
        rootView.findViewById<RecyclerView>(R.id.recyclerViewConversation).adapter = adapter

        rootView.findViewById<RecyclerView>(R.id.recyclerViewConversationOptions).layoutManager = LinearLayoutManager(activity)
        optionsAdapter = ConversationOptionsAdapter(conversationResponse, activity!!) { answer ->
            answerItemClicked(answer)
        }
        // Choices show local text when the current exchange's responseLanguage contains "local".
        // The index check covers the case where getList already ran past all exchanges.
        optionsAdapter.setLanguage(adapterIndex < exchanges!!.size && exchanges!![adapterIndex].responseLanguage!!.contains("local"))
        rootView.findViewById<RecyclerView>(R.id.recyclerViewConversationOptions).adapter = optionsAdapter
    }

    override fun onAudioCompleted() {
        updateUi()
    }

    /**
     * Checks the stored answer against the current exchange by comparing the response strings.
     * Past the last exchange, it only turns on submit.
     */
    private fun updateUi() {
        if(adapterIndex >= exchanges!!.size) {
            uiView.findViewById<Button>(R.id.btn_submit).isEnabled = true
            uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(activity!!, R.drawable.rounded_btn_background)
            uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
                listener?.onComponentCompleted(componentIndex)
            }
            return
        }

        val exchange =exchanges!![adapterIndex]
        val response = answer.response
        val correctResponse = exchange.response?.response
        if(response == correctResponse){
            isClicked = false

            adapterIndex++

            if(adapterIndex == exchanges!!.size){
                val string = if (exchange.responseLanguage!!.contains("local")) answer.localResponse.toString() else answer.response.toString()
                prompts[prompts.size-1].text = string
                adapter.notifyDataSetChanged()
                uiView.findViewById<Button>(R.id.btn_submit).isEnabled = true
                uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(activity!!, R.drawable.rounded_btn_background)
                uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
                    listener?.onComponentCompleted(componentIndex)
                }
            }else{
                val string = if (exchange.responseLanguage!!.contains("local"))  answer.localResponse.toString() else answer.response.toString()
                // The empty reply row added by getList is always the last row, so it receives the
                // chosen answer's local or default text.
                prompts[prompts.size-1].text = string
                adapter.notifyDataSetChanged()

                val handler = Handler()
                // After one second, the next exchange's rows and choices are appended and the list
                // scrolls to the newest row. The choices then take the new exchange's language.
                handler.postDelayed({

                    getList()
                    adapter.notifyDataSetChanged()
                    uiView.findViewById<RecyclerView>(R.id.recyclerViewConversation).smoothScrollToPosition(prompts.size-1)
                    if(adapterIndex < exchanges!!.size) {
                        val exchange1 = exchanges!![adapterIndex]
                        optionsAdapter.setLanguage(exchange1.responseLanguage!!.contains("local"))
                    }
                    optionsAdapter.notifyDataSetChanged()
                }, 1000)
            }
        }else{
            // A wrong answer leaves adapterIndex in place, so the same choices stay on screen.
            if (isClicked) {
                isClicked = false
                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
            }
        }
    }

    /**
     * Records the tapped choice, then plays its local or default audio clip, chosen by the current
     * exchange's responseLanguage. The player's completion callback runs the check.
     */
    private fun answerItemClicked(answer: ConversationResponse) {
        isClicked = true
        this.answer = answer
        val local = exchanges != null && adapterIndex < exchanges!!.size && exchanges!![adapterIndex].responseLanguage?.contains("local") == true
        if(local){
            val audio = answer.audioResponse?.localAudio
            // Without a clip URL no player is created, so onAudioCompleted is called directly for
            // this tap.
            if(!audio.isNullOrEmpty()) {
                val audioList = ArrayList<Uri>()
                audioList.add(Uri.parse(audio))
                TYAudioPlayer(audioList, activity!!, { onAudioCompleted() }, {})
            } else {
                onAudioCompleted()
            }
        }else {
            val audio = answer.audioResponse?.audio
            if(!audio.isNullOrEmpty()) {
                val audioList = ArrayList<Uri>()
                audioList.add(Uri.parse(audio))
                TYAudioPlayer(audioList, activity!!, { onAudioCompleted() }, {})
            } else {
                onAudioCompleted()
            }
        }
    }

    private fun showTitles(rootView: View) {
        val firstTitle = conversation?.template?.firstTitle?.localText

        // For each title, a non-empty localText wins over text.
        if (!firstTitle.isNullOrEmpty())
            rootView.findViewById<TextView>(R.id.firstTitle).text = firstTitle
        else
            rootView.findViewById<TextView>(R.id.firstTitle).text =
                conversation?.template?.firstTitle?.text

        val secondTitle = conversation?.template?.secondTitle?.localText

        if (!secondTitle.isNullOrEmpty())
            rootView.findViewById<TextView>(R.id.secondTitle).text = secondTitle
        else
            rootView.findViewById<TextView>(R.id.secondTitle).text =
                conversation?.template?.secondTitle?.text

        rootView.findViewById<TextView>(R.id.conversation_title).text = conversation?.personName
    }

    private fun showImages(rootView: View) {
        // The speaker is shown only when the conversation reports audio as available. Its list
        // holds the local intro clip, or nothing if that clip is null.
        if(conversation != null && conversation!!.isAudioAvailable){
            rootView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).visibility = View.VISIBLE
            val audioList = ArrayList<Uri>()
            val audio = conversation?.audio?.localIntro
            if(audio != null) {
                audioList.add(Uri.parse(audio))
            }
            rootView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(audioList)
        }else{
            rootView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement LessonComponentListener; any other host makes attaching
        // throw.
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks arriving after detach, which all use listener?., do nothing.
        listener = null
    }
}
