/*
 * Callback contract with a single method, onScrollTop, that takes no arguments and returns
 * nothing.
 */
package app.alvatia.others.utils

interface IORecyclerViewScroll {
    fun onScrollTop()
}
