/*
 * Shows and edits the signed-in user's profile. It fills the fields from UserPrefData, switches
 * them between read-only and editable, and sends edits through requestModel, whose replies come
 * back through update. A new picture comes from the camera or a gallery pick after a runtime
 * permission check. onActivityResult decodes that picture, shows it with a blurred header, and
 * stores its file path in imageBody, so the next save also uploads it. getFilePath turns a picked
 * content or document URI into a filesystem path. Logout ends the Facebook and Google sessions and
 * blanks the stored user before restarting at LandingActivity.
 */
package app.alvatia.ui.fragments

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import app.alvatia.R
import app.alvatia.others.UserAuthData
import app.alvatia.others.UserData
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratMediumButton
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.FastBlur
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.UserProfileResponse
import app.alvatia.ui.activities.ChangePasswordActivity
import app.alvatia.ui.activities.HomeActivity
import app.alvatia.ui.activities.LandingActivity

import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.net.URISyntaxException
import java.util.Calendar
import java.util.Date
import java.util.Observable

/**
 * All views wired in onViewCreated share the single onClick below, and replies from requestModel
 * reach this fragment through the Observer-style update override.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener {
    /**
     * Root view from onCreateView, also used as the anchor for the validation snackbars on save.
     */
    lateinit var myView: View

    lateinit var datePickerDialog: DatePickerDialog
    /**
     * Set true by the edit icon, and set false again by setUserData and after a successful save.
     */
    var isEditable = false
    /**
     * One-letter code "M", "F" or "O" that mirrors the radio buttons; an empty value means no
     * gender key is sent on save.
     */
    var selectedGender: String = ""
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Camera permission request code; onRequestPermissionsResult treats it and the gallery code
     * alike and uses pickFrom to tell them apart.
     */
    private val REQUEST_CODE_FOR_PERMISSIONS = 10
    private val PERMISSION_REQUEST_CODE_GALLERY = 11
    /**
     * Holds the chosen picture's path under PROFILE_IMAGE; when it is non-empty, a save also calls
     * UploadImages with it.
     */
    internal var imageBody: HashMap<String, String> = HashMap()

    /**
     * Result codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    val REQUEST_CODE_FOR_CAMERA = 104
    val REQUEST_CODE_GALLERY = 105
    /**
     * File the camera app writes into; openCamera assigns it, and the camera branch of
     * onActivityResult reads it back.
     */
    lateinit var mediaFile: File
    /**
     * The camera path needs all three of these, while the gallery path checks only the two storage
     * ones.
     */
    private val permissions =
        arrayOf<String>(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    /**
     * 0 means camera and 1 means gallery; it is set before permissions are asked, so the
     * permission callback knows which picker to open.
     */
    var pickFrom = 0
    /**
     * Content URI for mediaFile that is passed to the camera as EXTRA_OUTPUT.
     */
    private var capturedImageUri: Uri? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myView = inflater.inflate(R.layout.fragment_new_profile, container, false)
        // Passing null still marks the root clickable, so taps on empty areas are consumed here
        // and do not fall through to views behind the fragment.
        myView?.setOnClickListener(null)
        return myView
    }

    companion object {
        /**
         * Plain factory with no arguments; the fragment reads all its data from UserPrefData.
         */
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dialog that showProgress and hideProgress from the base class toggle around requests.
        progress = MyDialog(activity!!).progressDialog
        // Registering here lets the replies to UpdateUserProfile and UploadImages reach update.
        requestModel.addObserver(this)
        requireView().findViewById<ImageView>(R.id.icBack).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.icEdit).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgChangePassword).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnSaveProfile).setOnClickListener(this)
        requireView().findViewById<MyMontserratMediumButton>(R.id.btnLogout).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.imgUser).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.editDateOfBirth).setOnClickListener(this)
        // The stored user is the only data source for the first render; nothing is fetched from
        // the server here.
        val userDeatils = UserPrefData.getUserDetail()
        setUserData(userDeatils)
        val c = Calendar.getInstance()
        // The picker opens on today's date.
        datePickerDialog = DatePickerDialog(activity!!,
            { view, year, monthOfYear, dayOfMonth ->
                // Display Selected date in textbox
                var date = "" + dayOfMonth + "/" +  // Month is 0 based, just add 1
                        (monthOfYear + 1).toString() + "/" + year
                // The date is written as day/month/year without zero padding; for example, 5 March
                // 2001 comes in as monthOfYear 2 and becomes "5/3/2001".
                requireView().findViewById<EditText>(R.id.editDateOfBirth).setText(date)

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        )
        // Capping at the current time keeps a birth date from lying in the future.
        datePickerDialog.datePicker.maxDate = Date().time


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(resources.getString(R.string.server_client_id))
            .requestEmail()
            .build()
        // This client is kept only so that logout can also end the Google session.
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)

    }

    /**
     * Copies a UserData into the views and puts the screen in read-only mode.
     */
    fun setUserData(userDeatils: UserData) {
        // Social-login users get no change-password entry.
        if (UserPrefData.getUserType().equals("socialuser",true))
            requireView().findViewById<ImageView>(R.id.imgChangePassword).visibility = View.GONE
        // A null gender becomes empty, so no radio case below matches.
        selectedGender = userDeatils.gender ?: ""
        requireView().findViewById<TextView>(R.id.txtUserName).setText(userDeatils.firstName + " " + userDeatils.lastName)
        requireView().findViewById<EditText>(R.id.editName).setText(userDeatils.firstName)
        requireView().findViewById<EditText>(R.id.editLastName).setText(userDeatils.lastName)
        requireView().findViewById<EditText>(R.id.editDateOfBirth).setText(userDeatils.firstName)
        requireView().findViewById<EditText>(R.id.editMobileNo).setText(userDeatils.phoneNumber)
        requireView().findViewById<EditText>(R.id.editEmailId).setText(userDeatils.emailId)
        requireView().findViewById<EditText>(R.id.editDateOfBirth).setText(userDeatils.dateOfBirth)

        isEditable = false
        requireView().findViewById<EditText>(R.id.editName).setEnabled(false)
        requireView().findViewById<EditText>(R.id.editLastName).setEnabled(false)
        requireView().findViewById<EditText>(R.id.editDateOfBirth).setEnabled(false)
        requireView().findViewById<EditText>(R.id.editMobileNo).setEnabled(false)
        requireView().findViewById<EditText>(R.id.editEmailId).setEnabled(false)
        // The avatar is disabled too, so its picker can only open in edit mode.
        requireView().findViewById<CircleImageView>(R.id.imgUser).setEnabled(false)
        requireView().findViewById<RadioButton>(R.id.rbMale).setEnabled(false)
        requireView().findViewById<RadioButton>(R.id.rbFemale).setEnabled(false)
        requireView().findViewById<RadioButton>(R.id.rbOther).setEnabled(false)
        // Any code other than M, F or O leaves all three radio buttons unchecked.
        when (selectedGender) {
            "M" -> {
                requireView().findViewById<RadioButton>(R.id.rbMale).setChecked(true)
            }
            "F" -> {
                requireView().findViewById<RadioButton>(R.id.rbFemale).setChecked(true)
            }
            "O" -> {
                requireView().findViewById<RadioButton>(R.id.rbOther).setChecked(true)
            }
        }

        // Loads the remote picture into both the round avatar and the header behind it.
        Utils.loadUserImageWithBlurHeader(activity!!,
            userDeatils.fullImageUrl,
            requireView().findViewById(R.id.imgUser),
            requireView().findViewById(R.id.imgHeaderUser))


    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Reachable only while the avatar is enabled, that is, in edit mode.
            R.id.imgUser -> showChooseDialog()
            R.id.imgChangePassword -> startActivity(
                Intent(
                    activity,
                    ChangePasswordActivity::class.java
                )
            )
            R.id.btnSaveProfile -> {
                // Only the first and last names are required; birth date and phone may be sent
                // empty.
                if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.editName).text.toString())) {
                    showSnackBarWithoutAction(myView, "Enter First Name")
                    return
                }
                if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.editLastName).text.toString())) {
                    showSnackBarWithoutAction(myView, "Enter Last Name")
                    return
                }
                // If no radio button is checked, selectedGender keeps the value loaded in
                // setUserData.
                if (requireView().findViewById<RadioButton>(R.id.rbMale).isChecked()) {
                    selectedGender = "M"
                } else if (requireView().findViewById<RadioButton>(R.id.rbFemale).isChecked()) {
                    selectedGender = "F"
                } else if (requireView().findViewById<RadioButton>(R.id.rbOther).isChecked()) {
                    selectedGender = "O"
                }
                // bodyparams is shared from the base class, so it is cleared first to stop keys
                // from an earlier request from being sent again.
                bodyparams.clear()
                bodyparams.put(AppConstants.FIRST_NAME, requireView().findViewById<EditText>(R.id.editName).text.toString())
                bodyparams.put(AppConstants.LAST_NAME, requireView().findViewById<EditText>(R.id.editLastName).text.toString())
                bodyparams.put(AppConstants.DATE_OF_BIRTH, requireView().findViewById<EditText>(R.id.editDateOfBirth).text.toString())
                bodyparams.put(AppConstants.PHONE_NUMBER, requireView().findViewById<EditText>(R.id.editMobileNo).text.toString())
                if (!TextUtils.isEmpty(selectedGender))
                    bodyparams.put(AppConstants.GENDER, selectedGender)
                // The progress dialog stays up until update hides it on the first reply.
                showProgress()
                requestModel.UpdateUserProfile(bodyparams)
                // The image upload goes out as a separate request right after the profile update,
                // without waiting for that reply.
                if (!imageBody.isEmpty()) {
                    requestModel.UploadImages(imageBody)
                }
            }
            // Enters edit mode. Email stays disabled, and change-password stays hidden until a
            // successful save shows it again in update.
            R.id.icEdit -> {
                requireView().findViewById<ImageView>(R.id.icEdit).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgChangePassword).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnSaveProfile).visibility = View.VISIBLE
                isEditable = true
                requireView().findViewById<EditText>(R.id.editName).setEnabled(true)
                requireView().findViewById<EditText>(R.id.editLastName).setEnabled(true)
                requireView().findViewById<EditText>(R.id.editDateOfBirth).setEnabled(true)
                requireView().findViewById<EditText>(R.id.editMobileNo).setEnabled(true)
                requireView().findViewById<CircleImageView>(R.id.imgUser).setEnabled(true)
                requireView().findViewById<RadioButton>(R.id.rbMale).setEnabled(true)
                requireView().findViewById<RadioButton>(R.id.rbFemale).setEnabled(true)
                requireView().findViewById<RadioButton>(R.id.rbOther).setEnabled(true)
            }
            R.id.icBack -> {
                activity?.onBackPressed()
            }
            R.id.btnLogout -> {
                // The Facebook logout runs only while a live, unexpired token exists.
                val accessToken = AccessToken.getCurrentAccessToken()
                val isLoggedIn = accessToken != null && !accessToken.isExpired
                if (isLoggedIn) {
                    LoginManager.getInstance().logOut()
                }
                // The Google sign-out is started but not awaited before the local data is cleared.
                signOut()
                // The stored auth and user are overwritten with empty objects rather than removed.
                UserPrefData.setUserAuthDetails(UserAuthData())
                UserPrefData.setUserDetails(UserData("", "", "", "", "", "", "", "", ""))
                // Closes this task's activities before LandingActivity starts with the
                // "comingFrom" extra set to "inside".
                activity?.finishAffinity()
                startActivity(
                    Intent(
                        activity,
                        LandingActivity::class.java
                    ).putExtra("comingFrom", "inside")
                )
            }
            R.id.editDateOfBirth -> {
                // The field is enabled only in edit mode, so this click only fires while editing.
                datePickerDialog.show()
            }
        }
    }

    /**
     * The completion listener is empty, so the result of the sign-out is ignored.
     */
    private fun signOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(activity!!,
                OnCompleteListener<Void?> {
                })


    }


    /**
     * Each option records pickFrom and closes the dialog. It then opens the picker at once if the
     * permissions are held, or asks for them, and the permission callback finishes the job.
     */
    private fun showChooseDialog() {
        val dialog = MyDialog(activity!!).getMyDialog(R.layout.dialog_choose_pic)
        dialog.show()
        val btnCamera =
            dialog.findViewById<MyMontserratRegularTextView>(R.id.txtCamera)
        btnCamera.setOnClickListener {

            pickFrom = 0
            dialog.dismiss()
            // The camera needs storage and CAMERA together, checked through the class-level
            // permissions array.
            if (hasPermissions(this.permissions))
                openCamera()
            else
                getPermissionsFromUser(permissions)
        }
        val btnGallery =
            dialog.findViewById<MyMontserratRegularTextView>(R.id.txtGallery)

        btnGallery.setOnClickListener {

            pickFrom = 1
            dialog.dismiss()
            // The gallery checks only read and write storage.
            if (hasPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            ) {
                openGallery()
                dialog.dismiss()
            } else
                requestPermissionGallery()
        }

    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {

        for (per in permissions) {
            if (ContextCompat.checkSelfPermission(activity!!, per) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    /**
     * Any exception from the request is only logged, and then no permission callback follows.
     */
    private fun requestPermissionGallery() {
        try {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                PERMISSION_REQUEST_CODE_GALLERY
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The camera and gallery requests are handled here. The first grant result decides for
        // the gallery, while the camera also needs every other permission it asked for, CAMERA
        // included.
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS || requestCode == PERMISSION_REQUEST_CODE_GALLERY) {
            // For example, a camera request answered [GRANTED, GRANTED, DENIED] fails the
            // all-granted test and shows the toast, while a gallery request answered [GRANTED,
            // DENIED] opens the gallery.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (pickFrom != 0 || grantResults.all { it == PackageManager.PERMISSION_GRANTED })) {
                if (pickFrom == 0)
                    openCamera()
                else
                    openGallery()
            } else {
                Toast.makeText(
                    activity!!,
                    "Permission Denied, You cannot change image.",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    /**
     * The photo goes to a new IMG_ file named with the current milliseconds at the root of
     * external storage. getUriForFile throws unless a FileProvider with this authority declares a
     * path that covers that file.
     */
    private fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        mediaFile = File(Environment.getExternalStorageDirectory().toString() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg")
        capturedImageUri = FileProvider.getUriForFile(activity!!, "app.alvatia.provider", mediaFile)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
        startActivityForResult(cameraIntent, REQUEST_CODE_FOR_CAMERA)
    }

    /**
     * The result arrives under REQUEST_CODE_GALLERY, with the picked URI in the returned intent's
     * data.
     */
    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, resources.getString(R.string.select_picture)), REQUEST_CODE_GALLERY)
    }

    private fun getPermissionsFromUser(permissions: Array<String>) {
        // The request is made only on API 23 and above; below that, no request or permission
        // callback happens from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_FOR_PERMISSIONS)
        }
    }

    /**
     * Cancelled or failed results are ignored. Any exception while decoding or resolving the path
     * shows the file-retrieving toast instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            try {
                var selectedImageUri: Uri?

                if (requestCode == REQUEST_CODE_FOR_CAMERA) {
                    val options = BitmapFactory.Options()
                    // The full-size file is decoded with default options, and the same bitmap
                    // feeds both the avatar and the blurred header.
                    val bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), options)
                    val sourcePath = mediaFile.getAbsolutePath()
                    requireView().findViewById<CircleImageView>(R.id.imgUser).setImageBitmap(bitmap)
                    FastBlur().blurBitmap(
                        activity,
                        bitmap,
                        25,
                        requireView().findViewById<ImageView>(R.id.imgHeaderUser)
                    )
                    // Only the newest pick is kept, so the next save uploads just this file.
                    imageBody.clear()
                    imageBody.put(AppConstants.PROFILE_IMAGE, sourcePath + "")
                    (activity as? HomeActivity)?.binding?.includeBotoombar?.llNavigationBar?.visibility  =  View.VISIBLE

                } else if (requestCode == REQUEST_CODE_GALLERY) {
                    // The URI is turned into a path because imageBody stores filesystem paths.
                    selectedImageUri = data?.data
                    val filePath = getFilePath(activity!!, selectedImageUri)
                    val bitmap = BitmapFactory.decodeFile(
                        filePath,
                        BitmapFactory.Options()
                    )
                    requireView().findViewById<CircleImageView>(R.id.imgUser).setImageBitmap(bitmap)
                    FastBlur().blurBitmap(
                        activity,
                        bitmap,
                        25,
                        requireView().findViewById<ImageView>(R.id.imgHeaderUser)
                    )
                    imageBody.clear()
                    imageBody.put(AppConstants.PROFILE_IMAGE, filePath + "")

                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity, R.string.file_retrieving_error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * For an external-storage document, an id such as "primary:DCIM/a.jpg" splits into ["primary",
     * "DCIM/a.jpg"] and becomes the storage root plus "/DCIM/a.jpg"; the volume part is dropped.
     * For a media document, "image:42" points the query at the images table with "_id=?" and
     * ["42"]. A downloads id is parsed as a long, and a non-numeric id throws to the caller.
     */
    @Throws(URISyntaxException::class)
    fun getFilePath(context: Context, uri: Uri?): String? {
        var uri = uri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        // Document URIs (KitKat and later) have to be resolved through their provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                context.applicationContext,
                uri
            )
        ) {
            if (isExternalStorageDocument(uri!!)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split =
                    docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return Environment.getExternalStorageDirectory()
                    .toString() + "/" + split[1]
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                uri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(
                        id
                    )
                )
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split =
                    docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("image" == type) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                selection = "_id=?"
                selectionArgs = arrayOf(split[1])
            }
        }
        // A content URI is resolved by reading the _data column of the first row. Query errors are
        // swallowed and give null, and the cursor is closed in every case. A file URI returns its
        // path, and any other scheme returns null.
        if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            val projection = arrayOf(
                MediaStore.Images.Media.DATA
            )
            var cursor: Cursor? = null
            try {
                cursor =
                    context.contentResolver
                        .query(uri, projection, selection, selectionArgs, null)
                val column_index =
                    cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index)
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }

        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    /**
     * Each of these checks compares the URI authority exactly against one system documents
     * provider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }


    /**
     * All view work is posted with runOnUiThread. With no activity attached, nothing runs, not
     * even hideProgress.
     */
    override fun update(o: Observable, arg: Any) {
        super.update(o, arg)
        activity?.runOnUiThread {
            hideProgress()
            // Only a UserProfileResponse changes the screen; any other reply just hides the
            // progress dialog.
            if (arg is UserProfileResponse) {
                val statusCode: Int = arg.status.code
                // The success range is 200 through 300 inclusive, so 201 counts as success and 302
                // as failure.
                if (statusCode < 200 || statusCode > 300) {
                    Toast.makeText(activity, arg.status.message, Toast.LENGTH_LONG).show()

                } else {

                    // Leaves edit mode the same way setUserData does, and restores change-password
                    // for users who are not social users.
                    showSnackBarWithoutAction(requireView().findViewById<ScrollView>(R.id.main), arg.status.message)
                    isEditable = false
                    requireView().findViewById<EditText>(R.id.editName).setEnabled(false)
                    requireView().findViewById<EditText>(R.id.editLastName).setEnabled(false)
                    requireView().findViewById<EditText>(R.id.editDateOfBirth).setEnabled(false)
                    requireView().findViewById<EditText>(R.id.editMobileNo).setEnabled(false)
                    requireView().findViewById<CircleImageView>(R.id.imgUser).setEnabled(false)
                    requireView().findViewById<RadioButton>(R.id.rbMale).setEnabled(false)
                    requireView().findViewById<RadioButton>(R.id.rbFemale).setEnabled(false)
                    requireView().findViewById<RadioButton>(R.id.rbOther).setEnabled(false)
                    requireView().findViewById<ImageView>(R.id.icEdit).visibility = View.VISIBLE
                    if (UserPrefData.getUserType().equals("socialuser",true))
                        requireView().findViewById<ImageView>(R.id.imgChangePassword).visibility = View.GONE
                    else
                        requireView().findViewById<ImageView>(R.id.imgChangePassword).visibility = View.VISIBLE

                    requireView().findViewById<Button>(R.id.btnSaveProfile).visibility = View.GONE
                    // The stored copy is rebuilt from the field text, not from the server reply.
                    // The id-like and image slots are set to empty strings, and gender comes from
                    // selectedGender.
                    val firstName = requireView().findViewById<EditText>(R.id.editName).text.toString()
                    val lastName = requireView().findViewById<EditText>(R.id.editLastName).text.toString()
                    val phoneNumber = requireView().findViewById<EditText>(R.id.editMobileNo).text.toString()
                    val dateOfBirth = requireView().findViewById<EditText>(R.id.editDateOfBirth).text.toString()
                    val emailid = requireView().findViewById<EditText>(R.id.editEmailId).text.toString()
                    val gender = selectedGender
                    requireView().findViewById<TextView>(R.id.txtUserName).setText(firstName + " " + lastName)
                    UserPrefData.updateUserBasicDetails(UserData("", firstName, lastName, phoneNumber, "", "", emailid, dateOfBirth, gender))
                }
            }
        }


    }
}
