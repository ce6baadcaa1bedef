/*
 * Lets the user pick categories and moves on to HomeActivity only once at least four are followed.
 * getCategories sets up a two-column staggered grid and asks requestModel for all tags. update
 * then fills categories from a GetAllTagResponse and counts those already subscribed. Beyond that,
 * subscribeCount changes only in onSelect and OnUnSelect, which the activity offers to
 * CategoriesAdapter as its onCategoryAction.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.alvatia.R
import app.alvatia.adapters.CategoriesAdapter
import app.alvatia.others.helper.SpacesItemDecoration
import app.alvatia.others.onCategoryAction
import app.alvatia.requestresponse.GetAllTagResponse

import kotlinx.android.synthetic.main.activity_categories_selection.*

import java.util.Observable

class CategorySelectionActivity : BaseActivity(), View.OnClickListener, onCategoryAction {


    var subscribeCount = 0
    lateinit var categoriesAdapter: CategoriesAdapter
    var categories = ArrayList<GetAllTagResponse.Category>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_categories_selection)
        txtContinue.setOnClickListener(this)
        getCategories();
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.txtContinue -> {
                // Example: two categories already subscribed on the server plus two onSelect taps
                // reach 4 and open HomeActivity; finish takes this screen off the stack so Back
                // does not return to it.
                if (subscribeCount >= 4) {
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                } else {
                    showSnackBarWithoutAction(main, "Please Select Atleast 4 Category")
                }
            }
        }
    }


    override fun onSelect() {
        subscribeCount++
    }

    override fun OnUnSelect() {
        subscribeCount--
    }

    private fun getCategories() {
         showProgress()
        bodyparams.clear()

        requestModel.GetAllTag()


        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)


        val spacesDecoration = SpacesItemDecoration(10)
        recyclerCategories.addItemDecoration(spacesDecoration)
        recyclerCategories.layoutManager = staggeredGridLayoutManager
        recyclerCategories.setHasFixedSize(true)
        recyclerCategories.setItemViewCacheSize(categories.size)
        recyclerCategories.setDrawingCacheEnabled(true)
        recyclerCategories.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

        categoriesAdapter = CategoriesAdapter(
            this, categories, requestModel, this,
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                }
            })
        recyclerCategories?.setAdapter(categoriesAdapter)

        // Refresh the item spacing once scrolling stops
        recyclerCategories?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acting only on the idle state recomputes the decorations once per scroll, not on
                // every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerCategories?.invalidateItemDecorations()
                }
            }
        })


    }

    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        // The reply is handled on the UI thread because it hides progress, changes the adapter's
        // list and notifies it.
        runOnUiThread {
            hideProgress()
            if (arg is GetAllTagResponse) {
                // Only a GetAllTagResponse with code 200 to 300 is used; anything else just hides
                // the progress and leaves the list unchanged.
                if (arg.status.code in 200..300) {
                    categories.clear()
                    categories.addAll(arg.response)
                    categoriesAdapter.notifyDataSetChanged()
                    for (x in categories.indices) {
                        if (categories.get(x).isSubscribed) {
                            subscribeCount++;
                        }
                    }
                }
            }
        }

    }

}
