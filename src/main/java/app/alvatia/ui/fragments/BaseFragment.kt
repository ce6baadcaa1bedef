/*
 * Base class for fragments that gives them a shared progress dialog, helpers that build
 * authentication request bodies for a RequestModel, and three variants of a custom snackbar pinned
 * to the top of the screen. refreshToken and annonymousLogin share the single bodyparams map: each
 * clears it, fills it and hands it to requestModel, so every call replaces whatever the previous
 * one left. progress is never assigned here, so a subclass must set it before showProgress or
 * hideProgress can do anything. Each snackbar helper hides the stock snackbar text, puts
 * R.layout.layout_snackbar in its place and moves the bar to the top.
 */
package app.alvatia.ui.fragments

import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import app.alvatia.R
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.AppConstants

import com.google.android.material.snackbar.Snackbar

import java.util.Observable
import java.util.Observer

/**
 * Observer and OnClickListener are implemented with empty bodies, so subclasses override only the
 * callbacks they need.
 */
abstract class BaseFragment : Fragment(),Observer,View.OnClickListener {

    /**
     * Reused by both auth calls and cleared at their start, so keys from one request never leak
     * into the next.
     */
    internal var bodyparams: HashMap<String, String> = HashMap()
    /**
     * Until a subclass assigns it, reading it throws; the try/catch blocks below catch that and
     * print it instead of crashing.
     */
    lateinit var progress: Dialog
    internal var requestModel: RequestModel = RequestModel()

    fun showProgress() {
        try {
            // The isShowing check keeps repeated calls from showing the dialog twice.
            if (!progress.isShowing)
                progress.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun hideProgress() {
        try {
            if (progress.isShowing)
                progress.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends only the stored refresh token, read from UserPrefData at call time.
     */
    fun refreshToken(){
        bodyparams.clear()
        bodyparams.put(AppConstants.REFRESH_TOKEN,UserPrefData.getUserAuthDetail().refreshToken)
        requestModel.RefreshAuthToken(bodyparams)
    }

    fun annonymousLogin(){
        val deviceName: String = Build.MODEL
        val osVersion: String  = Build.VERSION.RELEASE
        var deviceOsId = ""
        // If the ANDROID_ID lookup throws, the device OS id is sent as an empty string.
        deviceOsId = try{
            android.provider.Settings.Secure.getString(getActivity()?.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID)

        }catch (e: Exception){
            ""
        }
        // Reads the same ANDROID_ID setting again, this time outside the try block.
        val deviceId = android.provider.Settings.Secure.getString(getActivity()?.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID)
        bodyparams.clear()
        bodyparams.put(AppConstants.DEVICE_ID, deviceId)
        bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
        bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
        bodyparams.put(AppConstants.DEVICE_NAME,deviceName)
        bodyparams.put(AppConstants.OS_VERSION,osVersion)
        bodyparams.put(AppConstants.DEVICE_OS_ID,deviceOsId)
        requestModel.AnonymousAuthToken(bodyparams)
    }

    /**
     * showSnackBar registers this fragment as the action button's listener, so a subclass override
     * here receives that button's taps.
     */
    override fun onClick(view: View) {
    }

    /**
     * Uses LENGTH_INDEFINITE, so the bar stays on screen until it is dismissed elsewhere.
     */
    fun showSnackBar(view: View, text: String) {

        // The message is empty because the text is shown in the inflated custom view instead.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)

        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val snackbartext =
            snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        // INVISIBLE rather than GONE, so the hidden stock text still takes up its layout space.
        snackbartext.visibility = View.INVISIBLE


        val inflater = LayoutInflater.from(activity)
        val snackView = inflater.inflate(R.layout.layout_snackbar, null)

        val btnSnackbarAction = snackView.findViewById(R.id.snackbar_action) as Button
        btnSnackbarAction.setOnClickListener(this)

        snackbarLayout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom view before the existing stock children.
        snackbarLayout.addView(snackView, 0)

        /*
        * Just to manage the gravity
        * */
        val view1 = snackbar.view
        val params = view1.getLayoutParams()
        // The parameter type depends on the parent the snackbar attached to: CoordinatorLayout
        // parameters are set directly, and any other type is cast to FrameLayout parameters.
        if (params is CoordinatorLayout.LayoutParams) {
            params.gravity = Gravity.TOP
        } else {
            (params as FrameLayout.LayoutParams).gravity = Gravity.TOP
        }
        view1.setLayoutParams(params)


        val tvMessage = snackView.findViewById(R.id.snackbar_text) as MyMontserratRegularTextView
        tvMessage.text = text
        snackbar.show()
    }


    /**
     * Same layout as showSnackBar, but LENGTH_LONG, no action button, and it returns quietly when
     * the view is null.
     */
    fun showSnackBarWithoutAction(view: View?, text: String) {
        if (view == null)
            return
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val snackbartext =
            snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        snackbartext.visibility = View.INVISIBLE

        val inflater = LayoutInflater.from(activity)
        val snackView = inflater.inflate(R.layout.layout_snackbar, null)
        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.addView(snackView, 0)
        /*
        * Just to manage the gravity
        * */
        val view1 = snackbar.view
        val params = view1.getLayoutParams()
        if (params is CoordinatorLayout.LayoutParams) {
            params.gravity = Gravity.TOP
        } else {
            (params as FrameLayout.LayoutParams).gravity = Gravity.TOP
        }
        view1.setLayoutParams(params)
        val btnSnackbarAction = snackView.findViewById(R.id.snackbar_action) as Button
        // GONE removes the action button from layout, so the message can use the full width.
        btnSnackbarAction.setVisibility(View.GONE)
        val tvMessage = snackView.findViewById(R.id.snackbar_text) as MyMontserratRegularTextView
        tvMessage.text = text
        snackbar.show()
    }

    /**
     * Indefinite like showSnackBar but without an action button, so the bar has no built-in way to
     * be closed.
     */
    fun infiniteSnackBarWithoutAction(view: View?, text: String) {
        if (view == null)
            return
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val snackbartext =
            snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        snackbartext.visibility = View.INVISIBLE

        val inflater = LayoutInflater.from(activity)
        val snackView = inflater.inflate(R.layout.layout_snackbar, null)
        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.addView(snackView, 0)
        /*
        * Just to manage the gravity
        * */
        val view1 = snackbar.view
        val params = view1.getLayoutParams()
        if (params is CoordinatorLayout.LayoutParams) {
            params.gravity = Gravity.TOP
        } else {
            (params as FrameLayout.LayoutParams).gravity = Gravity.TOP
        }
        view1.setLayoutParams(params)
        val btnSnackbarAction = snackView.findViewById(R.id.snackbar_action) as Button
        btnSnackbarAction.setVisibility(View.GONE)
        val tvMessage = snackView.findViewById(R.id.snackbar_text) as MyMontserratRegularTextView
        tvMessage.text = text
        snackbar.show()
    }

    /**
     * Leaves Observer notifications unhandled unless a subclass overrides this.
     */
    override fun update(o: Observable, arg: Any) {

    }
}
