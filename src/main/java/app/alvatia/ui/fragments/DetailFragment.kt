/*
 * Shows one pie in detail, starting from either a full Pies object or just its id. onViewCreated
 * draws whatever it has through setData and then asks the shared requestModel for the full detail.
 * The answer comes back through update, which stores it, swaps it into data and redraws. Scrolling
 * drives a fading toolbar, parallax on the header images and a swap between a floating like button
 * and a toolbar like icon. Like, bookmark and poll taps change data and send the matching request.
 * Leaving hands data and position back to the target fragment's onActivityResult, so the opener
 * can refresh that row.
 */
package app.alvatia.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.adapters.RelatedPiesAdapter
import app.alvatia.FaddingActionBar.AlphaForeGroundColorSpan
import app.alvatia.FaddingActionBar.ScrollViewHelper
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.MyNetworkApis
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyCaveatTextView
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.helper.MyWebView
import app.alvatia.others.helper.ScrollUtils
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.FastBlur
import app.alvatia.others.utils.IOnBackPressed
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.PredicateLayout
import app.alvatia.others.utils.Urls
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.GetAllTagResponse
import app.alvatia.requestresponse.PieDetailResponse
import app.alvatia.requestresponse.PollSubmitResponse
import app.alvatia.requestresponse.Pies
import app.alvatia.roomdatabse.PieDatabase
import app.alvatia.roomdatabse.PiesContentTable
import app.alvatia.ui.activities.FullPieImageActivity

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.nineoldandroids.view.ViewHelper
import com.nineoldandroids.view.ViewPropertyAnimator

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Observable

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DetailFragment : BaseFragment(), OnPieClicked ,IOnBackPressed {
    /**
     * Packs the current data and position into an Intent and passes it straight to the target
     * fragment's onActivityResult, then pops the back stack. The Intent only carries extras and is
     * never started. This keeps like, bookmark and poll changes made here visible to the opener.
     */
    override fun onBackPressed(): Boolean {
        val intent: Intent = Intent(context, DetailFragment::class.java)
        intent.putExtra("data", data)
        intent.putExtra("position", position)
        // When no target fragment was set, nothing is delivered and only the pop happens.
        targetFragment?.onActivityResult(targetRequestCode!!, Activity.RESULT_OK, intent)
        fragmentManager?.popBackStack()

        return false
    }

    /**
     * Set to the pie being shared before the permission check, so onRequestPermissionsResult can
     * share it once access is granted. It is lateinit and has no value until a share is tapped.
     */
    lateinit var ShareStory: Pies

    companion object {

        /**
         * Passes the whole pie under "data", so the page can draw at once while the full detail
         * loads.
         */
        fun newInstance(data: Pies, pos:Int): DetailFragment {
            val fragment = DetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            bundle.putInt("position" , pos)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Only the id is known here. onViewCreated wraps it in an otherwise empty Pies, and the
         * content arrives with the detail response.
         */
        fun newInstance(deeplinkId : String, pos:Int): DetailFragment {
            val fragment = DetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("deeplinkId", deeplinkId)
            bundle.putInt("position" , pos)
            fragment.arguments = bundle
            return fragment
        }

    }

    lateinit var myview : View
    lateinit var requestInterface: MyNetworkApis
    lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * Set to 20 in onViewCreated and used as the lower bound in the like button placement while
     * scrolling.
     */
    var mActionBarSize: Int = 0
    lateinit var mSpannableString: SpannableString
    /**
     * Toolbar background whose alpha follows the scroll position; ActionbarOperation creates a new
     * one on each call.
     */
    internal var cd: ColorDrawable? = null
    lateinit var mAlphaForegroundColorSpan: AlphaForeGroundColorSpan
    /**
     * The pie on screen. handleResponse replaces it whole, and the like, bookmark and poll
     * handlers change it in place. It is what goes back to the target fragment on leaving.
     */
    var data: Pies = Pies()
    /**
     * Index of this pie in the opener's list, sent back unchanged so the opener knows which row to
     * update.
     */
    var position: Int = 0
    /**
     * Backing list of the related pies adapter; onActivityResult replaces entries in it by index.
     */
    var relatedPies: ArrayList<Pies> = ArrayList()

    /**
     * Request code and storage permissions that must be granted before a pie is shared.
     */
    private val REQUEST_CODE_FOR_PERMISSIONS = 10
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Stays empty when the fragment was opened with a Pies object.
     */
    var deeplinkId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        myview =  inflater.inflate(R.layout.activity_detail, container, false)

        // Setting even a null listener makes the root clickable. Taps on empty areas then stop
        // here instead of reaching the fragment underneath, since detail pages are added on top
        // with add().
        myview.setOnClickListener(null)

        return myview

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before callapi, so the detail, poll and error results delivered to update are
        // not missed.
        requestModel.addObserver(this)
        mCompositeDisposable = CompositeDisposable()
        requestInterface = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Urls.mainLine)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(MyNetworkApis::class.java)

        // The order of the two blocks matters. The first builds a placeholder whose dbId is the
        // deeplink id. The second replaces it with the serialized pie when one was passed. When
        // opened by id, getSerializable gives null, the cast to Pies throws and is caught, and the
        // placeholder stays. When opened with a pie, deeplinkId is "" and the placeholder is
        // thrown away.
        try {
            deeplinkId = arguments?.getString("deeplinkId") ?:""
            data = Pies()
            data.dbId = deeplinkId
        } catch (e: Exception) {
        }
        try {
            data = arguments?.getSerializable("data") as Pies
        } catch (e: Exception) {

        }
        // getInt returns 0 when the key is absent.
        position = arguments?.getInt("position") ?: 0

        // Draws from what data already holds, so a pie passed in appears before the network
        // answers.
        setData()

        callapi()

        // Must run before any scroll event, because the scroll listener uses cd, mSpannableString
        // and the alpha span that this call creates.
        ActionbarOperation()
        mFlexibleSpaceImageHeight =
            resources.getDimensionPixelSize(R.dimen.story_image_height)
        mFlexibleSpaceShowFabOffset = resources
            .getDimensionPixelSize(R.dimen.story_image_show_fab_offset)
        mActionBarSize = 20
        mFabMargin = resources
            .getDimensionPixelSize(R.dimen.margin_standard)

        // The floating like starts at zero scale. The block posted below shows it full size and
        // hides the toolbar icon with zero duration. mFabIsShown is not changed there, so the
        // first scroll that calls showFab still runs its animation and recolours the icons.
        ViewHelper.setScaleX(myview.findViewById<LottieAnimationView>(R.id.imgLike),0f)
        ViewHelper.setScaleY(myview.findViewById<LottieAnimationView>(R.id.imgLike)!!,0f)

        // Matches "annonymous" ignoring case. Anonymous users get both checkboxes disabled, so
        // taps land on the vuBookmark overlay, which opens sign-in. Signed-in users get the
        // overlay removed, so taps reach the checkboxes.
        if(UserPrefData.getUserType().equals("annonymous", true )) {
            myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).setEnabled(false)
            myview.findViewById<CheckBox>(R.id.imgBlackBookmark).setEnabled(false)
        }else{
            myview.findViewById<View>(R.id.vuBookmark).setVisibility(View.GONE)
            myview.findViewById<View>(R.id.vuBookmark).setEnabled(false)

        }
        // A zero delay still defers the block to a later turn of the main looper, after the
        // current setup has finished.
        Handler().postDelayed({

            ViewPropertyAnimator.animate(myview.findViewById<LottieAnimationView>(R.id.imgLike)).cancel()
            ViewPropertyAnimator.animate(myview.findViewById<LottieAnimationView>(R.id.imgLike)).scaleX(1f).scaleY(1f)
                .setDuration(0).start()

            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.icLike)).cancel()
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.icLike)).scaleX(0f).scaleY(0f)
                .setDuration(0).start()

        },0)

        myview.findViewById<ScrollViewHelper>(R.id.scrollViewHelper).setOnScrollViewListener(object :
            ScrollViewHelper.OnScrollViewListener {
            override fun onScrollChanged(
                v: ScrollViewHelper?,
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
                // Maps the scroll offset linearly onto 0..255 over 850 px. For example, scrollY
                // 425 gives 255.0 / 850 * 425 = 127.5, which becomes 127. Anything above 850 gives
                // 255, and a negative offset gives 0.
                fun getAlphaforActionBar(scrollY: Int): Int {
                    var headerHeight = 850
                    var actionBarHeight = 0
                    var alpha: Int = 0
                    if (scrollY > headerHeight - actionBarHeight) {
                        alpha = 255
                    } else if (scrollY < 0) {
                        alpha = 0
                    } else {
                        alpha = (255.0 / (headerHeight - actionBarHeight) * scrollY).toInt()
                    }
                    return alpha
                }

                // The title fades the other way: fully visible at the top and fading as the page
                // scrolls. setTitleAlpha never lets it go below 1.
                setTitleAlpha((255 - getAlphaforActionBar(v!!.scrollY)).toFloat())

                // The toolbar background alpha is capped at 200, so the toolbar never goes fully
                // opaque. For example, scrollY 800 maps to 240 and is stored as 200.
                if (getAlphaforActionBar(v!!.scrollY) > 200) {
                    cd?.alpha = 200
                } else {
                    cd?.alpha = getAlphaforActionBar(v!!.scrollY)
                }


                // Both header images move at half the scroll speed for a parallax effect; scrollY
                // 300 gives translationY 150.
                var scrollY = myview.findViewById<ScrollViewHelper>(R.id.scrollViewHelper).scrollY.toFloat()
                myview.findViewById<ImageView>(R.id.imgPie).setTranslationY(scrollY * 0.5f)
                myview.findViewById<ImageView>(R.id.imgHeaderPie).setTranslationY(scrollY * 0.5f)
                // The header's bottom edge, less half the like button's height, is clamped by
                // ScrollUtils.getFloat between these two bounds. The result is then compared with
                // mFlexibleSpaceShowFabOffset to hide or show the floating button.
                val flexibleRange = mFlexibleSpaceImageHeight - myview.findViewById<LottieAnimationView>(R.id.imgLike)!!.height / 2

                val minOverlayTransitionY =
                    mActionBarSize - myview.findViewById<LottieAnimationView>(R.id.imgLike)!!.height / 2
                // Show or hide the floating like button depending on the scroll position
                if (ScrollUtils.getFloat(
                        (mFlexibleSpaceImageHeight - scrollY).toFloat() - myview.findViewById<LottieAnimationView>(R.id.imgLike)!!.height / 2, minOverlayTransitionY.toFloat(), flexibleRange.toFloat()
                    ) < mFlexibleSpaceShowFabOffset
                ) {
                    hideFab()
                } else {
                    showFab()
                }

            }

        })

        // icLike and imgLike toggle the same liked flag and likeCount on data and load the same
        // animation into both views, so the two stay in step. A like sends POST and an unlike
        // sends DELETE. The count never drops below 0. dbId must be non-null here.
        myview.findViewById<LottieAnimationView>(R.id.icLike).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                if(data.liked){

                    if(data.likeCount>0)
                    {
                        data.likeCount--
                    }
                    data.liked = false

                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, data.dbId!!)

                    myview.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
                    myview.findViewById<LottieAnimationView>(R.id.icLike).setAnimation(R.raw.unlike)

                }else{

                    data.likeCount++
                    data.liked = true

                    requestModel.AddRemoveLikePie(HttpMethods.POST, data.dbId!!)

                    myview.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
                    myview.findViewById<LottieAnimationView>(R.id.icLike).setAnimation(R.raw.new_like)

                }
                myview.findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
                myview.findViewById<LottieAnimationView>(R.id.icLike).playAnimation()
            }
        })

        // Same toggle as the toolbar icon, so either view can be tapped with the same effect.
        myview.findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                if(data.liked){

                    if(data.likeCount>0)
                    {
                        data.likeCount--
                    }
                    data.liked = false

                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, data.dbId!!)

                    myview.findViewById<LottieAnimationView>(R.id.icLike).setAnimation(R.raw.unlike)
                    myview.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)

                }else{

                    data.likeCount++
                    data.liked = true

                    requestModel.AddRemoveLikePie(HttpMethods.POST, data.dbId!!)

                    myview.findViewById<LottieAnimationView>(R.id.icLike).setAnimation(R.raw.new_like)
                    myview.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)

                }
                myview.findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
                myview.findViewById<LottieAnimationView>(R.id.icLike).playAnimation()
            }
        })

        // Fires on every change of checked state. That includes changes made by setData after a
        // response or poll result, whenever the bookmark flag differs from what is shown. Checked
        // sends POST and unchecked sends DELETE.
        myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).setOnCheckedChangeListener { buttonView, isChecked ->

            if(isChecked){
                data.bookmarked = true

                requestModel.AddRemoveBookmark(HttpMethods.POST, data.dbId!!)

            }else{
                data.bookmarked = false

                requestModel.AddRemoveBookmark(HttpMethods.DELETE, data.dbId!!)

            }
        }

        // Writes the same bookmark flag and sends the same requests as the white checkbox.
        myview.findViewById<CheckBox>(R.id.imgBlackBookmark).setOnCheckedChangeListener { buttonView, isChecked ->

            if(isChecked){
                data.bookmarked = true

                requestModel.AddRemoveBookmark(HttpMethods.POST, data.dbId!!)

            }else{
                data.bookmarked = false

                requestModel.AddRemoveBookmark(HttpMethods.DELETE, data.dbId!!)

            }
        }

        // For signed-in users this overlay is GONE, so taps on it normally come from anonymous
        // users, who get the sign-in dialog. The else branch toggles the white checkbox, whose
        // listener sends the request.
        myview.findViewById<View>(R.id.vuBookmark).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (UserPrefData.getUserType().equals("annonymous", true)) {
                    Utils().showSignInDialog(activity!!)
                } else {
                    myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).performClick()
                }
            }
        })

        // Sharing needs both storage permissions. Without them it asks for them, and the share
        // happens in onRequestPermissionsResult.
        myview.findViewById<ImageView>(R.id.icShare).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {

                ShareStory = data

                if (hasPermissions(permissions)) {
                    Utils().sharePies(activity!!, ShareStory)
                } else {
                    getPermissionsFromUser(permissions)
                }

            }
        })
        // Handled by the fragment's own onClick, which does the same hand-back as onBackPressed.
        myview.findViewById<ImageView>(R.id.icBack).setOnClickListener(this)

        // Opens the header image full screen using the pie's thumbnail URL.
        myview.findViewById<ImageView>(R.id.imgPie).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {

                p0!!.isEnabled = false
                // Re-enable the view after a short delay to block double taps
                Handler().postDelayed({ p0.isEnabled = true }, 2000)

                startActivity(
                    Intent(activity, FullPieImageActivity::class.java)
                        .putExtra("image", data.thumbnailImageUrl)
                )
            }
        })


        // Does nothing when the pie has no author id. Otherwise the profile page is added on top
        // of detail_root and kept on the back stack.
        myview.findViewById<RelativeLayout>(R.id.rlAuthor).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {

                if (TextUtils.isEmpty(data.authorId)) {
                    return
                }
                p0!!.isEnabled = false
                // Re-enable the view after a short delay to block double taps
                Handler().postDelayed({ p0.isEnabled = true }, 2000)

                val ft = activity?.supportFragmentManager?.beginTransaction()
                ft!!.add(R.id.detail_root , AuthorProfileFragment.newInstance(data.authorId)).addToBackStack(null).commit()

            }
        })

    }

    /**
     * Opens a related pie as a new detail page on top, with this fragment as target and request
     * code 101. On leaving, that page's changes come back through onActivityResult.
     */
    override fun onPieClick(position: Int, pie: Pies) {

        var fragment = newInstance(pie, position)
        fragment.setTargetFragment(this, 101)

        activity?.let { it.supportFragmentManager?.beginTransaction()?.add(R.id.detail_root, fragment)?.addToBackStack(null)?.commit() }

    }

    /**
     * Here data is the Intent parameter, which hides the field of the same name, and position
     * hides the field as well. Only request code 101 is handled. The returned pie replaces the
     * entry at the returned index, and only that row is redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 101 && data != null) {

            var position = data.getIntExtra("position", 0)

            if (position == -1) {
                return
            }

            relatedPies!!.set(position, data.getSerializableExtra("data") as Pies)

            myview.findViewById<RecyclerView>(R.id.recyclerStories).adapter?.notifyItemChanged(position)

        }
    }

    /**
     * Called from the related pies list and follows the same permission flow as the share icon.
     */
    override fun onPieShare(position: Int, pie: Pies) {
        ShareStory = pie
        if (hasPermissions(permissions)) {
            Utils().sharePies(activity!!, pie)
        } else {
            getPermissionsFromUser(permissions)
        }
    }

    /**
     * When offline, no request is sent. With no content yet, the spinner is hidden and the
     * no-internet dialog shows. With content already present from a passed pie, a persistent
     * snackbar shows instead. When online, the spinner shows if there is nothing to display;
     * otherwise the spinner is hidden and the divider shown after 2 s.
     */
    fun callapi() {

        //region checking for offline data
        if (!CheckNetwork.isConnected(activity)) {
            if (TextUtils.isEmpty(data.content)) {
                myview.findViewById<ProgressBar>(R.id.contentProgress).visibility = View.INVISIBLE
                MyDialog(activity!!).getNoInternetDialog().show()
            } else {
                myview.findViewById<ProgressBar>(R.id.contentProgress).visibility = View.GONE
                infiniteSnackBarWithoutAction(requireView().findViewById<FrameLayout>(R.id.baseLayout), "No Internet Connection!")
            }
            return


        }

        //endregion

        //region progress bar show
        if (TextUtils.isEmpty(data.content)) {
            myview.findViewById<ProgressBar>(R.id.contentProgress).visibility = View.VISIBLE
            myview.findViewById<View>(R.id.viewDividerBold).visibility = View.GONE
        } else {

            Handler().postDelayed({
                myview.findViewById<ProgressBar>(R.id.contentProgress).visibility = View.GONE
                myview.findViewById<View>(R.id.viewDividerBold).visibility = View.VISIBLE
            }, 2000)
        }

        //endregion

        bodyparams.clear()
        // bodyparams is shared, so it is cleared first to keep keys from an earlier request out of
        // this one.
        bodyparams.put(AppConstants.PIE_ID, data.dbId.toString())

        requestModel.GetFeedsDetails(bodyparams!!)
    }

    /**
     * Returns false at the first permission not granted; for example, read granted and write
     * denied gives false.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {

        for (all in permissions) {
            if (ContextCompat.checkSelfPermission(activity!!, all) != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    /**
     * Runtime permission requests exist only from API 23; below that, nothing is asked here.
     */
    private fun getPermissionsFromUser(permissions: Array<String>) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)

    }

    /**
     * Only the first result is checked. An empty grantResults counts as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils().sharePies(activity!!, ShareStory)
            } else {
                Toast.makeText(activity, "Permission Denied, You cannot share pie.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        // Handling is posted to the UI thread because it touches views. Nothing runs once the
        // fragment has no activity, and argument types other than these are ignored.
        activity?.runOnUiThread {
            when (arg) {
                is PieDetailResponse -> handleResponse(arg)
                // 201 is a saved vote: its percentages go into data.poll, which setData shows locked.
                is PollSubmitResponse -> if (arg.status.code == 201) {
                    data.poll.hasUserSubmittedPoll = true
                    // Copies percentages index by index, so the response must not list more
                    // choices than data.poll holds.
                    arg.response.pollChoices.forEachIndexed { i, c -> data.poll.pollChoices[i].percentage = c.percentage }
                    setData()
                }
                is Throwable -> handleError(arg)
            }
        }
    }

    /**
     * Any status from 200 to 300 inclusive passes; 199 and 301 show the server message instead. On
     * success the detail is copied into PiesContentTable through a Gson round trip, so fields
     * match by their JSON names, and then stored in the pie database.
     */
    private fun handleResponse(response: PieDetailResponse) {
        if (200 > response.status.code || 300 < response.status.code) {
            Toast.makeText(activity, response.status.message, Toast.LENGTH_LONG).show()
            return
        }

        val jsonString = Gson().toJson(response.response)
        val tableContent: PiesContentTable = Gson().fromJson(jsonString, PiesContentTable::class.java)
        context?.let { PieDatabase.getAppDatabase(it).daoAccess().insertPieContent(tableContent) }

        // Replacing data overwrites any like or bookmark change made before the response arrived
        // with the server's values.
        data = response.response
        // A missing related list becomes an empty one, so the adapter always gets a list.
        relatedPies = data.relatedPies ?: ArrayList()
        myview.findViewById<RecyclerView>(R.id.recyclerStories).adapter = RelatedPiesAdapter(activity, relatedPies, requestModel, this)

        setData()
        // The title is known only now when the page was opened by id.
        ActionbarOperation()

        // The spinner is also hidden by the WebView client in setData once the page finishes.
        Handler().postDelayed({
            myview.findViewById<ProgressBar>(R.id.contentProgress).visibility = View.GONE
        }, 500)
    }

    /**
     * Logs the error and shows its text in a snackbar.
     */
    private fun handleError(error: Throwable) {
        Log.d("Response", error.toString())
        showSnackBarWithoutAction(requireView().findViewById<FrameLayout>(R.id.baseLayout), error.toString())
    }


    /**
     * Redraws the whole page from data. It runs at start, after the detail response and after a
     * poll vote, so it resets listeners and clears tag views before adding new ones.
     */
    fun setData(){

        // Empty or null values become "", since concatenating a null into a string gives the text
        // "null".
        if(TextUtils.isEmpty(data.authorName)){
            data.authorName = ""
        }

        if(TextUtils.isEmpty(data.readableTime)){
            data.readableTime= ""
        }

        myview.findViewById<MyCaveatTextView>(R.id.txtAuthorName).text = "" + data.authorName
        myview.findViewById<MyMontserratRegularTextView>(R.id.txtPostDate).text = "" + data.readableTime

        // Loads the animation that matches the current like state but does not play it.
        if(data.liked){
            myview.findViewById<LottieAnimationView>(R.id.icLike).setAnimation(R.raw.unlike)
            myview.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
        }else{
            myview.findViewById<LottieAnimationView>(R.id.icLike).setAnimation(R.raw.new_like)
            myview.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
        }

        // Changing isChecked here triggers the bookmark listeners whenever the value differs from
        // what is shown.
        myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).isChecked = data.bookmarked
        myview.findViewById<CheckBox>(R.id.imgBlackBookmark).isChecked = data.bookmarked

        // Hides the spinner when the HTML content has finished loading.
        val client = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                myview.findViewById<ProgressBar>(R.id.contentProgress).visibility = View.GONE
            }
        }
        myview.findViewById<MyWebView>(R.id.wv).setWebViewClient(client)

        myview.findViewById<MyWebView>(R.id.wv).settings.loadsImagesAutomatically = true
        myview.findViewById<MyWebView>(R.id.wv).settings.javaScriptEnabled = true
        myview.findViewById<MyWebView>(R.id.wv).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The content is an HTML string rendered with JavaScript on, not a URL to fetch. It goes in
        // base64, so "#", "%" and non-ASCII text reach the page as written.
        myview.findViewById<MyWebView>(R.id.wv).loadData(Base64.encodeToString(data.content.toByteArray(), Base64.NO_WRAP), "text/html; charset=utf-8", "base64")
        // Shared between the down and up events of the touch listener below.
        var startClickTime = 0L
        // A short tap on an image inside the content opens it full screen
        myview.findViewById<MyWebView>(R.id.wv).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                when (p1!!.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        val cal = Calendar.getInstance()
                        startClickTime = cal.timeInMillis
                    }

                    MotionEvent.ACTION_UP -> {
                        val cal = Calendar.getInstance()
                        val clickTime = cal.timeInMillis - startClickTime
                        // A press shorter than 200 ms counts as a tap; for example, down at 1000
                        // ms and up at 1150 ms gives 150 ms, so the image hit test runs. Returning
                        // false leaves scrolling and link handling to the WebView.
                        if (clickTime < 200) {
                            var result = myview.findViewById<MyWebView>(R.id.wv).hitTestResult
                            if (result.type == WebView.HitTestResult.IMAGE_TYPE)
                                if (URLUtil.isValidUrl(result.extra))
                                    startActivity(
                                        Intent(activity!!, FullPieImageActivity::class.java)
                                            .putExtra("image", result.extra)
                                    )
                        }
                    }
                }
                return false
            }
        })

        // Sets visibility from hasPoll; the block below sets it again the same way.
        if (data.hasPoll) {
            myview.findViewById<LinearLayout>(R.id.llPolls).visibility = View.VISIBLE
        } else {
            myview.findViewById<LinearLayout>(R.id.llPolls).visibility = View.GONE
        }

        if(data.hasPoll){
            myview.findViewById<LinearLayout>(R.id.llPolls).visibility = View.VISIBLE
            myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollQuestion).text = data.poll.pollText

            // A poll with fewer than two choices shows only its question, and only the first two
            // choices are ever shown.
            if(data.poll.pollChoices.size>1){
                myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer1).text = data.poll.pollChoices[0].choiceText
                myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer2).text = data.poll.pollChoices[1].choiceText

                // After voting, both answers are disabled and their percentages shown; for
                // example, 40 sets the progress to 40 and the label to "40%".
                if(data.poll.hasUserSubmittedPoll){
                    myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer1).isEnabled = false
                    myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer2).isEnabled = false

                    myview.findViewById<ProgressBar>(R.id.pbPollAnswer1).progress = data.poll.pollChoices[0].percentage
                    myview.findViewById<ProgressBar>(R.id.pbPollAnswer2).progress = data.poll.pollChoices[1].percentage

                    myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer1Percentage).text = data.poll.pollChoices[0].percentage.toString() + "%"
                    myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer2Percentage).text = data.poll.pollChoices[1].percentage.toString() + "%"

                }else{
                    // Each vote uses a fresh RequestModel observed by this fragment, so the
                    // PollSubmitResponse reaches update, which stores the percentages and redraws.
                    myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer1).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if(UserPrefData.getUserType().equals("annonymous",true)){
                                Utils().showSignInDialog(activity!!)
                            }else{
                                val requestModel = RequestModel()
                                requestModel.addObserver(this@DetailFragment)

                                val bodyparamNew: HashMap<String, String> = HashMap()
                                bodyparamNew.put(AppConstants.PIE_ID, data.dbId!!)
                                bodyparamNew.put(AppConstants.CHOICE_VALUE, data.poll.pollChoices[0].choiceValue)
                                requestModel.SubmitPoll(bodyparamNew)
                            }

                        }
                    })

                    // Same as the first answer, but sends the second choice's value.
                    myview.findViewById<MyMontserratRegularTextView>(R.id.txtPollAnswer2).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if(UserPrefData.getUserType().equals("annonymous",true)){
                                Utils().showSignInDialog(activity!!)
                            }else{
                                val requestModel = RequestModel()
                                requestModel.addObserver(this@DetailFragment)

                                val bodyparamNew: HashMap<String, String> = HashMap()
                                bodyparamNew.put(AppConstants.PIE_ID, data.dbId!!)
                                bodyparamNew.put(AppConstants.CHOICE_VALUE, data.poll.pollChoices[1].choiceValue)
                                requestModel.SubmitPoll(bodyparamNew)
                            }

                        }
                    })
                }
            }

        }else{
            myview.findViewById<LinearLayout>(R.id.llPolls).visibility = View.GONE
        }

        //region tag labels
        // A pie without tag names skips only the labels; the images below still load.
        if (data.tagNames != null && data.tagNames.size != 0) {
            myview.findViewById<PredicateLayout>(R.id.llTextViews).removeAllViews()


            // A missing activity skips a label, because building the view needs a context.
            for (i in data.tagNames.indices) {
                if (activity == null) {
                    continue
                }
                val genericTv = MyMontserratRegularTextView(activity!!)

                genericTv.textSize = 14F
                genericTv.setTextColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
                genericTv.setPadding(15, 5, 15, 5)
                genericTv.setBackgroundResource(R.drawable.bg_tags)
                genericTv.text =" " +data.tagNames!![i].toString()
                // A tag tap opens that tag's feed on top, using the id and name at the same index
                // i. tagIDs must be at least as long as tagNames.
                genericTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val tempTags = GetAllTagResponse.Category()
                        tempTags.id = data.tagIDs!![i]
                        tempTags.tagName = data.tagNames[i]

                        var ft = activity?.supportFragmentManager?.beginTransaction()
                        ft!!.add(R.id.detail_root , FragmentCategoryFeeds.newInstance(tempTags, position)).addToBackStack(null).commit()
                    }
                })

                val childParams = ViewGroup.LayoutParams(10, 10)
                myview.findViewById<PredicateLayout>(R.id.llTextViews).addView(genericTv, childParams)
            }
        }
        //endregion

        //region Populating imageview using GLIDE

        try {
            // imgPie shows the thumbnail as is. The header copy goes through a listener whose
            // onResourceReady returns true, so Glide does not set it itself; blurImage puts the
            // blurred bitmap in instead. A failed load returns false and is left to Glide.
            Glide.with(activity!!).load(data.thumbnailImageUrl).apply(
                RequestOptions().fitCenter()
            )
                .into(myview.findViewById<ImageView>(R.id.imgPie))

            Glide.with(activity!!).load(data.thumbnailImageUrl).apply(
                RequestOptions().fitCenter()
            ).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Drawable>?, p3: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(p0: Drawable?, p1: Any?, p2: Target<Drawable>?, p3: DataSource?, p4: Boolean): Boolean {
                    blurImage(p0 , 2)
                    return true
                }

            })
                .into(myview.findViewById<ImageView>(R.id.imgHeaderPie))

        } catch (e: Exception) {
            // Exceptions thrown here, such as from activity!! when detached, are printed and the
            // rest of setData still runs.
            System.out.println(e.toString())
        }

        try {
            Glide.with(activity!!).load(data.authorProfileImage).apply(
                RequestOptions().placeholder(
                    R.drawable.dummy_user
                )
            )
                .into(myview.findViewById<CircleImageView>(R.id.imgAuthor))
        } catch (e: Exception) {
            System.out.println(e.toString())
        }

        //endregion
    }

    /**
     * The drawable must be a BitmapDrawable. The bitmap is shrunk to 10% and then blurred, which
     * costs less than blurring at full size; for example, 1080x600 becomes 108x60. The copy made
     * by createBitmap is the same size and receives the blur output. Every RenderScript object is
     * destroyed afterwards. Without a context nothing is set, and the header stays empty because
     * the Glide listener returned true.
     */
    fun blurImage(drawable : Drawable? , radius : Int){
        var bitmap = (drawable as BitmapDrawable).bitmap
        // Scale it down to 10% of original size
        var scaled = Bitmap.createScaledBitmap(
            bitmap,
            Math.round(bitmap.width * 0.1F),
            Math.round(bitmap.height * 0.1F),
            false
        )

        var blurred = Bitmap.createBitmap(scaled)
        context?.let {
            val rs = RenderScript.create(it)

            val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val tmpIn = Allocation.createFromBitmap(rs, scaled)
            val tmpOut = Allocation.createFromBitmap(rs, blurred)
            theIntrinsic.setRadius(radius.toFloat())
            theIntrinsic.setInput(tmpIn)
            theIntrinsic.forEach(tmpOut)
            tmpOut.copyTo(blurred)
            tmpIn.destroy()
            tmpOut.destroy()
            theIntrinsic.destroy()
            rs.destroy()
            myview.findViewById<ImageView>(R.id.imgHeaderPie).setImageBitmap(blurred)
        }
    }
    /**
     * The back icon hands data back and pops, exactly as onBackPressed does; the refresh icon
     * sends the detail request again.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.icBack -> {

                val intent: Intent = Intent(context, DetailFragment::class.java)
                intent.putExtra("data", data)
                intent.putExtra("position", position)
                targetFragment?.onActivityResult(targetRequestCode!!, Activity.RESULT_OK, intent)
                fragmentManager?.popBackStack()

            }
            R.id.imgRefresh -> {
                callapi()
            }
        }
    }

    /**
     * Read from dimension resources in onViewCreated and used by the scroll listener.
     */
    var mFlexibleSpaceImageHeight: Int = 0
    var mFlexibleSpaceShowFabOffset: Int = 0
    var mFabMargin: Int = 0
    /**
     * Tracks which like control is showing, so show and hide animate and recolour only when the
     * state changes, not on every scroll event.
     */
    var mFabIsShown: Boolean = false

    /**
     * Grows the floating like, shrinks the toolbar like, turns the toolbar icons white and gives
     * the white bookmark its white drawable over the header.
     */
    private fun showFab() {
        if (!mFabIsShown) {
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.imgLike)).cancel()
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.imgLike)).scaleX(1f).scaleY(1f)
                .setDuration(200).start()
            mFabIsShown = true

            myview.findViewById<ImageView>(R.id.icShare).setColorFilter(Color.WHITE)
            myview.findViewById<ImageView>(R.id.icBack).setColorFilter(Color.WHITE)
            myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).visibility = View.VISIBLE
            myview.findViewById<CheckBox>(R.id.imgBlackBookmark).visibility = View.GONE
            myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).setButtonDrawable(R.drawable.button_white_bookmark)

            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.icLike)).cancel()
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.icLike)).scaleX(0f).scaleY(0f)
                .setDuration(200).start()
        }
    }

    /**
     * The reverse of showFab: it shrinks the floating like, grows the toolbar like and turns the
     * icons and bookmark gray. In both methods the black bookmark stays GONE.
     */
    private fun hideFab() {
        if (mFabIsShown) {
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.imgLike)).cancel()
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.imgLike)).scaleX(0f).scaleY(0f)
                .setDuration(200).start()
            mFabIsShown = false

            myview.findViewById<ImageView>(R.id.icShare).setColorFilter(
                ContextCompat.getColor(
                    activity!!,
                    R.color.new_light_gray
                )
            )
            myview.findViewById<ImageView>(R.id.icBack).setColorFilter(
                ContextCompat.getColor(
                    activity!!,
                    R.color.new_light_gray
                )
            )

            myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).visibility = View.VISIBLE
            myview.findViewById<CheckBox>(R.id.imgBlackBookmark).visibility = View.GONE
            myview.findViewById<CheckBox>(R.id.imgWhiteBookmark).setButtonDrawable(R.drawable.button_bookmark)

            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.icLike)).cancel()
            ViewPropertyAnimator.animate(requireView().findViewById<LottieAnimationView>(R.id.icLike)).scaleX(1f).scaleY(1f)
                .setDuration(200).start()
        }
    }

    /**
     * Creates a fresh toolbar background at alpha 0 and rebuilds the title from data.title, using
     * "" when it is empty, with a white alpha span shown fully. It runs again after the response,
     * which resets the toolbar background to alpha 0 whatever the scroll position.
     */
    fun ActionbarOperation() {

        cd = ColorDrawable(resources.getColor(R.color.colorPrimary))
        myview.findViewById<ConstraintLayout>(R.id.rlToolbar).setBackground(cd)
        cd?.alpha = 0
        if (!TextUtils.isEmpty(data.title)) {
            mSpannableString = SpannableString(data.title)
        } else {
            mSpannableString = SpannableString("")
        }

        mAlphaForegroundColorSpan = AlphaForeGroundColorSpan(0xffffff)
        setTitleAlpha(255f)
    }

    /**
     * Alphas below 1 become 1. The same span object is applied again over the whole title, which
     * moves it rather than adding a second one.
     */
    private fun setTitleAlpha(alpha: Float) {

        var alpha = alpha
        if (alpha < 1) {
            alpha = 1f
        }
        mAlphaForegroundColorSpan.setAlpha(alpha)
        mSpannableString.setSpan(
            mAlphaForegroundColorSpan,
            0,
            mSpannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        myview.findViewById<TextView>(R.id.txtToolbarTitle).text = mSpannableString

    }

    /**
     * Blurs the constructor's bitmap with FastBlur at radius 25 off the main thread and then sets
     * it on the header image. The vararg argument is not read. With no activity or a failed blur,
     * the original bitmap is shown instead.
     */
    inner class GenrateBitmapAndShare(var bitmap : Bitmap) : AsyncTask<Bitmap, Bitmap, Bitmap>() {
        var image : Bitmap? = null
        override fun doInBackground(vararg bit: Bitmap?): Bitmap? {
            try {
                activity?.let {
                    image = FastBlur().blurBitmap(it, bitmap, 25)
                }
            } catch (e: Exception) {
                System.out.println(e.toString())
            }

            return image?:bitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            myview.findViewById<ImageView>(R.id.imgHeaderPie)?.setImageBitmap(result)
        }
    }
}
