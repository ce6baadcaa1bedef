/*
 * Search screen for pies with live results and paging. Each edit to the search box is pushed into
 * a PublishSubject. search debounces it and asks for page "0", and handleResponse replaces the
 * list with the result. Scrolling near the end calls loadMoreItems, which asks for the next page
 * and appends it in handleNextPageResponse. isLoading and isLastPage stop overlapping or pointless
 * requests. Taps open a detail screen whose edited pie replaces the row on return. Sharing needs
 * storage permissions first.
 */
package app.alvatia.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.alvatia.R
import app.alvatia.adapters.SearchAdapter
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies
import app.alvatia.requestresponse.SearchResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), OnPieClicked {
    // The same list is handed to the adapter, so any change here must be followed by a notify call
    // on searchAdapter.
    var arrayList: ArrayList<Pies> = ArrayList()
    // True while a next-page request is in flight; the scroll listener will not ask for more while
    // it is set.
    var isLoading: Boolean = false
    // Set once loadMoreItems finds no page left; after that the scroll listener stops calling it.
    var isLastPage: Boolean = false
    // Last page shown, taken from the server reply in handleResponse and stepped by loadMoreItems.
    var currentPage: Int = 0
    var PAGE_SIZE = 20
    var TotalPage = 1
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var searchAdapter: SearchAdapter
    private val REQUEST_CODE_FOR_PERMISSIONS = 10
    // Holds the pie to share while the permission request is pending, so
    // onRequestPermissionsResult can share it.
    var SharePie: Pies = Pies()
    private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        linearLayoutManager = LinearLayoutManager(this)
        if (recyclerStories != null) {
            recyclerStories.layoutManager = linearLayoutManager
        }
        if (recyclerStories != null) {
            recyclerStories.itemAnimator = null
        }
        // The adapter receives this activity as its click listener, so taps come back to
        // onPieClick and onPieShare.
        searchAdapter = SearchAdapter(this@SearchActivity, arrayList, requestModel, this)
        recyclerStories.adapter = searchAdapter
        recyclerStories.addOnScrollListener(SearchScrollListener(this))
        // The text watcher is the only producer for this subject, and search is its only consumer.
        val subject = PublishSubject.create<String>()
        edtSearch.addTextChangedListener(SearchTextWatcher(this, subject))
        edtSearch.setOnKeyListener(SearchKeyListener(this))
        icClear.setOnClickListener(ClearSearchClickListener(this))
        search(subject)
    }

    override fun onPieClick(position: Int, pie: Pies) {
        // The position goes with the pie so onActivityResult knows which row to replace; 101 is
        // the code it checks.
        startActivityForResult(Intent(this, DetailActivity::class.java).putExtra("data", pie as Serializable).putExtra("position", position), 101)
    }

    override fun onPieShare(position: Int, pie: Pies) {
        SharePie = pie
        // If permissions are missing, sharing waits until the user answers the permission dialog.
        if (hasPermissions(permissions)) Utils().sharePies(this, pie) else getPermissionsFromUser(permissions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result code is accepted as long as data came back for request 101.
        if (requestCode == 101 && data != null) {
            // Falls back to row 0 when the extra is absent.
            val position = data.getIntExtra("position", 0)
            arrayList[position] = data.getSerializableExtra("data") as Pies
            searchAdapter.notifyItemChanged(position)
        }
    }

    public override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    /**
     * Method used to load more number of items into the list when user reaches end of screen.
     */
    fun loadMoreItems() {
        // Example: after page 1 with TotalPage 3, page 2 is requested; at page 3 of 3 the list is
        // marked as ended.
        if (currentPage < TotalPage) {
            // Blocks the scroll listener from starting another request until
            // handleNextPageResponse or handleError clears this flag.
            isLoading = true
            // Stepped before the call so the request asks for the next page; handleError steps it
            // back on failure.
            currentPage += 1
            // Results are observed on the main thread because the handlers touch the adapter and
            // views.
            mCompositeDisposable.add(
                    requestInterface.SearchPie(edtSearch.text.toString(), currentPage.toString(),
                            PAGE_SIZE.toString(),
                            "Bearer " + UserPrefData.getAuthToken())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ response -> handleNextPageResponse(response) }) { e -> handleError(e) })
        } else {
            isLastPage = true
        }
    }

    // The 300 ms debounce waits for a pause in typing, and the filter drops empty text so clearing
    // the box sends no request. switchMap drops the reply for older text once newer text arrives.
    // A reply equal to the previous one is skipped by distinctUntilChanged.
    fun search(subject: PublishSubject<String>) {
        mCompositeDisposable.add(subject
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter{ it.length > 0 }
                .switchMap({ s ->
                    requestInterface.SearchPie(s, "0",
                            PAGE_SIZE.toString(),
                            "Bearer " + UserPrefData.getAuthToken())
                            // A failed search ends only itself, so the next text still searches.
                            .onErrorResumeNext(Observable.empty())
                })
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response -> handleResponse(response) }) { e ->
                    handleError(e)
                })
    }

    private fun handleResponse(data: SearchResponse) {


        // A reply outside codes 200 to 300 leaves the current list and page untouched; a null
        // status throws.
        if (200 <= data.status?.code!! && 300 >= data.status?.code!!) run {
            // Storing the server's page lets loadMoreItems ask for the one after it.
            currentPage = data.response!!.page!!
            TotalPage = data.response!!.totalPages!!.toInt()
            // Clear then add replaces the old results, unlike handleNextPageResponse, which
            // appends.
            arrayList.clear()
            arrayList.addAll(data.response!!.pies!!)
            searchAdapter.notifyDataSetChanged()
            // An empty result shows the no-data view in place of the list.
            if (arrayList.isEmpty()) {
                llNoData.visibility = View.VISIBLE
                recyclerStories.visibility = View.GONE
            } else {
                llNoData.visibility = View.GONE
                recyclerStories.visibility = View.VISIBLE
            }
        }
    }

    /*
   * Method used to add new response to the list when
   * the user reaches end of the list.
   */
    private fun handleNextPageResponse(data: SearchResponse) {

        // Cleared before the status check so even a failed reply lets scrolling request again.
        isLoading = false
        if (200 <= data.status?.code!! && 300 >= data.status?.code!!) run {
            arrayList.addAll(data.response!!.pies!!)
            searchAdapter.notifyDataSetChanged()
        }
    }

    // Only a next-page failure has isLoading set. Example: page 3 was asked for and failed, so
    // currentPage drops back to 2. Errors with isLoading false leave the page as it is.
    private fun handleError(error: Throwable) {
        // A failed next page is asked for again on the next scroll.
        if (isLoading) currentPage -= 1
        isLoading = false
        println(error.toString())
    }

    /**
     * Method used to check whether the required permissions are granted by the user or not.
     *
     * @param permissions Array containing permissions to check.
     * @return Return true if all the permissions are granted. Otherwise returns false.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        // True for an empty array; each permission must be granted on its own.
        return permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Method used to ask user for required permissions.
     *
     * @param permissions Array containing permissions.
     */
    private fun getPermissionsFromUser(permissions: Array<String>) {
        // Below API 23 there is no runtime request, so nothing is asked and sharing does not
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_FOR_PERMISSIONS -> {

                // Only the first result, the read permission, decides whether sharing goes ahead.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Utils().sharePies(this@SearchActivity, SharePie)

                } else {
                    // Permission Denied
                    Toast.makeText(this, "Permission Denied, You cannot share pie.", Toast.LENGTH_SHORT)
                            .show()
                }
            }
            else -> {
                // Ignore all other requests.
            }
        }
    }
}
