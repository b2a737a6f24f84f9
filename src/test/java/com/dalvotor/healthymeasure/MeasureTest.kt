package com.dalvotor.healthymeasure

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.dalvotor.healthymeasure.activity.MainActivity
import com.dalvotor.healthymeasure.bean.HistoryRecordListBean
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.MeasureFragment
import unnamed.PreferenceStore
import java.time.Duration

// instrumented, so that the fragment's System.currentTimeMillis follows Robolectric's clock
@Config(instrumentedPackages = ["unnamed"])
@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    private val server = startServer()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var camera: Camera

    @After
    fun stopServer() = server.stop()

    private fun launch(grant: Boolean = true) {
        if (grant) shadowOf(app).grantPermissions(CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idleFor(0)
        if (!grant) return
        camera = fragment().camera!!
        holder().callbacks.forEach { it.surfaceCreated(holder()); it.surfaceChanged(holder(), 0, 320, 240) }
    }

    private fun fragment() = main.supportFragmentManager.findFragmentById(R.id.container) as MeasureFragment
    private fun holder() = shadowOf(main.findViewById<SurfaceView>(R.id.sv_measure)).fakeSurfaceHolder

    private fun view(id: Int) = main.findViewById<View>(id)
    /** The buttons and the result block whose visibility tells the start screen from a run. */
    private val startScreen = intArrayOf(R.id.tv_measure_oxygen, R.id.tv_measure_heart, R.id.tv_measure_stop, R.id.ll_measure_result)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun shown(vararg ids: Int) = ids.map { view(it).visibility == View.VISIBLE }
    private fun click(id: Int) = view(id).performClick().also { idleFor(0) }

    private fun start(button: Int, notTip: Boolean = false) {
        click(button)
        if (notTip) latestPopup().findViewById<View>(R.id.tv_not_tip).performClick()
        // not idled: the dismiss animation would move the clock past the start
        latestPopup().findViewById<View>(R.id.tv_know).performClick()
    }

    /** A 320×240 NV21 frame; u = v = 128 is grey, red = blue = 1192 (y - 16) >> 10. */
    private fun frame(y: Int, u: Int = 128, v: Int = 128) = shadowOf(camera).invokePreviewCallback(
        ByteArray(320 * 240 * 3 / 2) { (if (it < 320 * 240) y else if (it % 2 == 0) v else u).toByte() })

    private fun tick(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    /** One 2 s heart window with n falling edges: reds 243 and 220 alternating. */
    private fun beats(n: Int) {
        val m = maxOf(2 * n, 1)
        for (i in 0 until m) {
            tick(2000L * (i + 1) / m - 2000L * i / m)
            frame(if (i % 2 == 0) 225 else 205)
        }
    }

    private fun assertResult(type: Int, value: Int, band: Int, name: String) {
        assertEquals("$value", text(R.id.tv_measure_result))
        assertEquals(app.getString(R.string.remeasure), text(R.id.tv_measure_stop))
        assertEquals("off", camera.parameters.flashMode)
        val json = PreferenceStore.getString("SAVE_DATA")
        val record = Gson().fromJson(json, HistoryRecordListBean::class.java).list.single()
        assertEquals(listOf(type, "$value", band), listOf(record.recordTye, record.recordNumber, record.recordResultType))
        idleUntil { server.measureUploads().isNotEmpty() }
        assertEquals("{\"type\":\"$name\",\"value\":$value}", server.measureUploads().single())
    }

    @Test
    fun oxygenShowsSavesAndUploadsResult() {
        launch()
        start(R.id.tv_measure_oxygen)
        assertTrue(PreferenceStore.getBoolean("SHOW_TIP_MEASURE", false))
        assertEquals("torch", camera.parameters.flashMode)
        // red 200/179 against blue 200/165: R = (21/189.5) / (35/182.5), SpO2 95.6
        repeat(300) { tick(100); if (it % 2 == 0) frame(188) else frame(170, u = 121) }
        assertResult(1, 95, 0, "BLOOD_OXYGEN")
        assertEquals(listOf(false, true), shown(R.id.iv_oxygen_err, R.id.iv_oxygen_normal))
    }

    @Test
    fun fingerThresholdNinetyFrameWindowAndStop() {
        launch()
        start(R.id.tv_measure_oxygen)
        repeat(89) { tick(33); frame(if (it % 2 == 0) 154 else 164) } // grey reds 160 and 172
        assertEquals(app.getString(R.string.do_not_move), text(R.id.tv_measure_tip))
        tick(33); frame(153) // red 159
        assertEquals(app.getString(R.string.put_finger_on), text(R.id.tv_measure_tip))
        assertEquals("--", text(R.id.tv_measure_result))
        tick(33); frame(154)
        assertEquals(app.getString(R.string.do_not_move), text(R.id.tv_measure_tip))
        assertEquals("85", text(R.id.tv_measure_result))
        click(R.id.tv_measure_stop)
        assertEquals(listOf(true, true, false, false), shown(*startScreen))
        assertEquals("off", camera.parameters.flashMode)
    }

    @Test
    fun oxygenDropsWindowsOverHundred() {
        launch()
        start(R.id.tv_measure_oxygen)
        repeat(90) { tick(33); frame(188, u = if (it % 2 == 0) 128 else 138) } // red 200 steady: 110
        assertEquals("--", text(R.id.tv_measure_result))
        repeat(90) { tick(33); if (it % 2 == 0) frame(188) else frame(170, u = 122) } // 94.6
        assertEquals("94", text(R.id.tv_measure_result))
        tick(30000); frame(188)
        assertResult(1, 94, 1, "BLOOD_OXYGEN")
        assertEquals(listOf(true, false), shown(R.id.iv_oxygen_err, R.id.iv_oxygen_normal))
    }

    @Test
    fun heartShowsRateFromPulses() {
        launch()
        start(R.id.tv_measure_heart)
        assertEquals("torch", camera.parameters.flashMode)
        repeat(5) { beats(2); beats(3) } // 60, 90, ...: means 60 75 70 80 70 80 70 80 70
        assertResult(0, 72, 0, "HEART_RATE")
        assertEquals(listOf(false, true, false), shown(R.id.iv_heart_err_low, R.id.iv_heart_normal, R.id.iv_heart_err_high))
    }

    @Test
    fun heartBandAndBufferMean() {
        launch()
        start(R.id.tv_measure_heart)
        beats(1)
        assertEquals("30", text(R.id.tv_measure_result))
        beats(7); beats(0) // 210 and 0 are dropped
        assertEquals("30", text(R.id.tv_measure_result))
        beats(6)
        assertEquals("105", text(R.id.tv_measure_result))
        beats(6); beats(6)
        assertEquals("180", text(R.id.tv_measure_result))
        tick(8000); frame(225)
        assertResult(0, 111, 2, "HEART_RATE")
        assertEquals(listOf(false, false, true), shown(R.id.iv_heart_err_low, R.id.iv_heart_normal, R.id.iv_heart_err_high))
    }

    @Test
    fun notRemindingSkipsTipAndLowRate() {
        launch()
        start(R.id.tv_measure_heart, notTip = true)
        assertFalse(PreferenceStore.getBoolean("SHOW_TIP_MEASURE", true))
        beats(6) // 180, which the next run must not carry
        click(R.id.tv_measure_stop)
        val tip = shadowOf(app).latestPopupWindow
        click(R.id.tv_measure_heart)
        assertSame(tip, shadowOf(app).latestPopupWindow)
        repeat(10) { beats(1) }
        assertResult(0, 30, 1, "HEART_RATE")
        assertEquals(listOf(true, false, false), shown(R.id.iv_heart_err_low, R.id.iv_heart_normal, R.id.iv_heart_err_high))
    }

    @Test
    fun noAcceptedWindowGivesNoReading() {
        launch()
        for (button in intArrayOf(R.id.tv_measure_oxygen, R.id.tv_measure_heart)) {
            start(button)
            tick(30000); frame(100)
            assertEquals(listOf(true, true, false, false), shown(*startScreen))
        }
        assertNull(PreferenceStore.getString("SAVE_DATA"))
    }

    @Test
    fun resumeKeepsOneCameraAndLock() {
        launch()
        controller.pause().resume()
        assertSame(camera, fragment().camera)
        holder().callbacks.forEach { it.surfaceDestroyed(holder()) }
        assertTrue(shadowOf(camera).isReleased)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    @Config(qualifiers = "xxhdpi") // the 120dp surface fits the 320×240 preview that frame() makes
    fun grantWhileSurfaceExistsJoinsCameraOnResume() {
        launch(grant = false)
        main.onRequestPermissionsResult(0, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        idleFor(0)
        holder().callbacks.forEach { it.surfaceCreated(holder()); it.surfaceChanged(holder(), 0, 320, 240) }
        // the stand-in holder has no surface; this one has, as a device's would
        fragment().surfaceHolder = object : SurfaceHolder by holder() { override fun getSurface() = Surface(SurfaceTexture(0)) }
        shadowOf(app).grantPermissions(CAMERA)
        controller.pause().resume()
        camera = fragment().camera!!
        start(R.id.tv_measure_oxygen)
        tick(33); frame(188)
        assertEquals(app.getString(R.string.do_not_move), text(R.id.tv_measure_tip))
    }

    @Test
    fun withoutPermissionButtonsOnlyToast() {
        launch(grant = false)
        main.onRequestPermissionsResult(0, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        idleFor(0)
        for (id in intArrayOf(R.id.tv_measure_oxygen, R.id.tv_measure_heart)) {
            ShadowToast.reset()
            click(id)
            assertEquals(app.getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast())
        }
        assertNull(shadowOf(app).latestPopupWindow)
        assertEquals(listOf(false, false), shown(R.id.tv_measure_stop, R.id.ll_measure_result))
    }
}
