/*
 * Starts MainActivity's next page load while the list scrolls. It reads the activity's layout
 * manager and load flags and keeps no state of its own.
 */
package app.alvatia.ui.activities

import androidx.recyclerview.widget.RecyclerView

class MainActivityScrollListener(private val activity: MainActivity) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = activity.linearLayoutManager.childCount
        val totalItemCount = activity.linearLayoutManager.itemCount
        val firstVisibleItemPosition = activity.linearLayoutManager.findFirstVisibleItemPosition()

        // For example, 5 visible rows starting at position 15 reach 20 of 20 items, so loading
        // starts. Position -1 means no rows are laid out.
        if ((!activity.isLoading && !activity.isLastPage) && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
            activity.loadMoreItems()
        }
    }
}
