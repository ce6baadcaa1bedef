/*
 * Shows one category's header and a paged feed of its pies, and lets the user follow or unfollow
 * the category. Once the view exists, the category from the arguments fills the header, then
 * callapi fetches the first feed page and a fresh copy of the category side by side. The first
 * feed reply sets currentPage and TotalPage, and later pages come from loadMoreItems when the list
 * is scrolled to its end. isLoading, isLastPage and currentPage are shared by the scroll listener,
 * loadMoreItems and the reply handlers, and arrayList is the list the adapter draws from, so each
 * change to it is followed by a notify call.
 */
package app.alvatia.ui.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alvatia.R
import app.alvatia.adapters.CategoryFeedsAdapter
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.MyNetworkApis
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.customeviews.MyMontserratSemiBoldTextView
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Urls
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.CategoryFeedResponse
import app.alvatia.requestresponse.GetAllTagResponse.Category
import app.alvatia.requestresponse.GetTagDetailResponse
import app.alvatia.requestresponse.Pies
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * It is handed to the adapter as its OnPieClicked, so onPieClick and onPieShare below handle
 * actions on rows.
 */
class FragmentCategoryFeeds : BaseFragment(), OnPieClicked {
    /**
     * Must be set from the "data" argument before callapi runs, since both requests use its id;
     * the category detail reply later replaces it.
     */
    lateinit var categoryModel: Category
    lateinit var requestInterface: MyNetworkApis
    /**
     * Every request is added here so that onDestroyView can drop all replies still pending in one
     * call.
     */
    var mCompositeDisposable = CompositeDisposable()
    lateinit var linearLayoutManager: LinearLayoutManager
    var isLoading = false
    var isLastPage = false
    /**
     * Starts at 0 for the first request, then is overwritten by the page number the first reply
     * reports.
     */
    var currentPage: Int = 0
    var PAGE_SIZE = 20
    /**
     * Stays 1 until the first reply brings the real page count, which loadMoreItems compares
     * currentPage against.
     */
    var TotalPage: Int = 1
    lateinit var categoryFeedsAdapter: CategoryFeedsAdapter
    var position: Int = 0
    /**
     * The same list instance the adapter is built on, so rows change only by mutating it and then
     * notifying the adapter.
     */
    var arrayList = ArrayList<Pies>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_new_category_feeds, container, false)
        // Passing null still makes the root clickable, so taps on its empty areas stop here
        // instead of reaching a fragment beneath it in the same container.
        view.setOnClickListener(null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RxJava2 call adapter lets MyNetworkApis methods return observables, and Gson turns
        // the JSON bodies into the response classes.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Urls.mainLine)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        requestInterface = retrofit.create<MyNetworkApis>(MyNetworkApis::class.java!!)
        if (getArguments() != null) {
            val temp = getArguments()!!.getSerializable("data")
            if (temp != null) {
                categoryModel = temp as Category
                setData(categoryModel)
            }
        }
        if (getArguments() != null) {
            position = getArguments()!!.getInt("pos")
        }
        requireView()!!.findViewById<ImageView>(R.id.icBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.onBackPressed()
                }
            })
        linearLayoutManager = LinearLayoutManager(activity)
        requireView()!!.findViewById<RecyclerView>(R.id.recyclerCategoryFeeds)?.layoutManager =
            linearLayoutManager
        // The fragment instance and its list outlive a destroyed view, for example when it comes
        // back from the back stack, so the list is emptied before callapi fetches again and rows
        // are not doubled.
        arrayList.clear()
        categoryFeedsAdapter = CategoryFeedsAdapter(
            activity,
            arrayList,
            requestModel,
            this@FragmentCategoryFeeds
        )
        requireView()!!.findViewById<RecyclerView>(R.id.recyclerCategoryFeeds)?.adapter =
            categoryFeedsAdapter
        callapi()
        requireView()!!.findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // Offset 0 means the app bar is fully expanded; below -500 it has scrolled
                    // more than 500 pixels up and the toolbar gets a partly transparent white
                    // background with a black icon. Between the two, the toolbar keeps its last
                    // look.
                    if (verticalOffset == 0) {
                        this@FragmentCategoryFeeds.requireView()!!.findViewById<RelativeLayout>(R.id.rlToolbar)
                            .setBackgroundColor(Color.TRANSPARENT)
                        this@FragmentCategoryFeeds.requireView()!!.findViewById<ImageView>(R.id.icBack)
                            .setColorFilter(Color.WHITE)
                    } else if (verticalOffset < -500) {
                        this@FragmentCategoryFeeds.requireView()!!.findViewById<RelativeLayout>(R.id.rlToolbar)
                            .setBackgroundColor(Color.parseColor("#77ffffff"))
                        this@FragmentCategoryFeeds.requireView()!!.findViewById<ImageView>(R.id.icBack)
                            .setColorFilter(Color.BLACK)
                    }
                }

            })
        // Load the next page once the list is scrolled to its end
        requireView()!!.findViewById<RecyclerView>(R.id.recyclerCategoryFeeds)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = linearLayoutManager.childCount
                    val totalItemCount = linearLayoutManager.itemCount
                    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    if (!isLoading && !isLastPage) {
                        // With 5 rows visible from position 15 out of 20, 5 + 15 >= 20 and the
                        // next page is asked for; the >= 0 test skips the -1 reported when no row
                        // is visible.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                            loadMoreItems()
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code onPieClick gives the detail screen; a position of -1 means no
        // row should change.
        if (requestCode == 101 && data != null) {
            val pos = data.getIntExtra("position", 0)
            if (pos == -1)
                return
            val pie = data.getSerializableExtra("data") as Pies
            // Replaces the row in place and redraws only that row, keeping the scroll position.
            arrayList.set(pos, pie)
            categoryFeedsAdapter.notifyItemChanged(pos)
        }
    }

    private fun setData(categoryModel: Category) {
        requireView()!!.findViewById<MyMontserratSemiBoldTextView>(R.id.txtCategoryTitle).text =
            categoryModel.tagName
        requireView()!!.findViewById<MyMontserratRegularTextView>(R.id.txtCategoryDesc).text =
            categoryModel.description
        // Picks the follow button's animation from the subscription flag.
        if (categoryModel.isSubscribed) {
            requireView()!!.findViewById<LottieAnimationView>(R.id.chkFollow).setAnimation(R.raw.unfollow)
        } else {
            requireView()!!.findViewById<LottieAnimationView>(R.id.chkFollow).setAnimation(R.raw.follow)
        }
        // Any exception from the image load is dropped, so the follow button below is still wired.
        try {
            Picasso.with(activity).load(categoryModel.fullImageUrl)
                .into(requireView()!!.findViewById<ImageView>(R.id.imgCategoryImage))
        } catch (e: Exception) {
        }
        // Each call to setData installs a new listener in place of the old one, so after the
        // detail reply the button acts on the fresh category object.
        requireView()!!.findViewById<LottieAnimationView>(R.id.chkFollow)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The local flag flips before the request is sent, so a second tap sends the
                    // opposite method.
                    if (categoryModel.isSubscribed) {
                        categoryModel.isSubscribed = false
                        this@FragmentCategoryFeeds.requestModel
                            .AddRemoveTag(HttpMethods.DELETE, categoryModel.id as String)
                        this@FragmentCategoryFeeds.requireView()!!.findViewById<LottieAnimationView>(R.id.chkFollow)
                            .setAnimation(R.raw.unfollow)
                    } else {
                        categoryModel.isSubscribed = true
                        this@FragmentCategoryFeeds.requestModel
                            .AddRemoveTag(HttpMethods.POST, categoryModel.id as String)
                        this@FragmentCategoryFeeds.requireView()!!.findViewById<LottieAnimationView>(R.id.chkFollow)
                            .setAnimation(R.raw.follow)
                    }
                    this@FragmentCategoryFeeds.requireView()!!.findViewById<LottieAnimationView>(R.id.chkFollow)
                        .playAnimation()
                }
            })
    }

    private fun callapi() {
        // The request runs on the io scheduler and its reply is handled on the main thread, where
        // the handlers may touch views.
        mCompositeDisposable.add(
            requestInterface.CategoryFeeds(
                categoryModel.id, currentPage.toString(), PAGE_SIZE.toString(),
                "Bearer " + UserPrefData.getAuthToken()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    { response ->
                        handleResponse(
                            response!!
                        )
                    },
                    { error -> handleError(error!!) })
        )
        // The detail request is sent in parallel with the first feed page; its reply comes back in
        // handleCategoryDetailResponse.
        val hm = HashMap<String, String>()
        hm.put("tagId", categoryModel.id)
        mCompositeDisposable.add(
            requestInterface.CategoryDetail(hm, "Bearer " + UserPrefData.getAuthToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    { response ->
                        handleCategoryDetailResponse(
                            response!!
                        )
                    },
                    { error -> handleError(error!!) })
        )

    }

    /**
     * clear, unlike dispose, leaves the container usable, so a recreated view can add new requests
     * to it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Replies still out would reach views that are gone.
        mCompositeDisposable.clear()
    }

    private fun handleCategoryDetailResponse(data: GetTagDetailResponse) {
        hideProgress()
        isLoading = false
        // Both ends count as success: 200 and 300 pass, 199 and 301 do not.
        if (200 <= data.status.code && 300 >= data.status.code) {
            categoryModel = data.response
            this@FragmentCategoryFeeds.setData(categoryModel)
        }
    }

    fun loadMoreItems() {
        // If the first reply says page 1 of 3, scrolling loads pages 2 and then 3; at the next end
        // of the list 3 < 3 fails and paging stops for good.
        if (currentPage < TotalPage) {
            isLoading = true
            currentPage += 1
            mCompositeDisposable.add(
                requestInterface.CategoryFeeds(
                    categoryModel.id, currentPage.toString(), PAGE_SIZE.toString(),
                    "Bearer " + UserPrefData.getAuthToken()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(
                        { response ->
                            handleNextPageResponse(
                                response!!
                            )
                        },
                        { error -> handleError(error!!) })
            )
        } else {
            // Once set it is never reset, so the scroll listener stops calling this method.
            isLastPage = true
        }
    }

    private fun handleNextPageResponse(data: CategoryFeedResponse) {
        isLoading = false
        if (200 <= data.status.code && 300 >= data.status.code) {
            val data = data.response
            // New pies are appended; currentPage stays at the value loadMoreItems set, not one
            // read from the reply.
            arrayList.addAll(data.pies)
            categoryFeedsAdapter.notifyDataSetChanged()
        }
    }

    private fun handleResponse(data: CategoryFeedResponse) {
        hideProgress()
        isLoading = false
        if (200 <= data.status.code && 300 >= data.status.code) {
            val data = data.response
            // Paging continues from the page number the server reports, not from the one that was
            // sent.
            currentPage = data.page
            TotalPage = data.totalPages
            arrayList.addAll(data.pies)
            categoryFeedsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The same handler serves all three requests.
     */
    private fun handleError(error: Throwable) {
        // A next page that failed to arrive is asked for again on the next scroll.
        if (isLoading) currentPage -= 1
        isLoading = false
    }

    companion object {
        /**
         * The "data" and "pos" keys are the ones onViewCreated reads back.
         */
        fun newInstance(data: Category, pos: Int): FragmentCategoryFeeds {
            val feeds = FragmentCategoryFeeds()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            bundle.putInt("pos", pos)
            feeds.arguments = bundle
            return feeds
        }

        val TAG: String = FragmentCategoryFeeds::class.java.simpleName
    }

    override fun onPieClick(position: Int, pie: Pies) {
        // The detail fragment is added over this one rather than replacing it, and with this
        // fragment as its target and code 101, the value onActivityResult checks.
        val fragment: Fragment = DetailFragment.newInstance(pie, position)
        fragment.setTargetFragment(this, 101)
        activity!!.getSupportFragmentManager().beginTransaction()
            .add(R.id.mContainer, fragment).addToBackStack(null).commit()
    }

    override fun onPieShare(position: Int, pie: Pies) {
        // Sharing is left to Utils.sharePies with the host activity and the chosen pie.
        Utils().sharePies(activity!!, pie)
    }
}
