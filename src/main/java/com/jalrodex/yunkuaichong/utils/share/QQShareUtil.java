/*
 * Shares a link card to a QQ chat through the Tencent SDK. share prepares a local icon file once,
 * creates one Tencent client with QQ_APP_ID on first use and reuses it after that, then passes
 * title, summary, link and icon to shareToQQ. BaseUiListener relays the outcome to whatever
 * GlobalShareListener holds at that moment.
 */
package com.jalrodex.yunkuaichong.utils.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.utils.FileStorageHelper;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QQShareUtil {

    /**
     * Must be set through setQqAppId before the first share, since the client is created once with
     * the value read then.
     */
    public static String QQ_APP_ID = "";//填写申请的APPID
    private static Tencent tencent ;

    /**
     * Kept for the life of the process after the first share, so the icon is located or copied
     * only once.
     */
    private static String localImagePath;


    public static void setQqAppId(String appId){
        QQ_APP_ID = appId;
    }

    /**
     * Each callback does nothing when no listener is registered; errors and cancels both reach
     * onShareFailed and differ only in their message.
     */
    public static class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            if(GlobalShareListener.getListener() != null){
                GlobalShareListener.getListener().onShareSuccess();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if(GlobalShareListener.getListener() != null){
                GlobalShareListener.getListener().onShareFailed("分享失败"+uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if(GlobalShareListener.getListener() != null){
                GlobalShareListener.getListener().onShareFailed("取消分享");
            }
        }
    }

    public static void share(Activity activity, String url, String title, String content){
        String iconKey = "ykc.png";
        // The raw resource is copied into the external cache as ykc.png only when that file is
        // missing, so later runs reuse the copy.
        if(Utils.isStringEmpty(localImagePath)){
            File iconFile = new File(activity.getExternalCacheDir(), iconKey);
            if(!iconFile.exists()){
                FileStorageHelper.copyFilesFromRaw(activity, R.raw.ykc,iconKey, iconFile.getParent());
            }
            localImagePath = iconFile.getAbsolutePath();
        }
        if(tencent == null)tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());//建议使用全局的tencent变量，而不是每次new Tencent(context,"appid);
        // If no client exists, nothing is shared and no listener is called.
        if(tencent == null)return;
        final Bundle params = new Bundle();
        /**************************   分享到QQ聊天界面  ****************************/
        params.putInt("req_type",1);
        params.putString("title",title);
        params.putString("summary",content);
        params.putString("targetUrl",url);
        params.putString("imageLocalUrl",localImagePath);
        params.putString("appName","秦充电");
        tencent.shareToQQ(activity, params, new BaseUiListener());
    }

    /**
     * Copies the asset of the same name into the internal cache dir and returns true when the copy
     * is in place; a file already longer than 10 bytes counts as written and is kept, a missing
     * one is created first, and any IOException yields false.
     */
    private static boolean copyAssetAndWrite(Context context,String fileName){

        try {

            File cacheDir=context.getCacheDir();

            if (!cacheDir.exists()){
                cacheDir.mkdirs();
            }

            File outFile =new File(cacheDir,fileName);

            if (!outFile.exists()){

                boolean res=outFile.createNewFile();

                if (!res){
                    return false;
                }
            }else {
                if (outFile.length()>10){//表示已经写入一次
                    return true;
                }
            }

            InputStream is=context.getAssets().open(fileName);

            FileOutputStream fos = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int byteCount=0;

            while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
            }
            fos.flush();//刷新缓冲区
            is.close();
            fos.close();

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
