package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

object DownloadInstaller {
    internal const val KEY_DOWNLOAD_ID = "UPDATE_DOWNLOAD_ID"
    internal const val APK_MIME_TYPE = "application/vnd.android.package-archive"

    /**
     * The id NetworkUtil.download stored, or -1 when there is none.
     */
    @JvmStatic
    fun getDownloadId(context: Context): Long =
        PreferenceStore.getString(KEY_DOWNLOAD_ID)?.toLongOrNull() ?: -1L

    /**
     * Opens the system package installer on the downloaded apk.
     */
    @JvmStatic
    fun installApk(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, APK_MIME_TYPE)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
