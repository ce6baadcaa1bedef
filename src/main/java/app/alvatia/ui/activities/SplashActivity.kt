/*
 * Runs the start-up checks and then sends the user to the walkthrough or the home screen. Each
 * resume with a connection asks the server for a version check. The check either opens the
 * force-update screen, shows an optional update dialog, or calls apiCall. apiCall then asks for an
 * anonymous token or checks the stored token. Server replies and network errors all come back
 * through update, which picks the next request or screen. The shared bodyparams map is cleared
 * before each request is built. pieId, taken from the launching intent's "data" extra, is passed
 * on only when the home screen opens.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.alvatia.R
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratMediumTextView
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.requestresponse.AnonymousAuthTokenResponse
import app.alvatia.requestresponse.AuthTokenDetailResponse
import app.alvatia.requestresponse.GetVersionCodeResponse
import app.alvatia.requestresponse.RefreshAuthTokenResponse

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.util.Observable
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

/**
 * Network replies reach this class through update, and taps on txtTryAgain reach it through
 * onClick.
 */
class SplashActivity : BaseActivity() {
    /**
     * Holds the "data" extra from the last intent seen. It stays empty when no such extra was
     * present, and goToMainScreenWithHandler forwards it only when it is not empty.
     */
    var pieId: String = ""

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Called from onCreate for the launch intent and from onNewIntent for later ones. A later
     * intent with a non-null "data" extra replaces the earlier value, and an intent without one
     * leaves it unchanged.
     */
    fun handleIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("data")) {
            val piedata = intent.getStringExtra("data")
            if (piedata != null) {
                pieId = piedata
            }
        }
    }

    var like = false
    /**
     * Set only in apiCall. The AuthTokenDetailResponse branch of update reads its refreshToken,
     * which is safe there because that reply only follows apiCall's stored-token path.
     */
    lateinit var userData: UserAuthData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handleIntent(intent)
        subscribeTopic()

        // Logs a Base64 SHA digest of each signing certificate under the tag "KeyHash:". Any
        // exception is swallowed so that start-up goes on.
        try {
            val info =
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d(
                    "KeyHash:",
                    Base64.encodeToString(md.digest(), Base64.DEFAULT)
                )
            }
        } catch (e: Exception) {

        }


        // onClick routes this tap to the retry path.
        findViewById<MyMontserratMediumTextView>(R.id.txtTryAgain).setOnClickListener(this)
    }

    private fun subscribeTopic() {
        // The completion listener only reads task.isSuccessful, so a failed subscription has no
        // effect on the start-up flow.
        FirebaseMessaging.getInstance().subscribeToTopic("androidallcategories")
            .addOnCompleteListener { task ->
                task.isSuccessful
            }
    }

    override fun onResume() {
        super.onResume()
        // Without a connection, the panel is shown and no request is sent. The user can then retry
        // through txtTryAgain. Because this runs on every resume, returning to the screen repeats
        // the version check.
        if (!CheckNetwork.isConnected(this@SplashActivity)) {
            val llNoInternetConnection =
                findViewById<LinearLayout>(R.id.llNoInternetConnection)
            llNoInternetConnection.visibility = View.VISIBLE
        } else {
            // The version is sent as the string "13". Its reply arrives in update as a
            // GetVersionCodeResponse.
            requestModel.CheckVersion(HttpMethods.GET, 13.toString())
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.txtTryAgain -> {
                showProgress()

                // Starts from the version check, as onResume does, so a forced update still stops here.
                requestModel.CheckVersion(HttpMethods.GET, 13.toString())
            }
            R.id.txtNext -> {
                apiCall()

            }
        }
    }

    fun apiCall() {
        // Runs alongside the auth request below. If the token task failed, reading result throws
        // and the catch skips the token update.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                bodyparams.clear()
                try {
                    bodyparams.put(AppConstants.FIREBASE_TOKEN, task.result?.token.toString())
                    requestModel.UpdateFirebaseToken(bodyparams)
                } catch (e: Exception) {
                }

            })
        // android_id and deviceOsId read the same ANDROID_ID setting. Only deviceOsId falls back
        // to "" when the read throws.
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        userData = UserPrefData.getUserAuthDetail()
        // A null or empty stored token means anonymous registration. Its reply goes to the
        // walkthrough. A stored token is instead checked with AuthTokenDetail, and its reply leads
        // to the home screen or to a refresh.
        if (TextUtils.isEmpty(userData.authToken)) {
            var deviceOsId = ""
            val deviceModelName = Build.MODEL //get device model name

            val android_os_versionRelease = Build.VERSION.RELEASE
            try {
                deviceOsId = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            } catch (e: Exception) {
                deviceOsId = ""
            }
            // Cleared so that keys left from an earlier request are not sent with the
            // anonymous-token fields.
            bodyparams.clear()
            bodyparams.put(AppConstants.DEVICE_ID, android_id)
            bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
            bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
            bodyparams.put(AppConstants.DEVICE_NAME, deviceModelName)
            bodyparams.put(AppConstants.OS_VERSION, android_os_versionRelease)
            bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
            requestModel.AnonymousAuthToken(bodyparams)
        } else {
            requestModel.AuthTokenDetail(userData.authToken)
        }


    }

    fun goToWalkthroughScreenWithHandler() {
        // Waits 1000 ms before opening the next screen. finish() then removes the splash from the
        // back stack.
        Handler().postDelayed({
            val intent = Intent(this, WalkthroughActivity::class.java)
            startActivity(intent)
            finish()
        }, 1000)
    }

    fun goToMainScreenWithHandler() {
        Handler().postDelayed({
            val intent = Intent(this, HomeActivity::class.java)
            if (!TextUtils.isEmpty(pieId)){
                intent.putExtra("data",pieId)
            }
            startActivity(intent)
            finish()
        }, 1000)
    }

    /**
     * Runs on the UI thread so that view changes and navigation happen on the main thread.
     * hideProgress runs for every reply, which ends the spinner shown by the retry tap. An arg
     * that matches none of the branches is only logged.
     */
    override fun update(o: Observable, arg: Any) {
        runOnUiThread {
            Log.d("updateSplash", " Arg " + arg.toString())

            hideProgress()

            if (arg is GetVersionCodeResponse) {
                // An optional update shows a dialog. Its Cancel button resumes with apiCall, so
                // the token flow waits for the user.
                if (arg.response.updateAvailable) {
                    // Forced updates open the force-update screen, optional ones show a dialog
                    if (arg.response.forceUpdate) {
                        startActivity(
                            Intent(this, ForceUpdateActivity::class.java)
                                .putExtra("data", arg)
                        )
                        finish()
                    } else showUpdateDialog(arg)
                } else {
                    apiCall()
                }
            } else if (arg is AnonymousAuthTokenResponse) {
                // Accepts status codes 200 through 300 inclusive. For example, 201 stores the
                // tokens with user type "annonymous", while 401 does nothing further here.
                if (arg.status.code in 200..300) {
                    UserPrefData.setUserAuthDetails(
                        UserAuthData(
                            arg.response.accessToken
                            , arg.response.refreshToken
                            , "annonymous"
                        )
                    )
                    goToWalkthroughScreenWithHandler()
                }
            } else if (arg is AuthTokenDetailResponse) {
                if (arg.status.code in 200..300) {
                    // Tokens are tried in order: access token first, then refresh token, then a
                    // new anonymous token. For example, accessTokenExpiresIn 0 and
                    // refreshTokenExpiresIn 3600 send a refresh request. Both at 0 send a new
                    // anonymous-token request.
                    if (arg.response.accessTokenExpiresIn > 0) {
                        goToMainScreenWithHandler()
                    } else if (arg.response.refreshTokenExpiresIn > 0) {
                        bodyparams.clear()
                        // Uses the refresh token read into userData by apiCall.
                        bodyparams.put(AppConstants.REFRESH_TOKEN, userData.refreshToken)
                        requestModel.RefreshAuthToken(bodyparams)
                    } else {
                        var deviceOsId = ""
                        val deviceModelName = Build.MODEL //get device model name

                        val android_os_versionRelease = Build.VERSION.RELEASE
                        try {
                            deviceOsId =
                                Settings.Secure.getString(
                                    contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                        } catch (e: Exception) {
                            deviceOsId = ""
                        }
                        val android_id =
                            Settings.Secure.getString(
                                contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                        bodyparams.clear()
                        bodyparams.put(AppConstants.DEVICE_ID, android_id)
                        bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
                        bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
                        bodyparams.put(AppConstants.DEVICE_NAME, deviceModelName)
                        bodyparams.put(AppConstants.OS_VERSION, android_os_versionRelease)
                        bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
                        requestModel.AnonymousAuthToken(bodyparams)
                    }
                } else {
                    var deviceOsId = ""
                    val deviceModelName = Build.MODEL //get device model name

                    val android_os_versionRelease = Build.VERSION.RELEASE
                    try {
                        deviceOsId =
                            Settings.Secure.getString(
                                contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                    } catch (e: Exception) {
                        deviceOsId = ""
                    }
                    val android_id =
                        Settings.Secure.getString(
                            contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    bodyparams.clear()
                    bodyparams.put(AppConstants.DEVICE_ID, android_id)
                    bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
                    bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
                    bodyparams.put(AppConstants.DEVICE_NAME, deviceModelName)
                    bodyparams.put(AppConstants.OS_VERSION, android_os_versionRelease)
                    bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
                    requestModel.AnonymousAuthToken(bodyparams)
                }
            } else if (arg is RefreshAuthTokenResponse) {
                if (arg.status.code in 200..300) {
                    // Keeps the stored user type across the refresh. Only an empty or null type
                    // becomes "annonymous".
                    val userType = if (TextUtils.isEmpty(UserPrefData.getUserType())) "annonymous"
                        else UserPrefData.getUserType()
                    UserPrefData.setUserAuthDetails(
                        UserAuthData(
                            arg.response.accessToken,
                            arg.response.refreshToken,
                            userType
                        )
                    )
                    // A successful refresh always goes to the home screen, never to the
                    // walkthrough.
                    goToMainScreenWithHandler()
                } else {
                    var deviceOsId = ""
                    val deviceModelName = Build.MODEL //get device model name

                    val android_os_versionRelease = Build.VERSION.RELEASE
                    try {
                        deviceOsId =
                            Settings.Secure.getString(
                                contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                    } catch (e: Exception) {
                        deviceOsId = ""
                    }
                    val android_id =
                        Settings.Secure.getString(
                            contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    bodyparams.clear()
                    bodyparams.put(AppConstants.DEVICE_ID, android_id)
                    bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
                    bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
                    bodyparams.put(AppConstants.DEVICE_NAME, deviceModelName)
                    bodyparams.put(AppConstants.OS_VERSION, android_os_versionRelease)
                    bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
                    requestModel.AnonymousAuthToken(bodyparams)
                }
            } else if (arg is TimeoutException) {
                val llNoInternetConnection =
                    findViewById<LinearLayout>(R.id.llNoInternetConnection)
                llNoInternetConnection.visibility = View.VISIBLE
            } else if (arg is SocketTimeoutException) {
                val llNoInternetConnection = findViewById<LinearLayout>(R.id.llNoInternetConnection)
                llNoInternetConnection.visibility = View.VISIBLE
            } else if (arg is ConnectException) {
                val llNoInternetConnection =
                    findViewById<LinearLayout>(R.id.llNoInternetConnection)
                llNoInternetConnection.visibility = View.VISIBLE
            } else if (arg is SSLHandshakeException) {
                val llNoInternetConnection =
                    findViewById<LinearLayout>(R.id.llNoInternetConnection)
                llNoInternetConnection.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The dialog shows the changelog from the version reply.
     */
    private fun showUpdateDialog(getVersionCodeResponse: GetVersionCodeResponse) {
        val updateAppDialog = MyDialog(this).getMyDialog(R.layout.dialog_app_update)
        updateAppDialog.show()
        val txtChangelog: TextView = updateAppDialog.findViewById(R.id.txtChangelog)
        txtChangelog.text = getVersionCodeResponse.response.changeLog
        val btnCancel: TextView = updateAppDialog.findViewById(R.id.btnCancel)
        val btnUpdate: TextView = updateAppDialog.findViewById(R.id.btnUpdate)

        btnCancel.setOnClickListener {
            updateAppDialog.dismiss()
            apiCall()
        }
        btnUpdate.setOnClickListener {
            //Redirect to playstore
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=${packageName}")
                    )
                )
                finish()
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
                    )
                )
                finish()
            }


        }
    }

}
