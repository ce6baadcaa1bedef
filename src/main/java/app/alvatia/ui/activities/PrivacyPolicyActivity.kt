/*
 * Shows the privacy policy web page in a WebView, with the progress indicator shown when each page
 * starts loading and hidden when it finishes. Both the back key and the imgBack view step back
 * through the WebView history before leaving the activity.
 */
package app.alvatia.ui.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import app.alvatia.R

import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)


        // Ties page load events to the progress indicator; onReceivedError adds nothing beyond the
        // default handling.
        val client = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgress()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgress()

            }
        }


        webview.webViewClient = client
        val webSettings = webview.settings
        webSettings.loadsImagesAutomatically = true
        // JavaScript is enabled so scripts on the loaded policy page can run.
        webSettings.javaScriptEnabled = true
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY


        webview.loadUrl("https://tales.example/privacy-policy?isMobileApp=true")


    }

    override fun onClick(v: View) {
        // The base click handling runs first, then imgBack is routed through the same
        // history-aware back logic.
        super.onClick(v)
        if (v.id == R.id.imgBack) {
            onBackPressed()
        }

    }

    override fun onBackPressed() {
        // Goes back one page while the WebView has history, and closes the activity only from the
        // first page.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
