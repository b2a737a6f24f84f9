package unnamed

import android.Manifest
import androidx.core.app.ActivityCompat
import com.dalvotor.healthymeasure.activity.MainActivity
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

/**
 * The camera permission's dispatcher for MainActivity, as the permissions-dispatcher processor
 * would generate it.
 */
object PermissionHelper {
    const val REQUEST_SHOWCAMERA = 0
    val PERMISSION_SHOWCAMERA = arrayOf(Manifest.permission.CAMERA)

    fun showCameraWithPermissionCheck(target: MainActivity) {
        if (PermissionUtils.hasSelfPermissions(target, *PERMISSION_SHOWCAMERA)) {
            target.showCamera()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, *PERMISSION_SHOWCAMERA)) {
            target.showRationaleForCamera(ShowCameraPermissionRequest(target))
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
        }
    }

    fun onRequestPermissionsResult(target: MainActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_SHOWCAMERA) {
            return
        }
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            target.showCamera()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, *PERMISSION_SHOWCAMERA)) {
            target.onCameraNeverAskAgain()
        } else {
            target.onCameraDenied()
        }
    }

    private class ShowCameraPermissionRequest(target: MainActivity) : PermissionRequest {
        private val weakTarget = WeakReference(target)

        override fun proceed() {
            val target = weakTarget.get() ?: return
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
        }

        override fun cancel() {
            weakTarget.get()?.onCameraDenied()
        }
    }
}

/**
 * MeasureFragment's counterpart of PermissionHelper for the camera permission's result.
 */
object PermissionHandler {
    fun onRequestPermissionsResult(target: MeasureFragment, requestCode: Int, grantResults: IntArray) {
        if (requestCode != PermissionHelper.REQUEST_SHOWCAMERA) {
            return
        }
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            target.restartCamera()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, *PermissionHelper.PERMISSION_SHOWCAMERA)) {
            target.showPermanentlyDenied()
        } else {
            target.showPermissionDenied()
        }
    }
}
