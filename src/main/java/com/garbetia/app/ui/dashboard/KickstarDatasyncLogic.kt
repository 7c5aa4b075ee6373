/*
 * Ends a data sync run. For either status it dismisses the download popup and clears
 * datasyncInProgress, then fetches the logged-in user. When a current user exists afterwards, it
 * reloads the path and score in a main-dispatcher coroutine, because both calls work on views and
 * dialogs.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.services.UserServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KickstarDatasyncLogic(val outer: KickstarDatasyncStatusCallback,
                            private val status: Boolean
) {

    fun run() {
        if (status) {
            outer.outer.dataSyncPopup?.dismiss()
            outer.outer.datasyncInProgress = false
        } else {
            outer.outer.dataSyncPopup?.dismiss()
            outer.outer.datasyncInProgress = false
        }
        UserServices().fetchLoggedInUser { loggedInUser: User? ->
            if (GarbeTiaManager.getSharedInstance().currentUser != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    outer.outer.dashboardServiceCall()
                    outer.outer.updateScore()
                }
            }
        }
    }

}
