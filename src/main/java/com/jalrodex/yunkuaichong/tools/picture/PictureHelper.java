package com.jalrodex.yunkuaichong.tools.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a chosen picture into base64 JPEG data, sized down to fit the asked bounds.
 */
public class PictureHelper {
    private static volatile String sCurrentImageBase64Data;

    /**
     * The base64 data of the last picture getSuitableBitmap made.
     */
    public static String getCurrentImageBase64Data() {
        return sCurrentImageBase64Data;
    }

    /**
     * A file path for the uri: the path of a file uri, the media store's path of a content uri,
     * or else a copy of the content in the cache dir. Null when there is none.
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).canRead()) {
                            return path;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No readable path in the media store: copy the content.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On a background thread: decodes the picture at path to fit within maxWidth x maxHeight,
     * compresses it to JPEG at quality (lowered in steps of 10 while the data is over maxSizeKb;
     * 0 means no size limit) and keeps its base64 data. Then sends handler message 0, or 1 when
     * the picture can't be read.
     */
    public static void getSuitableBitmap(Context context, final Handler handler, final String path,
                                         final int maxSizeKb, final int quality,
                                         final int maxWidth, final int maxHeight) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    data = toBase64Jpeg(path, maxSizeKb, quality, maxWidth, maxHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    sCurrentImageBase64Data = data;
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private static String toBase64Jpeg(String path, int maxSizeKb, int quality, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int q = quality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        while (maxSizeKb > 0 && out.size() > maxSizeKb * 1024 && q > 10) {
            q -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        }
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
