/*
 * Adapts the data sync completion callback: passes its status to KickstarDatasyncLogic and ignores
 * the error text.
 */
package com.garbetia.app.ui.dashboard

class KickstarDatasyncStatusCallback(val outer: DashboardActivity) : Function2<Boolean, String?, Unit> {
    override fun invoke(status: Boolean, error: String?) {
        KickstarDatasyncLogic(this,status).run()
    }

}
