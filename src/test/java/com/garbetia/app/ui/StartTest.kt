package com.garbetia.app.ui

import android.os.Looper
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.stubserver.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        lateinit var server: StubServer
        @BeforeClass @JvmStatic fun start() { server = StubServer.start() }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    @Test
    fun firstStartOpensLanguageChoice() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(splash).nextStartedActivity?.let { next ->
                    assertEquals(LanguageChangeActivity::class.java.name, next.component?.className)
                    assertEquals(1000, next.getIntExtra("SELECTED_LANGUAGE", 0)); true } == true) return
            Thread.sleep(100)
        }
        throw AssertionError("no activity started")
    }
}
