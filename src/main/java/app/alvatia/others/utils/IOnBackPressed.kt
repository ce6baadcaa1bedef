package app.alvatia.others.utils

/**
 * Interface for handling a back press event.
 */
interface IOnBackPressed {
    /**
     * Returns whether the implementer handled the back press.
     */
    fun onBackPressed(): Boolean
}
