/*
 * Measures blood oxygen or heart rate from camera preview frames while the torch lights a finger
 * held over the lens. bindViews sets up the views, the surface callback, the wake lock and the
 * classifier, and onResume opens the camera through startCamera. A measure button checks the
 * camera permission, may show a tip dialog, then starts a timed run that sets measuring and
 * startTime. Each preview frame goes through previewCallback to processOxygenFrame or
 * processHeartFrame. These read the red, green and blue averages, build samples or beat counts in
 * shared buffers, and when durationSeconds runs out they either show, save and upload an averaged
 * result or reset the screen.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ruffian.library.widget.RTextView
import com.dalvotor.healthymeasure.MyApplication
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.bean.HistoryRecordBean
import com.dalvotor.healthymeasure.bean.HistoryRecordListBean
import com.dalvotor.healthymeasure.dialog.MeasureTipDialog
import com.dalvotor.healthymeasure.weight.CircleProgressView
import com.google.gson.Gson

class MeasureFragment : Fragment() {

    /**
     * View references filled in by bindViews; all are nullable and used with ?. so UI updates do
     * nothing before binding.
     */
    var reminderText: TextView? = null
    var hotTipText: TextView? = null
    var measureTipText: TextView? = null
    var progressView: CircleProgressView? = null
    var surfaceView: SurfaceView? = null
    var oxygenButton: TextView? = null
    var heartButton: TextView? = null
    var stopButton: RTextView? = null
    var resultLayout: LinearLayout? = null
    var resultText: TextView? = null
    var resultUnitText: TextView? = null
    var nameView: TextView? = null
    var oxygenBarLayout: RelativeLayout? = null
    var oxygenErrView: TextView? = null
    var oxygenNormalView: TextView? = null
    var heartBarLayout: RelativeLayout? = null
    var heartErrLowView: TextView? = null
    var heartNormalView: TextView? = null
    var heartErrHighView: TextView? = null

    /**
     * Set in bindViews, which also registers surfaceCallback on it; startCamera reads it to attach
     * a camera to a surface that already exists.
     */
    var surfaceHolder: SurfaceHolder? = null
    /**
     * Non-null from Camera.open in startCamera until releaseCamera sets it back to null; the start
     * methods refuse to measure while it is null.
     */
    var camera: Camera? = null
    /**
     * Created in bindViews, acquired when startCamera opens the camera and released in
     * releaseCamera only if it is held.
     */
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Wall-clock start of the current run; both frame handlers measure elapsed and remaining time
     * against it.
     */
    var startTime: Long = 0
    /**
     * Start of the current heart-rate counting window; it is reset after every check, whether or
     * not the rate was accepted.
     */
    var lastCheckTime: Long = 0
    /**
     * Length of a run in seconds, set to 30 for oxygen and 20 for heart rate by the start methods.
     */
    var durationSeconds: Int = 30
    var rootView: View? = null
    /**
     * Per-frame red, blue and green averages scaled to 0..1, stored in that order, three floats
     * per frame until one classifier window is full.
     */
    val oxygenSamples = ArrayList<Float>()
    /**
     * Classifier outputs that passed the <= 100 check; their mean becomes the final oxygen
     * reading.
     */
    val oxygenResults = ArrayList<Float>()
    /**
     * Smoothed heart rates from each accepted window; their mean becomes the final heart-rate
     * reading.
     */
    val heartResults = ArrayList<Float>()
    /**
     * Gates previewCallback so frames are ignored unless a run is active; surfaceChanged also uses
     * it to choose torch on or off.
     */
    var measuring: Boolean = false
    /**
     * Selects the frame handler in previewCallback and the button colour shown with a result.
     */
    var measureType: Int = MEASURE_TYPE_OXYGEN
    /**
     * Assigned by loadClassifier from bindViews; processOxygenFrame needs it before the first full
     * sample window.
     */
    lateinit var classifier: Classifier
    /**
     * Number of changes into SignalTrend.RED since lastCheckTime; divided by the window length to
     * get beats per minute.
     */
    var transitionCount: Double = 0.0
    /**
     * Direction of the latest red average relative to the mean of recent ones; only the GREEN to
     * RED change adds to transitionCount.
     */
    var signalTrend: SignalTrend = SignalTrend.GREEN
    /**
     * heartBuffer and signalBuffer are ring buffers whose indexes wrap to 0 before a write; a slot
     * of 0 counts as empty when averaging.
     */
    var heartIndex: Int = 0
    val heartBufferSize: Int = 3
    var signalIndex: Int = 0
    val signalBufferSize: Int = 4
    val heartBuffer = IntArray(heartBufferSize)
    val signalBuffer = IntArray(signalBufferSize)
    /**
     * Only index FRAME_RATE_TWENTY (20, the last slot, starting at 10) is read or written here; it
     * counts dark frames so the put-finger tip is set when the count is above 1.
     */
    var stateCounters = intArrayOf(9, 10, 11, 12, 13, 14, 13, 12, 11, 10, 9, 8, 7, 6, 7, 8, 9, 10, 11, 10, 10)

    /**
     * Ties the camera to the preview surface's lifecycle: attach on creation, configure and start
     * on change, release on destruction.
     */
    val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // While camera is still null the ?. calls do nothing; any Throwable from attaching the
            // display is dropped without being reported.
            try {
                camera?.setPreviewDisplay(surfaceHolder)
                camera?.setPreviewCallback(previewCallback)
            } catch (ignored: Throwable) {
            }

        }

        // Reapplies the torch to match measuring, because the parameters are rewritten and the
        // preview restarted on each surface change.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            if (camera == null) {
                return
            }
            val parameters = camera?.parameters
            if (measuring) {
                parameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else {
                parameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            // parameters is non-null here because camera was checked just above; a null size
            // leaves the camera's current preview size unchanged.
            val size = chooseSmallestPreviewSize(width, height, parameters!!)
            size?.let {
                parameters.setPreviewSize(it.width, it.height)
            }
            camera?.parameters = parameters
            camera?.startPreview()
        }

        // Also releases the wake lock; onResume's startCamera opens the camera again because
        // releaseCamera left it null.
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            releaseCamera()
        }
    }

    /**
     * The camera was opened from onResume on the main thread, so frames arrive on that thread and
     * the handlers can update views directly.
     */
    val previewCallback = Camera.PreviewCallback { data, camera ->
        if (!measuring) {
            return@PreviewCallback
        }
        if (data == null) {
            return@PreviewCallback
        }
        if (measureType == MEASURE_TYPE_OXYGEN) {
            processOxygenFrame(data, camera)
        } else {
            processHeartFrame(data, camera)
        }
    }

    /**
     * Inflating with a null parent means the root view's layout parameters from XML are not
     * applied against a container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_measure, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view

        bindViews(view)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHandler.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Opens the camera on each resume unless it is still held; surfaceDestroyed is what releases
     * it.
     */
    public override fun onResume() {
        super.onResume()
        startCamera()
    }


    /**
     * When the tip preference is true (the default if unset), the run starts only from the
     * dialog's listener through onOxygenConfirm; otherwise it starts at once.
     */
    fun onOxygenClick(view: View) {
        if (hasCameraPermission(requireActivity())) {
            if (PreferenceStore.getBoolean(MyApplication.showTipKey, true)) {
                MeasureTipDialog.Builder(requireActivity()).withListener { view1 -> onOxygenConfirm(view1) }.build().showPopupWindow()
            } else {
                measureType = MEASURE_TYPE_OXYGEN
                startOxygenMeasure()
            }
        } else {
            Toast.makeText(requireActivity(), getString(R.string.no_camera_permission), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Listener target of the oxygen tip dialog; it sets the type before starting so
     * previewCallback routes frames to processOxygenFrame.
     */
    fun onOxygenConfirm(view: View) {
        measureType = MEASURE_TYPE_OXYGEN
        startOxygenMeasure()
    }

    /**
     * Same flow as onOxygenClick, but for a heart-rate run through onHeartConfirm.
     */
    fun onHeartClick(view: View) {
        if (hasCameraPermission(requireActivity())) {
            if (PreferenceStore.getBoolean(MyApplication.showTipKey, true)) {
                MeasureTipDialog.Builder(requireActivity()).withListener { view1 -> onHeartConfirm(view1) }.build().showPopupWindow()
            } else {
                measureType = MEASURE_TYPE_HEART_RATE
                startHeartRateMeasure()
            }
        } else {
            Toast.makeText(requireActivity(), getString(R.string.no_camera_permission), Toast.LENGTH_SHORT).show()
        }
    }

    fun onHeartConfirm(view: View) {
        measureType = MEASURE_TYPE_HEART_RATE
        startHeartRateMeasure()
    }


    /**
     * After a result the stop button reads as remeasure; either way it calls stopMeasuring, which
     * clears all run state and shows the start buttons again.
     */
    fun onStopClick(view: View) {
        stopMeasuring()
    }

    fun showPermissionDenied() {
        Toast.makeText(requireActivity(), R.string.permission_camera_denied, Toast.LENGTH_SHORT).show()
    }

    fun showPermanentlyDenied() {
        Toast.makeText(requireActivity(), R.string.permission_camera_never_ask_again, Toast.LENGTH_SHORT).show()
    }

    /**
     * This runs on every resume. Unless the camera is still open, the wake lock is acquired here
     * and released in releaseCamera. The preview is rotated 90 degrees for the portrait view.
     */
    fun startCamera() {
        // Without camera permission no camera is opened and the surface gets an opaque background
        // instead of the transparent one.
        if (hasCameraPermission(requireActivity())) {
            if (camera == null) {
                wakeLock?.acquire()
                // Camera.open() with no argument opens the first back-facing camera.
                camera = Camera.open()
                camera?.setDisplayOrientation(90)
                // A surface that already exists sends no new callbacks, so the camera joins it here.
                val holder = surfaceHolder
                if (holder?.surface?.isValid == true) {
                    surfaceCallback.surfaceCreated(holder)
                    surfaceCallback.surfaceChanged(holder, 0, surfaceView!!.width, surfaceView!!.height)
                }
            }
            surfaceView?.setBackgroundColor(requireActivity().resources.getColor(R.color.c_00000000))
        } else {
            surfaceView?.setBackgroundColor(requireActivity().resources.getColor(R.color.c_7F7676))
        }
    }

    /**
     * Reads, edits and writes back the whole parameter set; with no camera the final assignment is
     * skipped, so nothing happens.
     */
    fun enableTorch() {
        val parameters = camera?.parameters
        parameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        camera?.parameters = parameters
    }

    fun disableTorch() {
        val parameters = camera?.parameters
        parameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        camera?.parameters = parameters
    }

    /**
     * Keeps all records as one JSON list under saveDataKey: an empty or missing string starts a
     * new list, otherwise the stored list is read, extended and written back in full.
     */
    fun saveHistoryRecord(historyRecordBean: HistoryRecordBean) {
        historyRecordBean.time = System.currentTimeMillis()
        val lastData = PreferenceStore.getString(MyApplication.saveDataKey)
        if (TextUtils.isEmpty(lastData)) {
            val newData = HistoryRecordListBean()
            newData.list.add(historyRecordBean)
            PreferenceStore.putString(MyApplication.saveDataKey, Gson().toJson(newData))
        } else {
            val newData = Gson().fromJson(lastData, HistoryRecordListBean::class.java)
            newData.list.add(historyRecordBean)
            PreferenceStore.putString(MyApplication.saveDataKey, Gson().toJson(newData))
        }
    }

    /**
     * Ends a heart-rate run: clearing measuring stops frame processing, and the value is sorted as
     * 60..100 normal (0), below 60 low (1), above 100 high (2); 59 gives 1, 100 gives 0, 101 gives
     * 2.
     */
    fun showHeartRateResult(result: Int) {
        measureTipText?.visibility = View.VISIBLE
        measureTipText?.text = getString(R.string.measure_complete)
        measuring = false
        disableTorch()
        resultText?.text = "$result"
        progressView?.setProgress(0)
        val historyRecordBean = HistoryRecordBean()
        // recordTye 0 marks heart rate, while showOxygenResult uses 1.
        historyRecordBean.recordTye = 0
        historyRecordBean.recordNumber = "$result"
        if (result in 60..100) {
            heartErrLowView?.visibility = View.GONE
            heartNormalView?.visibility = View.VISIBLE
            heartErrHighView?.visibility = View.GONE
            historyRecordBean.recordResultType = 0
        } else if (result < 60) {
            heartErrLowView?.visibility = View.VISIBLE
            heartNormalView?.visibility = View.GONE
            heartErrHighView?.visibility = View.GONE
            historyRecordBean.recordResultType = 1
        } else {
            heartErrLowView?.visibility = View.GONE
            heartNormalView?.visibility = View.GONE
            heartErrHighView?.visibility = View.VISIBLE
            historyRecordBean.recordResultType = 2
        }
        // The start buttons stay hidden, so the next run has to go through this button and
        // stopMeasuring, which clears the buffers first.
        stopButton?.text = getString(R.string.remeasure)
        stopButton?.setTextColor(requireActivity().resources.getColor(R.color.c_remeasure_text))
        val helper = stopButton?.helper
        if (measureType == MEASURE_TYPE_OXYGEN) {
            helper?.setBackgroundColorNormal(requireActivity().getColor(R.color.c_measure_oxygen_btn))
        } else {
            helper?.setBackgroundColorNormal(requireActivity().getColor(R.color.c_measure_heart_btn))
        }
        saveHistoryRecord(historyRecordBean)
        uploadMeasureData("HEART_RATE", result)
    }

    /**
     * Resets the screen to its start state and clears all run data; it also runs when a run ends
     * with no accepted reading.
     */
    fun stopMeasuring() {
        clearBuffers()
        reminderText?.visibility = View.VISIBLE
        progressView?.setProgress(0)
        hotTipText?.visibility = View.GONE
        resultLayout?.visibility = View.GONE
        stopButton?.visibility = View.GONE
        stopButton?.text = getString(R.string.measure_stop)
        oxygenButton?.visibility = View.VISIBLE
        heartButton?.visibility = View.VISIBLE
        measuring = false
        disableTorch()
        measureTipText?.visibility = View.GONE
        measureTipText?.text = getString(R.string.do_not_move)
    }

    /**
     * Ends an oxygen run: 95 or more is shown and stored as normal (0), anything lower as abnormal
     * (1).
     */
    fun showOxygenResult(result: Int) {
        measureTipText?.visibility = View.VISIBLE
        measureTipText?.text = getString(R.string.measure_complete)
        measuring = false
        disableTorch()
        resultText?.text = "$result"
        progressView?.setProgress(0)
        val historyRecordBean = HistoryRecordBean()
        historyRecordBean.recordTye = 1
        historyRecordBean.recordNumber = "$result"
        if (result >= 95) {
            oxygenErrView?.visibility = View.GONE
            oxygenNormalView?.visibility = View.VISIBLE
            historyRecordBean.recordResultType = 0
        } else {
            oxygenErrView?.visibility = View.VISIBLE
            oxygenNormalView?.visibility = View.GONE
            historyRecordBean.recordResultType = 1
        }
        stopButton?.text = getString(R.string.remeasure)
        stopButton?.setTextColor(requireActivity().resources.getColor(R.color.c_remeasure_text))
        val helper = stopButton?.helper
        if (measureType == MEASURE_TYPE_OXYGEN) {
            helper?.setBackgroundColorNormal(requireActivity().getColor(R.color.c_measure_oxygen_btn))
        } else {
            helper?.setBackgroundColorNormal(requireActivity().getColor(R.color.c_measure_heart_btn))
        }
        saveHistoryRecord(historyRecordBean)
        uploadMeasureData("BLOOD_OXYGEN", result)
    }

    /**
     * For each frame it checks the deadline, updates the tip and progress, rejects dark frames and
     * adds samples, running the classifier once a 90-frame window fills.
     */
    fun processOxygenFrame(data: ByteArray, camera: Camera) {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - startTime) / 1000.0 >= durationSeconds) {
            // Without an accepted window there is no reading: the screen goes back to its start.
            if (oxygenResults.isEmpty()) stopMeasuring() else showOxygenResult(averageOf(oxygenResults).toInt())
            return
        }
        val interval = (currentTime - startTime) / 1000.0
        // durationSeconds / 2 is integer division, so for a 30 s run the hot tip shows from 15 s
        // to 18 s.
        if (interval >= durationSeconds / 2 && interval <= durationSeconds / 2 + 3) {
            hotTipText?.setTextColor(requireActivity().resources.getColor(R.color.c_hot_tip))
            hotTipText?.setBackgroundColor(requireActivity().resources.getColor(R.color.c_hot_tip_bg))
            hotTipText?.visibility = View.VISIBLE
        } else {
            hotTipText?.visibility = View.GONE
        }
        // Progress runs 0..1000: at 15 s of 30, 15000 / 30 = 500; the label truncates, so 12.4 s
        // elapsed shows "17s".
        val progress = (interval * 1000) / durationSeconds
        val text = "${(durationSeconds - interval).toInt()}s"
        progressView?.updateProgress(progress.toInt(), text)
        // A frame with no preview size is skipped before any channel is read.
        val size = camera.parameters.previewSize ?: return
        val red = OxygenSignalAnalyzer.channelAverage(data.copyOf(), size.height, size.width, RED)
        // A red average below 160 is taken as no finger on the lens; the frame adds no samples and
        // the dark-frame counter moves.
        if (red < 160) {
            if (stateCounters[FRAME_RATE_TWENTY] > 1) {
                measureTipText?.text = getString(R.string.put_finger_on)
                // After the increment below the counter is 1.
                stateCounters[FRAME_RATE_TWENTY] = 0
            }
            stateCounters[FRAME_RATE_TWENTY] = stateCounters[FRAME_RATE_TWENTY] + 1
            return
        }
        measureTipText?.text = getString(R.string.do_not_move)
        // 10 is above the threshold of 1, so the next dark frame shows the tip immediately.
        stateCounters[FRAME_RATE_TWENTY] = FRAME_RATE_TEN
        val green = OxygenSignalAnalyzer.channelAverage(data.copyOf(), size.height, size.width, GREEN)
        val blue = OxygenSignalAnalyzer.channelAverage(data.copyOf(), size.height, size.width, BLUE)
        oxygenSamples.add(red.toFloat() / 255.0f)
        oxygenSamples.add(blue.toFloat() / 255.0f)
        oxygenSamples.add(green.toFloat() / 255.0f)
        // 90 frames of 3 values make 270 floats per classification; the list is cleared
        // afterwards, so windows do not overlap.
        if (oxygenSamples.size == 90 * PROCESSED_SIGNAL_CHANNELS) {
            measuring = false
            val fs = oxygenSamples.toFloatArray()
            val result = classifier.classify(fs)
            // The test uses the truncated value: 100.7 becomes 100 and is kept, 101.2 becomes 101
            // and is dropped.
            if (result.toInt() <= 100) {
                resultText?.text = "${result.toInt()}"
                oxygenResults.add(result)
            }
            oxygenSamples.clear()
            measuring = true
        }
    }

    /**
     * Counts beats from rises and falls of the red average, turns each window of 2 s or more into
     * a rate, and smooths accepted rates over the last three.
     */
    fun processHeartFrame(data: ByteArray, camera: Camera) {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - startTime) / 1000.0 >= durationSeconds) {
            if (heartResults.isEmpty()) stopMeasuring() else showHeartRateResult(averageOf(heartResults).toInt())
            return
        }
        val interval = (currentTime - startTime) / 1000.0
        // With a 20 s run the integer half is 10, so the hot tip shows from 10 s to 13 s.
        if (interval >= durationSeconds / 2 && interval <= durationSeconds / 2 + 3) {
            hotTipText?.setTextColor(requireActivity().resources.getColor(R.color.c_hot_tip_heart))
            hotTipText?.setBackgroundColor(requireActivity().resources.getColor(R.color.c_hot_tip_bg_heart))
            hotTipText?.visibility = View.VISIBLE
        } else {
            hotTipText?.visibility = View.GONE
        }
        val progress = (interval * 1000) / durationSeconds
        val text = "${(durationSeconds - interval).toInt()}s"
        progressView?.updateProgress(progress.toInt(), text)
        val size = camera.parameters.previewSize
        val avRed = OxygenSignalAnalyzer.channelAverage(data.copyOf(), size.height, size.width, RED)
        // 160 is the same finger-present threshold as in processOxygenFrame; below it, the else
        // branch handles the put-finger tip.
        if (avRed >= 160) {
            measureTipText?.text = getString(R.string.do_not_move)
            stateCounters[FRAME_RATE_TWENTY] = FRAME_RATE_TEN
            // A fully saturated average of 255 adds nothing to the trend, the signal buffer or the
            // beat count.
            if (avRed != 0 && avRed != 255) {
                // Empty (zero) slots are left out, so buffer 200, 210, 0, 0 gives a mean of 205.
                var sum = 0
                var count = 0
                for (v in signalBuffer) {
                    if (v > 0) {
                        sum += v
                        count++
                    }
                }
                val average = if (count > 0) sum / count else 0
                val trend = signalTrend
                // The current value is compared with the mean of earlier frames only, because it
                // is written to signalBuffer after this comparison.
                val newState = if (avRed < average) {
                    SignalTrend.RED
                } else if (avRed > average) {
                    SignalTrend.GREEN
                } else {
                    trend
                }
                // only a change to the falling (RED) state counts as a beat
                if (newState == SignalTrend.RED && newState != trend) {
                    transitionCount++
                }
                if (signalIndex == signalBufferSize) {
                    signalIndex = 0
                }
                signalBuffer[signalIndex++] = avRed

                if (newState != trend) {
                    signalTrend = newState
                }
                val elapsed = (System.currentTimeMillis() - lastCheckTime) / 1000.0
                // FRAME_RATE_TEN / 5 is 2, so a rate is computed once at least 2 s have passed
                // since lastCheckTime.
                if (elapsed >= FRAME_RATE_TEN / 5) {
                    // Rate is transitions per second times 60: 3 transitions in 2.1 s give 3 / 2.1
                    // * 60 = 85.7, stored as 85.
                    val heartRate = (transitionCount / elapsed * 60.0).toInt()
                    // A rate is kept only if it lies in 30..180 and the current frame is bright
                    // (red average of 200 or more).
                    if (heartRate in 30..180 && avRed >= 200) {
                        if (heartIndex == heartBufferSize) {
                            heartIndex = 0
                        }
                        heartBuffer[heartIndex++] = heartRate
                        var total = 0
                        count = 0
                        for (v in heartBuffer) {
                            if (v > 0) {
                                total += v
                                count++
                            }
                        }
                        // count is at least 1 here, since the slot just written holds a rate of 30
                        // or more; slots 80 and 90 with one empty give 85.
                        val finalRate = total / count
                        heartResults.add(finalRate.toFloat())
                        resultText?.text = "$finalRate"
                        lastCheckTime = System.currentTimeMillis()
                        transitionCount = 0.0
                    } else {
                        lastCheckTime = System.currentTimeMillis()
                        transitionCount = 0.0
                    }
                }
            }
        } else {
            if (stateCounters[FRAME_RATE_TWENTY] > 1) {
                measureTipText?.text = getString(R.string.put_finger_on)
                stateCounters[FRAME_RATE_TWENTY] = 0
            }
            stateCounters[FRAME_RATE_TWENTY] = stateCounters[FRAME_RATE_TWENTY] + 1
        }
    }

    /**
     * Clears every per-run buffer, index and timer; stateCounters is not reset here.
     */
    fun clearBuffers() {
        oxygenSamples.clear()
        oxygenResults.clear()
        heartResults.clear()
        heartBuffer.fill(0)
        signalBuffer.fill(0)
        heartIndex = 0
        signalIndex = 0
        transitionCount = 0.0
        signalTrend = SignalTrend.GREEN
        lastCheckTime = 0
        startTime = 0
    }

    /**
     * Only delegates to startCamera, so it opens nothing while a camera is still held.
     */
    fun restartCamera() {
        startCamera()
    }

    /**
     * Needs both an open camera and a wake lock; startTime is set last, so the frame timer starts
     * only after the UI and torch are ready.
     */
    fun startOxygenMeasure() {
        if (camera == null || wakeLock == null) {
            Toast.makeText(requireActivity(), getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show()
            return
        }
        reminderText?.visibility = View.GONE
        progressView?.setProgressColors(R.color.c_oxygen_progress_start, R.color.c_oxygen_progress_end)
        measureTipText?.visibility = View.VISIBLE
        measureTipText?.text = getString(R.string.put_finger_on)
        oxygenButton?.visibility = View.GONE
        heartButton?.visibility = View.GONE
        stopButton?.visibility = View.VISIBLE
        stopButton?.setTextColor(requireActivity().resources.getColor(R.color.c_measure_oxygen_stop_text))
        val helper = stopButton?.helper
        helper?.setBackgroundColorNormal(requireActivity().getColor(R.color.c_measure_oxygen_stop))

        resultLayout?.visibility = View.VISIBLE
        nameView?.text = getString(R.string.blood_oxygen_saturation)
        resultText?.text = "--"
        resultUnitText?.text = "%"
        oxygenBarLayout?.visibility = View.VISIBLE
        oxygenErrView?.visibility = View.GONE
        oxygenNormalView?.visibility = View.GONE
        heartBarLayout?.visibility = View.GONE

        measuring = true
        enableTorch()
        //30s is one time
        durationSeconds = 30
        startTime = System.currentTimeMillis()
    }

    /**
     * Unlike the oxygen start, this also sets lastCheckTime, so the first beat window begins with
     * the run.
     */
    fun startHeartRateMeasure() {
        if (camera == null || wakeLock == null) {
            Toast.makeText(requireActivity(), getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show()
            return
        }
        reminderText?.visibility = View.GONE
        progressView?.setProgressColors(R.color.c_heart_progress_start, R.color.c_heart_progress_end)
        measureTipText?.visibility = View.VISIBLE
        measureTipText?.text = getString(R.string.put_finger_on)
        oxygenButton?.visibility = View.GONE
        heartButton?.visibility = View.GONE
        stopButton?.visibility = View.VISIBLE
        stopButton?.setTextColor(requireActivity().resources.getColor(R.color.c_measure_heart_stop_text))
        val helper = stopButton?.helper
        helper?.setBackgroundColorNormal(requireActivity().getColor(R.color.c_measure_heart_stop))
        resultLayout?.visibility = View.VISIBLE
        nameView?.text = getString(R.string.heart_rate)
        resultText?.text = "--"
        resultUnitText?.text = "bpm"
        oxygenBarLayout?.visibility = View.GONE
        heartBarLayout?.visibility = View.VISIBLE
        heartErrLowView?.visibility = View.GONE
        heartNormalView?.visibility = View.GONE
        heartErrHighView?.visibility = View.GONE

        measuring = true
        enableTorch()
        //20s is one time
        durationSeconds = 20
        startTime = System.currentTimeMillis()
        lastCheckTime = System.currentTimeMillis()
    }

    /**
     * The preview callback is removed before stopping and releasing, so no frame handler runs on a
     * released camera; the null lets startCamera reopen it.
     */
    fun releaseCamera() {
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    /**
     * checkCallingOrSelfPermission succeeds only when the CAMERA runtime permission has been
     * granted to this app.
     */
    fun hasCameraPermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Called from bindViews during onViewCreated, while the fragment is attached and context is
     * set.
     */
    fun loadClassifier() {
        classifier = ClassifierFactory.create(context?.assets, MODEL_NAME)
    }

    /**
     * Among the supported sizes that fit within the surface, it keeps the smallest area, and the
     * first one on ties; with a 1080×1920 surface, 1920×1080 is skipped and 320×240 beats 640×480.
     */
    fun chooseSmallestPreviewSize(desiredWidth: Int, desiredHeight: Int, camera: Camera.Parameters): Camera.Size? {
        var smallestSize: Camera.Size? = null
        val supportedPreviewSizes = camera.supportedPreviewSizes
        for (supportedPreviewSize in supportedPreviewSizes) {
            if (supportedPreviewSize.width <= desiredWidth && supportedPreviewSize.height <= desiredHeight) {
                if (smallestSize == null) {
                    smallestSize = supportedPreviewSize
                } else {
                    val resultArea = smallestSize.width * smallestSize.height
                    val newArea = supportedPreviewSize.width * supportedPreviewSize.height
                    if (newArea < resultArea)
                        smallestSize = supportedPreviewSize
                }
            }
        }
        return smallestSize
    }

    /**
     * An empty list gives 0 / 0 = NaN, so callers pass only non-empty lists.
     */
    fun averageOf(resultList: List<Float>): Float {
        var sum = 0f
        for (r in resultList) {
            sum += r
        }
        // Callers truncate with toInt: 97, 98 and 96.5 sum to 291.5, giving 97.17, shown as 97.
        return sum / resultList.size
    }

    /**
     * Called once from onViewCreated; it also registers the surface callback, creates the wake
     * lock and loads the classifier, all of which a run depends on.
     */
    fun bindViews(view: View) {
        reminderText = view.findViewById(R.id.tv_reminder)
        hotTipText = view.findViewById(R.id.tv_hot_tip)
        measureTipText = view.findViewById(R.id.tv_measure_tip)
        progressView = view.findViewById(R.id.crv_measure)
        progressView?.setProgress(0)
        surfaceView = view.findViewById(R.id.sv_measure)
        surfaceHolder = surfaceView!!.holder
        surfaceHolder?.addCallback(surfaceCallback)
        // setType is deprecated and ignored on current Android versions.
        @Suppress("DEPRECATION")
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        oxygenButton = view.findViewById(R.id.tv_measure_oxygen)
        oxygenButton?.setOnClickListener { view -> onOxygenClick(view) }
        heartButton = view.findViewById(R.id.tv_measure_heart)
        heartButton?.setOnClickListener { view -> onHeartClick(view) }
        stopButton = view.findViewById(R.id.tv_measure_stop)
        stopButton?.setOnClickListener { view -> onStopClick(view) }
        resultLayout = view.findViewById(R.id.ll_measure_result)
        resultText = view.findViewById(R.id.tv_measure_result)
        resultUnitText = view.findViewById(R.id.tv_measure_result_unit)
        nameView = view.findViewById(R.id.tv_measure_name)
        oxygenBarLayout = view.findViewById(R.id.rl_measure_oxygen_bar)
        oxygenErrView = view.findViewById(R.id.iv_oxygen_err)
        oxygenNormalView = view.findViewById(R.id.iv_oxygen_normal)
        heartBarLayout = view.findViewById(R.id.rl_measure_heart_bar)
        heartErrLowView = view.findViewById(R.id.iv_heart_err_low)
        heartNormalView = view.findViewById(R.id.iv_heart_normal)
        heartErrHighView = view.findViewById(R.id.iv_heart_err_high)

        //keep screen on
        val powerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        // FULL_WAKE_LOCK keeps the screen on at full brightness while it is held, from startCamera
        // to releaseCamera.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen")

        loadClassifier()
    }

    /**
     * The result, errors and completion are all ignored; the type strings used here are
     * "HEART_RATE" and "BLOOD_OXYGEN".
     */
    fun uploadMeasureData(type: String, value: Int) {
        RequestLauncher.launchRequest(
                extract = { MeasureRepository.getInstance().uploadMeasureData(type, value) },
                consume = { },
                onError = { },
                onComplete = {}
        )
    }

    /**
     * RED marks a red average below the recent mean (falling), GREEN one above it.
     */
    enum class SignalTrend {
        GREEN, RED
    }

    companion object {

        /**
         * Channel selectors passed to OxygenSignalAnalyzer.channelAverage.
         */
        const val RED = 1
        const val GREEN = 2
        const val BLUE = 3

        /**
         * Values added to oxygenSamples per frame; it sets the 270-float classifier window size.
         */
        const val PROCESSED_SIGNAL_CHANNELS = 3

        /**
         * Used as the dark-frame counter's reset value and, divided by 5, as the 2 s heart-rate
         * window.
         */
        const val FRAME_RATE_TEN = 10

        /**
         * Used only as the index into stateCounters.
         */
        const val FRAME_RATE_TWENTY = 20

        private const val MEASURE_TYPE_HEART_RATE = 2

        private const val MEASURE_TYPE_OXYGEN = 1

        private const val MODEL_NAME = "oxi.tflite"
    }

}
