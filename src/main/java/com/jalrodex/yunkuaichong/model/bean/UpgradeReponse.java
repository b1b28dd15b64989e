/*
 * Upgrade response whose data field Gson fills with an UpdateInfo, exposed through a getter only.
 */
package com.jalrodex.yunkuaichong.model.bean;

import com.jalrodex.yunkuaichong.bean.UpdateInfo;
import com.jalrodex.yunkuaichong.network.http.BaseBean;

public class UpgradeReponse extends BaseBean {
    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }

}
