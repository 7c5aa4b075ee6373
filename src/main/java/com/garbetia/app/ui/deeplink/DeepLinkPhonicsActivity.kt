/*
 * Forwards straight into the course screen: on creation it inflates its layout, starts
 * CoursesComponentActivity for phonics, then finishes itself so it does not stay on the back
 * stack.
 */
package com.garbetia.app.ui.deeplink

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.ui.courses.CoursesComponentActivity

class DeepLinkPhonicsActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_link_phonics)
        val toPhonics = Intent(this, CoursesComponentActivity::class.java)
        // The "courseType" extra carries the module's lesson type string.
        toPhonics.putExtra("courseType", Module.PHONICS.lessonType)
        startActivity(toPhonics)
        finish()
    }
}
