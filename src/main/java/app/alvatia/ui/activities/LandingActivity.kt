/*
 * Runs the landing screen, which offers three ways in: email sign-in or sign-up screens, Google or
 * Facebook login, and an anonymous skip. Google login goes out through startActivityForResult with
 * RC_SIGN_IN. Facebook login goes through the SDK login button, whose callback runs a Graph "me"
 * request. Both social paths end in socialMediaLogin, which sends profile and device data on an Rx
 * chain to handleResponse or handleError. Skipping fills bodyparams for
 * requestModel.AnonymousAuthToken, and update handles the AnonymousAuthTokenResponse. On a status
 * code in 200..300, either path stores the tokens in UserPrefData, clears the task with
 * finishAffinity and opens HomeActivity.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import app.alvatia.R
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.AppConstants
import app.alvatia.requestresponse.AnonymousAuthTokenResponse
import app.alvatia.requestresponse.SignUpResponse

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays
import java.util.Observable

import kotlinx.android.synthetic.main.activity_landing.*

import org.json.JSONObject

class LandingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result from other
     * results it receives.
     */
    val RC_SIGN_IN = 111
    /**
     * Created in onCreate and fed every activity result, so the Facebook login callback registered
     * on login_button can fire.
     */
    lateinit var callbackManager: CallbackManager
    lateinit var mGoogleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        // Must exist before registerCallback below, which binds the Facebook callback to this
        // manager.
        callbackManager = CallbackManager.Factory.create()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        login_button.setReadPermissions(Arrays.asList("public_profile", "email"))
        login_button.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d("Facebook:", "" + loginResult.accessToken)
                // The Graph request runs only after a successful login, and its callback hides the
                // progress shown in callFbLogin.
                val request = GraphRequest.newMeRequest(
                    loginResult.accessToken
                ) { jsonObject, response ->
                    hideProgress()
                    // Any exception thrown while reading the Graph JSON is logged and reported to
                    // the user as "Login Failed".
                    try {
                        handleFacebookSignInResult(jsonObject)
                    } catch (e: Exception) {
                        showSnackBarWithoutAction(
                            findViewById(R.id.mainview),
                            "Login Failed"
                        )
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                // These field names are the ones handleFacebookSignInResult reads back from the
                // returned JSON object.
                parameters.putString("fields", "id,first_name,last_name,email,gender")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Log.d("Facebook:", "Login Cancel")
            }

            override fun onError(exception: FacebookException) {
                Log.d("Facebook:", "Login Error")
            }
        })

        // When a comingFrom extra holds a non-null value, the screen offers a back link and hides
        // skip. Without the extra, the back text is blanked and the visibility set by the layout
        // is kept.
        if (intent.hasExtra("comingFrom")) {
            if (intent != null && intent.getStringExtra("comingFrom") != null) {
                txtBack.text = "<< Back"
                txtBack.visibility = View.VISIBLE
                txtSkip.visibility = View.GONE
            }
        } else {
            txtBack.text = ""
        }
    }


    private fun callFbLogin() {
        showProgress()
        // Clicking the SDK button programmatically lets the custom Facebook image start the SDK
        // login flow after the progress indicator appears.
        login_button.performClick()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSignIn -> {
                startActivity(Intent(this, SignInActivity::class.java))
            }
            R.id.btnSignUp -> startActivity(Intent(this, SignUpActivity::class.java))
            R.id.imgGmail -> signIn()
            R.id.imgFacebook -> callFbLogin()
            R.id.txtSkip -> {
                // Skipping sign-in requests an anonymous auth token for this device
                showProgress()
                val deviceName = Build.MODEL
                val OSVersion = Build.VERSION.RELEASE

                // If the settings lookup throws, an empty string is sent as the device OS id
                // instead.
                val deviceOsId: String = try {
                    Settings.Secure.getString(
                        this.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                } catch (e: Exception) {
                    ""
                }

                val deviceId = Settings.Secure.getString(
                    this.contentResolver,
                    Settings.Secure.ANDROID_ID
                )


                // Cleared first so that keys left over from an earlier request are not sent with
                // this one.
                bodyparams.clear()
                bodyparams[AppConstants.DEVICE_ID] = deviceId
                bodyparams[AppConstants.CLIENT_ID] = AppConstants.CLIENT_ID_VALUE
                bodyparams[AppConstants.GRANT_TYPE] = AppConstants.GRANT_TYPE_VALUE
                bodyparams[AppConstants.DEVICE_NAME] = deviceName
                bodyparams[AppConstants.OS_VERSION] = OSVersion
                bodyparams[AppConstants.DEVICE_OS_ID] = deviceOsId

                requestModel.AnonymousAuthToken(bodyparams)
            }
            R.id.txtBack -> onBackPressed()
        }
    }


    private fun signIn() {
        showProgress()
        val signInIntent = mGoogleSignInClient.signInIntent
        // The result comes back through onActivityResult, tagged with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the Facebook manager whatever its request code, and the
        // progress indicator is hidden for each one.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        hideProgress()
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * Copies the id, a picture URL and any present names and email into a Bundle, then calls
     * socialMediaLogin. The later getString calls throw JSONException when email, first_name or
     * last_name is missing. That exception is caught and logged, so the login request is sent only
     * when all four fields are present. Null is returned only on MalformedURLException; otherwise
     * the Bundle is returned.
     */
    fun handleFacebookSignInResult(`object`: JSONObject): Bundle? {
        Log.d("FB DATA", `object`.toString())

        val bundle = Bundle()
        try {
            val id = `object`.getString("id")
            bundle.putString("idFacebook", id)

            try {
                // The picture URL is built from the Graph id, for example id 42 gives the large
                // picture path for user 42.
                val profile_pic =
                    URL("https://graph.facebook.com/$id/picture?type=large")
                Log.i("profile_pic", profile_pic.toString() + "")
                bundle.putString("profile_pic", profile_pic.toString())

            } catch (e: MalformedURLException) {
                e.printStackTrace()
                return null
            }

            if (`object`.has("first_name")) {
                bundle.putString("first_name", `object`.getString("first_name"))
                Log.d("first_name", `object`.getString("first_name").toString() + "")

            }
            if (`object`.has("last_name")) {
                bundle.putString("last_name", `object`.getString("last_name"))
                Log.d("last_name", `object`.getString("last_name").toString() + "")

            }
            if (`object`.has("email")) {
                bundle.putString("email", `object`.getString("email"))
                Log.d("email", `object`.getString("email").toString() + "")

            }

            val facebook_id = `object`.getString("id")
            val facebook_email = `object`.getString("email")
            val facebook_name = `object`.getString("first_name")
            val facebook_last_name = `object`.getString("last_name")
            val pictureUrl = URL("https://graph.facebook.com/$id/picture?type=large")
            socialMediaLogin(
                facebook_id,
                facebook_email,
                facebook_name,
                facebook_last_name,
                "Facebook",
                pictureUrl.toString() + ""
            )
        } catch (e: Exception) {
            Log.d("exc", "BUNDLE Exception : " + e.toString())
        }

        return bundle
    }

    /**
     * getResult rethrows a failed task as ApiException, which is caught here as "Login Failed".
     * Null account fields become the text "null" through toString; for example, a missing
     * familyName is sent as "null".
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            println("signInResult:Sucss code=" + account?.email)
            socialMediaLogin(
                account?.id.toString(),
                account?.email.toString(),
                account?.givenName.toString(),
                account?.familyName.toString(),
                "Google",
                account?.photoUrl.toString()
            )
        } catch (e: ApiException) {
            showSnackBarWithoutAction(findViewById(R.id.mainview), "Login Failed")
            Log.d("signInResult:code", e.statusCode.toString())
        }
    }

    override fun update(o: Observable, arg: Any) {
        // The UI work is posted to the main thread because update can be called from whatever
        // thread notifies the Observable.
        runOnUiThread {
            if (arg is AnonymousAuthTokenResponse) {
                // The range is inclusive, so 200 and 300 are accepted while 401 is not. Any other
                // argument type, or a status code outside the range, is ignored.
                if (arg.status.code in 200..300) {
                    UserPrefData.setUserAuthDetails(
                        UserAuthData(
                            arg.response.accessToken,
                            arg.response.refreshToken,
                            "annonymous"
                        )
                    )
                    // finishAffinity removes this activity and those below it in the task, so back
                    // from HomeActivity does not return to the landing screen.
                    finishAffinity()
                    startActivity(Intent(this, HomeActivity::class.java))
                }
            }
        }
    }

    /**
     * Gathers device model, OS release, Android id and the stored Firebase token alongside the
     * profile fields. The request runs on the io scheduler and its result is observed on the main
     * thread, so the handlers can touch views. A null mCompositeDisposable or requestInterface
     * throws NullPointerException through the !! operator.
     */
    fun socialMediaLogin(
        id: String,
        email: String,
        first_name: String,
        lastname: String,
        sitename: String,
        image: String
    ) {


        val deviceName = Build.MODEL
        val OSVersion = Build.VERSION.RELEASE

        val deviceOsId: String = try {
            Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            ""
        }
        val firebaseId = UserPrefData.getFirebaseToken()

        // The subscription is added to the composite so it can be disposed together with the
        // others held there.
        mCompositeDisposable!!.add(
            requestInterface!!.SocialMediaSignin(
                id,
                email,
                first_name,
                lastname,
                "true",
                sitename,
                image,
                firebaseId,
                deviceName,
                OSVersion,
                deviceOsId
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response -> handleResponse(response) },
                    { error -> handleError(error) }
                )

        )
    }

    /**
     * Runs on the main thread. A code in 200..300 stores the tokens labelled "socialuser" and
     * opens HomeActivity whatever newUser holds; any other code shows the server message in a
     * toast.
     */
    private fun handleResponse(data: SignUpResponse) {

        if (data.status.code in 200..300) {
            UserPrefData.setUserAuthDetails(
                UserAuthData(
                    data.response.accessToken,
                    data.response.refreshToken,
                    "socialuser"
                )
            )
            finishAffinity()
            if (data.response.newUser) {
                startActivity(Intent(this, HomeActivity::class.java))
            } else {
                startActivity(Intent(this, HomeActivity::class.java))
            }


        } else {
            Toast.makeText(this, data.status.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun handleError(error: Throwable) {

        // The throwable's toString text is shown as is in the snackbar.
        showSnackBarWithoutAction(findViewById(R.id.mainview), error.toString())


    }


}
