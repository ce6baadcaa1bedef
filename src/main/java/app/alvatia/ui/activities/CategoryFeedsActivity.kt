/*
 * Shows one category's header and a paged feed of its pies. onCreate reads the category and its
 * list position from the intent, fills the header, wires the RecyclerView and loads page 0.
 * CategoryFeedsScrollListener then reads isLoading, isLastPage and linearLayoutManager and calls
 * loadMoreItems for later pages, whose results are appended to arrayList. A pie opened in
 * DetailActivity under request code 101 comes back to its own position. Leaving returns the
 * category, with any follow change, and its original position under result code 102.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.alvatia.R
import app.alvatia.adapters.CategoryFeedsAdapter
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.GetAllTagResponse
import app.alvatia.requestresponse.Pies

import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_category_feeds.*

import java.io.Serializable

class CategoryFeedsActivity : BaseActivity(), OnPieClicked {

    var arrayList: ArrayList<Pies> = ArrayList<Pies>()
    lateinit var categoryFeedsAdapter: CategoryFeedsAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var categoryModel: GetAllTagResponse.Category
    var position = 0

    /**
     * Paging state shared with the scroll listener: currentPage is the page last requested, from
     * 0, and TotalPage is replaced by the server's totalPages after each good reply; starting it
     * at 1 lets page 1 be asked for before any reply.
     */
    var PAGE_SIZE = 20
    var isLoading = false
    var isLastPage = false
    var TotalPage = 1
    var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_feeds)

        categoryModel = intent.getSerializableExtra("data") as GetAllTagResponse.Category
        position = intent.getIntExtra("pos", 0)
        arrayList.clear();

        icBack.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        setData(categoryModel!!)

        linearLayoutManager = LinearLayoutManager(this)

        recyclerCategoryFeeds?.layoutManager = linearLayoutManager
        recyclerCategoryFeeds?.isNestedScrollingEnabled = false
        recyclerCategoryFeeds?.itemAnimator = null


        // arrayList is passed to the adapter as the same list object, so later addAll and set
        // calls only need a notify to show.
        categoryFeedsAdapter =
            CategoryFeedsAdapter(
                this, arrayList, requestModel, this)
        recyclerCategoryFeeds?.setAdapter(categoryFeedsAdapter)

        recyclerCategoryFeeds?.addOnScrollListener(CategoryFeedsScrollListener(this))
        callapi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 101 is the one onPieClick uses; resultCode is not checked, so any returned data
        // replaces the pie at the returned position, which is 0 if absent.
        if (requestCode == 101) {
            if (data != null) {
                val position = data.getIntExtra("position", 0)
                arrayList.set(position, data.getSerializableExtra("data") as Pies)
                categoryFeedsAdapter.notifyItemChanged(position)
            }
        }
    }

    fun loadMoreItems() {
        // Example: with totalPages 3, pages 1, 2 and 3 follow page 0, then 3 < 3 fails and
        // isLastPage stops the listener for good.
        if (currentPage < TotalPage) {
            // Holds off the scroll listener until handleResponse or handleError clears it.
            isLoading = true
            currentPage++
            callapi()
        } else {
            isLastPage = true
        }

    }

    private fun callapi() {
        // Observing on the main thread lets handleResponse and handleError touch views and the
        // adapter.
        mCompositeDisposable.add(
            requestInterface.CategoryFeeds(
                categoryModel.id,
                currentPage.toString(),
                PAGE_SIZE.toString(),
                "Bearer " + UserPrefData.getAuthToken()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        handleResponse(response)
                    },
                    { error ->
                        handleError(error)
                    }
                )
        )
    }

    private fun setData(categoryModel: GetAllTagResponse.Category) {

        txtCategoryTitle.setText(categoryModel.tagName)
        txtCategoryDesc.setText(categoryModel.description)

        if (categoryModel.isSubscribed) {
            chkFollow.setAnimation(R.raw.unfollow)
        } else {
            chkFollow.setAnimation(R.raw.follow)
        }

        // Exceptions thrown by Picasso here are swallowed, so a bad image URL still lets the
        // follow button be set up.
        try {
            Picasso.with(this).load(categoryModel.fullImageUrl).into(imgCategoryImage)
        } catch (ex: Exception) {

        }

        // Each tap flips isSubscribed locally, sends DELETE or POST for the tag id and swaps the
        // animation; onBackPressed hands this flipped flag back to the caller.
        chkFollow.setOnClickListener {
            if (categoryModel.isSubscribed) {
                categoryModel.isSubscribed = false
                requestModel.AddRemoveTag(HttpMethods.DELETE, categoryModel.id as String)
                chkFollow.setAnimation(R.raw.unfollow)
            } else {
                categoryModel.isSubscribed = true
                requestModel.AddRemoveTag(HttpMethods.POST, categoryModel.id as String)
                chkFollow.setAnimation(R.raw.follow)
            }
            chkFollow.playAnimation()
        }
    }

    private fun handleResponse(data: app.alvatia.requestresponse.CategoryFeedResponse) {
        hideProgress()
        isLoading = false
        // Both 200 and 300 pass; on any other code isLoading is cleared but the list and TotalPage
        // stay as they were.
        if (data.status.code in 200..300) {
            TotalPage = data.response.totalPages
            arrayList.addAll(data.response.pies)
            categoryFeedsAdapter.notifyDataSetChanged()
        }
    }

    private fun handleError(error: Throwable) {
        // A failed next page is asked for again on the next scroll.
        if (isLoading) currentPage--
        isLoading = false
        Log.d("Response", error.toString());
        showSnackBarWithoutAction(main, error.toString());
    }

    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("data", categoryModel as Serializable)
        intent.putExtra("position", position)
        setResult(102, intent)
        super.onBackPressed()
    }

    override fun onPieClick(position: Int, pie: Pies) {
        startActivityForResult(Intent(this, DetailActivity::class.java).putExtra("data", pie as Serializable).putExtra("position", position), 101)
    }

    override fun onPieShare(position: Int, pie: Pies) {
        Utils().sharePies(this, pie)
    }

}
