package app.alvatia.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.alvatia.R
import app.alvatia.adapters.CategoriesAdapter
import app.alvatia.others.helper.SpacesItemDecoration
import app.alvatia.others.onCategoryAction
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.NoInternetOperation
import app.alvatia.requestresponse.GetAllTagResponse
import app.alvatia.ui.activities.CategoryFeedsActivity
import java.io.Serializable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException

/**
 * The Categories tab: every tag in a two-column grid with a follow toggle (CategoriesAdapter).
 * A card opens that category's feed, whose reply updates the card.
 */
class CategoriesFragment : BaseFragment(), onCategoryAction {

    companion object {
        val TAG: String = CategoriesFragment::class.java.simpleName
        fun newInstance(): CategoriesFragment {
            val fragment = CategoriesFragment()
            return fragment
        }
    }

    lateinit var myview: View
    var categories = ArrayList<GetAllTagResponse.Category>()
    lateinit var categoriesAdapter: CategoriesAdapter
    /**
     * CategoryFeedsActivity answers with resultCode 102, "data" (the Category) and "position".
     */
    private val REQUEST_CODE_CATEGORY_FEEDS = 102

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myview = inflater.inflate(R.layout.fragment_categories, container, false)
        // Makes the root clickable so touches don't reach the views beneath it
        myview.setOnClickListener(null)

        requestModel.addObserver(this)
        progress = MyDialog(activity!!).progressDialog

        setupRecycler()
        return myview
    }

    private fun setupRecycler() {
        val recyclerCategories = myview.findViewById<RecyclerView>(R.id.recyclerCategories)
        recyclerCategories.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerCategories.addItemDecoration(SpacesItemDecoration(10))
        // With no item animator, notifyItemChanged redraws the card without the default change
        // crossfade, which would leave the old card of a never-recycled row on screen.
        recyclerCategories.itemAnimator = null
        // This fragment is the cards' click listener; the adapter puts the row in the card's tag.
        categoriesAdapter = CategoriesAdapter(activity, categories, requestModel, this, this)
        recyclerCategories.adapter = categoriesAdapter

        callApis()
    }

    fun callApis() {
        showProgress()
        bodyparams.clear()
        requestModel.GetAllTag()
    }

    // Follow and unfollow are sent by the adapter itself; nothing is counted here.
    override fun onSelect() {
    }

    override fun OnUnSelect() {
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.main -> {
                val pos = view.tag as Int
                val intent = Intent(activity, CategoryFeedsActivity::class.java)
                    .putExtra("data", categories[pos] as Serializable)
                    .putExtra("pos", pos)
                startActivityForResult(intent, REQUEST_CODE_CATEGORY_FEEDS)
            }

            R.id.buttonTrey -> callApis()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The feed screen may have followed or unfollowed the category, so its copy replaces the
        // card's.
        if (requestCode == REQUEST_CODE_CATEGORY_FEEDS && resultCode == 102 && data != null) {
            val position = data.getIntExtra("position", 0)
            if (position in categories.indices) {
                categories[position] = data.getSerializableExtra("data") as GetAllTagResponse.Category
                categoriesAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        activity?.runOnUiThread {
            hideProgress()
            val recyclerCategories = myview.findViewById<RecyclerView>(R.id.recyclerCategories)
            when (arg) {
                is GetAllTagResponse -> {
                    if (arg.status.code in 200..300) {
                        categories.clear()
                        categories.addAll(arg.response)
                        categoriesAdapter.notifyDataSetChanged()
                    }
                }

                is TimeoutException, is SocketTimeoutException, is ConnectException -> {
                    if (categories.isEmpty()) {
                        NoInternetOperation().notifyFragmentDataForNoInternet(
                            myview, categories.size, recyclerCategories, this
                        )
                    }
                }
            }
        }
    }
}
