/*
 * Shows the detail screen for one pie, built from a serialized Pies extra or, when opened by a
 * view link, from only an id taken from the link. On every resume it fills the views from what it
 * holds, then fetches the full detail and fills them again: header image, author, HTML content in
 * a WebView, poll and tags. Scrolling moves the header image, fades the toolbar background and
 * title, and swaps between the large imgLike and the small icLike. Likes, bookmarks and poll votes
 * go through RequestModel, and poll results come back through update(). When opened from home,
 * dragging the header image down closes the screen, and going back returns the edited pie to the
 * caller or restarts at HomeActivity after a link.
 */
package app.alvatia.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.alvatia.FaddingActionBar.AlphaForeGroundColorSpan
import app.alvatia.FaddingActionBar.ScrollViewHelper
import app.alvatia.R
import app.alvatia.adapters.RelatedPiesAdapter
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.helper.MyWebView
import app.alvatia.others.helper.ScrollUtils
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.PieDetailResponse
import app.alvatia.requestresponse.Pies
import app.alvatia.requestresponse.PollSubmitResponse

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nineoldandroids.view.ViewHelper
import com.nineoldandroids.view.ViewPropertyAnimator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_detail.*

class DetailActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener, OnPieClicked {

    // Toolbar background whose alpha follows the scroll. ActionbarOperation replaces it, so the
    // scroll listener always changes the instance currently on rlToolbar.
    internal var cd: ColorDrawable? = null
    // Header image height in pixels. It is the far end of the range in which the like button
    // position is computed.
    var mFlexibleSpaceImageHeight: Int = 0
    // If the like button's computed position falls below this offset, the large button is hidden.
    var mFlexibleSpaceShowFabOffset: Int = 0
    // Set to a fixed 20 in onCreate. It gives the lower bound minY for the like button position.
    var mActionBarSize: Int = 0
    var mFabMargin: Int = 0
    // Tracks which like control is showing, so showFab and hideFab only animate when the state
    // changes.
    var mFabIsShown: Boolean = false
    // A reused instance gets the new pie here, and the onResume that follows shows and fetches it.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    // With a "data" extra, the pie and its list position come from the caller. Otherwise an
    // ACTION_VIEW link supplies only the id: its query string, or its last path segment when there
    // is no query. For a path ending in "abc" with no query, dbId becomes "abc". All other fields
    // keep their defaults until callapi answers. The toolbar is rebuilt in both cases with
    // whatever title is known so far.
    fun handleIntent(intent: Intent?) {
        if (intent!!.hasExtra("data")) {
            isDeepLink = false
            data = intent.getSerializableExtra("data") as Pies
            position = intent.getIntExtra("position", 0)
        } else {
            isDeepLink = true
            val action = intent.getAction()
            val data = intent.getData()
            if (android.content.Intent.ACTION_VIEW.equals(action) && data != null) {
                var pieId = data.getQuery();
                if (TextUtils.isEmpty(pieId)) {
                    pieId = data.getLastPathSegment();
                }
                this.data!!.dbId = pieId
            }
        }
        ActionbarOperation()

    }

    // The pie on screen. Like and bookmark taps change it in place, handleResponse replaces it
    // whole, and onBackPressed hands it back to the caller.
    var data: Pies = Pies()
    var relatedPies: ArrayList<Pies> = ArrayList()
    // Chooses between the two back behaviours in onBackPressed.
    var isDeepLink: Boolean = false

    // setContentView must come before handleIntent, because ActionbarOperation touches rlToolbar
    // and txtToolbarTitle. imgLike starts at scale 0 and is grown to full size a second later.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        handleIntent(getIntent())
        startPostponedEnterTransition()
        mFlexibleSpaceImageHeight = resources.getDimensionPixelSize(R.dimen.story_image_height)
        mFlexibleSpaceShowFabOffset = resources.getDimensionPixelSize(R.dimen.story_image_show_fab_offset)
        mActionBarSize = 20
        mFabMargin = resources.getDimensionPixelSize(R.dimen.margin_standard)
        ViewHelper.setScaleX(imgLike, 0f)
        ViewHelper.setScaleY(imgLike, 0f)

        if (UserPrefData.getUserType().equals("annonymous", true)) {
        }
        // After one second the small icLike is hidden and the large imgLike grows to full size
        // over 200 ms.
        Handler().postDelayed({
            icLike.setVisibility(View.GONE)
            ViewPropertyAnimator.animate(imgLike).cancel()
            ViewPropertyAnimator.animate(imgLike).scaleX(1f).scaleY(1f).setDuration(200).start()
        }, 1000)


        scrollViewHelper.setOnScrollViewListener(object : ScrollViewHelper.OnScrollViewListener {
            override fun onScrollChanged(v: ScrollViewHelper?, l: Int, t: Int, oldl: Int, oldt: Int) {
                // The title gets 255 minus the bar alpha. At scrollY 425 the bar alpha is 127, so
                // the title gets 128.
                setTitleAlpha(255 - getAlphaforActionBar(v!!.getScrollY()).toFloat())
                // The bar alpha is capped at 200. At scrollY 700 the raw value is 210 and the bar
                // gets 200.
                if (getAlphaforActionBar(v.getScrollY()) > 200) {
                    cd?.setAlpha(200)
                } else {
                    cd?.setAlpha(getAlphaforActionBar(v.getScrollY()))
                }
                val scrollY = scrollViewHelper.getScrollY()
                // The header image moves down by half the scroll distance, so it scrolls at half
                // speed.
                imgPie.setTranslationY((scrollY * 0.5f))

                val flexibleRange = mFlexibleSpaceImageHeight - imgLike.getHeight() / 2

                // Where the like button would sit; decides whether it is shown
                var translationY = (-scrollY + mFlexibleSpaceImageHeight
                        - imgLike.getHeight() / 2).toFloat()
                // The lower bound lets the button rise half its height above the fixed 20 px.
                val minY = (mActionBarSize - imgLike.getHeight() / 2).toFloat()
                val maxY = flexibleRange.toFloat()
                translationY = ScrollUtils.getFloat(translationY, minY, maxY)

                // Example: header 600, button 100, offset 300 and scrollY 300 give 600 − 50 − 300
                // = 250. That is below 300, so the large button is hidden.
                if (translationY < mFlexibleSpaceShowFabOffset) {
                    hideFab()
                } else {
                    showFab()
                }

            }

            // Maps the scroll position onto 0..255 linearly over 0..850 px. Example: 425 →
            // (255/850)·425 = 127.5 → 127. Negative overscroll gives 0, and anything past 850
            // gives 255.
            private fun getAlphaforActionBar(scrollY: Int): Int {
                var alpha: Int = 0
                if (scrollY > 850) {
                    alpha = 255
                } else if (scrollY < 0) {
                    alpha = 0
                } else if (scrollY <= 850) {
                    alpha = (255.0 / 850 * scrollY).toInt()
                }
                return alpha
            }

        })

        // Flips the like state on the local pie first, never letting likeCount drop below zero,
        // then sends DELETE or POST for it. Both like views get the matching animation and play
        // it.
        icLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (data!!.liked) {
                    if (data!!.likeCount > 0) {
                        data!!.likeCount = data!!.likeCount - 1
                    }
                    data!!.liked = false
                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, data.dbId as String)
                    imgLike.setAnimation(R.raw.new_unlike)
                    icLike.setAnimation(R.raw.new_unlike)
                } else {
                    data!!.likeCount = data!!.likeCount + 1
                    data!!.liked = true
                    requestModel.AddRemoveLikePie(HttpMethods.POST, data.dbId as String)
                    imgLike.setAnimation(R.raw.new_like)
                    icLike.setAnimation(R.raw.new_like)
                }
                imgLike.playAnimation()
                icLike.playAnimation()
            }
        })


        // Behaves the same as the icLike listener, so the large and small like controls stay in
        // step.
        imgLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (data!!.liked) {
                    if (data!!.likeCount > 0) {
                        data!!.likeCount = data!!.likeCount - 1
                    }
                    data!!.liked = false
                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, data.dbId as String)
                    icLike.setAnimation(R.raw.new_unlike)
                    imgLike.setAnimation(R.raw.new_unlike)
                } else {
                    data!!.likeCount = data!!.likeCount + 1
                    data!!.liked = true
                    requestModel.AddRemoveLikePie(HttpMethods.POST, data.dbId as String)
                    icLike.setAnimation(R.raw.new_like)
                    imgLike.setAnimation(R.raw.new_like)
                }
                imgLike.playAnimation()
                icLike.playAnimation()
            }
        })


        icShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The pie is kept in ShareStory so onRequestPermissionsResult can share it once
                // the permission request is answered.
                ShareStory = data
                if (hasPermissions(permissions!!)) {
                    Utils().sharePies(this@DetailActivity, ShareStory)
                } else {
                    getPermissionsFromUser(permissions!!)
                }
            }
        })

        icBack.setOnClickListener(this)
        // A tap on the header image opens it full screen using the thumbnail URL.
        imgPie.setOnClickListener { startActivity(Intent(this, FullPieImageActivity::class.java).putExtra("image", data.thumbnailImageUrl)) }
        // setData sets the box to data.bookmarked, which sends nothing; a tap that changes it does.
        imgWhiteBookmark.setOnCheckedChangeListener { _, checked ->
            if (checked != data.bookmarked) {
                data.bookmarked = checked
                requestModel.AddRemoveBookmark(if (checked) HttpMethods.POST else HttpMethods.DELETE, data.dbId!!)
            }
        }
        // Drag-to-close on the header image is turned on only when the caller passed "from" =
        // "home".
        if (intent.hasExtra("from")&&intent.getStringExtra("from")=="home") {
            imgPie.setOnTouchListener(this);
        }

    }

    // setData first shows what is already held, such as a pie passed by the caller. callapi then
    // fetches fresh detail. This runs on every resume, including the return from a related pie.
    override fun onResume() {
        super.onResume()
        setData()
        callapi()
    }

    // The progress indicator is shown only while there is no content yet; if content exists, it is
    // hidden after 2 s. The request runs on the io scheduler and its result is handled on the main
    // thread. The subscription is added to mCompositeDisposable.
    private fun callapi() {
        if (TextUtils.isEmpty(data.content)) {
            contentProgress.setVisibility(View.VISIBLE)
        } else {
            Handler().postDelayed({
                contentProgress.setVisibility(View.GONE)
            }, 2000)
        }
        mCompositeDisposable.add(requestInterface.getPieDetail("" + data.dbId, "Bearer " + UserPrefData.getAuthToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<PieDetailResponse> { t -> handleResponse(t) }, Consumer<Throwable> { t -> handleError(t) }))
    }

    lateinit var ShareStory: Pies
    private val REQUEST_CODE_FOR_PERMISSIONS = 10

    // Returns true only when every permission listed is granted, and true for an empty array.
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    // Below Android M nothing is requested, so no share follows from here.
    private fun getPermissionsFromUser(permissions: Array<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)
        }
    }

    // Only the first grant result, READ_EXTERNAL_STORAGE, is checked before ShareStory is shared.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_FOR_PERMISSIONS -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils().sharePies(this, ShareStory)
            } else {
                Toast.makeText(this, "Permission Denied, You cannot share pie.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Both external storage permissions are checked before any share.
    private val permissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Receives notifications from the per-vote RequestModel instances created in setData. A
    // PollSubmitResponse with code 201 locks both answers and shows the percentages of the first
    // two choices. The UI work is posted to the UI thread.
    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        runOnUiThread(Runnable {
            if (arg is PollSubmitResponse && arg.status!!.code == 201) {
                txtPollAnswer1.setEnabled(false)
                txtPollAnswer2.setEnabled(false)
                pbPollAnswer1.setProgress(arg.response!!.pollChoices!!.get(0).percentage)
                pbPollAnswer2.setProgress(arg.response!!.pollChoices!!.get(1).percentage)
                txtPollAnswer1Percentage.setText(arg.response!!.pollChoices!!.get(0).percentage.toString() + "%")
                txtPollAnswer2Percentage.setText(arg.response!!.pollChoices!!.get(1).percentage.toString() + "%")
            }
        })
    }

    // A status code outside 200..300 (300 included) hides the progress and shows the server
    // message. Otherwise the server pie replaces data, the related list gets a new adapter, and
    // the views are filled again. The progress is hidden after 500 ms.
    private fun handleResponse(response: PieDetailResponse) {
        val code = response.status!!.code
        if (code < 200 || code > 300) {
            contentProgress.setVisibility(View.GONE)
            Toast.makeText(this, response.status!!.message, Toast.LENGTH_LONG).show()
        } else {
            data = response.response!!
            relatedPies = data.relatedPies ?: ArrayList()
            recyclerStories.adapter = RelatedPiesAdapter(this, relatedPies, requestModel, this)
            setData()
            // The title is known only now when the page was opened by a link.
            ActionbarOperation()
            Handler().postDelayed({
                contentProgress.setVisibility(View.GONE)
            }, 500)
        }
    }


    // A network or parse failure hides the progress, logs the error and shows its text in a
    // snackbar on baseLayout.
    private fun handleError(error: Throwable) {
        contentProgress.setVisibility(View.GONE)
        Log.d("Response", error.toString())
        showSnackBarWithoutAction(baseLayout, error.toString())
    }


    // Fills every view from data. It runs on each resume and after each response, so it may run
    // several times. Setting the bookmark box to data.bookmarked triggers no request, because the
    // listener only acts when the value differs. Glide failures are swallowed, leaving the image
    // unchanged.
    fun setData() {
        recyclerStories.setNestedScrollingEnabled(false);

        txtAuthorName.setText("" + data.authorName)
        imgWhiteBookmark.isChecked = data.bookmarked
        txtPostDate.setText("" + data.readableTime)

        try {
            Glide.with(this).load(data.thumbnailImageUrl).apply(RequestOptions().fitCenter()).into(imgPie)
        } catch (ex: Exception) {

        }


        try {
            Glide.with(this).load(data.authorProfileImage).apply(RequestOptions().placeholder(R.drawable.dummy_user)).into(imgAuthor)
        } catch (ex: Exception) {
        }
        // Only selects the animation file, without playing it. A liked pie gets new_unlike,
        // matching what the like tap loads after a like.
        if (data.liked) {
            icLike.setAnimation(R.raw.new_unlike)
            imgLike.setAnimation(R.raw.new_unlike)
        } else {
            icLike.setAnimation(R.raw.new_like)
            imgLike.setAnimation(R.raw.new_like)
        }

        // Because a WebViewClient is set, links in the content load inside this WebView rather
        // than being handed to another app.
        val webViewClient = object : WebViewClient() {
        }

        wv.setWebViewClient(webViewClient)
        wv.getSettings().setLoadsImagesAutomatically(true)
        // JavaScript is enabled for the pie's HTML content.
        wv.getSettings().setJavaScriptEnabled(true)
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // In base64, so "#", "%" and non-ASCII text reach the page as written.
        wv.loadData(Base64.encodeToString(data.content.toByteArray(), Base64.NO_WRAP), "text/html; charset=utf-8", "base64")
        // Each touch on the content is consumed by this listener, and the WebView asks its parents
        // not to intercept it.
        wv.setEnabled(false);
        wv.setClickable(false);
        wv.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                wv.requestDisallowInterceptTouchEvent(true)
                return true
            }
        })

        if (data.hasPoll) {
            llPolls.setVisibility(View.VISIBLE)
        } else {
            llPolls.setVisibility(View.GONE)
        }
        // Choice texts are filled only when there are at least two choices. A finished poll shows
        // percentages; an open one gets a vote listener on each answer.
        if (data.hasPoll) {
            llPolls.setVisibility(View.VISIBLE)
            txtPollQuestion.setText(data.poll!!.pollText)
            if (data.poll!!.pollChoices!!.size > 1) {
                txtPollAnswer1.setText(data.poll!!.pollChoices!!.get(0).choiceText)
                txtPollAnswer2.setText(data.poll!!.pollChoices!!.get(1).choiceText)
                if (data.poll!!.hasUserSubmittedPoll) {
                    txtPollAnswer1.setEnabled(false)
                    txtPollAnswer2.setEnabled(false)

                    pbPollAnswer1.setProgress(data.poll!!.pollChoices!!.get(0).percentage)
                    pbPollAnswer2.setProgress(data.poll!!.pollChoices!!.get(1).percentage)
                    txtPollAnswer1Percentage.setText(data.poll!!.pollChoices!!.get(0).percentage.toString() + "%")
                    txtPollAnswer2Percentage.setText(data.poll!!.pollChoices!!.get(1).percentage.toString() + "%")
                } else {
                    txtPollAnswer1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {

                            // Anonymous users get the sign-in dialog instead of a vote.
                            if (UserPrefData.getUserType().equals("annonymous", true)) {
                                Utils().showSignInDialog(this@DetailActivity)
                            } else {
                                // Each vote creates its own RequestModel with this activity as
                                // observer, so the submit result arrives in update().
                                val requestModel: RequestModel = RequestModel()
                                requestModel.addObserver(this@DetailActivity)

                                val hashMap = HashMap<String, String>()
                                hashMap.put(AppConstants.PIE_ID, data.dbId as String)
                                hashMap.put(AppConstants.CHOICE_VALUE, data.poll!!.pollChoices!!.get(0).choiceValue)
                                requestModel.SubmitPoll(hashMap)
                            }


                        }
                    })

                    txtPollAnswer2.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {

                            if (UserPrefData.getUserType().equals("annonymous", true)) {
                                Utils().showSignInDialog(this@DetailActivity)
                            } else {
                                val requestModel: RequestModel = RequestModel()
                                requestModel.addObserver(this@DetailActivity)

                                val hashMap = HashMap<String, String>()
                                hashMap.put(AppConstants.PIE_ID, data.dbId as String)
                                hashMap.put(AppConstants.CHOICE_VALUE, data.poll!!.pollChoices!!.get(1).choiceValue)
                                requestModel.SubmitPoll(hashMap)
                            }
                        }
                    })
                }
            }
        } else {
            llPolls.setVisibility(View.GONE)
        }

        // A null tag list ends setData here, so this step must stay last. An empty list leaves any
        // tags already shown.
        val tagNames = data.tagNames ?: return
        if (!tagNames.isEmpty()) {
            // Old tags are cleared first, so repeated setData calls do not add duplicates.
            llTextViews.removeAllViews()

            for (tagName in tagNames) {
                val textView = MyMontserratRegularTextView(this)
                textView.textSize = 14f
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                textView.setPadding(15, 5, 15, 5)
                textView.setBackgroundResource(R.drawable.bg_tags)
                // Each tag's text starts with a space and the tag as given.
                textView.text = " " + tagName.toString()
                llTextViews.addView(textView, ViewGroup.LayoutParams(10, 10))
            }
        }
    }


    // Routes clicks to their handlers: icBack goes back and txtTryAgain repeats the detail
    // request.
    override fun onClick(v: View) {
        val id = v.getId()
        when (id) {
            R.id.icBack -> onBackPressed()
            R.id.txtTryAgain -> callapi()
        }
    }

    // Grows the large like button to full size, hides the small one, and tints back and share
    // white. It runs only when the large button is hidden.
    private fun showFab() {
        if (!mFabIsShown) {
            icLike.setVisibility(View.GONE)
            icLike.setVisibility(View.GONE)

            ViewPropertyAnimator.animate(imgLike).cancel()
            ViewPropertyAnimator.animate(imgLike).scaleX(1f).scaleY(1f).setDuration(200).start()
            mFabIsShown = true
            icShare.setColorFilter(Color.WHITE)
            icBack.setColorFilter(Color.WHITE)
        }
    }

    // Reverses showFab: the large like button shrinks to zero, the small one shows, and back and
    // share turn black.
    private fun hideFab() {
        if (mFabIsShown) {
            icLike.setVisibility(View.VISIBLE)
            icLike.setVisibility(View.VISIBLE)

            ViewPropertyAnimator.animate(imgLike).cancel()
            ViewPropertyAnimator.animate(imgLike).scaleX(0f).scaleY(0f).setDuration(200).start()

            mFabIsShown = false
            icShare.setColorFilter(Color.BLACK)
            icBack.setColorFilter(Color.BLACK)
        }
    }

    // When opened from a list, this returns the possibly edited pie and its position with result
    // code 101, then finishes with the shared-element return. After a link, finishAffinity closes
    // this task's activities and HomeActivity is started fresh.
    override fun onBackPressed() {
        if (!isDeepLink) {
            val intent = Intent()
            intent.putExtra("data", data as Serializable)
            intent.putExtra("position", position)
            setResult(101, intent)
            supportFinishAfterTransition()
        } else {
            finishAffinity()
            startActivity(Intent(this, HomeActivity::class.java))
        }
    }


    /*ACTIONBAR START*/
    lateinit var mSpannableString: SpannableString
    // Created in ActionbarOperation. setTitleAlpha needs it and mSpannableString, so
    // ActionbarOperation must run before the first scroll event. handleIntent in onCreate ensures
    // this.
    lateinit var mAlphaForegroundColorSpan: AlphaForeGroundColorSpan
    // The list index from the caller, returned unchanged in onBackPressed.
    var position: Int = 0

    // Puts a fresh, fully transparent primary-colour drawable behind the toolbar. It builds the
    // title span from data.title, or an empty string, with colour 0x00ffffff, then applies alpha
    // 255 to it.
    fun ActionbarOperation() {
        cd = ColorDrawable(resources.getColor(R.color.colorPrimary))
        rlToolbar.setBackground(cd)
        cd?.setAlpha(0)
        if (!TextUtils.isEmpty(data.title)) {
            mSpannableString = SpannableString(data.title)
        } else {
            mSpannableString = SpannableString("")
        }
        mAlphaForegroundColorSpan = AlphaForeGroundColorSpan(0x00ffffff)
        setTitleAlpha(255f)
    }

    // Alpha is kept at 1 or more. The span is applied again over the whole title, and the text is
    // reset so the new alpha shows.
    private fun setTitleAlpha(alpha: Float) {
        var alpha = alpha
        if (alpha < 1) {
            alpha = 1f
        }
        mAlphaForegroundColorSpan.alpha = alpha
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtToolbarTitle.text = mSpannableString

    }
    /*ACTIONBAR END*/


    private var previousFingerPosition = 0
    // Y of baseLayout at the moment of the press. Drag distances are measured from it, not from
    // the finger.
    private var baseLayoutPosition = 0
    // Size of baseLayout at press time. Shrinking is undone back to these values.
    private var defaultViewHeight = 0
    private var defaultViewWidth = 0
    // Once set by closeDownAndDismissDialog, later move events are ignored.
    private var isClosing = false;
    // Direction flags for the current drag. ACTION_UP uses them to tell a drag from a tap and to
    // restore the size.
    private var isScrollingDown: Boolean = false
    private var isScrollingUp: Boolean = false

    // Drag-to-close on the header image. Moving down shrinks baseLayout by twice the finger step
    // in height and once in width: a 10 px step takes 20 px off the height and 10 px off the
    // width. Moving up grows it back while it is smaller than its starting height. Every event is
    // consumed and the finger position is stored after each handled move.
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val Y = event.getRawY().toInt()
        // Stops the scroll container from taking over the gesture.
        view.getParent().requestDisallowInterceptTouchEvent(true)
        when (event.getAction() and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                defaultViewHeight = findViewById<FrameLayout>(R.id.baseLayout).getHeight()
                defaultViewWidth = findViewById<FrameLayout>(R.id.baseLayout).getWidth()
                previousFingerPosition = Y
                baseLayoutPosition = findViewById<FrameLayout>(R.id.baseLayout).getY().toInt()
            }
            // After a downward drag, the size recorded at press is restored, so an unfinished drag
            // leaves the layout as it was.
            MotionEvent.ACTION_UP -> {
                // A touch that did not drag is a tap on the image.
                if (!isScrollingUp && !isScrollingDown) view.performClick()
                if (isScrollingUp) {
                    isScrollingUp = false

                }
                if (isScrollingDown) {
                    findViewById<FrameLayout>(R.id.baseLayout).getLayoutParams().height = defaultViewHeight
                    findViewById<FrameLayout>(R.id.baseLayout).getLayoutParams().width = defaultViewWidth
                    findViewById<FrameLayout>(R.id.baseLayout).requestLayout()
                    isScrollingDown = false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isClosing) {
                    val currentYPosition = findViewById<FrameLayout>(R.id.baseLayout).getY().toInt()

                    findViewById<MyWebView>(R.id.wv).setSizeChanged(false)
                    // If we scroll up
                    if (previousFingerPosition > Y) {
                        if (!isScrollingUp) {
                            isScrollingUp = true
                        }

                        // Grow the view back while it is smaller than its original size
                        if (findViewById<FrameLayout>(R.id.baseLayout).height < defaultViewHeight) {

                            findViewById<FrameLayout>(R.id.baseLayout).layoutParams.height = findViewById<FrameLayout>(R.id.baseLayout).height - (Y - previousFingerPosition)
                            findViewById<FrameLayout>(R.id.baseLayout).layoutParams.width = findViewById<FrameLayout>(R.id.baseLayout).width - (Y - previousFingerPosition)

                            findViewById<FrameLayout>(R.id.baseLayout).requestLayout()


                        } else {
                            // Fully open: stop tracking once moved far enough upwards
                            if (baseLayoutPosition - currentYPosition > defaultViewHeight / 8) {
                                // Returns early without updating previousFingerPosition, so the
                                // next move measures from the older position.
                                return true
                            }
                        }
                    } else {

                        // If we scroll down
                        if (!isScrollingDown) {
                            isScrollingDown = true
                        }

                        // Dismiss once the view has moved far enough from its start position
                        val distanceFromStartPoint = baseLayoutPosition - currentYPosition
                        // Example: with defaultViewHeight 1400 the threshold is 100 px, and any
                        // larger shift of baseLayout from its press position in either direction
                        // closes the screen.
                        if (abs(distanceFromStartPoint) > defaultViewHeight / 14) {
                            closeDownAndDismissDialog(currentYPosition)
                            return true
                        }

                        // Y is greater than previousFingerPosition here, so height and width both
                        // shrink.
                        findViewById<FrameLayout>(R.id.baseLayout).layoutParams.height = findViewById<FrameLayout>(R.id.baseLayout).height - (Y - previousFingerPosition) * 2
                        findViewById<FrameLayout>(R.id.baseLayout).layoutParams.width = findViewById<FrameLayout>(R.id.baseLayout).width - (Y - previousFingerPosition)
                        findViewById<FrameLayout>(R.id.baseLayout).requestLayout()
                    }
                    previousFingerPosition = Y
                }
            }
        }
        return true
    }

    // A related pie opens in its own detail screen; this one reloads them when it resumes.
    override fun onPieClick(position: Int, pie: Pies) {
        startActivity(Intent(this, DetailActivity::class.java).putExtra("data", pie as Serializable).putExtra("position", position))
    }

    // Follows the share-icon flow for a related pie, remembering it in ShareStory in case
    // permission must be asked first.
    override fun onPieShare(position: Int, pie: Pies) {
        ShareStory = pie
        if (hasPermissions(permissions)) Utils().sharePies(this, pie) else getPermissionsFromUser(permissions)
    }

    // Sets isClosing so the gesture's remaining moves are ignored, then leaves through
    // onBackPressed.
    fun closeDownAndDismissDialog(currentPosition: Int) {
        isClosing = true
        onBackPressed()
    }

}
