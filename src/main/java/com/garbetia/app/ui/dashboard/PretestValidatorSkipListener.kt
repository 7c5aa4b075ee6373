/*
 * Opens the pretest for the stored lesson through the activity's openPreTest; the result returns
 * to onActivityResult.
 */
package com.garbetia.app.ui.dashboard

import android.content.DialogInterface

class PretestValidatorSkipListener(val outer: PretestValidatorDialogListener) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        outer.outer.openPreTest(outer.lesson)
    }

}
