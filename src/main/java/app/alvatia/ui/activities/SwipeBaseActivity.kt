/*
 * Base activity for swipe-dismissable screens that sets up shared networking, progress and
 * snackbar helpers in onCreate. It registers itself as an Observer of its RequestModel, builds a
 * Retrofit client for MyNetworkApis and creates a CompositeDisposable, so subclasses must call
 * super.onCreate before they use requestInterface or mCompositeDisposable. showProgress and
 * hideProgress toggle one shared dialog. Both snackbar helpers replace the stock snackbar content
 * with an inflated custom layout pinned to the top of the screen.
 */
package app.alvatia.ui.activities

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.alvatia.R
import app.alvatia.mynetworking.MyNetworkApis
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.MyDialog
import app.alvatia.others.utils.Urls
import app.alvatia.swipedismiss.SwipeBackActivity
import app.alvatia.swipedismiss.SwipeBackLayout

import com.google.android.material.snackbar.Snackbar
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.disposables.CompositeDisposable

import java.util.HashMap
import java.util.Observable
import java.util.Observer

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class SwipeBaseActivity : SwipeBackActivity(), Observer, View.OnClickListener {

    /**
     * Set only in onCreate; reading it earlier throws because the property is lateinit.
     */
    lateinit var requestInterface: MyNetworkApis
    var progress: Dialog? = null
    internal var bodyparams = HashMap<String, String>()
    internal var requestModel = RequestModel()
    /**
     * Also lateinit and created in onCreate, so each activity instance gets its own container.
     */
    lateinit var mCompositeDisposable: CompositeDisposable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this activity so that notifications from requestModel reach update.
        requestModel.addObserver(this)
        progress = MyDialog(this).progressDialog
        mCompositeDisposable = CompositeDisposable()
        setDragEdge(SwipeBackLayout.DragEdge.TOP)
        // The RxJava2 adapter lets MyNetworkApis methods return Rx types, and the Gson converter
        // maps JSON bodies. Every call resolves against Urls.mainLine.
        requestInterface = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Urls.mainLine)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(MyNetworkApis::class.java)
    }

    /**
     * Empty here, so RequestModel notifications have no effect unless a subclass overrides this
     * method.
     */
    override fun update(o: Observable, arg: Any) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button acts like the back key, and the result of super is still
        // returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun showProgress() {

        // Any exception while showing, such as from a null dialog, is printed and swallowed, so
        // callers never see a failure.
        try {
            if (!progress!!.isShowing && progress != null) {
                progress!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun hideProgress() {

        // Works like showProgress: isShowing skips a second dismiss, and errors are only logged.
        try {
            if (progress!!.isShowing && progress != null) {
                progress!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun isEmpty(edt: EditText): Boolean {
        return !TextUtils.isEmpty(edt.text)
    }


    fun showSnackBar(view: View, string: String) {

        // LENGTH_INDEFINITE keeps the bar visible until it is dismissed. The blank message is
        // replaced below by the text in the custom layout.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)

        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
        // The stock text is hidden rather than removed, and the inflated layout supplies the
        // visible message.
        textView.visibility = View.INVISIBLE

        val snackview = LayoutInflater.from(this).inflate(R.layout.layout_snackbar, null)
        val btnAction = snackview.findViewById<Button>(R.id.snackbar_action)
        // Taps go to this activity's onClick, which does nothing here unless a subclass overrides
        // it.
        btnAction.setOnClickListener(this)
        snackbarLayout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom view before the snackbar's own children, and the zero padding
        // lets it fill the bar.
        snackbarLayout.addView(snackview, 0)


        //For Changing Snackbar Layout Params//
        val params = snackbar.view.layoutParams
        // Gravity TOP moves the bar from the bottom to the top of the screen. Layout params that
        // are neither CoordinatorLayout nor FrameLayout params make the cast throw.
        if (params is CoordinatorLayout.LayoutParams) {
            params.gravity = Gravity.TOP
        } else {
            val frameLayout = params as FrameLayout.LayoutParams
            frameLayout.gravity = Gravity.TOP
        }

        // Assigning the params back applies the changed gravity.
        snackbar.view.layoutParams = params


        val snackbarText = snackview.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)
        snackbarText.text = string
        snackbar.show()

    }

    fun showSnackBarWithoutAction(view: View, text: String) {

        // Built the same way as showSnackBar, but LENGTH_LONG lets it dismiss itself, and the
        // action button is hidden instead of wired.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)

        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
        textView.visibility = View.INVISIBLE

        val snackview = LayoutInflater.from(this).inflate(R.layout.layout_snackbar, null)
        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.addView(snackview, 0)


        //For Changing Snackbar Layout Params//
        val params = snackbar.view.layoutParams
        if (params is CoordinatorLayout.LayoutParams) {
            params.gravity = Gravity.TOP
        } else {
            val frameLayout = params as FrameLayout.LayoutParams
            frameLayout.gravity = Gravity.TOP
        }

        snackbar.view.layoutParams = params

        val btnAction = snackview.findViewById<Button>(R.id.snackbar_action)
        // GONE takes the button out of the layout so the message can use its space.
        btnAction.visibility = View.GONE

        val snackbarText = snackview.findViewById<MyMontserratRegularTextView>(R.id.snackbar_text)
        snackbarText.text = text

        snackbar.show()

    }

    override fun onClick(v: View) {

    }


}
