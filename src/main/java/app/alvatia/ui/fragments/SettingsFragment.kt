/*
 * Shows a settings screen whose layout depends on whether the server reports a signed-in user.
 * onViewCreated registers the fragment as an observer of the inherited requestModel, wires every
 * click handler and asks for the notification flag, and onResume asks for the user profile.
 * Replies arrive through update, which moves to the UI thread, hides the progress dialog, switches
 * between signed-in and signed-out views and stores profile and notification state in
 * UserPrefData. The isLoggedin flag set there decides what an avatar tap does. Logout clears the
 * Facebook, Google and stored user data before restarting at LandingActivity.
 */
package app.alvatia.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import app.alvatia.R
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserData
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.ChangeNotificationFlagResponse
import app.alvatia.requestresponse.NotificationFlagResponse
import app.alvatia.requestresponse.UserProfileResponse
import app.alvatia.ui.activities.LandingActivity
import app.alvatia.ui.activities.PrivacyPolicyActivity
import app.alvatia.ui.activities.TearmsAndConditonActivity

import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Observable

class SettingsFragment : BaseFragment(), View.OnClickListener {
    lateinit var myview: View
    /**
     * Stays false until a successful UserProfileResponse arrives in update, so an avatar tap
     * before then opens the sign-in screen.
     */
    var isLoggedin = false
    /**
     * Used here only by signOut, so it must be built in onViewCreated before any logout click can
     * reach it.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
    var isShowLoading: Boolean = true


    companion object {
        val TAG: String = SettingsFragment::class.java.simpleName

        /**
         * The flag travels in the fragment arguments rather than a constructor, so it survives the
         * fragment being recreated; onViewCreated reads it back under the same key.
         */
        fun newInstance(isShowLoading: Boolean): SettingsFragment {
            val fragment = SettingsFragment()
            val args = Bundle()
            args.putBoolean("isShowLoading", isShowLoading)
            fragment.arguments = args
            return fragment
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myview =
            inflater.inflate(R.layout.fragment_new_setting, container, false)
        // Setting even a null listener makes the root view clickable, so taps on empty areas are
        // consumed here instead of falling through to views underneath.
        myview.setOnClickListener(null)
        return myview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(resources.getString(R.string.server_client_id))
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)

        // Must happen before the first request below so that its reply reaches update.
        requestModel.addObserver(this)
        progress = MyDialog(activity!!).progressDialog


        // Only the argument decides whether the dialog shows; update hides it again on any reply.
        if (arguments != null && arguments!!.getBoolean("isShowLoading")) {
            showProgress()
        }

        requestModel.GetNotificationFlag(bodyparams)

        myview.findViewById<TextView>(R.id.txtViewEditProfile).setOnClickListener(this)
        myview.findViewById<Button>(R.id.txtSignIn).setOnClickListener(this)
        myview.findViewById<TextView>(R.id.txtShareApp).setOnClickListener(this)
        myview.findViewById<TextView>(R.id.txtReviewApp).setOnClickListener(this)
        myview.findViewById<TextView>(R.id.txtPrivacyPolicy).setOnClickListener(this)
        myview.findViewById<TextView>(R.id.txtTermsConditions).setOnClickListener(this)
        myview.findViewById<CircleImageView>(R.id.imgUserAvtar).setOnClickListener(this)
        myview.findViewById<TextView>(R.id.txtUserName).setOnClickListener(this)
        myview.findViewById<ImageView>(R.id.imgViewProfile).setOnClickListener(this)
        myview.findViewById<TextView>(R.id.txtLogout).setOnClickListener(this)
        myview.findViewById<Switch>(R.id.switchNotification).setOnCheckedChangeListener { compoundButton, isChecked ->
            bodyparams.clear()
            bodyparams[AppConstants.ENABLE_NOTIFICATION] = isChecked.toString()

            requestModel.ChangeNotificationFlag(bodyparams)
            // The local preference is written right away, without waiting for the server reply.
            UserPrefData.setNotificationStatus(isChecked)

        }
    }

    /**
     * The returned task is not awaited; the empty listener means logout continues before Google
     * sign-out finishes.
     */
    private fun signOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(activity!!, OnCompleteListener {
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Signed-out users go to sign-in; signed-in users get the same result as tapping the
            // profile icon.
            R.id.imgUserAvtar -> {
                if (!isLoggedin) {
                    startActivity(
                        Intent(activity, LandingActivity::class.java).putExtra(
                            "comingFrom",
                            "inside"
                        )
                    )
                } else {
                    view!!.findViewById<ImageView>(R.id.imgViewProfile).performClick()
                }
            }
            R.id.imgViewProfile -> {

                val profileFragment = ProfileFragment.newInstance()
                // Request code 102 ties any result sent back by ProfileFragment to this fragment.
                profileFragment.setTargetFragment(this, 102)
                // The profile is added on top of this fragment rather than replacing it, and the
                // back stack entry lets Back return here.
                activity?.supportFragmentManager?.beginTransaction()!!
                    .add(R.id.home_container, profileFragment)
                    .addToBackStack(null)
                    .commit()
            }
            R.id.txtShareApp -> {
                val sharingIntent = Intent()
                sharingIntent.setAction(Intent.ACTION_SEND)
                val shareBody =
                    "I just found a new & an exciting way to get smarter. Check the best knowledge-sharing platform with engaging articles & curated content from around the world with ReaderHub. Download:\n" +
                            "http://app.readerhub.example/get-app"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                sharingIntent.setType("text/plain")
                startActivity(Intent.createChooser(sharingIntent, "Share ReaderHub"))

            }
            // The store app's market URI is tried first; if no installed app can handle it,
            // startActivity throws and the catch opens the same store page over https instead.
            R.id.txtReviewApp -> {
                val appPackageName = activity?.getPackageName()
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: Exception) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }

            }
            R.id.txtSignIn -> {
                startActivity(
                    Intent(activity, LandingActivity::class.java).putExtra(
                        "comingFrom",
                        "inside"
                    )
                )
            }
            R.id.txtPrivacyPolicy -> {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))

            }
            R.id.txtTermsConditions -> {
                startActivity(Intent(activity, TearmsAndConditonActivity::class.java))

            }
            // Both the name and the edit label reuse the profile icon's handler, so profile
            // opening stays in one place.
            R.id.txtUserName -> {
                view!!.findViewById<ImageView>(R.id.imgViewProfile).performClick()

            }

            R.id.txtViewEditProfile -> {
                view!!.findViewById<ImageView>(R.id.imgViewProfile).performClick()
            }

            R.id.txtLogout -> {
                // Facebook logout runs only for a current, unexpired token; Google sign-out is
                // requested in every case.
                if (AccessToken.getCurrentAccessToken() != null) {
                    if (!AccessToken.getCurrentAccessToken().isExpired) {
                        LoginManager.getInstance().logOut()
                    }

                }

                signOut()

                // Stored auth data is replaced with an empty UserAuthData, and user details with
                // nine empty strings, so nothing from the signed-out account remains in
                // preferences.
                UserPrefData.setUserAuthDetails(UserAuthData())
                UserPrefData.setUserDetails(
                    UserData(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                    )
                )
                // finishAffinity closes every activity in this task, so LandingActivity becomes
                // the only screen and Back cannot return to signed-in screens.
                activity?.finishAffinity()
                startActivity(Intent(activity, LandingActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from another activity, such as sign-in, reloads the
        // profile and redraws the signed-in or signed-out views.
        bodyparams.clear()
        requestModel.UserProfile(bodyparams)

    }

    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        // The observer callback may run off the main thread, and every view change below must
        // happen on the UI thread.
        activity?.runOnUiThread {
            hideProgress()
            if (arg is UserProfileResponse) {
                // Any status outside 200 to 300 inclusive counts as signed out; for example 401
                // fails the check 300 < 401 and hides the profile views, while 300 itself is
                // treated as success.
                if (200 > arg.status.code || 300 < arg.status.code) {
                    isLoggedin = false
                    myview.findViewById<TextView>(R.id.txtUserName).setVisibility(View.GONE)
                    myview.findViewById<TextView>(R.id.txtLogout).setVisibility(View.GONE)
                    myview.findViewById<View>(R.id.view8).setVisibility(View.GONE)
                    myview.findViewById<ImageView>(R.id.imgViewProfile).setVisibility(View.GONE)

                    myview.findViewById<Button>(R.id.txtSignIn).visibility = View.VISIBLE
                    myview.findViewById<LinearLayout>(R.id.llButtons).visibility = View.GONE


                } else {
                    isLoggedin = true
                    // Every profile field is copied into preferences in the same order the logout
                    // branch uses when it writes its empty values.
                    UserPrefData.setUserDetails(
                        UserData(
                            arg.response.username,
                            arg.response.firstName,
                            arg.response.lastName,
                            arg.response.phoneNumber,
                            arg.response.thumbnailImageUrl,
                            arg.response.fullImageUrl,
                            arg.response.emailId,
                            arg.response.dateOfBirth,
                            arg.response.gender
                        )
                    )
                    myview.findViewById<TextView>(R.id.txtUserName).setVisibility(View.VISIBLE)
                    myview.findViewById<TextView>(R.id.txtLogout).setVisibility(View.VISIBLE)
                    myview.findViewById<View>(R.id.view8).setVisibility(View.VISIBLE)
                    myview.findViewById<ImageView>(R.id.imgViewProfile).setVisibility(View.VISIBLE)

                    myview.findViewById<Button>(R.id.txtSignIn).visibility = View.GONE
                    myview.findViewById<LinearLayout>(R.id.llButtons).visibility = View.VISIBLE


                    // An empty or null first name shows a prompt to fill in details; otherwise
                    // first and last name are joined by one space.
                    if (TextUtils.isEmpty(arg.response.firstName)) {
                        myview.findViewById<TextView>(R.id.txtUserName).setText("Fill Your Details")

                    } else {
                        myview.findViewById<TextView>(R.id.txtUserName)
                            .setText(arg.response.firstName + " " + arg.response.lastName)
                    }

                    // The let block runs only while the fragment is attached; the thumbnail URL
                    // and both image views go to the Utils helper.
                    activity?.let { activity ->
                        Utils.loadUserImageWithBlurHeader(
                            activity,
                            arg.response.thumbnailImageUrl,
                            myview.findViewById<CircleImageView>(R.id.imgUserAvtar),
                            myview.findViewById<ImageView>(R.id.imgHeaderUser)
                        )
                    }


                }
            } else if (arg is NotificationFlagResponse) {
                if (200 <= arg.status.code && 300 >= arg.status.code) {
                    // A null response or null enableNotification counts as enabled; the switch and
                    // the stored preference always receive the same value.
                    myview.findViewById<Switch>(R.id.switchNotification).isChecked =
                        arg.response?.enableNotification ?: true
                    UserPrefData.setNotificationStatus(arg.response?.enableNotification ?: true)

                }
            } else if (arg is ChangeNotificationFlagResponse) {
                // A successful change needs no UI work, because the switch and the preference were
                // already updated when the user toggled it.
                if (200 <= arg.status.code && 300 >= arg.status.code) {


                }
            }

        }
    }


}
