/*
 * Screen that sends a password reset code to a registered email. A tap on the reset button checks
 * the email, puts it into the shared body parameters and starts the request through the request
 * model. The result comes back later through update, which hides the progress indicator. It then
 * shows the server message, or opens CodeSentActivity and closes this screen.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import app.alvatia.R
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.MyValidation
import app.alvatia.requestresponse.GenerateResetPasswordResponse

import java.net.SocketTimeoutException
import java.util.Observable
import java.util.concurrent.TimeoutException

import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity() {

    // Set in onClick just before the request is sent, and read back in update to pass on to the
    // next screen.
    lateinit var email: String

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // Both views report taps to this activity's onClick, which tells them apart by view id.
        txtGoBack.setOnClickListener(this)
        txtResetPassword.setOnClickListener(this)
    }

    /**
     * Implementation of code when view is clicked.
     *
     * @param view Clickable view.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.txtGoBack -> onBackPressed()
            R.id.txtResetPassword -> {
                email = editEmailId.text.toString()
                when {
                    // Checks run in order: an empty field is reported before the format check, so
                    // only one message shows at a time.
                    TextUtils.isEmpty(email) -> showSnackBarWithoutAction(main, "Please Enter Registered EmailId")
                    !MyValidation().checkEmail(email) -> showSnackBarWithoutAction(main, "Enter Valid Email")
                    else -> {
                        // Cleared first so parameters left from an earlier request are not sent
                        // again with this one.
                        bodyparams.clear()
                        bodyparams[AppConstants.EMAIL_ID] = email
                        when {
                            // With no connection nothing is sent and no progress indicator is
                            // shown, so update has nothing to hide.
                            CheckNetwork.isConnected(this) -> {
                                showProgress()
                                requestModel.GenrateResetPasswordCode(bodyparams)
                            }
                            else -> MyDialog(this).getNoInternetDialog().show()
                        }
                    }
                }

            }
        }
    }

    /**
     * Implementation of update method for observable.
     *
     * @param o Observable.
     * @param arg Arguments pass to observable update.
     */
    override fun update(o: Observable, arg: Any) {
        // The observable may notify from any thread, so every view change below is posted to the
        // main thread.
        super.update(o, arg)
        runOnUiThread({
            hideProgress()
            // Codes from 200 through 300 inclusive count as success. For example, 404 shows the
            // server message and 201 opens the next screen; a null status or message throws.
            when (arg) {
                is GenerateResetPasswordResponse -> if (200 > arg.status!!.code!! || 300 < arg.status!!.code!!) {
                    showSnackBarWithoutAction(main, arg.status!!.message!!)
                } else {
                    // The email goes along as the "email" extra, and finish takes this screen off
                    // the back stack.
                    startActivity(Intent(this, CodeSentActivity::class.java).putExtra("email", email))
                    finish()
                }
                is TimeoutException -> showSnackBarWithoutAction(main, "No Internet Connection")
                is SocketTimeoutException -> showSnackBarWithoutAction(main, "No Internet Connection")
            }
        })
    }
}
