package com.jalrodex.yunkuaichong.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件存储
 */
public class FileStorageHelper {

    /**
     * 把raw资源复制为目录下的文件
     */
    public static void copyFilesFromRaw(Context context, int rawId, String fileName, String storagePath) {
        File dir = new File(storagePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            OutputStream os = new FileOutputStream(new File(dir, fileName));
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                in.close();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
