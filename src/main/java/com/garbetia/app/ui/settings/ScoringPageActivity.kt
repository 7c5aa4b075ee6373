/*
 * Builds the score screen from the current user's score, which is read once from GarbeTiaManager
 * when the screen is created. onCreate protects the window content, inflates the layout and then
 * calls initUI. initUI caches the score and fills the views through updateUI only when a score
 * exists. It then applies fonts, wires the navigation taps and may show a coachmark.
 * onActivityResult shows the coachmark again when request 101 returns OK.
 */
package com.garbetia.app.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.UserScore
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.utility.Utils

class ScoringPageActivity : TYBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)

        setContentView(R.layout.activity_scoring_page)

        initUI()
    }

    /**
     * Set only in initUI, so the screen shows the score as it was at creation and does not track
     * later changes.
     */
    private var userScore: UserScore? = null
    private fun initUI(){
        userScore = GarbeTiaManager.sharedInstance.currentUser?.score
        // When there is no score, updateUI is skipped and the views keep their layout defaults,
        // because updateUI dereferences userScore with !! throughout.
        if(userScore != null){
            updateUI()
        }
        setFont()
        findViewById<ImageView>(R.id.ham_burger).setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
            // Settings slides in from the left over a stationary exit animation, and this screen
            // stays on the back stack.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }
        findViewById<ImageView>(R.id.imgSignBoard).setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // NEW_TASK together with CLEAR_TASK empties the task, so the dashboard becomes its
            // root, and finish() then ends this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
        findViewById<RelativeLayout>(R.id.masteryBtn).setOnClickListener {
            val intent = Intent(this, MasteryActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }
        // The coachmark appears only when the base-class check for this screen's key returns true.
        if(uploadCoachmarks("ScoringPageActivity")){
            showCoachmark(false)
        }
    }
    /**
     * Numeric fields use fixed bundled fonts, while text labels take the regular font of the
     * current language from TYLanguageSettings.
     */
    private fun setFont(){
        findViewById<TextView>(R.id.score).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_bold)
        findViewById<TextView>(R.id.total_score).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        findViewById<TextView>(R.id.scoring_page_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.days_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.total_days_label).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)

        findViewById<TextView>(R.id.progress_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.masteryLabel).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.conversations_score).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        findViewById<TextView>(R.id.grammar_score).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        findViewById<TextView>(R.id.vocabulary_score).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        findViewById<TextView>(R.id.phonics_score).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)

    }

    private fun updateUI(){
        findViewById<TextView>(R.id.score).text = userScore?.stars.toString()
        findViewById<TextView>(R.id.total_score).text = userScore?.totalStars.toString()

        // A null modules object skips all four module rows, but the totals above it and the streak
        // and lesson figures below it are still filled.
        if(userScore?.modules != null){
            findViewById<TextView>(R.id.conversations_score).text = userScore!!.modules!!.Conversation.stars.toString()
            findViewById<ProgressBar>(R.id.conversations_progress_speech_score).progress = userScore!!.modules!!.Conversation.completedLessons
            findViewById<ProgressBar>(R.id.conversations_progress_speech_score).max = userScore!!.modules!!.Conversation.totalLessons

            findViewById<TextView>(R.id.grammar_score).text = userScore!!.modules!!.Grammar.stars.toString()
            findViewById<ProgressBar>(R.id.grammar_progress_speech_score).progress = userScore!!.modules!!.Grammar.completedLessons
            findViewById<ProgressBar>(R.id.grammar_progress_speech_score).max = userScore!!.modules!!.Grammar.totalLessons

            findViewById<TextView>(R.id.vocabulary_score).text = userScore!!.modules!!.Vocabulary.stars.toString()
            findViewById<ProgressBar>(R.id.vocabulary_progress_speech_score).progress = userScore!!.modules!!.Vocabulary.completedLessons
            findViewById<ProgressBar>(R.id.vocabulary_progress_speech_score).max = userScore!!.modules!!.Vocabulary.totalLessons

            findViewById<TextView>(R.id.phonics_score).text = userScore!!.modules!!.Phonics.stars.toString()
            findViewById<ProgressBar>(R.id.phonics_progress_speech_score).progress = userScore!!.modules!!.Phonics.completedLessons
            findViewById<ProgressBar>(R.id.phonics_progress_speech_score).max = userScore!!.modules!!.Phonics.totalLessons
        }
        // The streak is read again from the manager rather than from userScore, and a null score
        // or streak is rendered as the text null inside the label.
        findViewById<TextView>(R.id.total_days_label).text = "${GarbeTiaManager.sharedInstance.currentUser?.score?.streak} " + getString(R.string.lang_streak)


        // A missing lesson total returns early, leaving the lesson count, the percentage and the
        // overall bar at their layout defaults.
        val totalLessons = userScore!!.totalLessons ?: return
        findViewById<TextView>(R.id.txtLessonScore).text = "${userScore!!.completedLessons}/" + totalLessons.toInt().toString()

        // This is a float division, and the result is truncated by toInt, so 2 of 3 lessons gives
        // 66.67 and is shown as 66%. With a total of zero, 0 completed gives NaN, which becomes 0,
        // while any positive count gives Infinity, which becomes Int.MAX_VALUE.
        val per = (userScore!!.completedLessons.toFloat()/totalLessons)*100
        findViewById<TextView>(R.id.txtLessonPercentage).text = "${per.toInt()}%"
        findViewById<ProgressBar>(R.id.scoreProgressBar).progress = per.toInt()
        // The bar works on a 0 to 100 scale, so 7 of 20 lessons shows 35 out of 100.
        findViewById<ProgressBar>(R.id.scoreProgressBar).max = 100

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK re-shows the coachmark, passing true. Every other
        // result is ignored, and super is not called.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                showCoachmark(true)
            }
        }
    }
}
