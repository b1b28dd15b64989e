/*
 * Posts a version string with an android terminal type to the upgrade-info endpoint. Success
 * stores the parsed UpgradeReponse for getBean before telling the callback true; failure only
 * tells it false.
 */
package com.jalrodex.yunkuaichong.model;

import com.jalrodex.yunkuaichong.model.bean.UpgradeReponse;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;

import java.util.HashMap;

public class UpgradeModel extends BaseModel {
    private final static String TAG = "UpgradeModel";
    private final static String url = BASE_URL + "/mt/route/support/app/sys/upgrade/queryUpgradeInfo";

    private UpgradeReponse bean;

    /**
     * Stays null until a request succeeds, and a later failure keeps the previous value.
     */
    public UpgradeReponse getBean() {
        return bean;
    }

    public UpgradeModel(IModelComplete complete) {
        mComplete = complete;
        mHttpClient = new MyOkHttpClient(this, 1, 0);
    }

    public void doCheckUpgrade(String version) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("versionNo", version);
        param.put("terminalType", "android");

        mHttpClient.post(url, UpgradeReponse.class, param);
    }

    @Override
    protected void onResponseSuccess(Object response) {
        super.onResponseSuccess(response);

        bean = (UpgradeReponse) response;
        onComplete(true);
    }

    @Override
    protected void onResponseFailed(int errorCode, String throwable) {
        onComplete(false);
    }
}
