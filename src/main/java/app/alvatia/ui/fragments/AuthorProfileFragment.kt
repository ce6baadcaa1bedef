/*
 * Shows an author's profile header and a paged list of their pies, fetched with Retrofit and
 * RxJava. onViewCreated builds the network interface, reads the author id from the arguments and
 * calls callapi, which asks for the profile and page "0" of pies at the same time. setData fills
 * the header, and handleAuthorPieResponse replaces the list and records the page number and page
 * count. Scrolling to the end then calls loadMoreItems, which appends the next page; isLoading,
 * currentPage and TotalPage decide when that may happen. Sharing a pie checks storage permissions
 * first, and if they are missing it keeps the pie in SharePie until onRequestPermissionsResult
 * runs.
 */
package app.alvatia.ui.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.adapters.AuthorPieAdapter
import app.alvatia.mynetworking.MyNetworkApis
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Urls
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.AuthorPieResponse
import app.alvatia.requestresponse.AuthorProfileResponse
import app.alvatia.requestresponse.Pies

import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Passing this fragment to the adapter as its OnPieClicked lets taps and share buttons in the list
 * come back to onPieClick and onPieShare.
 */
class AuthorProfileFragment : BaseFragment(), OnPieClicked {

    /**
     * onRequestPermissionsResult acts only on replies that carry this code.
     */
    private val REQUEST_CODE_FOR_PERMISSIONS = 10

    /**
     * hasPermissions returns true only when every entry here is granted.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    companion object {
        val TAG: String = AuthorProfileFragment::class.java.simpleName
        // onViewCreated reads the id back under the same "id" key; without it no request is made.
        fun newInstance(id:String) = AuthorProfileFragment().apply {
            arguments = Bundle().apply {putString("id",id) }
        }
    }

    lateinit var compositeDisposable: CompositeDisposable
    lateinit var requestInterface: MyNetworkApis
    lateinit var authorId: String
    lateinit var mCompositeDisposable: CompositeDisposable
    lateinit var myview: View
    /**
     * Holds the last page received or requested. loadMoreItems adds one before asking, and
     * handleError takes it back if that request fails.
     */
    var currentPage = 0
    /**
     * The first response replaces this with totalPages. With totalPages 3 and page 0 loaded,
     * scrolling asks for pages 1, 2 and 3, and then 3 < 3 fails.
     */
    var TotalPage = 1
    var isLoading = false
    /**
     * Once true it stays true, so the scroll listener stops calling loadMoreItems.
     */
    var isLastPage = false
    var PAGE_SIZE = 20
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The adapter is given this same list, so handlers change it in place and then call
     * notifyDataSetChanged.
     */
    var arrayList = ArrayList<Pies>()
    lateinit var authorPieAdapter: AuthorPieAdapter
    /**
     * Holds the pie whose share is waiting for a permission answer.
     */
    var SharePie: Pies = Pies()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        myview = inflater.inflate(R.layout.fragment_new_author_profile, container, false)
        // Setting a listener, even a null one, makes the root clickable, so taps on empty areas
        // stop here and do not reach views underneath.
        myview.setOnClickListener(null)
        return myview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // progress is used by showProgress and hideProgress in callapi and the handlers.
        progress = MyDialog(activity!!).progressDialog
        mCompositeDisposable = CompositeDisposable()
        // The Rx call adapter lets MyNetworkApis methods return streams that are subscribed to in
        // callapi and loadMoreItems.
        requestInterface = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Urls.mainLine)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyNetworkApis::class.java)
        // loadMoreItems reads authorId, so paging depends on this block having run.
        arguments?.getString("id")?.let {
            this.authorId = it
            callapi(it)
        }


        requireView().findViewById<ImageView>(R.id.icBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }

        })

        linearLayoutManager = LinearLayoutManager(activity)
        requireView()?.findViewById<RecyclerView>(R.id.recyclerAutthorStories)?.apply {
            layoutManager = linearLayoutManager
        }

        authorPieAdapter = AuthorPieAdapter(activity, arrayList, requestModel, this)
        requireView()?.findViewById<RecyclerView>(R.id.recyclerAutthorStories)?.adapter = authorPieAdapter
        // With no item animator, list changes are shown without animation.
        requireView()?.findViewById<RecyclerView>(R.id.recyclerAutthorStories)?.itemAnimator = null

        requireView().findViewById<RecyclerView>(R.id.recyclerAutthorStories).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: 5 children shown from position 15 in a list of 20 items gives 15 + 5 >=
                // 20, so the next page loads.
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemount = linearLayoutManager.itemCount
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                if (!isLoading && !isLastPage) {
                    // Requiring firstVisibleItemPosition >= 0 skips the -1 that is returned when
                    // nothing is visible.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemount && firstVisibleItemPosition >= 0) {
                        loadMoreItems()
                    }
                }
            }
        })


        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The offset is 0 when the bar is fully open and grows more negative as it
                // collapses. Between 0 and -500 the toolbar keeps whichever color it had last.
                if (verticalOffset == 0) {
                    requireView().findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(Color.TRANSPARENT)
                } else if (verticalOffset < -500) {
                    requireView().findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(Color.parseColor("#77ffffff"))
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Replies still out would reach views that are gone.
        mCompositeDisposable.clear()
    }

    fun loadMoreItems() {
        if(currentPage < TotalPage)
        {
            // Set before the request so further scroll callbacks cannot start a second page. It is
            // cleared in handleNextPageResponse whether or not the status is in range, and in
            // handleError.
            isLoading = true
            currentPage += 1
            // The page number and size are sent as strings together with the bearer token.
            mCompositeDisposable.add(requestInterface.GetAuthorPie(authorId,currentPage.toString(),PAGE_SIZE.toString(),"Bearer " + UserPrefData.getAuthToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ this.handleNextPageResponse(it) }, { this.handleError(it) }
                    ))
        }
        else
        {
            // This is reached when currentPage has reached TotalPage, and it ends paging for good.
            isLastPage = true
        }
    }


    /**
     * Both requests run at once. The progress dialog is hidden by the profile reply or by any
     * error, never by the pie reply.
     */
    private fun callapi(id: String) {
        showProgress()

        mCompositeDisposable.add(requestInterface.GetAuthorProfile(id, "Bearer " + UserPrefData.getAuthToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleProfileResponse(it) }, { this.handleError(it) }
                ))

        // Page "0" is always requested here, whatever currentPage holds.
        mCompositeDisposable.add(requestInterface.GetAuthorPie(id,"0",PAGE_SIZE.toString(),"Bearer " + UserPrefData.getAuthToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleAuthorPieResponse(it) }, { this.handleError(it) }
                ))
    }

    private fun handleProfileResponse(data: AuthorProfileResponse) {
        hideProgress()
        setData(data.response)
    }

    private fun handleAuthorPieResponse(data: AuthorPieResponse) {
        var StatusCode = data.status.code
        // The range includes both 200 and 300. Any other status leaves the list and the page
        // counters unchanged.
        if (StatusCode in 200..300) {
            // currentPage is taken from the server's reply, so the next scroll asks for that page
            // plus one.
            currentPage = data.response.page
            TotalPage = data.response.totalPages
            myview.findViewById<TextView>(R.id.txtTotalPies).text = "Total Pies: " + data.response.totalSearchCount
            // Clearing first makes this reply replace the list instead of adding to it.
            arrayList.clear()
            arrayList.addAll(data.response.pies)
            authorPieAdapter.notifyDataSetChanged()
        }
    }

    private fun handleNextPageResponse(data: AuthorPieResponse) {
        isLoading = false
        var StatusCode = data.status.code

        if (StatusCode in 200..300) {
            // Added after the current items, so the adapter shows the new page below what is
            // already there.
            arrayList.addAll(data.response.pies)
            authorPieAdapter.notifyDataSetChanged()
        }
    }


    /**
     * All three requests share this handler. For the profile or first page, isLoading is false, so
     * currentPage is not changed.
     */
    private fun handleError(error: Throwable) {
        hideProgress()
        // A next page that failed to arrive is asked for again on the next scroll.
        if (isLoading) currentPage -= 1
        isLoading = false
        // The message is the throwable's toString, shown in a snackbar on the main coordinator.
        showSnackBarWithoutAction(requireView().findViewById<CoordinatorLayout>(R.id.main), error.toString())
    }

    override fun onPieClick(position: Int, pie: Pies) {

        val ft = activity?.supportFragmentManager?.beginTransaction()
        // add keeps this fragment alive underneath the detail screen, and the back stack entry
        // lets back return here.
        ft!!.add(R.id.frameLayoutHomeActivity, DetailFragment.newInstance(pie, position)).addToBackStack(null).commit()

    }

    override fun onPieShare(position: Int, pie: Pies) {

        // The pie is stored before the check so the permission callback can share it later.
        SharePie = pie
        if (hasPermissions(permissions)) {
            val utils = Utils()
            utils.sharePies(activity!!, pie)
        } else {
            getPermissionsFromUser(permissions)
        }
    }

    fun setData(data: AuthorProfileResponse.Response) {

        // TextUtils.isEmpty treats null as empty, so a missing about text also hides the section.
        if (TextUtils.isEmpty(data.about)) {
            requireView().findViewById<LinearLayout>(R.id.llAuthor).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llAuthor).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.txtUserName).text = data.name
        requireView().findViewById<TextView>(R.id.txtBio).text = data.about

        // One image URL feeds both the round avatar and the header image.
        Utils.loadUserImageWithBlurHeader(activity!!, data.fullImageUrl, requireView().findViewById<CircleImageView>(R.id.imgUser), requireView().findViewById<ImageView>(R.id.imgHeaderUser))

    }


    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            // Returns false at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(activity!!, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun getPermissionsFromUser(permissions: Array<String>) {
        // Below Android M permissions are granted at install, so no request is made and no
        // callback follows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_FOR_PERMISSIONS -> {
                // if user accept permission then share pie.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val utils = Utils()
                    utils.sharePies(activity!!, SharePie)
                } else {
                    Toast.makeText(activity, "Permission Denied, You cannot share pie.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
