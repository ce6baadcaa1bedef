/*
 * Gives every activity that extends it shared setup and UI helpers. onCreate must run first: it
 * registers the activity as observer of requestModel, builds the progress dialog and a
 * CompositeDisposable, and creates requestInterface from a Retrofit client on Urls.mainLine.
 * Subclasses override update to react to requestModel notifications and onClick to handle the
 * custom snackbar's action button, both of which this class leaves empty. The two snackbar helpers
 * replace Material's text with an inflated layout pinned to the top of the screen.
 */
package app.alvatia.ui.activities

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.alvatia.R
import app.alvatia.mynetworking.MyNetworkApis
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.Urls

import com.google.android.material.snackbar.Snackbar
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.disposables.CompositeDisposable

import java.util.HashMap
import java.util.Observable
import java.util.Observer

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseActivity : AppCompatActivity(), Observer, View.OnClickListener {
    lateinit var requestInterface: MyNetworkApis
    internal var requestModel = RequestModel()
    lateinit var mCompositeDisposable: CompositeDisposable
    internal var bodyparams = HashMap<String, String>()
    var progress: Dialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Notifications from requestModel, a java.util.Observable, arrive in update() below.
        requestModel.addObserver(this)
        progress = MyDialog(this).progressDialog
        mCompositeDisposable = CompositeDisposable()

        // The RxJava2 adapter lets MyNetworkApis methods return Rx types, and Gson turns JSON
        // response bodies into objects.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Urls.mainLine)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        requestInterface =
            retrofit.create(MyNetworkApis::class.java)

    }


   /**
    * Empty here; showSnackBar wires its action button to this listener, so a subclass overriding
    * onClick receives those taps.
    */
   override fun onClick(v: View) {

   }


    override fun onDestroy() {
        // Requests still running are dropped, so none reaches this activity once it is gone.
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Left empty so each subclass chooses how to handle requestModel updates.
     */
    override fun update(o: Observable, arg: Any) {




    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow acts as back; the return value still comes from the superclass.
        if (item.itemId == android.R.id.home) {

            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the shared progress dialog if it is not already showing; any exception is only
     * printed.
     */
    fun showProgress() {
        try {

            if ((!progress!!.isShowing) and (progress != null))
                progress!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the dialog only while it is showing, so a second call does nothing; exceptions are
     * printed.
     */
    fun hideProgress() {

        try {
            if (progress!!.isShowing and (progress != null)) {

                progress!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun isEmpty(edt: EditText): Boolean {
        return !TextUtils.isEmpty(edt.text)
    }

    /**
     * Builds an indefinite snackbar, which stays until dismissed, with the custom layout's button
     * routed to onClick.
     */
    fun showSnackBar(view: View, string: String) {
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)

        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout

        val textView =
            snackbarLayout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)

        // INVISIBLE hides Material's text view while leaving it in the layout.
        textView.visibility = View.INVISIBLE

        val snackView = LayoutInflater.from(this).inflate(R.layout.layout_snackbar, null)

        snackView.findViewById<Button>(R.id.snackbar_action).setOnClickListener(this)

        val padding = 0

        snackbarLayout.setPadding(padding, padding, padding, padding)

        // Index 0 places the custom view before the snackbar's own children.
        snackbarLayout.addView(snackView,  0)


        val params = snackbar.view.layoutParams

        // The params type depends on the snackbar's parent. Both branches set the gravity on the
        // same object, so it reaches the outer params reassigned below.
        if (params is CoordinatorLayout.LayoutParams) {

            params.gravity = Gravity.TOP

        } else {

            val params = snackbar.view.layoutParams as FrameLayout.LayoutParams

            params.gravity = Gravity.TOP

        }

        snackbar.view.layoutParams = params

        // The message goes into the inflated layout's text view, not the hidden Material one.
        val textView1 = snackView.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)
        textView1.text = string
        snackbar.show()
    }


    /**
     * Same layout as showSnackBar but with a long timeout and the action button removed, so
     * nothing is routed to onClick.
     */
    fun showSnackBarWithoutAction(view: View, text: String) {
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)

        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout

        val textView =
            snackbarLayout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)

        textView.visibility = View.INVISIBLE

        val snackView = LayoutInflater.from(this).inflate(R.layout.layout_snackbar, null)

        val padding = 0

        snackbarLayout.setPadding(padding, padding, padding, padding)

        snackbarLayout.addView(snackView, 0)

        val params = snackbar.view.layoutParams

        if (params is CoordinatorLayout.LayoutParams) {

            params.gravity = Gravity.TOP

        } else {

            val params = snackbar.view.layoutParams as FrameLayout.LayoutParams

            params.gravity = Gravity.TOP

        }

        snackbar.view.layoutParams = params

        val snackAction = snackView.findViewById<Button>(R.id.snackbar_action)

        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        snackAction.visibility = View.GONE



        val textView1 = snackView.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)

        textView1.text = text

        snackbar.show()

    }



}
