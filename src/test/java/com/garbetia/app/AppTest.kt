package com.garbetia.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.v2.utils.V2StorageManager
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.managers.LessonVideoManager
import com.garbetia.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/**
 * A Robolectric test of the app against a fresh replacement server (stubs/server) on this machine, with the
 * server's data files and the users that the test gives.
 */
abstract class AppTest {
    lateinit var server: StubServer

    /** The server's users.json for this test. */
    open val users = "[]"

    @Before
    fun startServer() {
        GarbeTiaManager.sharedInstance.setCurrentUser(null)
        // The names the splash screen sets at every start; a test may begin on any screen.
        GarbeTiaDatabase.dbName = "Garbetia.db"
        GarbeTiaDatabase.clearInstance()
        V2StorageManager.folderName = "TYV2Cache"
        PreferenceHelper.setSpName("Garbetia.sp")
        StorageManager.clearInstance()
        StorageManager.storageName = "TYCache"
        StorageManager.audios = "Audios"
        StorageManager.records = "Records"
        // Downloads left running by an earlier test in this JVM would make these managers skip a lesson.
        for (manager in listOf(LessonDownloadManager::class.java, LessonVideoManager::class.java)) {
            manager.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        val data = Files.createTempDirectory("stubdata").toFile()
        File("stubs/server/data").copyRecursively(data)
        File(data, "users.json").writeText(users)
        System.setProperty("stubserver.data", data.path)
        server = StubServer.start()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [what] gives a value, while the app's network calls come back. */
    fun <T> waitFor(timeoutMs: Long = 10000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(50)
        }
    }

    /** An SMS-DELIVER PDU (UCS-2 text) broadcast as the phone does when a message arrives. */
    fun receiveSms(text: String) {
        val body = text.toByteArray(Charsets.UTF_16BE)
        val head = intArrayOf(0x00, 0x04, 0x04, 0x81, 0x55, 0x05, 0x00, 0x08, 0x62, 0x21, 0x71, 0x90, 0, 0, 0, body.size)
        val pdu = head.map { it.toByte() }.toByteArray() + body
        GarbeTiaApp.instance.sendBroadcast(
            Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The message of the latest dialog when it is an alert. */
    open fun shown(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Waits until [shown] is [message]. */
    fun assertDialog(message: String) {
        try {
            waitFor { shown()?.takeIf { it == message } }
        } catch (e: AssertionError) {
            assertEquals(message, shown())
        }
    }

    /** The next activity that [activity] starts. */
    fun nextActivity(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }
}
