/*
 * Relays each edit of the search box into the subject that SearchActivity.search debounces. It
 * shows the clear icon while text is present.
 */
package app.alvatia.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_search.*

class SearchTextWatcher(private val activity: SearchActivity, private val search: PublishSubject<String>) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // An empty box hides the clear icon, as after ClearSearchClickListener empties it.
        if (s == null || s.isNotEmpty())
            activity.icClear.visibility = View.VISIBLE
        else
            activity.icClear.visibility = View.GONE
        // Every edit is emitted, empty text included; search filters out empty strings.
        search.onNext(s.toString())
    }
}
