/*
 * Handles keys on the search box. Every key shows two toasts with its code and event. On Enter
 * press it calls SearchPie for page "0" with the current text. It returns false, so the box still
 * handles the key normally.
 */
package app.alvatia.ui.activities

import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import app.alvatia.others.UserPrefData

import kotlinx.android.synthetic.main.activity_search.*

class SearchKeyListener(private val activity: SearchActivity) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        Toast.makeText(activity, keyCode.toString(), Toast.LENGTH_LONG).show()
        // Assumes a non-null event; a null event throws here.
        Toast.makeText(activity, event!!.toString(), Toast.LENGTH_LONG).show()
        if ((event.action == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.requestInterface.SearchPie(activity.edtSearch.text.toString(), "0",
                    activity.PAGE_SIZE.toString(),
                    "Bearer " + UserPrefData.getAuthToken())
            Toast.makeText(activity, "Enter", Toast.LENGTH_LONG).show()
        }
        return false
    }

}
