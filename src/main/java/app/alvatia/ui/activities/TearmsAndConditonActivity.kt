/*
 * Shows the terms and conditions page in a WebView. The shared progress dialog runs from the start
 * of each page load to its finish, and back navigation walks the page history before it leaves.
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

import kotlinx.android.synthetic.main.activity_tearms_and_conditon.*

class TearmsAndConditonActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tearms_and_conditon)

        // Each page load, including pages reached through links, calls showProgress when it starts
        // and hideProgress when it finishes.
        val webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgress()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideProgress()
            }
        }

        webview.webViewClient = webViewClient
        webview.settings.loadsImagesAutomatically = true
        webview.settings.javaScriptEnabled = true
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webview.loadUrl("https://app-vendor.example/terms-n-conditions?isMobileApp=true")
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.imgBack) {
            // Routed through onBackPressed so that the back image also steps back through web
            // history first.
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Steps back through WebView history while any exists, and closes the activity only from
        // the first page.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
