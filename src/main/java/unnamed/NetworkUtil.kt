package unnamed

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object NetworkUtil {
    private val client = OkHttpClient()

    /**
     * Asynchronous GET; the callback runs on OkHttp's thread, not the main one.
     */
    fun get(url: String, callback: RequestCallback) {
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) {
                        callback.onSuccess(it.body?.string().orEmpty())
                    } else {
                        callback.onError("HTTP ${it.code}")
                    }
                }
            }
        })
    }

    /**
     * Hands the apk to the system DownloadManager and keeps the download id, which
     * ApkInstallReceiver matches when the download completes.
     */
    fun download(activity: Activity, url: String) {
        val request = DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setMimeType(DownloadInstaller.APK_MIME_TYPE)
            .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "healthymeasure.apk")
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.enqueue(request)
        PreferenceStore.putString(DownloadInstaller.KEY_DOWNLOAD_ID, id.toString())
    }
}
