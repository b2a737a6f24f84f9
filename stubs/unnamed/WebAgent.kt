// Stand-in for the WebView wrapper library the app was built against, which is not served here. It
// really adds an android.webkit.WebView to the given parent, loads URLs into it, steps back through
// its page history, pauses, resumes and destroys it. One class answers the wrapper's creator,
// settings, loader and life-cycle calls; its two clients are the platform's own.
package unnamed

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Builder.get makes the WebView, attaches only the clients that were set, and adds the view to a
 * parent only when one was given. Every accessor that returns WebAgent returns this same object,
 * so chained calls all reach that one view. The back key is consumed only while page history
 * exists.
 */
class WebAgent private constructor(private val webView: WebView) {

    fun webCreator(): WebAgent = this

    fun webView(): WebView = webView

    fun agentSettings(): WebAgent = this

    fun webSettings(): WebSettings = webView.settings

    fun urlLoader(): WebAgent = this

    fun loadUrl(url: String) = webView.loadUrl(url)

    fun lifeCycle(): WebAgent = this

    fun onPause() = webView.onPause()

    fun onResume() = webView.onResume()

    fun destroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    /**
     * Goes one page back when the history has one; false when there is none.
     */
    fun back(): Boolean {
        if (!webView.canGoBack()) {
            return false
        }
        webView.goBack()
        return true
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean = keyCode == KeyEvent.KEYCODE_BACK && back()

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var webViewClient: WebViewClient? = null
        private var webChromeClient: WebChromeClient? = null

        fun setParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** The wrapper's progress indicator; this stand-in shows none. */
        fun useDefaultIndicator() = this

        fun setWebViewClient(client: WebViewClient) = apply { webViewClient = client }

        fun setWebChromeClient(client: WebChromeClient) = apply { webChromeClient = client }

        fun create() = this

        fun get(): WebAgent {
            val webView = WebView(activity)
            webViewClient?.let { webView.webViewClient = it }
            webChromeClient?.let { webView.webChromeClient = it }
            parent?.addView(webView, layoutParams)
            return WebAgent(webView)
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
