/*
 * Clears the app's cache directory by handing each top-level entry to Utils.deleteFile.
 */
package com.jalrodex.yunkuaichong.tools.filecache;

import android.content.Context;

import com.jalrodex.yunkuaichong.utils.Utils;

import java.io.File;

/**
 * 文件缓存
 */
public class FileCache {

    /**
     * 删除缓存目录下的所有文件
     */
    public static void clearAllItems(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles gives null when the directory can't be listed, and nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            Utils.deleteFile(file);
        }
    }
}
