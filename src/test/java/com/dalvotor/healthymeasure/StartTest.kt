/*
 * Tests app start through the activity the launcher names, SplashActivity. On a first start it
 * shows a consent popup with a policy link. Agreeing clears FIRST_PRIVACY in PreferenceStore,
 * opens MainActivity after a delay and sends an install report to the MeasureServerStub. Refusing
 * closes the app and leaves the flag set. A later start skips the popup and sends no report. Each
 * test gets its own server, stopped afterwards.
 */
package com.dalvotor.healthymeasure

import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.dalvotor.healthymeasure.activity.MainActivity
import com.dalvotor.healthymeasure.activity.SplashActivity
import com.qmuiteam.qmui.span.QMUITouchableSpan
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    /** Starts the activity the launcher starts, as the launcher's intent names it. */
    private fun launch(): SplashActivity {
        // !! fails the test if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Runs only the work already due, so the popup is shown but the delayed start of
        // MainActivity is not.
        idleFor(0)
        return splash
    }

    @Test
    fun firstStartShowsConsentAndAgreeOpensMain() {
        val splash = launch()
        val popup = latestPopup()
        // Only prints the popup's texts to the test output.
        println("SplashActivity shows: " + shownTexts(popup))
        val content = popup.findViewById<TextView>(R.id.tv_privacy_content).text as Spanned
        val link = content.getSpans(0, content.length, QMUITouchableSpan::class.java).single()
        // The link must cover exactly the policy string, no more and no less.
        assertEquals(app.getString(R.string.policy), content.substring(content.getSpanStart(link), content.getSpanEnd(link)))

        popup.findViewById<View>(R.id.ok).performClick()
        // Agreeing must write the flag at once, before any delay runs.
        assertFalse(PreferenceStore.getBoolean("FIRST_PRIVACY", true))
        // The looper clock is fake, so these two steps pin MainActivity to start exactly 1000 ms
        // after agreeing: nothing by 999, and the start at 1000.
        idleFor(999)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(1)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The report goes out on another thread, so the test polls instead of idling once.
        idleUntil { server.installReports().size == 1 }
        assertTrue(server.installReports()[0].contains(app.packageName))
    }

    @Test
    fun laterStartSkipsConsent() {
        // Set before launch, as a previous agreement would have left it.
        PreferenceStore.putBoolean("FIRST_PRIVACY", false)
        val splash = launch()
        assertNull(shadowOf(app).latestPopupWindow)
        // The same 1000 ms delay applies when there is no popup.
        idleFor(1000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(server.installReports().isEmpty())
    }

    @Test
    fun refuseClosesTheApp() {
        val splash = launch()
        latestPopup().findViewById<View>(R.id.cancel).performClick()
        assertTrue(splash.isFinishing)
        // getBoolean with a default of true returns true whether the flag is unset or true, so the
        // consent popup would show again.
        assertTrue(PreferenceStore.getBoolean("FIRST_PRIVACY", true))
    }
}
