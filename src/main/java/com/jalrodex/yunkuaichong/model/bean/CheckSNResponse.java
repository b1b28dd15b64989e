package com.jalrodex.yunkuaichong.model.bean;

import com.jalrodex.yunkuaichong.network.http.BaseBean;

public class CheckSNResponse extends BaseBean {
    /**
     * The gun number found for the pile name; null or empty when none was found.
     */
    private String gunNo;

    public String getGunNo() {
        return gunNo;
    }
}
