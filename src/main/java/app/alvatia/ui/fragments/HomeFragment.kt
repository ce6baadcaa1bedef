/*
 * Shows a paged feed of pies in a vertical list that snaps each item to the top, requesting pages
 * through requestModel and handling every result in update on the UI thread. callApis marks a
 * request as a first page, so its result replaces the list, while callApisForLoadMore marks a
 * later page, so its result is appended. The scroll listener, loadMoreItems, isLoading,
 * isLastPage, currentPage and TotalPage together decide when the next page is fetched. A 401 or
 * IllegalStateException starts a token refresh, falling back to an anonymous login, after which
 * the refused feed request is repeated. Tapping a pie or a deeplink id opens DetailFragment, and a
 * result under request code 101 replaces the edited row.
 */
package app.alvatia.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alvatia.R
import app.alvatia.adapters.StoriesAdapterWithoutPoll
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.IORecyclerViewScroll
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.NoInternetOperation
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.AddRemoveBookmarkResponse
import app.alvatia.requestresponse.AnonymousAuthTokenResponse
import app.alvatia.requestresponse.GetFeedResponse
import app.alvatia.requestresponse.Pies
import app.alvatia.requestresponse.RefreshAuthTokenResponse
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BasePermissionFragment(), OnPieClicked, IORecyclerViewScroll {

    /**
     * Root view inflated in onCreateView; the synthetic view lookups in this class go through it.
     */
    var myview: View? = null
    lateinit var storyAdapter: StoriesAdapterWithoutPoll
    var position = 0
    /**
     * Loaded pies in display order, handed to the adapter; cleared by a first-page result and
     * appended to by later pages.
     */
    var stories = ArrayList<Pies>()
    /**
     * Page index sent with each feed request; TotalPage comes from each successful response.
     */
    var currentPage = 0
    var PAGE_SIZE = 25
    var TotalPage = 1
    /**
     * Both flags gate the scroll listener: isLoading is set in loadMoreItems and cleared at the
     * start of every update, and isLastPage stays set until a refresh or the load-more button
     * resets it.
     */
    var isLastPage = false
    var isLoading = false
    lateinit var linearLayoutManager: LinearLayoutManager
    var scrollPosition = 0
    var deeplinkId: String = ""
    /**
     * Records which call started the pending request, so update knows whether to clear or append
     * and which call to repeat after new tokens arrive.
     */
    var isFirstPage = true
    /**
     * Held so onPermissionSuccess can finish a share that had to wait for permissions.
     */
    lateinit var ShareStory: Pies
    var doubleBackToExitPressedOnce = false
    /**
     * String event that makes onMessageEvent show the load-more button.
     */
    val NOTIFICATION_INTENT_FILTER = "android.intent.action.ALVATIA_NOITFICATION"
    /**
     * While true, the next successful feed result scrolls the list back to the first item; every
     * successful result then clears it.
     */
    var isLoadMore = true


    companion object {
        fun newInstance(id: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putSerializable("deeplinkId", id)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myview = inflater.inflate(R.layout.fragment_home, container, false)
        // Setting any click listener makes the root clickable, so taps on empty parts of it are
        // consumed here instead of falling through to views beneath.
        myview?.setOnClickListener(null)
        return myview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the first request so that its result reaches update.
        requestModel.addObserver(this)
        progress = MyDialog(activity!!).progressDialog
        // A missing argument becomes "", so only a real deeplink id opens DetailFragment below.
        deeplinkId = arguments?.getString("deeplinkId") ?: ""
        linearLayoutManager =
            LinearLayoutManager(activity)
        myview?.recyclerStories?.layoutManager = linearLayoutManager
        // With no animator, notifyItemChanged from onActivityResult rebinds the row without a
        // change animation.
        myview?.recyclerStories?.itemAnimator = null

        // Each fling settles on a single item aligned with the top edge, pager style.
        val snapHelper = GravityPagerSnapHelper(Gravity.TOP)

        snapHelper.attachToRecyclerView(view.recyclerStories)



        storyAdapter =
            StoriesAdapterWithoutPoll(activity, stories, requestModel, this)
        myview?.recyclerStories?.adapter = storyAdapter

        storyAdapter =
            StoriesAdapterWithoutPoll(activity, stories, requestModel, this)
        myview?.recyclerStories?.adapter = storyAdapter

        callApis()

        // Pull to refresh goes back to page 0 as a first page, so the result replaces the whole
        // list.
        myview?.swipeRefreshLayout?.setOnRefreshListener {
            isLoading = false
            isLastPage = false
            PAGE_SIZE = 25
            currentPage = 0
            TotalPage = 1
            callApis()
        }

        myview?.recyclerStories?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: 25 items, 2 on screen, first visible at 23: 2 + 23 >= 25, so the next
                // page is requested. The >= 0 check skips the -1 returned while nothing is laid
                // out.
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition()
                println("item position $scrollPosition")
                if (!isLoading && !isLastPage) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0
                    ) {
                        loadMoreItems()
                    }
                }
            }
        })

        // A restored view already has that detail back from the saved state.
        if(!TextUtils.isEmpty(deeplinkId) && savedInstanceState == null){
            // Position -1 matches the early return in onActivityResult, so a result carrying it
            // changes no row.
            val detailFragment = DetailFragment.newInstance(deeplinkId,-1)
            detailFragment.setTargetFragment(this,101)
            // add keeps this fragment and its loaded list beneath the detail, and popping the back
            // stack returns to it.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(R.id.frame,detailFragment)
                ?.addToBackStack(null)
                ?.commit()
        }

        // Resets paging and isLoadMore, so the result replaces the list and scrolls to the top
        // while the refresh spinner shows.
        myview?.btnLoadMore?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                myview?.btnLoadMore?.visibility = View.GONE
                myview?.swipeRefreshLayout?.isRefreshing =true
                isLoading = false
                isLastPage = false
                PAGE_SIZE = 25
                currentPage = 0
                TotalPage = 1
                isLoadMore = true
                callApis()
            }
        })

    }

    override fun onScrollTop() {
        myview?.recyclerStories?.scrollToPosition(0)
            // A second call within two seconds closes the activity
            if (doubleBackToExitPressedOnce) {
                activity?.finish()
                return
            }
            doubleBackToExitPressedOnce = true
            // The Handler runs on the calling thread's looper and clears the flag after 2000 ms.
            Handler().postDelayed(
                { doubleBackToExitPressedOnce = false }, 2000
            )
    }

    override fun onPieClick(position: Int, pie: Pies) {

        // The position travels with the pie so the edited copy can be written back to the same row
        // in onActivityResult.
        val storiesDetailsFragment = DetailFragment.newInstance(pie, position)
        storiesDetailsFragment.setTargetFragment(this, 101)
        activity!!.supportFragmentManager.beginTransaction()
            .add(R.id.frame, storiesDetailsFragment)
            .addToBackStack(null)
            .commit()

    }


    override fun onPieShare(position: Int, pie: Pies) {
        // Stored before the permission check, because a grant arrives later through
        // onPermissionSuccess.
        ShareStory = pie
        if (hasPermissions(permissions)) {
            if (pie.onlyImagePie) {
                val utils = Utils()
                utils.shareOnlyImagePies(activity!!, pie)
            } else {
                val utils = Utils()
                utils.sharePies(activity!!, pie)
            }
        } else
            getPermissionsFromUser(permissions)
    }

    override fun onPermissionSuccess() {
        // Relies on onPieShare having set ShareStory; the lateinit read throws otherwise.
        if (ShareStory.onlyImagePie) {
            val utils = Utils()
            utils.shareOnlyImagePies(activity!!, ShareStory)
        } else {
            val utils = Utils()
            utils.sharePies(activity!!, ShareStory)
        }
    }

    /**
     * Example with TotalPage 3 from page 0: scrolls request pages 1, 2 and 3, and the next scroll
     * finds 3 < 3 false and sets isLastPage.
     */
    fun loadMoreItems() {
        if (currentPage < TotalPage) {
            isLoading = true
            currentPage += 1
            callApisForLoadMore()
        } else
            isLastPage = true
    }

    override fun onResume() {
        super.onResume()
        // Refetches only when nothing is loaded, such as after a failed first load, so returning
        // to the screen keeps the current list.
        if (stories.isEmpty()) {
            callApis()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 101) {
            if (data != null) {
                // A missing extra gives 0; the row at that index is replaced by the returned pie
                // and only that row is redrawn.
                val position = data.getIntExtra("position", 0)
                if (position == -1) {
                    return
                }
                stories[position] = data.getSerializableExtra("data") as Pies
                storyAdapter.notifyItemChanged(position)
            }
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.buttonTrey -> {
                // Retries with the current paging values as a first page.
                callApis()
            }
        }
    }

    fun callApis() {
        // requireView throws when no view exists, so this must run only between onViewCreated and
        // view destruction.
        val btnLoadMore: Button = requireView().findViewById(R.id.btnLoadMore)
        btnLoadMore.visibility = View.GONE
        isFirstPage = true
        myview?.shimmer_view_container?.visibility = View.VISIBLE
        myview?.shimmer_view_container?.startShimmer()
        bodyparams.clear()
        // The result arrives later through update, not as a return value.
        requestModel.GetFeeds(currentPage, PAGE_SIZE)
    }

    fun callApisForLoadMore() {
        // Leaves the load-more button as it is and makes the result append to stories.
        isFirstPage = false
        myview?.shimmer_view_container?.visibility = View.VISIBLE
        myview?.shimmer_view_container?.startShimmer()
        bodyparams.clear()
        requestModel.GetFeeds(currentPage, PAGE_SIZE)
    }

    /**
     * Nothing runs if the fragment has no activity; otherwise all handling, including view
     * updates, is posted to the UI thread.
     */
    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        activity?.runOnUiThread {
            // A next page that failed to arrive is asked for again on the next scroll.
            if (isLoading && (arg is IOException || arg is TimeoutException)) currentPage -= 1
            isLoading = false
            if (myview!!.swipeRefreshLayout.isRefreshing) {
                myview!!.swipeRefreshLayout.isRefreshing = false
            }
            myview?.shimmer_view_container?.visibility = View.GONE
            myview?.shimmer_view_container?.stopShimmer()
            when (arg) {
                is GetFeedResponse -> {
                    // Any code from 200 to 300 inclusive counts as success.
                    if (200 <= arg.status.code && 300 >= arg.status.code) {
                        if (isFirstPage) {
                            stories.clear()
                        }
                        TotalPage = arg.response!!.totalPages

                        stories.addAll(arg.response.pies)
                        storyAdapter.notifyDataSetChanged()
                        if (isLoadMore)
                        myview?.recyclerStories?.scrollToPosition(0)
                        isLoadMore = false

                    } else if (arg.status.code == 401) {
                        // The RefreshAuthTokenResponse branch stores new tokens and repeats the
                        // feed request.
                        refreshToken()
                    }

                    // The empty-feed placeholder appears whenever nothing is loaded, including
                    // after a 401, and goes again once stories are loaded.
                    val noInternetOperation = NoInternetOperation()

                    noInternetOperation.notifyFragmentData(
                        view,
                        stories.size, view?.recyclerStories,
                        R.drawable.ic_no_feeds, "No Pies Available", this
                    )
                }

                is IllegalStateException -> {

                    refreshToken()
                }
                is RefreshAuthTokenResponse -> {
                    if (200 <= (arg.status.code) && 300 >= (arg.status.code)) {
                        // Keeps the stored user type, or "annonymous" when none is stored.
                        val userType = if (TextUtils.isEmpty(UserPrefData.getUserType())) "annonymous"
                            else UserPrefData.getUserType()
                        UserPrefData.setUserAuthDetails(
                            UserAuthData(
                                arg.response.accessToken,
                                arg.response.refreshToken,
                                userType
                            )
                        )
                        // The refused request goes again: a first page replaces the list, a later
                        // page is appended.
                        if (isFirstPage) callApis() else callApisForLoadMore()
                    } else {
                        // A refused refresh falls back to an anonymous login, handled by the next
                        // branch.
                        annonymousLogin()
                    }

                }
                is AnonymousAuthTokenResponse -> {
                    if (200 <= (arg.status.code) && 300 >= (arg.status.code)) {
                        UserPrefData.setUserAuthDetails(
                            UserAuthData(
                                arg.response.accessToken,
                                arg.response.refreshToken,
                                "annonymous"
                            )
                        )
                        // If the anonymous login also fails, nothing further is tried.
                        if (isFirstPage) callApis() else callApisForLoadMore()
                    }
                }
                is AddRemoveBookmarkResponse -> {
                    // Bookmark changes need no feed update here
                }


                is TimeoutException -> {
                    // The no-internet placeholder shows only when nothing is loaded; with stories
                    // present the list stays as it was.
                    if (stories.isEmpty()) {
                        val noInternetOperation = NoInternetOperation()

                        noInternetOperation.notifyFragmentDataForNoInternet(
                            view,
                            stories.size, view?.recyclerStories, this
                        )
                    }
                }
                is SocketTimeoutException -> {
                    if (stories.isEmpty()) {
                        val noInternetOperation = NoInternetOperation()
                        noInternetOperation.notifyFragmentDataForNoInternet(
                            view,
                            stories.size, view?.recyclerStories, this
                        )
                    }
                }
                is ConnectException -> {
                    if (stories.isEmpty()) {
                        val noInternetOperation = NoInternetOperation()
                        noInternetOperation.notifyFragmentDataForNoInternet(
                            view,
                            stories.size, view?.recyclerStories, this
                        )
                    }
                }


            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so onMessageEvent never runs while the fragment is
        // stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery lets the button visibility change directly; every String event is delivered
     * here but only the matching one acts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (event == NOTIFICATION_INTENT_FILTER) {
            myview?.btnLoadMore?.visibility = View.VISIBLE
        }
    }
}
