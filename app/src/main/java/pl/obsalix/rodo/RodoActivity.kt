/*
 * Lays out the consent screen: a web view loads the bundled regulations page under a progress
 * view. The accept button, tinted from the config when there is one, stores consent through
 * RodoAppConnector and then closes.
 */
package pl.obsalix.rodo

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.core.content.ContextCompat

/**
 * The consent screen: the regulations from the module's assets and the accept button. Accept
 * stores the consent and returns RESULT_OK.
 */
class RodoActivity : RodoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_pl_obsalix_rodosdk_consent)

        val progressBarView = findViewById<View>(ViewIds.progressBarView)
        val contentWebView = findViewById<WebView>(ViewIds.contentWebView)
        contentWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Hidden after the first finished load; nothing here shows it again.
                progressBarView.visibility = View.GONE
            }
        }
        contentWebView.loadUrl(RodoAppConnector.REGULATIONS_ASSET)

        val acceptButton = findViewById<Button>(ViewIds.acceptButton)
        // Without init there is no config, and the button keeps the tint from its layout.
        RodoAppConnector.config?.let {
            acceptButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, it.buttonColor()))
        }
        acceptButton.setOnClickListener {
            // Stored before close, so the end-page-view report already sees the new state.
            RodoAppConnector.acceptConsent()
            close(RESULT_OK)
        }
    }
}
