/*
 * Base activity for v2 screens. It applies the language from V2LanguageManager to each activity's
 * configuration, offers a one-button alert dialog and calls lastSessionTick whenever the activity
 * is destroyed.
 */
package com.garbetia.app.v2.activities

import android.annotation.SuppressLint
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.v2.utils.LocaleUtils
import com.garbetia.app.v2.utils.V2LanguageManager

import java.util.Locale

@SuppressLint("Registered")
open class V2BaseActivity : AppCompatActivity() {

    /**
     * The locale is set after super so updateConfig can apply it to this activity. The !! throws
     * if Android passes a null base context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        LocaleUtils.setLocale(Locale(V2LanguageManager.getLanguageId()))
        LocaleUtils.updateConfig(this, newBase!!.resources.configuration)
    }

    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                "Ok"
            ) { dialogInterface, which ->
                dialogInterface.dismiss()
                // finish runs only after Ok is pressed, so a closing dialog keeps the activity
                // open until it is dismissed.
                if (shouldCloseActivity) {
                    finish()
                }
            }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        SessionServices.mInstance.lastSessionTick()
    }
}
