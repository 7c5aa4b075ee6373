package com.garbetia.app.utility

import android.widget.AbsListView

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end.
 * The first page (0) is the one the screen loads itself, so the first call asks for page 1. No
 * further page is asked for until the list grows, unless onLoadMore returns false.
 */
abstract class EndlessScrollListener(private val visibleThreshold: Int = 5) : AbsListView.OnScrollListener {

    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = false

    /**
     * Loads the given page; returns true while that page is being loaded, false if nothing more is
     * loading.
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int): Boolean

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // A shrunk list was reloaded from the start.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            loading = false
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
            currentPage++
        }
        // An empty list is still waiting for its first page.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount
            loading = onLoadMore(currentPage + 1, totalItemCount)
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }
}
