/*
 * Shows a web page whose URL and title arrive as intent extras written by start(). onCreate binds
 * the back icon and calls loadUrl, which sets the title, builds the WebAgent inside the container
 * and loads the URL. Pause, resume, destroy, back and key events are then forwarded to that agent
 * when it exists. InterceptWebClient sends non-web schemes to other apps instead of loading them.
 */
package com.dalvotor.healthymeasure.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvotor.healthymeasure.R
import unnamed.WebAgent

/**
 * 通用webView 页面
 */
class CommonWebActivity : BaseActivity() {
    /**
     * Found in onCreate before loadUrl runs, which dereferences it with !!.
     */
    private var container: FrameLayout? = null
    /**
     * Stays null when no URL extra arrives; every later use goes through a null check.
     */
    private var agentWeb: WebAgent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web)
        container = findViewById(R.id.mContainerLayout)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        loadUrl()
    }

    fun loadUrl() {
        val extras = intent
        if (extras != null) {
            //加载标题后再加载网页
            val title = extras.getStringExtra(EXTRA_TITLE)
            title?.let {
                findViewById<TextView>(R.id.tv_title).text = it
            }
            val weburl = extras.getStringExtra(EXTRA_URL)
            weburl?.let {
                val separator: String
                if (it.contains("?")) {
                    separator = "&"
                } else {
                    separator = "?"
                }
                // Appends a time parameter with the right separator: a URL without '?' gets
                // "?time=<millis>", one with '?' gets "&time=<millis>", so every load asks for a
                // different URL.
                val timedUrl = it + separator + "time=" + System.currentTimeMillis()

                // Built only when a URL extra exists; the web view fills the container.
                agentWeb =
                    WebAgent.with(this)
                        .setParent(container!!, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        .useDefaultIndicator()
                        .setWebViewClient(InterceptWebClient())
                        .setWebChromeClient(TitleChromeClient())
                        .create()
                        .get()

                agentWeb?.let { agent ->
                    agent.webCreator()?.webView()?.setBackgroundColor(
                        resources.getColor(R.color.c_night_1B1D26)
                    )
                    agent.agentSettings().webSettings().setUseWideViewPort(true)
                    agent.agentSettings().webSettings().setLoadWithOverviewMode(true)
                    agent.urlLoader()
                        .loadUrl(timedUrl)
                }
            }


        }
    }

    override fun onPause() {
        agentWeb?.lifeCycle()?.onPause()
        super.onPause()
    }

    /**
     * 画面再開
     */
    override fun onResume() {
        agentWeb?.lifeCycle()?.onResume()
        super.onResume()
    }

    /**
     * 画面離開
     */
    override fun onDestroy() {
        agentWeb?.destroy()
        super.onDestroy()
    }

    /**
     * 戻る時に
     */
    override fun doOnBackPressed() {
        // When the agent's back() returns false, or there is no agent, the screen closes;
        // otherwise the agent has handled it.
        agentWeb?.let {
            if (!it.back()) {
                finish()
            }
        } ?: finish()
    }

    /**
     * キーを押す事
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys go to the agent first; only when it does not report true does the activity handle
        // them.
        return if (agentWeb?.handleKeyEvent(keyCode, event) == true) true else super.onKeyDown(
            keyCode,
            event
        )
    }

    inner class TitleChromeClient : WebChromeClient() {
        /**
         * Only calls super, so the page's own title never replaces the one from the intent.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    inner class InterceptWebClient : WebViewClient(){
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?,
        ) {
            // SSL 错误时不继续加载
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request turns into the text "null", which takes the external path below.
            val urlString = request?.url.toString();
            // Schemes other than http, https and ftp, such as tel: or mailto:, are opened by
            // whatever app handles ACTION_VIEW. A failure, such as no app being able to open it,
            // is printed and ignored, and returning true stops the web view loading it.
            if (!urlString.startsWith("http://") && !urlString.startsWith("https://") && !urlString.startsWith("ftp://")) {
                try {
                    val intent =  Intent(Intent.ACTION_VIEW,
                        Uri.parse(urlString))
                    startActivity(intent)
                } catch (e:Exception){
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE= "EXTRA_TITLE"

        /**
         * Both extras are required; the title is shown as given and the URL gets the time
         * parameter in loadUrl.
         */
        fun start(context: Context, url: String,title:String) {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE,title)
            context.startActivity(intent)
        }
    }
}
