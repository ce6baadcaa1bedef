/*
 * Empties the search box on click, which in turn hides the clear icon through the text watcher.
 */
package app.alvatia.ui.activities

import android.view.View

import kotlinx.android.synthetic.main.activity_search.*

class ClearSearchClickListener(private val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.edtSearch.setText("")
    }
}
