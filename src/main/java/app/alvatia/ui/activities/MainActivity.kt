/*
 * Hosts the home feed and a bottom bar that shows the other screens on top of it. Feed pages are
 * requested through callApis using currentPage and PAGE_SIZE. update takes each GetFeedResponse
 * and, on the UI thread, appends its pies to stories and refreshes storyAdapter.
 * MainActivityScrollListener calls loadMoreItems near the end of the list, and
 * MainActivityRefreshListener resets paging to page 0. A tab click, from the custom bar in
 * onMenuClick or the menu in onNavigationItemSelected, clears the fragment back stack and then
 * either reloads the feed or adds a fragment into rlOtherFragment. isHomeTabSelected decides
 * whether activity results update the feed or go to the last added fragment.
 */
package app.alvatia.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import app.alvatia.R
import app.alvatia.adapters.StoriesAdapter
import app.alvatia.others.helper.BottomNavigationViewHelper
import app.alvatia.others.helper.MyNavigationClickListner
import app.alvatia.others.utils.NoInternetOperation
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.GetFeedResponse
import app.alvatia.requestresponse.Pies
import app.alvatia.ui.fragments.BookmarksFragment
import app.alvatia.ui.fragments.CategoriesFragment
import app.alvatia.ui.fragments.SettingsFragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.layout_bottom_bar.*

import java.io.Serializable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, MyNavigationClickListner, OnPieClicked {

    companion object {
        /**
         * Reset to 4 in onDestroy, and nothing else in this class reads or writes it.
         */
        var categoryCount = 4
        /**
         * Set to this activity's container in onCreate and cleared in onDestroy, so it never holds
         * a destroyed activity; null before the first onCreate.
         */
        var main: View? = null
    }

    lateinit var navigationClick: MyNavigationClickListner
    var position = 0
    /**
     * Matched in onRequestPermissionsResult, which ignores results that carry any other request
     * code.
     */
    private val REQUEST_CODE_FOR_PERMISSIONS = 10
    private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * The pie waiting to be shared: set in onPieShare before the permission prompt and read when
     * the permission is granted.
     */
    lateinit var ShareStory: Pies
    /**
     * isLoading and isLastPage gate MainActivityScrollListener. loadMoreItems sets isLoading when
     * it requests a page, and any update notification clears it. isLastPage is set once
     * loadMoreItems runs out of pages, and a refresh clears both.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Zero-based page index sent to GetFeeds. TotalPage starts at 1, so a scroll before any
     * response can still request page 1. Each successful response replaces TotalPage with the
     * server's totalPages.
     */
    var currentPage = 0
    /**
     * The last fragment added by initFragment; while a non-home tab is shown, activity results
     * with request code 101 go to it.
     */
    lateinit var fragment: Fragment
    var stories: ArrayList<Pies> = ArrayList()
    /**
     * Routes onActivityResult and onRequestPermissionsResult, and stays true while the feed is the
     * visible tab.
     */
    var isHomeTabSelected: Boolean = true
    var PAGE_SIZE = 20
    var TotalPage = 1
    lateinit var storyAdapter: StoriesAdapter
    lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.setSharedElementsUseOverlay(false)
        // Set before any click can arrive, because onClick forwards every click through this
        // reference to onMenuClick.
        navigationClick = this
        main = container
        navigation.setOnNavigationItemSelectedListener(this)
        BottomNavigationViewHelper.removeShiftMode(navigation)

        //RecyclerView initialization
        linearLayoutManager = LinearLayoutManager(this)
        recyclerStories?.run { layoutManager = linearLayoutManager }
        // With no item animator, notifyItemChanged redraws an updated row in place without a
        // change animation.
        recyclerStories?.run { itemAnimator = null }
        stories!!.clear()
        // stories is handed to the adapter here and later changed in place: it is cleared on
        // refresh, appended to in update and has single rows replaced in onActivityResult.
        storyAdapter = StoriesAdapter(this, stories, requestModel, this)
        recyclerStories.adapter = storyAdapter
        //On Scroll listener to make pagination
        recyclerStories.addOnScrollListener(MainActivityScrollListener(this@MainActivity))
        swipeRefreshLayout.setOnRefreshListener(MainActivityRefreshListener(this@MainActivity))
        // Loads page 0 for the first screen, since currentPage is still 0 at this point.
        callApis()
    }

    /**
     * Besides switching screens, each branch restyles the custom bar. The chosen tab gets the
     * accent colour (or the active logo for home), and its text and layout are disabled so a
     * repeat tap does nothing. The other three tabs are enabled again.
     */
    override fun onMenuClick(v: View?) {

        val fm = supportFragmentManager
        // Each popBackStack call is queued and removes one entry, so calling it once per entry
        // clears the fragments stacked by earlier tabs before the new one is added.
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack()
        }

        when (v?.id) {

            R.id.llNavigationMain -> {

                // Reloads from page 0 as a pull-to-refresh does; callApis alone would append the
                // current page again.
                MainActivityRefreshListener(this).onRefresh()
                rlOtherFragment.visibility = View.GONE
                isHomeTabSelected = true
                icMain.setImageDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.main_activate_logo))
                icCategory.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                icBookmark.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                icSetting.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                txtNavigationStories.isEnabled = false
                txtNavigationCategory.isEnabled = true
                txtNavigationBookmark.isEnabled = true
                txtNavigationSetting.isEnabled = true
                llNavigationMain.isEnabled = false
                llNavigationCategory.isEnabled = true
                llNavigationBookmark.isEnabled = true
                llNavigationSetting.isEnabled = true

            }
            R.id.llNavigationCategory -> {

                // A new fragment instance is added on every visit; earlier instances are not
                // reused.
                initFragment(CategoriesFragment.newInstance())
                rlOtherFragment.visibility = View.VISIBLE
                isHomeTabSelected = false
                icMain.setImageDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.main_deactivatee_logo))
                icCategory.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                icBookmark.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                icSetting.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                txtNavigationStories.isEnabled = true
                txtNavigationCategory.isEnabled = false
                txtNavigationBookmark.isEnabled = true
                txtNavigationSetting.isEnabled = true
                llNavigationMain.isEnabled = true
                llNavigationCategory.isEnabled = false
                llNavigationBookmark.isEnabled = true
                llNavigationSetting.isEnabled = true
            }

            R.id.llNavigationBookmark -> {

                initFragment(BookmarksFragment.newInstance())
                rlOtherFragment.visibility = View.VISIBLE
                isHomeTabSelected = false
                icMain.setImageDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.main_deactivatee_logo))
                icCategory.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                icBookmark.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                icSetting.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                txtNavigationStories.isEnabled = true
                txtNavigationCategory.isEnabled = true
                txtNavigationBookmark.isEnabled = false
                txtNavigationSetting.isEnabled = true
                llNavigationMain.isEnabled = true
                llNavigationCategory.isEnabled = true
                llNavigationBookmark.isEnabled = false
                llNavigationSetting.isEnabled = true

            }

            R.id.llNavigationSetting -> {

                initFragment(SettingsFragment.newInstance(true))
                rlOtherFragment.visibility = View.VISIBLE
                isHomeTabSelected = false
                icMain.setImageDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.main_deactivatee_logo))
                icCategory.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                icBookmark.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.black))
                icSetting.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                txtNavigationStories.isEnabled = true
                txtNavigationCategory.isEnabled = true
                txtNavigationBookmark.isEnabled = true
                txtNavigationSetting.isEnabled = false
                llNavigationMain.isEnabled = true
                llNavigationCategory.isEnabled = true
                llNavigationBookmark.isEnabled = true
                llNavigationSetting.isEnabled = false
            }
        }
    }

    override fun onClick(view: View) {

        // navigationClick is this activity, so every click passes through onMenuClick first. Ids
        // that match no tab fall through its when unchanged, but the back stack is still cleared.
        super.onClick(view)
        navigationClick.onMenuClick(view)
        // llStories is not one of the tab ids handled in onMenuClick, so this reload is separate
        // from the one a tap on llNavigationMain triggers.
        if (view.id == R.id.llStories) {

            MainActivityRefreshListener(this).onRefresh()
        }
    }

    override fun onPieClick(position: Int, pie: Pies) {
        // onActivityResult uses request code 101 and the position extra to put the returned pie
        // back in the same row.
        startActivityForResult(Intent(this, DetailActivity::class.java).putExtra("data", pie as Serializable).putExtra("position", position).putExtra("from", "home"), 101)
    }

    override fun onPieShare(position: Int, pie: Pies) {
        // Kept so onRequestPermissionsResult can share it after the permission prompt.
        ShareStory = pie
        // Shares at once if both storage permissions are already held; otherwise the share waits
        // for onRequestPermissionsResult.
        if (hasPermissions(permissions)) Utils().sharePies(this, pie) else getPermissionsFromUser(permissions)
    }

    //Call get feeds api for the current page
    fun callApis() {
        bodyparams.clear()
        // The response for currentPage is appended after what stories already holds. A full reload
        // must therefore clear stories and reset currentPage first, as MainActivityRefreshListener
        // does.
        requestModel.GetFeeds(currentPage, PAGE_SIZE)
    }

    //Set navigation selected
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val fm = supportFragmentManager
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack()
        }

        when (item.itemId) {

            R.id.navigation_home -> {

                MainActivityRefreshListener(this).onRefresh()
                rlOtherFragment.visibility = View.GONE
                isHomeTabSelected = true
            }

            R.id.navigation_categories -> {

                initFragment(CategoriesFragment.newInstance())
                rlOtherFragment.visibility = View.VISIBLE
                isHomeTabSelected = false
            }

            R.id.navigation_bookmarks -> {
                initFragment(BookmarksFragment.newInstance())
                rlOtherFragment.visibility = View.VISIBLE
                isHomeTabSelected = false
            }

            R.id.navigation_setting -> {
                initFragment(SettingsFragment.newInstance(true))
                rlOtherFragment.visibility = View.VISIBLE
                isHomeTabSelected = false
            }
        }
        return true
    }

    //Get all result from child activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // While the feed is visible, results update it directly; on any other tab, code 101
        // results are passed to the last added fragment.
        if (isHomeTabSelected) {
            if (requestCode == 101 && data != null) {

                // Uses row 0 when no position extra is present, and replaces that row with the
                // returned pie.
                val position = data.getIntExtra("position", 0)
                stories?.set(position, data.getSerializableExtra("data") as Pies)
                Thread.sleep(400)
                storyAdapter.notifyItemChanged(position)
            }
        } else {
            if (requestCode == 101)
                fragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    //Get permission result when user givn any permission
    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (isHomeTabSelected) {
            when (requestCode) {
                REQUEST_CODE_FOR_PERMISSIONS -> {
                    // Only the first result is checked. Results follow the request order, so this
                    // is the read storage permission.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utils().sharePies(this@MainActivity, ShareStory)
                    } else {
                        Toast.makeText(this, "Permission Denied, You cannot share pie.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        categoryCount = 4
        // Another MainActivity may already have set main in its own onCreate. The identity check
        // avoids clearing that newer value.
        if (main === container) main = null
    }

    //Add fragment on bottom navigation click
    fun initFragment(fragment: Fragment) {

        this.fragment = fragment
        // add, rather than replace, leaves the feed in place underneath, where it is hidden only
        // by rlOtherFragment's visibility. The back stack entry lets the next tab click pop this
        // fragment.
        supportFragmentManager.beginTransaction().add(R.id.rlOtherFragment, fragment).addToBackStack(null).commit()
    }

    //Go back to settings from a nested fragment, otherwise close the app
    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        // With two or more entries, back pops the top one and then clicks the settings tab, which
        // clears the stack and adds a new SettingsFragment. With zero or one entry, back finishes
        // the activity.
        if (count > 1) {
            super.onBackPressed()
            llNavigationSetting.performClick()
        } else {
            finish()
        }

    }

    /**
     * Returns false at the first permission not granted; an empty array counts as granted.
     */
    private fun hasPermissions(permissions: Array<out String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun getPermissionsFromUser(permissions: Array<out String>) {
        // Runtime requests exist only from API 23. Below that, permissions are granted at install,
        // so hasPermissions normally passes before this point is reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_FOR_PERMISSIONS)
    }

    //Get observer notification
    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)

        // Views and stories are touched only inside runOnUiThread, so this works whichever thread
        // sends the notification.
        runOnUiThread {
            // Any notification, whether success or failure, ends the current load so that
            // scrolling can request again.
            isLoading = false
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
            if (arg is GetFeedResponse) {

                val getStoryResponse = arg
                val code = getStoryResponse.status.code
                // Both ends are inclusive, so 300 counts as success. Any other code leaves stories
                // and TotalPage unchanged.
                if (code in 200..300) {
                    TotalPage = getStoryResponse.response.totalPages
                    stories.addAll(getStoryResponse.response.pies)
                    storyAdapter.notifyDataSetChanged()
                }
                // The placeholder appears only when nothing is listed, for example after a refresh
                // that returned no pies.
                if (stories.isEmpty()) {
                    NoInternetOperation().notifyFragmentData(container, stories.size, recyclerStories, R.drawable.ic_no_feeds, "No Pies Available", this)
                }

            } else if (arg is TimeoutException) {
                if (stories.isEmpty()) {
                    NoInternetOperation().notifyFragmentDataForNoInternet(container, stories.size, recyclerStories, this@MainActivity)
                }
            } else if (arg is SocketTimeoutException) {
                if (stories.isEmpty()) {
                    NoInternetOperation().notifyFragmentDataForNoInternet(container, stories.size, recyclerStories, this@MainActivity)
                }
            } else if (arg is ConnectException) {
                if (stories.isEmpty()) {
                    NoInternetOperation().notifyFragmentDataForNoInternet(container, stories.size, recyclerStories, this@MainActivity)
                }
            }
        }

    }

    /**
     * Called by the scroll listener near the end of the list. For example, with TotalPage 3 and
     * currentPage 2 it requests page 3. At currentPage 3 it requests nothing and sets isLastPage,
     * which stops further calls until a refresh.
     */
    fun loadMoreItems() {
        if (currentPage < TotalPage) {
            isLoading = true
            currentPage += 1
            callApis()
        } else {
            isLastPage = true
        }
    }

}
