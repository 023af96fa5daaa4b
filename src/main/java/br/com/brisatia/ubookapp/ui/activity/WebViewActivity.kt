/*
 * Opens a web page in a full-screen web view. The caller builds the intent with newIntent,
 * onCreate reads its title and URL extras and loads the page with JavaScript on and the app's
 * bridge attached, and the up arrow closes the screen.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.web.WebAppInterface

/** Shows a web page inside the app, under its title, with the app's JavaScript bridge. */
class WebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * The extra keys here must match the ones onCreate reads.
         */
        fun newIntent(context: Context, title: String, url: String): Intent =
            Intent(context, WebViewActivity::class.java).putExtra("title", title).putExtra("url", url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(WebView(this).apply {
            id = R.id.webView
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this web view instead of passing
            // it to a browser.
            webViewClient = WebViewClient()
            // Pages reach the bridge as the JavaScript object "Android".
            addJavascriptInterface(WebAppInterface(this@WebViewActivity, null, null, null, null, null), "Android")
            // Throws when the intent has no url extra, so the activity must be started with one,
            // as newIntent sets it.
            loadUrl(intent.getStringExtra("url")!!)
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
