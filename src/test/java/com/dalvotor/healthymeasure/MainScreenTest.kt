package com.dalvotor.healthymeasure

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.Camera
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalvotor.healthymeasure.activity.DescriptionActivity
import com.dalvotor.healthymeasure.activity.HistoryRecordActivity
import com.dalvotor.healthymeasure.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.MeasureFragment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = startServer()

    init {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
    }

    @After
    fun stopServer() = server.stop()

    private fun launch(granted: Boolean = false, rationale: Boolean = false): MainActivity {
        if (granted) shadowOf(app).grantPermissions(CAMERA)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, rationale)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idleFor(0) }
    }

    private fun assertMeasureShown(main: MainActivity) {
        idleFor(0)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is MeasureFragment)
    }

    private fun assertRequested(main: MainActivity) {
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
    }

    private fun assertToast(res: Int) = assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast())

    @Test
    fun grantedShowsMeasureAtOnce() {
        val main = launch(granted = true)
        assertNull(shadowOf(main).lastRequestedPermission)
        assertMeasureShown(main)
    }

    @Test
    fun requestResultsLeadToTheirCallbacks() {
        for ((result, rationale) in listOf(PERMISSION_GRANTED to false, PERMISSION_DENIED to true, PERMISSION_DENIED to false)) {
            ShadowToast.reset()
            val main = launch()
            assertRequested(main)
            if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(CAMERA)
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, rationale)
            val code = shadowOf(main).lastRequestedPermission.requestCode
            main.onRequestPermissionsResult(code, arrayOf(CAMERA), intArrayOf(result))
            when {
                result == PERMISSION_GRANTED -> assertEquals(0, ShadowToast.shownToastCount())
                rationale -> assertToast(R.string.permission_camera_denied)
                else -> assertToast(R.string.permission_camera_never_ask_again)
            }
            assertMeasureShown(main)
            shadowOf(app).denyPermissions(CAMERA)
        }
    }

    @Test
    fun rationaleAllowRequestsAndRefuseCancels() {
        for (which in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)) {
            val main = launch(rationale = true)
            assertNull(shadowOf(main).lastRequestedPermission)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(which).performClick()
            idleFor(0)
            if (which == AlertDialog.BUTTON_POSITIVE) {
                assertRequested(main)
            } else {
                assertNull(shadowOf(main).lastRequestedPermission)
                assertToast(R.string.permission_camera_denied)
                assertMeasureShown(main)
            }
        }
    }

    private fun clickMore(id: Int): Intent {
        val main = launch(granted = true)
        main.findViewById<View>(R.id.iv_main_direction).performClick()
        idleFor(0)
        latestPopup().findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun shareStartsChooserWithLink() {
        val chooser = clickMore(R.id.ll_share)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(app.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("https://portal.example/measure/index.html", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun descriptionOpensAndBackFinishes() {
        val intent = clickMore(R.id.ll_direction)
        assertEquals(DescriptionActivity::class.java.name, intent.component!!.className)
        val description = Robolectric.buildActivity(DescriptionActivity::class.java, intent).setup().get()
        description.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(description.isFinishing)
    }

    @Test
    fun historyIconOpensHistory() {
        val main = launch(granted = true)
        main.findViewById<View>(R.id.iv_main_history).performClick()
        assertEquals(HistoryRecordActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
