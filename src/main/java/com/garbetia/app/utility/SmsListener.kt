package com.garbetia.app.utility

/**
 * Receives the text of each incoming SMS from SmsReceiver.
 */
interface SmsListener {
    fun messageReceived(messageText: String)
}
