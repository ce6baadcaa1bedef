/*
 * Creates an account. onCreate attaches three views to onClick, whose sign-up branch reads the
 * email and password, collects device details, validates the inputs and sends them through
 * requestModel.Signup when a network is available. Unlike sign-in, no progress indicator is shown,
 * and the password must be at least six characters long. The reply reaches update on the UI
 * thread, which stores the returned tokens and opens HomeActivity on a status from 200 to 300, or
 * else shows the status message or a no-internet dialog. handleResponse and handleError hold a
 * separate way of reporting results, using a Toast and the error text.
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
import android.widget.Toast

import app.alvatia.R
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularEditText
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.MyValidation
import app.alvatia.requestresponse.SignUpResponse

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException

import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_sign_up)

        findViewById<TextView>(R.id.txtSignIn).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSignUp).setOnClickListener(this)
        findViewById<ImageView>(R.id.icBack).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.getId()) {

            R.id.icBack -> {
                onBackPressed()
            }
            R.id.txtSignIn -> {
                // Finishing before starting sign-in keeps only one of the two auth screens on the
                // back stack.
                finish()
                startActivity(Intent(this@SignUpActivity, SignInActivity::class.java))
            }
            R.id.txtSignUp -> {
                bodyparams.clear()
                // The email, password and device details are read before validation, so they are
                // gathered even when a later check fails.
                val email = findViewById<MyMontserratRegularEditText >(R.id.editEmailId).text.toString()
                val password = findViewById<MyMontserratRegularEditText >(R.id.editPassword).text.toString()
                val deviceName = Build.MODEL
                val deviceOs = Build.VERSION.RELEASE
                var deviceOsId: String
                try {
                    // If the Android ID lookup throws, an empty id is used rather than blocking
                    // sign-up.
                    deviceOsId =
                        Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
                } catch (e: Exception) {
                    deviceOsId = ""
                }

                // The first failing check shows its message and stops: an email that checkEmail
                // accepts, paired with the password "12345", stops at the length rule because 5 <
                // 6.
                if (TextUtils.isEmpty(findViewById<MyMontserratRegularEditText >(R.id.editEmailId).text)) {
                    showSnackBarWithoutAction(main, "Enter Email")
                } else if (!MyValidation().checkEmail(findViewById<MyMontserratRegularEditText >(R.id.editEmailId).text.toString())) {
                    showSnackBarWithoutAction(main, "Enter Valid Email")
                } else if (TextUtils.isEmpty(findViewById<MyMontserratRegularEditText >(R.id.editPassword).text)) {
                    showSnackBarWithoutAction(main, "Enter Password")
                } else if (password.length < 6) {
                    showSnackBarWithoutAction(main, "Password length must be atleast 6 character")
                } else {
                    // bodyparams is cleared again before filling because it is reused;
                    // SOCIAL_MEDIA_STATUS is sent as the string "false" for this email sign-up.
                    bodyparams.clear()
                    bodyparams.put(AppConstants.EMAIL_ID, email)
                    bodyparams.put(AppConstants.PASSWORD, password)
                    bodyparams.put(AppConstants.SOCIAL_MEDIA_STATUS, "false")
                    bodyparams.put(AppConstants.FIREBASE_TOKEN, UserPrefData.getFirebaseToken())
                    bodyparams.put(AppConstants.DEVICE_NAME, deviceName)
                    bodyparams.put(AppConstants.OS_VERSION, deviceOs)
                    bodyparams.put(AppConstants.DEVICE_OS_ID, deviceOsId)
                    // With no network the request is skipped and the no-internet dialog is shown
                    // instead.
                    if (CheckNetwork.isConnected(this@SignUpActivity))
                        requestModel.Signup(bodyparams)
                    else
                        MyDialog(this@SignUpActivity).getNoInternetDialog().show()

                }

            }
            R.id.txtGoBack -> onBackPressed()
            else -> {
            }
        }
    }

    // Applies the same 200 to 300 status check as update and saves the tokens the same way, but
    // reports failure with a long Toast instead of a snackbar.
    private fun handleResponse(data: SignUpResponse) {
        if (HttpURLConnection.HTTP_OK <= data.status.code && HttpURLConnection.HTTP_MULT_CHOICE >= data.status.code) {
            UserPrefData.setUserAuthDetails(
                UserAuthData(
                    data.response.accessToken, data.response.refreshToken, "user"
                )
            )
            finishAffinity()
            startActivity(Intent(this@SignUpActivity, HomeActivity::class.java))
        } else {
            Toast.makeText(this@SignUpActivity, data.status.message, Toast.LENGTH_LONG).show()
        }

    }

    // Shows the throwable's toString, which gives its class name and message, in a snackbar on the
    // main view.
    private fun handleError(error: Throwable) {
        showSnackBarWithoutAction(main, error.toString())
    }

    // Callback for the sign-up result; unlike SignInActivity it calls no hideProgress, since no
    // progress was shown before the request.
    override fun update(o: Observable, arg: Any) {
        runOnUiThread {
            when {
                arg is SignUpResponse -> {
                    val data = arg
                    // A code from 200 to 300 inclusive counts as success; for example, 409 falls
                    // to the else branch and shows the server's message.
                    if (HttpURLConnection.HTTP_OK <= data.status.code && HttpURLConnection.HTTP_MULT_CHOICE >= data.status.code) {
                        // The snackbar is attached to this activity, which finishAffinity closes
                        // right after the tokens are saved.
                        showSnackBarWithoutAction(main, "Sign up Successfully")
                        UserPrefData.setUserAuthDetails(
                            UserAuthData(
                                data.response.accessToken,
                                data.response.refreshToken,
                                "user")
                        )
                        finishAffinity()
                        startActivity(Intent(this@SignUpActivity, HomeActivity::class.java))

                    } else {
                        showSnackBarWithoutAction(main, data.status.message.toString())
                    }
                }
                // Timeouts and failed connections all show the no-internet dialog; other argument
                // types are ignored.
                arg is TimeoutException -> {
                    MyDialog(this@SignUpActivity).getNoInternetDialog().show()
                }
                arg is SocketTimeoutException -> {
                    MyDialog(this@SignUpActivity).getNoInternetDialog().show()
                }
                arg is ConnectException -> {
                    MyDialog(this@SignUpActivity).getNoInternetDialog().show()
                }
            }

        }

    }

}
