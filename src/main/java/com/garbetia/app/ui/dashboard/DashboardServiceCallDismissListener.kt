/*
 * No-op click handler for the start button on the pretest prompt shown by dashboardServiceCall.
 */
package com.garbetia.app.ui.dashboard

import android.content.DialogInterface

object DashboardServiceCallDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}
