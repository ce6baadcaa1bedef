/*
 * Signs a user in with email and password. onCreate wires four views to onClick, which validates
 * the inputs, fills the inherited bodyparams map with the credentials and device details, and
 * passes it to requestModel.SignIn when a network is available. The outcome comes back later
 * through update, which runs on the UI thread and hides the progress shown before the request. On
 * success it stores the returned tokens and opens HomeActivity; otherwise it shows the server
 * message or a no-internet dialog.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.alvatia.R
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.MyValidation
import app.alvatia.requestresponse.SignInResponse

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException

import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_sign_in)

        // Every clickable view routes to this activity's onClick, which tells them apart by view
        // id.
        this.findViewById<MyMontserratRegularTextView>(R.id.txtForgotPassword).setOnClickListener(this)
        this.findViewById<TextView>(R.id.txtSignUp).setOnClickListener(this)
        this.findViewById<ImageView>(R.id.icBack).setOnClickListener(this)
        this.findViewById<TextView>(R.id.txtSignIn).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.getId()) {

            R.id.icBack -> {
                onBackPressed()
            }
            R.id.txtSignUp -> {
                // Finishing first drops sign-in from the back stack, so pressing back on sign-up
                // does not return here; SignUpActivity does the same in reverse.
                finish()
                startActivity(Intent(this@SignInActivity, SignUpActivity::class.java))
            }
            R.id.txtSignIn -> {
                // Checks run in order and the first failure shows its message and stops, so an
                // empty email reports only "Enter Email" even when the password is also empty.
                if (TextUtils.isEmpty(editEmailId.text)) {
                    showSnackBarWithoutAction(main, "Enter Email")
                } else if (!MyValidation().checkEmail(editEmailId.text.toString())) {
                    showSnackBarWithoutAction(main, "Enter Valid Email")
                } else if (TextUtils.isEmpty(editPassword.text)) {
                    showSnackBarWithoutAction(main, "Enter Password")
                } else {
                    val deviceName = Build.MODEL
                    val deviceOs = Build.VERSION.RELEASE
                    var deviceOsId: String
                    // If reading the Android ID throws, an empty id is sent instead, so sign-in
                    // still goes ahead.
                    try {
                        deviceOsId =
                            Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
                    } catch (e: Exception) {
                        deviceOsId = ""
                    }

                    // bodyparams is reused across requests, so it is cleared before each fill to
                    // drop keys left over from an earlier request.
                    bodyparams.clear()
                    bodyparams.put(AppConstants.USER_NAME_OR_EMAIL_ID, editEmailId.text.toString())
                    bodyparams.put(AppConstants.PASSWORD, editPassword.text.toString())
                    bodyparams.put(AppConstants.FIREBASE_TOKEN, UserPrefData.getFirebaseToken())
                    bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
                    bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
                    bodyparams.put(AppConstants.DEVICE_NAME, deviceName)
                    bodyparams.put(AppConstants.OS_VERSION, deviceOs)
                    bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
                    if (CheckNetwork.isConnected(this@SignInActivity)) {
                        // The progress shown here is hidden in update when a response or exception
                        // arrives; with no network it is never shown.
                        showProgress()
                        requestModel.SignIn(bodyparams)
                    } else
                        MyDialog(this@SignInActivity).getNoInternetDialog().show()
                }
            }
            R.id.txtForgotPassword -> {
                startActivity(Intent(this@SignInActivity, ResetPasswordActivity::class.java))

            }
        }
    }

    // Receives the outcome of the sign-in request as arg; runOnUiThread moves the view work onto
    // the main thread whatever thread delivers it.
    override fun update(o: Observable, arg: Any) {
        runOnUiThread {
            hideProgress()
            when {
                arg is SignInResponse -> {
                    val data = arg
                    // Success is a status code from 200 to 300 inclusive: 201 stores the tokens
                    // and navigates, while 401 shows the server's status message.
                    if (HttpURLConnection.HTTP_OK <= data.status.code && HttpURLConnection.HTTP_MULT_CHOICE >= data.status.code) {
                        // The access and refresh tokens are saved with the role "user" before
                        // HomeActivity is started.
                        UserPrefData.setUserAuthDetails(
                            UserAuthData(
                                data.response.accessToken, data.response.refreshToken, "user"
                            )
                        )
                        // finishAffinity clears this task's activities, so pressing back in
                        // HomeActivity cannot return to sign-in.
                        finishAffinity()
                        startActivity(Intent(this@SignInActivity, HomeActivity::class.java))
                    } else {
                        showSnackBarWithoutAction(main, data.status.message)
                    }
                }
                // The two timeout exceptions and a failed connection all get the same no-internet
                // dialog; any other arg type is ignored.
                arg is TimeoutException -> {
                    MyDialog(this@SignInActivity).getNoInternetDialog().show()
                }
                arg is SocketTimeoutException -> {
                    MyDialog(this@SignInActivity).getNoInternetDialog().show()
                }
                arg is ConnectException -> {
                    MyDialog(this@SignInActivity).getNoInternetDialog().show()
                }
            }

        }

    }

}
