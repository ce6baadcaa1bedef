/*
 * Drives CategoryFeedsActivity's paging by reading its layout manager and flags on each scroll
 * callback.
 */
package app.alvatia.ui.activities

import androidx.recyclerview.widget.RecyclerView

// Asks the activity for the next page once the last item comes into view
class CategoryFeedsScrollListener(
    private val activity: CategoryFeedsActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val firstVisibleItemPosition: Int
        val visibleItemCount = activity.linearLayoutManager.getChildCount()
        val totalItemCount = activity.linearLayoutManager.getItemCount()
        firstVisibleItemPosition = activity.linearLayoutManager.findFirstVisibleItemPosition()
        // isLoading blocks a second request while one is in flight, and isLastPage blocks all
        // further requests.
        if (!activity.isLoading && !activity.isLastPage) {
            // Example: 20 items, first visible 15 and 5 children gives 20 >= 20, so the next page
            // loads; an empty list gives position -1, which is rejected.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                activity.loadMoreItems()
            }
        }

    }


}
