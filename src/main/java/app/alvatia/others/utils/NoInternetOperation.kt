package app.alvatia.others.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R

/**
 * Shows the empty or no-internet panel (layout_no_data) inside root in place of list while size is
 * 0, and takes it away again once size is above 0.
 */
class NoInternetOperation {

    companion object {
        const val LOGIN_MESSAGE = "You need to be logged in to view bookmarks"
        const val NO_INTERNET_MESSAGE = "No Internet Connection"
    }

    fun notifyFragmentData(
        root: View?, size: Int, list: RecyclerView?, @DrawableRes image: Int, message: String,
        listener: View.OnClickListener
    ) {
        showPanel(root, size, list, image, message, listener)
    }

    fun notifyFragmentDataForNoInternet(root: View?, size: Int, list: RecyclerView?, listener: View.OnClickListener) {
        showPanel(root, size, list, 0, NO_INTERNET_MESSAGE, listener)
    }

    private fun showPanel(
        root: View?, size: Int, list: RecyclerView?, image: Int, message: String,
        listener: View.OnClickListener
    ) {
        val host = root as? ViewGroup ?: return
        var panel: View? = host.findViewById(R.id.noInternetLayout)
        if (size > 0) {
            list?.visibility = View.VISIBLE
            panel?.let { (it.parent as? ViewGroup)?.removeView(it) }
            return
        }
        list?.visibility = View.INVISIBLE
        if (panel == null) {
            panel = LayoutInflater.from(host.context).inflate(R.layout.layout_no_data, host, false)
            // In a ConstraintLayout the panel covers only the list's part of the screen, so bars
            // next to the list stay usable.
            val anchor = directChild(host, list)
            if (host is ConstraintLayout && anchor != null && anchor.id != View.NO_ID) {
                val params = ConstraintLayout.LayoutParams(0, 0)
                params.topToTop = anchor.id
                params.bottomToBottom = anchor.id
                params.startToStart = anchor.id
                params.endToEnd = anchor.id
                panel.layoutParams = params
            }
            host.addView(panel)
        }
        val shown: View = panel!!
        shown.visibility = View.VISIBLE

        val imageView = shown.findViewById<ImageView>(R.id.imgNoData)
        if (image != 0) {
            imageView.setImageResource(image)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
        shown.findViewById<TextView>(R.id.txtNoData).text = message

        val btnLogin = shown.findViewById<Button>(R.id.btnLogin)
        btnLogin.visibility = if (message == LOGIN_MESSAGE) View.VISIBLE else View.GONE
        btnLogin.setOnClickListener(listener)

        // A retry tap on the panel or its button hides the panel and is reported for both retry
        // ids: HomeFragment retries on buttonTrey, BookmarksFragment on noInternetLayout.
        val btnRetry = shown.findViewById<Button>(R.id.buttonTrey)
        val retry = View.OnClickListener {
            shown.visibility = View.GONE
            list?.visibility = View.VISIBLE
            listener.onClick(btnRetry)
            listener.onClick(shown)
        }
        shown.setOnClickListener(retry)
        btnRetry.setOnClickListener(retry)
    }

    /**
     * The child of host that holds list (or list itself), or null when list is not inside host.
     */
    private fun directChild(host: ViewGroup, list: View?): View? {
        var view: View? = list
        while (view != null && view.parent !== host) {
            view = view.parent as? View
        }
        return view
    }
}
