/*
 * Finishes a password reset. The user enters the emailed code and a new password, which are
 * validated and sent together with the email passed in the intent. When update gets a successful
 * reset answer, signIn logs in straight away with that email and the new password. A successful
 * sign-in stores the tokens and replaces the whole task with HomeActivity. Both requests share the
 * inherited bodyparams map and are told apart in update by their response type. A progress
 * indicator is shown before each request and hidden when any answer arrives.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import app.alvatia.R
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularEditText
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.requestresponse.GenerateResetPasswordResponse
import app.alvatia.requestresponse.SignInResponse
import java.util.Observable

class EnterNewPasswordActivity : BaseActivity() {

    var email = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_new_password)

        // The email extra is kept because signIn needs it after the reset, when it sends it as the
        // user name.
        email = intent.getStringExtra("email")

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {

            R.id.btnNext -> {

                var code: String = findViewById<MyMontserratRegularEditText>(R.id.editCode).text.toString()
                var newPassword: String = findViewById<MyMontserratRegularEditText>(R.id.editNewPassword).text.toString()
                var confirmPassword: String = findViewById<MyMontserratRegularEditText>(R.id.editConfirmPassword).text.toString()

                // Only the first failed check is shown, in this order: empty code, empty new
                // password, new password shorter than 6, empty confirmation, then mismatch.
                if (TextUtils.isEmpty(code)) {
                    showSnackBarWithoutAction(findViewById(R.id.main), "Enter Code")

                } else if (TextUtils.isEmpty(newPassword)) {
                    showSnackBarWithoutAction(findViewById(R.id.main), "Enter New Password")

                } else if (newPassword.length < 6) {
                    showSnackBarWithoutAction(findViewById(R.id.main), "Password length must be atleast 6 character")

                } else if (TextUtils.isEmpty(confirmPassword)) {
                    showSnackBarWithoutAction(findViewById(R.id.main), "Enter Confirm Password")

                } else if (newPassword != confirmPassword) {

                    showSnackBarWithoutAction(findViewById(R.id.main), "Password not matched")
                } else {

                    showProgress()
                    bodyparams.clear()
                    bodyparams.put(AppConstants.RESET_PASSWORD_CODE, code)
                    // This is the same extra that onCreate stored in email.
                    bodyparams.put(AppConstants.EMAIL_ID, intent.getStringExtra("email"))
                    bodyparams.put(AppConstants.NEW_PASSWORD, newPassword)

                    if (CheckNetwork.isConnected(this)) {
                        requestModel.ResetPassword(bodyparams)
                    } else {
                        MyDialog(this).noInternetDialog.show()
                    }
                }
            }
        }
    }

    override fun update(o: Observable, arg: Any) {
        runOnUiThread {

            // Hidden for every answer, success or failure, before its type is checked.
            hideProgress()

            if (arg is GenerateResetPasswordResponse) {
                if (arg.status.code in 200..300) {

                    showSnackBarWithoutAction(findViewById(R.id.main), "Password successfully changed")
                    // Chains straight into a sign-in with the new password, so the user does not
                    // have to log in by hand.
                    signIn()

                } else {

                    showSnackBarWithoutAction(findViewById(R.id.main), arg.status.message)
                }
            } else if (arg is SignInResponse) {
                if (arg.status.code in 200..300) {

                    UserPrefData.setUserAuthDetails(UserAuthData(arg.response.accessToken, arg.response.refreshToken, "user"))
                    // finishAffinity clears this task's activities first, so pressing back from
                    // HomeActivity does not return into the reset flow.
                    finishAffinity()
                    startActivity(Intent(this, HomeActivity::class.java))

                } else {

                    showSnackBarWithoutAction(findViewById(R.id.main), arg.status.message)
                }
            }
        }
    }

    fun signIn() {
        var device_name: String = Build.MODEL
        var os_version: String = Build.VERSION.RELEASE
        // This value is sent as is if reading ANDROID_ID throws, because the exception is
        // swallowed.
        var device_os_id: String = "UNDEFINED"
        try {
            device_os_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
        }

        showProgress()
        bodyparams.clear()
        bodyparams.put(AppConstants.USER_NAME_OR_EMAIL_ID, email)
        // The password is read again from the field, so it is the value that passed validation
        // unless the field changed in the meantime.
        bodyparams.put(AppConstants.PASSWORD, findViewById<MyMontserratRegularEditText>(R.id.editNewPassword).text.toString())
        bodyparams.put(AppConstants.FIREBASE_TOKEN, UserPrefData.getFirebaseToken())
        bodyparams.put(AppConstants.CLIENT_ID, AppConstants.CLIENT_ID_VALUE)
        bodyparams.put(AppConstants.GRANT_TYPE, AppConstants.GRANT_TYPE_VALUE)
        bodyparams.put(AppConstants.DEVICE_NAME, device_name)
        bodyparams.put(AppConstants.OS_VERSION, os_version)
        bodyparams.put(AppConstants.DEVICE_OS_ID, device_os_id)

        requestModel.SignIn(bodyparams)
    }
}
