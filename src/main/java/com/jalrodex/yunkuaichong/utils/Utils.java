/*
 * Stateless static helpers shared by the app: emptiness checks, toasts and string resources,
 * device, package and screen facts, dp conversion, dates and random strings, network
 * classification, installed-app checks, recursive deletion and zip extraction. No method keeps
 * state between calls. getString reads through YkcApp.getInstance(), so it needs the application
 * object to exist. upZip checks each entry's path before writing it and hands every file entry to
 * copy, which closes both streams itself.
 */
package com.jalrodex.yunkuaichong.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jalrodex.yunkuaichong.common.YkcApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 常用工具
 */
public class Utils {

    public static boolean isStringEmpty(String str) {
        // Only null or length 0 count as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return YkcApp.getInstance().getString(resId);
    }

    /**
     * 本机app的版本名称
     */
    public static String getVersionName(Context context) {
        try {
            // Returns "" rather than null when the package lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceNo(Context context) {
        // The setting is returned as is, including null when it is unset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 状态栏高度，单位px
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists, and the height is then reported as 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 今天的日期，如2023-09-19
     */
    public static String getTodayDate() {
        // A fixed locale keeps the output independent of the device language; the device's default
        // time zone still decides the day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间戳，毫秒
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 4位随机字符串（字母和数字）
     */
    public static String fourBitNostr() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // 62 characters over 4 positions give 62^4 = 14,776,336 possible strings.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 网络类型：WIFI、2G、3G、4G、5G，无网络时为空
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Connected networks other than Wi-Fi and mobile, such as Ethernet, also report an empty
        // string.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Any mobile subtype not listed above, including UMTS, HSPA and unknown ones, is
                // reported as 3G.
                return "3G";
        }
    }

    public static boolean isWxInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Presence is judged only by whether getPackageInfo throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        // Children go first because File.delete cannot remove a non-empty directory; listFiles
        // returns null on an I/O error, and the loop is then skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 解压zip到目标目录，成功返回true
     */
    public static boolean upZip(String zipPath, String targetPath) {
        try {
            File target = new File(targetPath);
            // The trailing separator makes the prefix test exact: with target /data/x, an entry
            // resolving to /data/xy/a.txt fails because /data/xy/a.txt does not start with
            // /data/x/.
            String targetCanonical = target.getCanonicalPath() + File.separator;
            ZipFile zipFile = new ZipFile(zipPath);
            try {
                java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(target, entry.getName());
                    // 不允许解压到目标目录以外
                    if (!out.getCanonicalPath().startsWith(targetCanonical)) {
                        // One escaping entry aborts the whole extraction with false; files already
                        // written stay on disk.
                        return false;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parents are created because a zip need not list a directory entry before the
                    // files inside it.
                    out.getParentFile().mkdirs();
                    // copy closes both the entry stream and the file stream.
                    copy(zipFile.getInputStream(entry), new FileOutputStream(out));
                }
            } finally {
                // Runs on the early return and on exceptions too, so the zip is closed on every
                // path.
                zipFile.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制流的内容，完成后关闭两个流
     */
    static void copy(InputStream in, OutputStream os) throws IOException {
        try {
            // Reads 8 KB chunks until read returns -1; writing len bytes matters because the last
            // chunk is usually shorter than the buffer.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            in.close();
            os.close();
        }
    }
}
