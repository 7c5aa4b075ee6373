package com.garbetia.app.ui

import com.garbetia.app.AppTest
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun firstStartOpensLanguageChoice() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val next = nextActivity(splash)
        assertEquals(LanguageChangeActivity::class.java.name, next.component?.className)
        assertEquals(1000, next.getIntExtra("SELECTED_LANGUAGE", 0))
    }
}
