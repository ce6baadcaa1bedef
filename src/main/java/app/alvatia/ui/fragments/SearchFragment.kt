/*
 * Runs a search screen where every edit of the query field sends a first-page search request and
 * shows the results in a list. Scrolling to the end fetches further pages and appends them. One
 * CompositeDisposable holds every pending request, so a new query, or leaving the view, drops
 * replies still due. The fields arrayList, currentPage, TotalPage, isLoading and isLastPage are
 * shared by the text watcher, the scroll listener and the response handlers. Tapping a row opens
 * DetailFragment, whose result replaces that row. Sharing a row first checks storage permissions.
 */
package app.alvatia.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.adapters.SearchAdapter
import app.alvatia.mynetworking.MyNetworkApis
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularEditText
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Urls
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies
import app.alvatia.requestresponse.SearchResponse

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements OnPieClicked so that SearchAdapter can report row taps and share taps back to this
 * fragment.
 */
class SearchFragment :BaseFragment(),OnPieClicked {


    lateinit var requestInterface: MyNetworkApis
    lateinit var mCompositeDisposable: CompositeDisposable
    lateinit var linearLayoutManager: LinearLayoutManager
    var arrayList:ArrayList<Pies> = ArrayList<Pies>()
    lateinit var searchAdapter:SearchAdapter

    /**
     * Paging state: PAGE_SIZE is sent with each request, and TotalPage starts at 1 until a
     * first-page reply replaces it with the server's count.
     */
    var PAGE_SIZE=20;var TotalPage=1
    var currentPage:Int = 0
    var isLoading = false
    var isLastPage = false

    /**
     * Holds the pie from the last share tap, so that onRequestPermissionsResult can share it once
     * permission is granted.
     */
    var SharePie:Pies=Pies()
    private val REQUEST_CODE_FOR_PERMISSIONS = 10
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)

    lateinit var myview:View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        myview = inflater.inflate(R.layout.activity_search, container, false)

        // Setting a listener, even a null one, marks the root view clickable, so taps on it are
        // consumed there instead of reaching views beneath it.
        myview.setOnClickListener(null)
        mCompositeDisposable = CompositeDisposable()


        // The listener is the fragment itself, so icBack taps arrive in onClick.
        myview.findViewById<ImageView>(R.id.icBack).setOnClickListener(this)

        // The RxJava2 adapter lets SearchPie return an Observable, which is what switchMap and
        // subscribe below need, and Gson turns each reply into a SearchResponse.
        requestInterface = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Urls.mainLine)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(MyNetworkApis::class.java)

        linearLayoutManager = LinearLayoutManager(activity)
        myview.findViewById<RecyclerView>(R.id.recyclerStories)?.setLayoutManager(linearLayoutManager)

        searchAdapter = SearchAdapter(activity,arrayList,this.requestModel,this)
        myview.findViewById<RecyclerView>(R.id.recyclerStories)?.setAdapter(searchAdapter)

        // With no item animator, notifyItemChanged in onActivityResult updates the row without a
        // change animation.
        myview.findViewById<RecyclerView>(R.id.recyclerStories)?.setItemAnimator(null);


        myview.findViewById<MyMontserratRegularEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field has text.
                if (s != null && s.length==0){
                    view!!.findViewById<ImageView>(R.id.icClear).visibility = View.GONE
                }else{
                    view!!.findViewById<ImageView>(R.id.icClear).visibility = View.VISIBLE
                }
                // Every change, including clearing the field to an empty string, sends a fresh
                // first-page request.
                searchOnEveryText(""+s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        myview.findViewById<ImageView>(R.id.icClear).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing the text fires afterTextChanged, which hides this icon and searches
                // again with an empty query.
                myview.findViewById<MyMontserratRegularEditText>(R.id.edtSearch).setText("")

            }

        })

        myview.findViewById<RecyclerView>(R.id.recyclerStories).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount: Int = linearLayoutManager.getChildCount()
                val totalItemCount: Int = linearLayoutManager.getItemCount()
                val firstVisibleItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()

                // Loads once the last item is on screen; for example, with 8 rows visible from
                // position 12 and 20 items in total, 8 + 12 >= 20 triggers a load. The check
                // firstVisibleItemPosition >= 0 skips the case where no row is laid out.
                if (!isLoading && !isLastPage && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 ) {
                    loadMoreItems()
                }
            }
        })



        showKeyboard()

        val edtSearch = myview.findViewById<MyMontserratRegularEditText>(R.id.edtSearch)
        edtSearch.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus && view != null) {
                // Posted so that showSoftInput runs after the current work on the main thread,
                // once the focused field is in its window.
                view.post(object: Runnable
                {

                    override fun run()
                    {
                        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    }

                })
            }
        }

        myview.findViewById<MyMontserratRegularEditText>(R.id.edtSearch).requestFocus()


        return myview
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Replies still out would reach views that are gone.
        mCompositeDisposable.clear()
    }

    fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity?.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    fun showKeyboard()
    {
        val imm =  activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onPieClick(position: Int, pie: Pies) {
        hideKeyboard()
        var detailFragment = DetailFragment.newInstance(pie,position)
        // Request code 101 is what onActivityResult matches to find the detail screen's result.
        detailFragment.setTargetFragment(this@SearchFragment, 101);
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction!!.add(R.id.mainContainer, detailFragment).addToBackStack(null).commit()
    }

    override fun onPieShare(position: Int, pie: Pies) {
        SharePie = pie

        // Both storage permissions must be granted; otherwise the pie kept in SharePie is shared
        // later from the permission callback.
        if (hasPermissions(permissions))
        {
            val utils = Utils()
            utils.sharePies(activity!!, pie)

        }
        else
        {
            getPermissionsFromUser(permissions)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing position extra reads as 0, and -1 means there is nothing to replace.
        if (requestCode == 101 && data != null) {
            val pos = data.getIntExtra("position", 0)
            if (pos== -1){
                return
            }
            // Replaces the edited item in place and redraws only that row.
            arrayList.set(pos,data.getSerializableExtra("data") as Pies);
            searchAdapter.notifyItemChanged(pos)
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id== R.id.icBack)
        {
            hideKeyboard()
            activity?.onBackPressed()
        }
    }

    fun searchOnEveryText(s:String)
    {
        // Requests still out for an earlier query, first pages and next pages alike, are dropped
        // so that their replies cannot overwrite or join the new query's results.
        mCompositeDisposable.clear()
        // subscribeOn runs the request on the IO scheduler wherever it sits in the chain, while
        // observeOn delivers the reply on the main thread. Page "0" marks a first page, which
        // handleResponse uses to reset the list.
        mCompositeDisposable.add(requestInterface.SearchPie(s,"0", PAGE_SIZE.toString(),"Bearer "+ UserPrefData.getAuthToken())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ iteratePost -> handleResponse(iteratePost) }, // data response
                { error -> handleError(error)}))
    }

    fun loadMoreItems()
    {
        // For example, if currentPage is 2 and TotalPage is 3, page 3 is requested; on the next
        // call, 3 < 3 fails and paging stops.
        if (currentPage < TotalPage)
        {
            // Set before the request so that further scroll callbacks during the call don't start
            // another page; handleNextPageResponse, handleError or a new query's first page
            // clears it.
            isLoading=true
            currentPage++
            val edtSearch = view!!.findViewById<MyMontserratRegularEditText>(R.id.edtSearch)
            mCompositeDisposable.add(requestInterface.SearchPie(edtSearch.text.toString(),""+currentPage, PAGE_SIZE.toString(),"Bearer "+ UserPrefData.getAuthToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ iteratePost -> handleNextPageResponse(iteratePost) }, // data response
                    { error -> handleError(error)}))
        }else{
            // Once set, the scroll listener stops calling this method until a first-page reply
            // clears the flag.
            isLastPage = true
        }

    }

    fun search(subject: PublishSubject<String>)
    {


        // Waits for 300 ms of quiet, drops empty queries, and lets switchMap discard an earlier
        // query's request when a newer query arrives.
        mCompositeDisposable.add(
            subject
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter { x -> x.isNotEmpty() } //To filter out the empty "" string
                .switchMap { query-> requestInterface.SearchPie(query,"0", PAGE_SIZE.toString(),"Bearer "+ UserPrefData.getAuthToken())}
                .distinctUntilChanged() // To filter out the duplicates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ iteratePost -> handleResponse(iteratePost) }, { error -> handleError(error)}))
    }

    private fun handleResponse(data: SearchResponse)
    {
        val code = data.status.code
        // The range is inclusive, so codes 200 to 300 count as success; any other code leaves the
        // list and paging state unchanged.
        if (code in 200..300)
        {


            // Page counters come from the server response, so paging continues from whatever page
            // the server says it returned. A new query's first page starts paging afresh.
            currentPage=data.response.page
            TotalPage=data.response.totalPages
            isLoading=false
            isLastPage=false

            arrayList.clear()
            arrayList.addAll(data.response.pies)

            searchAdapter.notifyDataSetChanged()

            // An empty result swaps the list for the no-data panel.
            if(arrayList.isEmpty())
            {
                view!!.findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
                myview.findViewById<RecyclerView>(R.id.recyclerStories).visibility = View.GONE
            }
            else
            {
                view!!.findViewById<LinearLayout>(R.id.llNoData).visibility = View.GONE
                myview.findViewById<RecyclerView>(R.id.recyclerStories).visibility = View.VISIBLE

            }

        }
    }

    private fun handleNextPageResponse(data: SearchResponse)
    {
        // Cleared whatever the status code, so the scroll listener can try again. Only a code from
        // 200 to 300 appends rows.
        isLoading=false
        val code = data.status.code
        if (code in 200..300)
        {
            arrayList.addAll(data.response.pies)

            searchAdapter.notifyDataSetChanged()
        }

    }


    private fun handleError(error: Throwable) {

        // The error goes only to standard output; the user sees no message.
        println(error.toString())
        // A next page that failed to arrive is asked for again on the next scroll.
        if (isLoading) currentPage--
        isLoading=false
    }


    /**
     * Returns false at the first permission that is not granted, and true for an empty array.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions ) {
            if (ContextCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun getPermissionsFromUser(permissions: Array<String>)
    {
        // Runtime requests need API 23 or later; on older versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS);
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS)
        {
            // Only the first result is checked, and an empty result array counts as denied.
            if (grantResults.size != 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                val utils = Utils()
                utils.sharePies(activity!!, SharePie)
            } else {
                Toast.makeText(activity,"Permission Denied, You cannot share pie.",Toast.LENGTH_SHORT).show()
            }

        }
    }

}
