/*
 * Lets a signed-in user change their password. On create it requests the user profile and fills in
 * the name and avatar. The button validates the three fields and then sends the old and new
 * password through the inherited requestModel. Answers arrive in update, which tells the profile
 * and password responses apart by their type. A layout listener hides the submit button while the
 * scroll view is shorter than its tallest seen height, which is taken to mean the soft keyboard is
 * open. Every request reuses the inherited bodyparams map, so it is cleared before each one is
 * filled.
 */
package app.alvatia.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import app.alvatia.R
import app.alvatia.others.customeviews.MyMontserratMediumTextView
import app.alvatia.others.customeviews.MyMontserratRegularEditText
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.CheckNetwork
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.ChangePasswordResponse
import app.alvatia.requestresponse.UserProfileResponse
import java.util.Observable

class ChangePasswordActivity : BaseActivity() {
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.icBack -> {
                onBackPressed()
            }

            R.id.txtChangePassword -> {

                var oldPassword = findViewById<MyMontserratRegularEditText>(R.id.edtOldPassword).text.toString()
                var newPassword = findViewById<MyMontserratRegularEditText>(R.id.editNewPassword).text.toString()
                var reNewPassword = findViewById<MyMontserratRegularEditText>(R.id.editReEnterNewPassword).text.toString()

                // Checks run in this order and only the first failure is shown: empty old
                // password, empty new password, empty repeat, new password shorter than 6
                // characters (so "abc12" fails), then new password differing from the repeat.
                if (TextUtils.isEmpty(oldPassword)){

                    showSnackBarWithoutAction(findViewById(R.id.main),"Enter Old Password")
                }else if (TextUtils.isEmpty(newPassword)){

                    showSnackBarWithoutAction(findViewById(R.id.main),"Enter New Password")
                }else if (TextUtils.isEmpty(reNewPassword)){

                    showSnackBarWithoutAction(findViewById(R.id.main),"Re Enter New Password")
                }else if (newPassword.length < 6){
                    showSnackBarWithoutAction(findViewById(R.id.main), "Password length must be atleast 6 character")

                } else if (newPassword !=  reNewPassword){

                    showSnackBarWithoutAction(findViewById(R.id.main),"Password Not Matched")
                }else {
                    // Cleared so that keys left from an earlier request, such as the profile call
                    // in onCreate, are not sent with the password change.
                    bodyparams.clear()
                    bodyparams.put(AppConstants.OLD_PASSWORD, oldPassword)
                    bodyparams.put(AppConstants.NEW_PASSWORD, newPassword)

                    // Without a connection nothing is sent and only the no-internet dialog
                    // appears; the entered values stay in the fields.
                    if (CheckNetwork.isConnected(this)) {
                        requestModel.ChangePassword(bodyparams)
                    } else {
                        MyDialog(this).noInternetDialog.show()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_change_password)

        findViewById<MyMontserratMediumTextView>(R.id.txtChangePassword).setOnClickListener(this)
        findViewById<ImageView>(R.id.icBack).setOnClickListener(this)

        // The profile request goes out with an empty map; its answer fills txtUserName and the two
        // images in update.
        bodyparams.clear()
        requestModel.UserProfile(bodyparams)

        // check softkey
        var previousHeight = 0
        // appHeight keeps the largest height seen, which is treated as the height with no
        // keyboard; previousHeight lets the listener skip layouts that did not change the height.
        var appHeight = 0

        val rootView = findViewById<ScrollView>(R.id.main)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val scrollView = findViewById<ScrollView>(R.id.main)
                val height = scrollView.height

                if (height != previousHeight) {

                    previousHeight = height

                    if (height >= appHeight) {
                        appHeight = height
                    }

                    // A zero height, as before the first measure, is ignored. Example: with
                    // appHeight at 1800, a height of 1000 hides the button, and a return to 1800
                    // shows it again.
                    if (height != 0) {
                        if (appHeight > height) {
                            // keyboard is opened

                            findViewById<MyMontserratMediumTextView>(R.id.txtChangePassword)?.visibility = View.GONE

                        } else {
                            // keyboard is closed

                            findViewById<MyMontserratMediumTextView>(R.id.txtChangePassword)?.visibility = View.VISIBLE

                        }
                    }
                }

            }
        })
    }

    override fun update(o: Observable, data: Any) {
        // Wrapped in runOnUiThread so the view changes run on the main thread, whichever thread
        // calls update.
        runOnUiThread {

            if (data is UserProfileResponse) {
                // Codes from 200 to 300 inclusive count as success; a failed profile answer leaves
                // the header unchanged.
                if (data.status.code in 200..300) {

                    findViewById<TextView>(R.id.txtUserName).text = data.response.firstName + " " + data.response.lastName

                    Utils.loadUserImageWithBlurHeader(
                            this,
                            data.response.thumbnailImageUrl,
                            findViewById(R.id.imgUser),
                            findViewById(R.id.imgHeaderUser)
                    )
                }
            } else if (data is ChangePasswordResponse) {
                if (data.status.code in 200..300) {

                    showSnackBarWithoutAction(findViewById(R.id.main), "Password successfully changed")
                    // After a successful change the screen closes and returns to the previous
                    // activity.
                    onBackPressed()

                } else {

                    showSnackBarWithoutAction(findViewById(R.id.main), data.status.message)
                }
            }
        }
    }
}
