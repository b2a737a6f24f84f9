/*
 * Reacts to system download broadcasts: when a finished download's id matches the one
 * DownloadInstaller reports, it looks up the file's Uri and hands it to
 * DownloadInstaller.installApk, while a download-notification click opens the system downloads
 * list.
 */
package com.dalvotor.healthymeasure.download.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import unnamed.DownloadInstaller;
import unnamed.AppLogger;

public class ApkInstallReceiver extends BroadcastReceiver {

    public static void installDownloadedApk(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without the download service, nothing is installed or logged.
        if (downloadManager == null) return;
        // DownloadManager returns null here unless the download finished successfully, which
        // selects the failure branch.
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

        if (uri != null) {
            AppLogger.getInstance().log("file location " + uri);
            DownloadInstaller.installApk(context, uri);
        } else {
            AppLogger.getInstance().log("download failed");

        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra yields -1, which then goes through the same id comparison.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only react to the download this app started itself
            if (downloadId == DownloadInstaller.getDownloadId(context)) {
                AppLogger.getInstance().log("download complete. downloadId is " + downloadId);
                installDownloadedApk(context, downloadId);
            }
        }
        else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Intent intentClickNotification = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is required because a receiver's context is not an Activity.
            intentClickNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentClickNotification);
        }
    }
}
