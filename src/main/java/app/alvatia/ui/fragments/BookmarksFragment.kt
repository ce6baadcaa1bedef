/*
 * Shows the user's bookmarked pies in a list. On view creation it registers as an observer of the
 * shared request model, builds the recycler over the `stories` list, and fetches bookmarks
 * immediately and again on each swipe-to-refresh. Fetch results arrive in update, which hides the
 * loading indicators, replaces `stories` with the response, or falls back to an empty-state or
 * no-network view. Tapping a pie opens DetailFragment with request code 101, and onActivityResult
 * applies the returned change to the list. Sharing needs storage permissions, so the pie is kept
 * in ShareStory until the permission result arrives.
 */
package app.alvatia.ui.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.alvatia.R
import app.alvatia.adapters.BookmarkAdapter
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.NoInternetOperation
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.GetAllBookmarkResponse
import app.alvatia.requestresponse.Pies
import app.alvatia.ui.activities.LandingActivity
import com.facebook.shimmer.ShimmerFrameLayout
import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException

/**
 * Implements OnPieClicked so the adapter can report row taps and share requests back to this
 * fragment.
 */
class BookmarksFragment : BaseFragment(), OnPieClicked {

    companion object {
        val TAG = BookmarksFragment::class.java.simpleName
        fun newInstance(): BookmarksFragment {
            val fragment = BookmarksFragment()
            return fragment
        }
    }

    lateinit var myview: View
    /**
     * The adapter is built over this same list instance, so it is changed in place (clear/addAll,
     * set, removeAt) and never reassigned.
     */
    var stories = ArrayList<Pies>()
    lateinit var bookmarkAdapter: BookmarkAdapter
    /**
     * Assigned in onPieShare before any permission request and read in onRequestPermissionsResult;
     * as a lateinit it must be set before that callback reads it.
     */
    lateinit var ShareStory: Pies
    private val REQUEST_CODE_FOR_PERMISSIONS = 10
    /**
     * hasPermissions passes only when both entries are granted; the order matters because
     * onRequestPermissionsResult checks only the first result.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myview = inflater.inflate(R.layout.fragment_bookmark, container, false)

        /** Makes the root layout clickable so touches don't reach the views beneath it */
        myview.setOnClickListener(null)

        // Must come before setupRecycler, which calls callApis at once, and that response is
        // delivered through update.
        requestModel.addObserver(this)

        progress = MyDialog(activity!!).progressDialog

        setupRecycler()


        return myview
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the code passed to setTargetFragment in onPieClick, so this branch handles the
        // result coming back from DetailFragment.
        if (requestCode == 101) {
            if (data != null) {
                // A missing "position" extra falls back to row 0.
                val pos = data.getIntExtra("position", 0)
                val storyData = data.getSerializableExtra("data") as Pies

                // A pie that is still bookmarked replaces its row in place. An unbookmarked one is
                // removed, and if the list becomes empty the empty-state view is shown.
                if (storyData.bookmarked) {
                    stories.set(pos, storyData)
                    bookmarkAdapter.notifyItemChanged(pos)
                } else {
                    stories.removeAt(pos)
                    // Rebinds every row, because all rows after pos shift up by one.
                    bookmarkAdapter.notifyDataSetChanged()

                    if (stories.isEmpty()) {

                        // The match ignores case. Unlike update, a blank user type here takes the
                        // "No Bookmark Added" branch rather than the login prompt.
                        if (UserPrefData.getUserType().equals("annonymous", true)) {
                            val noInternetOperation =
                                NoInternetOperation()
                            noInternetOperation.notifyFragmentData(
                                myview, stories.size,
                                myview.findViewById<RecyclerView>(R.id.recyclerStories),
                                R.drawable.ic_no_bookmark,
                                "You need to be logged in to view bookmarks", this
                            )
                        } else {
                            val noInternetOperation =
                                NoInternetOperation()
                            noInternetOperation.notifyFragmentData(
                                myview, stories.size,
                                myview.findViewById<RecyclerView>(R.id.recyclerStories),
                                R.drawable.ic_no_bookmark,
                                "No Bookmark Added", this
                            )
                        }
                    }
                }


            }
        }
    }

    private fun setupRecycler() {
        // A null item animator turns off row animations, so notifyItemChanged redraws a row
        // without an animated change.
        myview.findViewById<RecyclerView>(R.id.recyclerStories)?.layoutManager = LinearLayoutManager(context)
        myview.findViewById<RecyclerView>(R.id.recyclerStories)?.itemAnimator = null

        bookmarkAdapter = BookmarkAdapter(
            activity,
            stories,
            requestModel,
            this
        )
        myview.findViewById<RecyclerView>(R.id.recyclerStories)?.adapter = bookmarkAdapter

        // This is the initial load, so it runs once each time the view is created.
        callApis()

        myview.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            callApis()
        }
    }

    /**
     * Uses add rather than replace, so this fragment and its list stay underneath, and back pops
     * only the detail view.
     */
    override fun onPieClick(position: Int, pie: Pies) {
        val fragment = DetailFragment.newInstance(pie, position)
        fragment.setTargetFragment(this, 101)
        activity!!.supportFragmentManager.beginTransaction()
            .add(R.id.containerMain, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onPieShare(position: Int, pie: Pies) {
        ShareStory = pie
        // When both permissions are already held, the pie is shared at once. Otherwise the share
        // is deferred to onRequestPermissionsResult.
        if (hasPermissions(permissions)) {
            val utils = Utils()
            utils.sharePies(activity!!,pie)
        } else {
            getPermissionsFromUser(permissions)
        }
    }

    /**
     * Returns false at the first permission not granted. An empty array would return true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun getPermissionsFromUser(permissions: Array<String>) {
        // Runtime permission requests exist only from API 23 (M); below that this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            // Only grantResults[0] is checked, which maps to READ_EXTERNAL_STORAGE. An empty
            // array, as when the request is cancelled, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val utils = Utils()
                utils.sharePies(activity!!,ShareStory)
            } else {
                Toast.makeText(
                    activity!!,
                    "Permission Denied, You cannot share pie.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * These ids are handled here because this fragment is passed as the click listener to
     * NoInternetOperation. Tapping the no-internet layout retries the fetch.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            R.id.btnLogin -> startActivity(
                Intent(
                    activity!!,
                    LandingActivity::class.java
                ).putExtra("comingFrom", "inside")
            )

            R.id.noInternetLayout -> {
                callApis()
            }
        }
    }

    /**
     * With a connection, this shows the shimmer placeholder and starts the bookmark request, whose
     * result comes back later through update. Without one, it shows the no-internet view, passing
     * the current list size.
     */
    fun callApis() {
        if (CheckNetwork.isConnected(activity!!)) {
            myview.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                View.VISIBLE
            myview.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
            bodyparams.clear()
            requestModel.GetBookmarkFeeds()
        } else {
            val noInternetOperation =
                NoInternetOperation()
            noInternetOperation.notifyFragmentDataForNoInternet(
                myview, stories.size,
                myview.findViewById<RecyclerView>(R.id.recyclerStories),
                this
            )
        }
    }

    /**
     * Every run hides the refresh spinner and the shimmer first, whatever the outcome. View work
     * is posted with runOnUiThread; if the fragment has no activity, nothing runs.
     */
    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        activity?.runOnUiThread(Runnable {

            /** Stopping the Swipe refresh **/
            if (myview.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                myview.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }

            myview.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                View.GONE
            myview.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()

            when (arg) {
                is GetAllBookmarkResponse -> {
                    // Only status codes 200 through 300 inclusive replace the list. For example, a
                    // 404 response leaves the previous stories in place.
                    if (arg.status.code in 200..300) {
                        stories.clear()
                        stories.addAll(arg.response)
                        bookmarkAdapter.notifyDataSetChanged()
                    }
                }

                is TimeoutException -> {
                    // After a timeout, the no-internet view appears only when nothing is loaded
                    // yet; stories already shown stay visible.
                    if (stories.isEmpty()) {
                        NoInternetOperation()
                            .notifyFragmentDataForNoInternet(
                                myview, stories.size,
                                myview.findViewById<RecyclerView>(R.id.recyclerStories),
                                this
                            )
                    }
                }

                is SocketTimeoutException -> {
                    // Same handling as TimeoutException, kept separate because
                    // SocketTimeoutException is not a subtype of it.
                    if (stories.isEmpty()) {

                        NoInternetOperation()
                            .notifyFragmentDataForNoInternet(
                                myview, stories.size,
                                myview.findViewById<RecyclerView>(R.id.recyclerStories),
                                this
                            )
                    }
                }
            }

            // Runs after every outcome but a timeout, whose no-internet view stays. A non-blank,
            // non-"annonymous" user type gets "No Bookmark Added"; a blank or anonymous one gets
            // the login prompt.
            if (stories.isEmpty() && arg !is TimeoutException && arg !is SocketTimeoutException) {
                // TextUtils.isEmpty treats both null and "" as empty, so such a user type takes
                // the login-prompt branch.
                if (!TextUtils.isEmpty(UserPrefData.getUserType()) && !UserPrefData.getUserType().equals(
                        "annonymous",
                        true
                    )
                ) {
                    NoInternetOperation()
                        .notifyFragmentData(
                            myview,
                            stories.size,
                            myview.findViewById<RecyclerView>(R.id.recyclerStories),
                            R.drawable.ic_no_bookmark,
                            "No Bookmark Added", this
                        )
                } else {
                    NoInternetOperation()
                        .notifyFragmentData(
                            myview, stories.size,
                            myview.findViewById<RecyclerView>(R.id.recyclerStories),
                            R.drawable.ic_no_bookmark,
                            "You need to be logged in to view bookmarks", this
                        )
                }
            }
        })

    }


}
