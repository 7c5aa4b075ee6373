/*
 * Second listener of the optional-pretest dialog. It shows another confirm dialog whose first
 * listener, PretestValidatorConfirmListener, skips to the lesson dialog and whose second,
 * PretestValidatorSkipListener, opens the pretest.
 */
package com.garbetia.app.ui.dashboard

import android.content.DialogInterface

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.utility.Utils

class PretestValidatorDialogListener(val outer: DashboardActivity,val lesson: Lesson) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        var message = outer.getString(R.string.lang_pretest_optional_confirmation_message)
        Utils.showConfirmDialog( outer, message,  PretestValidatorConfirmListener(this), PretestValidatorSkipListener(this))
    }

}
