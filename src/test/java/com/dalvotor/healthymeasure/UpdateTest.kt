/*
 * Tests MainActivity's update flow against a MeasureServerStub serving the version file. The flow
 * covers the update popup and the version comparison, the DownloadManager request made on confirm,
 * and a forced update whose cancel ends the process. The completion broadcast must install only
 * the app's own download. start grants the camera and adds one, so MainActivity sets up fully.
 * click waits for the popup, which appears only after the server answers, and then taps. send
 * delivers DownloadManager broadcasts to the app's package and runs what they post.
 */
package com.dalvotor.healthymeasure

import android.Manifest
import android.app.DownloadManager
import android.content.ContentUris
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.TextView
import com.dalvotor.healthymeasure.activity.MainActivity
import com.dalvotor.healthymeasure.bean.DownloadBean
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
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import unnamed.DownloadInstaller

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val server = startServer()
    private val url = "https://updates.example/measure/app.apk"
    /**
     * Getters, so every use reads the current service and shadow.
     */
    private val manager get() = app.getSystemService(DownloadManager::class.java)
    private val downloads get() = shadowOf(manager)

    @After
    fun stopServer() = server.stop()

    /** Starts MainActivity, camera granted, while the stand-in serves version 1.0.4 (or none). */
    private fun start(force: Boolean? = false): MainActivity {
        // null leaves the version unset, so the server answers 404 and no popup is expected at
        // start. true or false sets the force flag.
        if (force != null) server.setVersionJson("""{"version":"1.0.4","url":"$url","force":$force,"msg":""}""")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers camera 0, so there is a camera for MainActivity to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun click(id: Int) {
        idleUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        latestPopup().findViewById<View>(id).performClick()
        idleFor(0)
    }

    private fun send(action: String, id: Long = 0) {
        // setPackage limits the broadcast to this app. The id defaults to 0 for actions that carry
        // none.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idleFor(0)
    }

    @Test
    fun newerVersionShowsPopup() {
        start()
        idleUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val texts = listOf(R.string.update_tip, R.string.version_update, android.R.string.cancel, R.string.update)
        // The popup must show exactly these four texts, in layout order.
        assertEquals(texts.map { app.getString(it) }, shownTexts(latestPopup()))
    }

    @Test
    fun versionsComparedPartByPart() {
        val main = start(null)
        // A new popup window object means the update was offered. Comparing with !== catches it
        // even though an earlier popup is still the latest.
        fun shows(version: String): Boolean {
            val before = shadowOf(app).latestPopupWindow
            main.checkVersionUpdate(DownloadBean(version, url, false, "m"))
            idleFor(0)
            return shadowOf(app).latestPopupWindow !== before
        }
        // The tests treat the installed version as 1.0.3: it and anything lower show nothing.
        assertFalse(shows("1.0.3") || shows("1.0.2") || shows("0.9.9"))
        // "1.1" is newer because its second part, 1, beats 0, even though it has fewer parts.
        assertTrue(shows("1.1"))
        assertEquals("m", latestPopup().findViewById<TextView>(R.id.tv_update_content).text.toString())
        // As strings "1.0.10" sorts below "1.0.3", but as numbers 10 > 3, so it must count as
        // newer.
        assertTrue(shows("1.0.4") && shows("1.0.10"))
    }

    @Test
    fun confirmDownloads() {
        start()
        click(R.id.tv_update_confirm)
        // The id the app saved when it enqueued the download.
        val id = DownloadInstaller.getDownloadId(app)
        assertEquals(1, downloads.requestCount)
        assertEquals(Uri.parse(url), shadowOf(downloads.getRequest(id)).uri)
        assertEquals(app.getString(R.string.update_loading), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forcedCancelFinishes() {
        val main = start(true)
        click(R.id.tv_update_cancel)
        assertTrue(main.isFinishing)
        // A forced cancel must also kill the process, not just finish the activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun completedDownloadInstalls() {
        start()
        click(R.id.tv_update_confirm)
        val id = DownloadInstaller.getDownloadId(app)
        // Sent while the download is not yet marked successful.
        send(DownloadManager.ACTION_DOWNLOAD_COMPLETE, id)
        // A second download that the app did not start.
        val other = manager.enqueue(DownloadManager.Request(Uri.parse(url)))
        for (it in listOf(id, other)) shadowOf(downloads.getRequest(it)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        send(DownloadManager.ACTION_DOWNLOAD_COMPLETE, other)
        // Null here means neither the early broadcast nor the one for the other download started
        // an install.
        assertNull(shadowOf(app).nextStartedActivity)
        send(DownloadManager.ACTION_DOWNLOAD_COMPLETE, id)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI ends in the download id.
        assertEquals(id, ContentUris.parseId(install.data!!))
    }

    @Test
    fun notificationClickOpensDownloads() {
        // No activity is running, so the broadcast alone must open the downloads screen.
        send(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).nextStartedActivity.action)
    }
}
