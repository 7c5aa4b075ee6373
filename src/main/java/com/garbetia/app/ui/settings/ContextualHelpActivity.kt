/*
 * Shows a help screen with links to coach marks, the mastery screen, the speech intro and a
 * feedback chat. Each of the first three links is greyed out and disabled unless the launching
 * intent sets its boolean extra to true. The result the caller gets depends on the link used.
 * Close, mastery and speech all finish with RESULT_CANCELED, and mastery and speech first start
 * their own screen. The coach-mark link is the only one that finishes with RESULT_OK. Lifecycle
 * callbacks forward pause and resume to SessionSingleton and record a session tick on destroy.
 */
package com.garbetia.app.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.freshchat.consumer.sdk.Freshchat
import com.garbetia.app.R
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton
import kotlinx.android.synthetic.main.activity_contextual_help.*

class ContextualHelpActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_contextual_help)
        // Each extra defaults to false, so a caller that leaves one out gets that link disabled.
        val isCoachMarkAvailable = this.intent.getBooleanExtra("isCoachMarkAvailable", false)
        val isMasteryAvailable = this.intent.getBooleanExtra("isMasteryAvailable", false)
        val isSpeechAvailable = this.intent.getBooleanExtra("isSpeechAvailable", false)
        // A disabled link gets the disabled background and text colour as well as isEnabled false.
        // Its listener, set later, then never fires.
        if (!isCoachMarkAvailable) {
            coachMarkLink.background = ContextCompat.getDrawable(this@ContextualHelpActivity, R.drawable.rounded_disable_bkg)
            coachMarkLink.setTextColor(ContextCompat.getColor(this@ContextualHelpActivity, R.color.contextual_disable_text_color))
            coachMarkLink.isEnabled = false
        }

        if (!isMasteryAvailable){
            masteryLink.background = ContextCompat.getDrawable(this@ContextualHelpActivity, R.drawable.rounded_disable_bkg)
            masteryLink.setTextColor(ContextCompat.getColor(this@ContextualHelpActivity, R.color.contextual_disable_text_color))
            masteryLink.isEnabled = false
        }

        if (!isSpeechAvailable){
            speechLink.background = ContextCompat.getDrawable(this@ContextualHelpActivity, R.drawable.rounded_disable_bkg)
            speechLink.setTextColor(ContextCompat.getColor(this@ContextualHelpActivity, R.color.contextual_disable_text_color))
            speechLink.isEnabled = false
        }

        // Listeners are attached to every link, including disabled ones, because a disabled view
        // ignores clicks on its own.
        setListeners()
    }

    private fun setListeners() {
        closeHelper.setOnClickListener{
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        coachMarkLink.setOnClickListener{
            // This is the one path that returns RESULT_OK, which lets the caller tell a coach-mark
            // request apart from a plain close.
            setResult(Activity.RESULT_OK)
            finish()
        }

        masteryLink.setOnClickListener {
            val intent = Intent(this@ContextualHelpActivity, MasteryActivity::class.java)
            // The new screen is started before finish, so it opens in place of this one.
            startActivity(intent)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        speechLink.setOnClickListener {
            val intent = Intent(this@ContextualHelpActivity, SpeechRecIntroActivity::class.java)
            startActivity(intent)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        feedbackLink.setOnClickListener {
            // This does not finish, so the help screen is still there when the chat is closed.
            Freshchat.showConversations(applicationContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session tick is recorded when the activity is destroyed, whichever link or back
        // action ended it.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        SessionSingleton.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
