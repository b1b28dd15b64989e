/*
 * A write-only device description: device number, version code, terminal brand and terminal model
 * are strings, each set through its own setter. Fields not set stay null, and the class has no
 * getters.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 设备信息
 */
public class DeviceBean {
    private String deviceNo;
    private String versionCode;
    private String terminalBrand;
    private String terminalModel;

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setTerminalBrand(String terminalBrand) {
        this.terminalBrand = terminalBrand;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }
}
