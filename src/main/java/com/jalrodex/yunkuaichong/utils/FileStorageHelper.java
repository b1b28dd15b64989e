/*
 * Copies a raw resource into a named file under storagePath, creating the directory first.
 */
package com.jalrodex.yunkuaichong.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
            // FileOutputStream truncates an existing file of that name. An IOException is only
            // printed and never reaches the caller.
            Utils.copy(context.getResources().openRawResource(rawId), new FileOutputStream(new File(dir, fileName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
