/*
 * Logs a pretest-skip analytics event for the stored lesson, then opens that lesson's dialog.
 * PretestValidatorDialogListener attaches it to the second confirmation dialog.
 */
package com.garbetia.app.ui.dashboard

import android.content.DialogInterface

import com.garbetia.app.core.clevertap.CleverTapEvents

class PretestValidatorConfirmListener(val outer: PretestValidatorDialogListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        CleverTapEvents.sharedInstance.skipPreTest(outer.lesson)

        outer.outer.openLessonDialog(outer.lesson)
    }

}
