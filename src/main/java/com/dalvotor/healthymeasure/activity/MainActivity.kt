/*
 * MainActivity is the home screen. It asks for the camera permission, puts a MeasureFragment into
 * the container, wires the two header icons to a popup menu and the history screen, and checks the
 * server for a newer version. The version check runs as a chain: fetchVersionInfo fetches and
 * parses version.json, checkVersionUpdate compares it with the built-in version on the UI thread,
 * and showUpdatePopup shows a prompt only when the server is ahead.
 */
package com.dalvotor.healthymeasure.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.bean.DownloadBean
import com.dalvotor.healthymeasure.dialog.MainMoreDialog
import com.dalvotor.healthymeasure.pop.UpdatePop
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permissions.dispatcher.PermissionRequest
import unnamed.MeasureFragment
import unnamed.MeasureRepository
import unnamed.NetworkUtil
import unnamed.PermissionHelper
import unnamed.RequestCallback
import unnamed.ToastUtil
import unnamed.UpdateClickListener

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // showCamera, onCameraDenied and onCameraNeverAskAgain all call initView, so the measuring
        // screen appears whether or not the camera permission is granted.
        PermissionHelper.showCameraWithPermissionCheck(this)

        val iv_main_direction: ImageView = findViewById(R.id.iv_main_direction)
        iv_main_direction.setOnClickListener { v -> openMoreDialog(v) }

        val iv_main_history: ImageView = findViewById(R.id.iv_main_history)
        iv_main_history.setOnClickListener { v -> openHistory(v) }

        fetchVersionInfo()
    }

    private fun openMoreDialog(view: View) {
        MainMoreDialog.Builder(this).build().showPopupWindow(view)
    }

    private fun openHistory(view: View) {
        startActivity(Intent(this, HistoryRecordActivity::class.java))
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results on to PermissionHelper so the permission outcome reaches it.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }
    
    fun showCamera() {
        initView()
    }
    
    fun showRationaleForCamera(request: PermissionRequest) {
        showPermissionRationale(R.string.permission_camera_rationale, request)
    }
    
    fun onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show()
        initView()
    }
    
    fun onCameraNeverAskAgain() {
        initView()
        Toast.makeText(this, R.string.permission_camera_never_ask_again, Toast.LENGTH_SHORT).show()
    }
    
    fun showPermissionRationale(messageResId: Int, request: PermissionRequest) {
        // setCancelable(false) stops tapping outside or pressing back from closing the dialog, so
        // the request always ends with proceed or cancel.
        AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.allow)) { dialog, which -> proceedPermissionRequest(request, dialog, which) }
            .setNegativeButton(getString(R.string.refuse)) { dialog, which -> cancelPermissionRequest(request, dialog, which) }
            .setCancelable(false)
            .setMessage(messageResId)
            .show()
    }
    
    private fun proceedPermissionRequest(request: PermissionRequest, dialog: DialogInterface, which: Int) {
        request.proceed()
    }
    
    private fun cancelPermissionRequest(request: PermissionRequest, dialog: DialogInterface, which: Int) {
        request.cancel()
    }

    fun fetchVersionInfo() {
        // The current time in milliseconds makes every request URL different, so a cached copy of
        // version.json is not reused.
        val url = "${MeasureRepository.serverUrl()}/version.json?time=${System.currentTimeMillis()}"
        NetworkUtil.get(
            url, object : RequestCallback {
                override fun onSuccess(result: String) {
                    val bean = Gson().fromJson(result, DownloadBean::class.java)
                    // The popup touches views, so the comparison and display are moved to the UI
                    // thread. Errors are dropped silently, and with no answer the app shows no
                    // prompt.
                    runOnUiThread { checkVersionUpdate(bean) }
                }
                override fun onError(s: String?) {}
            }
        )
    }

    // Compares the server version with the installed one part by part
    fun checkVersionUpdate(bean: DownloadBean) {
        // The version needs at least one dot, so an empty version or "2" stops here with no
        // prompt.
        if (TextUtils.isEmpty(bean.version) || !bean.version.contains(".")) {
            return
        }
        // Parts that are not numbers count as 0, so "1.x" becomes [1, 0].
        val serverVersion = bean.version.split(".").map { it.toIntOrNull() ?: 0 }
        // The installed version is read from this literal rather than from the package info,
        // giving [1, 0, 3].
        val localVersion = "1.0.3".split(".").map { it.toInt() }
        if (serverVersion.isEmpty() || localVersion.isEmpty() ||
            serverVersion.size == 1  || localVersion.size == 1) {
            return
        }
        // Only two- or three-part server versions are compared, and four or more parts show
        // nothing. Two parts are checked against the first two local parts, so "1.1" beats 1.0.3
        // (1 equals 1, then 1 > 0) while "1.0" does not. Three parts add a last step, so "1.0.4"
        // beats 1.0.3 because 4 > 3 after two equal parts.
        when (serverVersion.size) {
            2 -> {
                if ((serverVersion[0].compareTo(localVersion[0]) > 0)
                    || (serverVersion[0] == localVersion[0] && serverVersion[1].compareTo(localVersion[1]) > 0)) {
                    val message = if (TextUtils.isEmpty(bean.msg)) getString(R.string.version_update) else bean.msg
                    showUpdatePopup(this, message, bean.url, bean.force)
                }
            }
            3 -> {
                if ((serverVersion[0].compareTo(localVersion[0]) > 0)
                    || (serverVersion[0] == localVersion[0] && serverVersion[1].compareTo(localVersion[1]) > 0)
                    || (serverVersion[0] == localVersion[0] && serverVersion[1] == localVersion[1] && serverVersion[2].compareTo(localVersion[2]) > 0)) {
                    val message = if (TextUtils.isEmpty(bean.msg)) getString(R.string.version_update) else bean.msg
                    showUpdatePopup(this, message, bean.url, bean.force)
                }
            }
        }
    }

    /**
     * A new popup is built on every call. isForce decides both what button 0 does and, further
     * down, whether back closes the popup.
     */
    fun showUpdatePopup(context: Context, message: String, url: String?, isForce: Boolean) {
        val updatePop = UpdatePop.Builder(context)
            .setTitle(getString(R.string.update_tip))
            .setContent(message)
            .setConfirmText(getString(R.string.update))
            .setForce(isForce)
            .setListener(object : UpdateClickListener {
                override fun onClick(which: Int) {
                    when(which) {
                        // Button 0 on a forced update ends the activity and kills the process, so
                        // the app cannot be used without updating.
                        0 -> if (isForce) {
                            finish()
                            android.os.Process.killProcess(android.os.Process.myPid())
                        }
                        // Button 1 starts the download only for a non-empty http or https address,
                        // and any other url does nothing.
                        1 -> if (!TextUtils.isEmpty(url) && (url?.startsWith("http://") == true || url?.startsWith("https://") == true)) {
                            NetworkUtil.download(this@MainActivity, url)
                            ToastUtil.show(getString(R.string.update_loading))
                        }
                    }
                }
            })
            .build()

        if (!updatePop.isShowing) {
            updatePop.showPopupWindow()
        }
        // Back press is turned off for forced updates so the prompt cannot be skipped.
        updatePop.setBackPressEnable(!isForce)
    }

    fun initView() {
        // replace swaps out any fragment already in the container, so repeated calls leave a
        // single MeasureFragment.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, MeasureFragment())
        transaction.commit()
    }

    fun getUploadToken() {
        // Each call starts its own MainScope, and the empty handler swallows any exception from
        // the request so it does not reach the app.
        MainScope().launch(CoroutineExceptionHandler { _, _ -> }) {
            val result = withContext(Dispatchers.IO) { MeasureRepository.getInstance().getUploadToken() }
            result.data
        }
    }

    fun uploadAppMsg() {
        // The upload runs on the IO dispatcher, and any failure is swallowed by the empty handler.
        MainScope().launch(CoroutineExceptionHandler { _, _ -> }) {
            withContext(Dispatchers.IO) { MeasureRepository.getInstance().uploadAppMsg() }
        }
    }
}
