/*
 * Paging trigger for the search list. On each scroll it asks SearchActivity.loadMoreItems for
 * another page once the last item is visible. It reads the activity's isLoading and isLastPage
 * flags and does nothing while a request is running or no pages remain.
 */
package app.alvatia.ui.activities

import androidx.recyclerview.widget.RecyclerView

    /**
     * Scroll listener that loads the next page of search results.
     *
     * @param activity Search screen that owns the list.
     */
    class SearchScrollListener(private val activity: SearchActivity) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = activity.linearLayoutManager.childCount
            val totalItemCount = activity.linearLayoutManager.itemCount
            val firstVisibleItemPosition = activity.linearLayoutManager.findFirstVisibleItemPosition()
            if (!activity.isLoading && !activity.isLastPage) {
                // Example: 5 visible rows starting at row 15 in a list of 20 gives 20 >= 20, so
                // more are loaded. An empty list reports a first position of -1, which is
                // excluded.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0) {
                    activity.loadMoreItems()
                }
            }
        }
    }
