/*
 * Handles runtime storage permissions, builds auth request bodies, toggles a progress dialog and
 * shows snackbars at the top of the screen for subclass fragments. The permission flow runs from
 * hasPermissions to getPermissionsFromUser to onRequestPermissionsResult, which calls the
 * subclass's onPermissionSuccess on a grant. refreshToken and annonymousLogin each clear and
 * refill the shared bodyparams map before handing it to requestModel. Subclasses must assign
 * progress before showing or hiding it, or the call only prints a stack trace.
 */
package app.alvatia.ui.fragments

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.alvatia.R
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.AppConstants

import com.google.android.material.snackbar.Snackbar

import java.util.Observable
import java.util.Observer

abstract class BasePermissionFragment : Fragment(), Observer, View.OnClickListener {

    /**
     * One map is reused by both auth calls, so each call clears it before filling it.
     */
    internal var bodyparams = HashMap<String, String>()
    internal var requestModel = RequestModel()

    /**
     * The same code tags the request in getPermissionsFromUser and is matched in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    val REQUEST_CODE_FOR_PERMISSIONS = 10
    val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Needs the fragment attached, since activity!! throws otherwise; an empty array returns true.
     */
    fun hasPermissions(permissions: Array<out String>): Boolean {
        permissions.forEach {
            val res = ContextCompat.checkSelfPermission(activity!!, it)
            if (res != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first permission not granted.
                return false
            }
        }
        return true
    }

    fun getPermissionsFromUser(permissions: Array<out String>) {
        // Below API 23 the platform grants permissions at install, so no request is made and
        // onPermissionSuccess is not called from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)
        }
    }



    /**
     * Left empty so subclasses can override it to receive Observable notifications.
     */
    override fun update(o: Observable, arg: Any) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_FOR_PERMISSIONS -> {
                // Only the first entry of grantResults decides success; an empty array, which the
                // platform returns when the request is interrupted, counts as denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionSuccess()
                } else {
                    Toast.makeText(activity!!, "Permission Denied, You cannot share pie.", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * Called only after the first requested permission is granted.
     */
    abstract fun onPermissionSuccess()


    fun refreshToken() {

        bodyparams.clear()

        // A stored refresh token is required: if it is null, !! throws before any request is sent.
        bodyparams.put(AppConstants.REFRESH_TOKEN, UserPrefData.getUserAuthDetail().refreshToken!!)
        requestModel.RefreshAuthToken(bodyparams)
    }

    fun annonymousLogin() {
        val deviceModel = Build.MODEL
        val deviceOS = Build.VERSION.RELEASE
        var deviceOsId = ""

        try {
            // If reading the ID throws, deviceOsId stays an empty string, so the body still
            // carries the key.
            deviceOsId = Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (io: Exception) {
            deviceOsId = ""
        }
        val uniqueId = Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID)
        bodyparams.clear()
        // DEVICE_ID and DEVICE_OS_ID both carry the ANDROID_ID value.
        bodyparams.put(AppConstants.DEVICE_ID, uniqueId)
        bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
        bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
        bodyparams.put(AppConstants.DEVICE_NAME, deviceModel)
        bodyparams.put(AppConstants.OS_VERSION, deviceOS)
        bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
        requestModel.AnonymousAuthToken(bodyparams)
    }

    lateinit var progress: Dialog
    fun showProgress(){
        try {
            // If progress was never assigned, the lateinit access throws and the catch prints it.
            if (progress.isShowing.not()){
                progress.show()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    fun hideProgress(){
        try {
            if (progress.isShowing){
                progress.dismiss()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * LENGTH_INDEFINITE keeps the snackbar shown until code dismisses it or another snackbar
     * replaces it.
     */
    fun showSnackBar(view: View, text: String) {
        val snackBar = Snackbar
                .make(view, "", Snackbar.LENGTH_INDEFINITE)
// Get the Snackbar's layout view
        val layout = snackBar.view as Snackbar.SnackbarLayout
// Hide the text
        val textView = layout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        // The built-in text is hidden because the inflated layout supplies its own text view.
        textView.visibility = View.INVISIBLE
// Inflate our custom view
        val snackView = LayoutInflater.from(activity).inflate(R.layout.layout_snackbar, null)
        val b_action = snackView.findViewById<Button>(R.id.snackbar_action)
        // Button taps go to this fragment's onClick, which subclasses override.
        b_action.setOnClickListener(this)
        layout.setPadding(0, 0, 0, 0)
        // Index 0 places the custom view before the snackbar's own children, and the zero padding
        // lets it fill the layout.
        layout.addView(snackView, 0)
        val parentParam = snackBar.view.layoutParams
        // A snackbar's parent is either a CoordinatorLayout or a FrameLayout, so the params are
        // one of these two types; both get TOP gravity.
        if (parentParam is CoordinatorLayout.LayoutParams) {
            parentParam.gravity = Gravity.TOP
        } else {
            (parentParam as FrameLayout.LayoutParams).gravity = Gravity.TOP
        }
        // Setting the params back is what applies the gravity change.
        snackBar.view.layoutParams = parentParam
        val snackbarText = snackView.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)
        snackbarText.text = text
        snackBar.show()

    }

    fun showSnackBarWithoutAction(view: View?, text: String) {
        // A null view shows nothing.
        if (view==null) return
        val snackBar = Snackbar
                .make(view, "", Snackbar.LENGTH_LONG)
// Get the Snackbar's layout view
        val layout = snackBar.view as Snackbar.SnackbarLayout
// Hide the text
        val textView = layout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.visibility = View.INVISIBLE
// Inflate our custom view
        val snackView = LayoutInflater.from(activity).inflate(R.layout.layout_snackbar, null)

        layout.setPadding(0, 0, 0, 0)
        layout.addView(snackView, 0)
        val parentParam = snackBar.view.layoutParams
        if (parentParam is CoordinatorLayout.LayoutParams) {
            parentParam.gravity = Gravity.TOP
        } else {
            (parentParam as FrameLayout.LayoutParams).gravity = Gravity.TOP
        }
        snackBar.view.layoutParams = parentParam
        val b_action = snackView.findViewById<Button>(R.id.snackbar_action)
        // The button is hidden, so this snackbar has no tap target and closes itself after
        // LENGTH_LONG.
        b_action.visibility = View.GONE

        val snackbarText = snackView.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)
        snackbarText.text = text

        snackBar.show()

    }

    fun infiniteSnackBarWithoutAction(view: View?, text: String) {
        if (view==null) return
        // Same as showSnackBarWithoutAction but indefinite, so with no button it stays until code
        // dismisses it or another snackbar replaces it.
        val snackBar = Snackbar
                .make(view, "", Snackbar.LENGTH_INDEFINITE)
// Get the Snackbar's layout view
        val layout = snackBar.view as Snackbar.SnackbarLayout
// Hide the text
        val textView = layout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.visibility = View.INVISIBLE
// Inflate our custom view
        val snackView = LayoutInflater.from(activity).inflate(R.layout.layout_snackbar, null)

        layout.setPadding(0, 0, 0, 0)
        layout.addView(snackView, 0)
        val parentParam = snackBar.view.layoutParams
        if (parentParam is CoordinatorLayout.LayoutParams) {
            parentParam.gravity = Gravity.TOP
        } else {
            (parentParam as FrameLayout.LayoutParams).gravity = Gravity.TOP
        }
        snackBar.view.layoutParams = parentParam
        val b_action = snackView.findViewById<Button>(R.id.snackbar_action)
        b_action.visibility = View.GONE

        val snackbarText = snackView.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)
        snackbarText.text = text

        snackBar.show()

    }


    /**
     * Empty here; subclasses override it to handle taps on the snackbar button set up in
     * showSnackBar.
     */
    override fun onClick(view: View) {

    }
}
