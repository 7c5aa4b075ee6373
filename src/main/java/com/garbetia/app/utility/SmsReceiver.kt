package com.garbetia.app.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony

/**
 * Receives android.provider.Telephony.SMS_RECEIVED and hands the message text, its parts joined,
 * on to the listener bound last.
 */
class SmsReceiver : BroadcastReceiver() {

    companion object {
        private var listener: SmsListener? = null

        fun bindListener(listener: SmsListener) {
            this.listener = listener
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        listener?.messageReceived(messages.joinToString("") { it.messageBody })
    }
}
