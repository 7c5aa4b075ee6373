/*
 * Lets the splash screen run until it starts another activity, then builds that activity from the
 * same intent and prints and draws what it shows.
 */
package com.garbetia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garbetia.app.ui.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test suite): starts the replacement server and the app's launcher
 * under Robolectric, follows it to the screen it opens, prints that screen's texts and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    @Test
    fun launch() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val next = nextActivity(splash)
        // The target class comes from the intent's component, and passing the intent on keeps its
        // extras for the new screen.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next)
            .setup().get()
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // createBitmap rejects a zero width or height, so a root that was never laid out still
        // yields a 1×1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    /**
     * Depth-first in child order; an invisible or gone view hides its whole subtree, and only
     * TextViews and their subclasses are listed.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf("${view.javaClass.simpleName}: ${view.text}")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
