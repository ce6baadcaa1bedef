package app.alvatia.others.helper

import android.view.View

/**
 * Click callback for the custom bottom-bar tabs; v is the tapped tab.
 */
interface MyNavigationClickListner {
    fun onMenuClick(v: View?)
}
