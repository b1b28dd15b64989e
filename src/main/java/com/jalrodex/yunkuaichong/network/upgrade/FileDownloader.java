/*
 * A singleton around one OkHttpClient that streams a URL's body into a file. downloadFile starts a
 * new thread for each call, and doDownload makes a blocking request, writes the body in 8 KB
 * chunks and posts percentage updates. The thread then posts success, or on any exception deletes
 * the file at path and posts the error text. All listener calls go through a Handler on the main
 * looper, so they run on the main thread in the order posted.
 */
package com.jalrodex.yunkuaichong.network.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file to a local path on a background thread. The listener's callbacks arrive on the
 * main thread.
 */
public class FileDownloader {

    private static FileDownloader sInstance;

    /**
     * One client shared by all downloads, so its connection pool and dispatcher are shared too.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized FileDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloader();
        }
        return sInstance;
    }

    private FileDownloader() {
    }

    public void downloadFile(final String url, final String path, final DownLoadListener listener) {
        // A new thread for each call, so several downloads can run at once on the shared client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doDownload(url, path, listener);
                    // Posted after every progress post from doDownload, so on the main thread
                    // success always follows the last progress update.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (final Exception e) {
                    // Deletes whatever was written at path, including a partly written file.
                    new File(path).delete();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a missing exception message into the text
                            // "null".
                            listener.onDownloadFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private void doDownload(String url, String path, final DownLoadListener listener) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = mClient.newCall(request).execute();
        try {
            // A non-2xx reply becomes an IOException such as "404:Not Found", which downloadFile
            // reports as a failure.
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + ":" + response.message());
            }
            ResponseBody body = response.body();
            // This is -1 when the server sends no length; in that case no progress is posted.
            long total = body.contentLength();
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // Creates missing parent folders so that FileOutputStream can open the file.
                parent.mkdirs();
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // A whole percent, e.g. 8192 of 20000 bytes gives 819200 / 20000 = 40.
                        final int progress = (int) (done * 100 / total);
                        // Posting only on a change limits updates to one per whole percent instead
                        // of one per chunk.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            // Closes the response, and with it the body stream, on every path, including the
            // thrown status error.
            response.close();
        }
    }

    public interface DownLoadListener {
        void onDownloading(int progress);

        void onDownloadSuccess();

        void onDownloadFailed(String e);
    }
}
