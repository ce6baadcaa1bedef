/*
 * Resets MainActivity's paging state and empties stories before requesting page 0 again; used for
 * pull-to-refresh and for returning to the home tab.
 */
package app.alvatia.ui.activities

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MainActivityRefreshListener(private val activity: MainActivity): SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        activity.run {
            isLoading = false
            isLastPage = false
            PAGE_SIZE = 20
            currentPage = 0
            TotalPage = 1
            stories.clear()
            callApis()
        }
    }
}
