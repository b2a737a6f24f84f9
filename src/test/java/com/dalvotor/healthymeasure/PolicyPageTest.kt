/*
 * Checks the privacy-policy web page end to end. openPolicy taps the one link in the splash
 * consent popup and starts CommonWebActivity from the intent that tap produced. The tests then
 * check the URL the WebView loaded, the title, which links it keeps or hands to other apps, and
 * how back presses move through history before the page closes. assertLoads accepts a URL only if
 * it is a fixed prefix followed by a millisecond timestamp taken during the test.
 */
package com.dalvotor.healthymeasure

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.dalvotor.healthymeasure.activity.CommonWebActivity
import com.dalvotor.healthymeasure.activity.SplashActivity
import com.qmuiteam.qmui.span.QMUITouchableSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PolicyPageTest {
    private val base = "https://portal.example/measure/healthy_measure_policy"

    private fun openPolicy(): CommonWebActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs the main-looper work that is already due, so anything posted during setup has run
        // before the popup is read.
        idleFor(0)
        val tv = latestPopup().findViewById<TextView>(R.id.tv_privacy_content)
        val text = tv.text as Spanned
        // single() fails the test unless the text holds exactly one link, and onClick(tv) acts as
        // the user's tap.
        text.getSpans(0, text.length, QMUITouchableSpan::class.java).single().onClick(tv)
        // nextStartedActivity removes the intent from the shadow's queue, so this is the only
        // place it can be read.
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(CommonWebActivity::class.java.name, intent.component!!.className)
        // The page is built from the intent the splash sent, so it gets the same extras.
        return Robolectric.buildActivity(CommonWebActivity::class.java, intent).setup().get()
    }

    private fun web(a: Activity) = a.findViewById<ViewGroup>(R.id.mContainerLayout).getChildAt(0) as WebView

    /**
     * For t0 = 5000 and a clock of 5020, "time=5010" passes and "time=4999" fails. Any non-digit
     * after the prefix makes toLong throw, and the URL is the failure message.
     */
    private fun assertLoads(prefix: String, a: Activity, t0: Long) {
        val url = shadowOf(web(a)).lastLoadedUrl
        assertTrue(url, url.startsWith(prefix) && url.removePrefix(prefix).toLong() in t0..System.currentTimeMillis())
    }

    private fun pressBack(a: Activity) {
        // Down and up are both sent, as a real key press sends them.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * shouldOverrideUrlLoading is called directly, so this request acts as a user tapping a link
     * in the main frame.
     */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun policyLinkOpensPolicyPage() {
        // Taken before the page opens, so it is the lower bound for the timestamp in the URL.
        val t0 = System.currentTimeMillis()
        val page = openPolicy()
        // With the default English locale and day mode, the expected file is the "_en" one with
        // isDark=0. The timestamp comes after "&" because the URL already has a query.
        assertLoads("${base}_en.html?isDark=0&time=", page, t0)
        assertEquals(app.getString(R.string.user_privacy), page.findViewById<TextView>(R.id.tv_title).text)
        val client = shadowOf(web(page)).webViewClient
        // Returning false leaves the https link to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web(page), link("https://portal.example/a")))
        // Returning true for tel: means the page is expected to hand the link to another app
        // through an ACTION_VIEW intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web(page), link("tel:10086")))
        val sent = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(Uri.parse("tel:10086"), sent.data)
        // No history has been pushed, so back is expected to close the page.
        pressBack(page)
        assertTrue(page.isFinishing)
    }

    @Test
    @Config(qualifiers = "zh")
    fun chineseNightPage() {
        // Night mode is set before the page opens, so the URL it builds carries isDark=1. Under
        // the zh qualifier the file name has no language suffix.
        app.getSystemService(UiModeManager::class.java).nightMode = UiModeManager.MODE_NIGHT_YES
        // A lower bound of 0 only checks that a number follows the prefix.
        assertLoads("$base.html?isDark=1&time=", openPolicy(), 0)
    }

    @Test
    fun plainUrlGetsQueryAndBackGoesThroughHistory() {
        val t0 = System.currentTimeMillis()
        // Not set up; it only supplies the context from which start() sends its intent.
        val from = Robolectric.buildActivity(Activity::class.java).get()
        CommonWebActivity.start(from, "https://portal.example/a", "t")
        val page = Robolectric.buildActivity(CommonWebActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // A URL with no query gets "?time=" rather than "&time=".
        assertLoads("https://portal.example/a?time=", page, t0)
        // "c" is now current. Both the key press and onBackPressed are expected to step back one
        // entry, to "b" and then to "a".
        listOf("a", "b", "c").forEach { shadowOf(web(page)).pushEntryToHistory(it) }
        pressBack(page)
        assertEquals("b", web(page).url)
        page.onBackPressed()
        assertEquals("a", web(page).url)
        assertFalse(page.isFinishing)
        // The title bar's back icon is expected to close the page.
        page.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
    }
}
