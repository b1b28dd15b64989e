package com.jalrodex.yunkuaichong.network.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the app's installation package through the system DownloadManager. The finished
 * download shows a notification; tapping it opens the package for installing.
 */
public class DownloadManagerUtil {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Context mContext;

    public DownloadManagerUtil(Context context) {
        mContext = context;
    }

    /**
     * Queues the download into the app's own download folder and returns its id.
     */
    public long download(String url, String title, String description) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (fileName == null || fileName.length() == 0) {
            fileName = "app.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        return getManager().enqueue(request);
    }

    /**
     * Cancels the download with this id and removes what it has written.
     */
    public void clearCurrentTask(long downloadId) {
        getManager().remove(downloadId);
    }

    private DownloadManager getManager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
