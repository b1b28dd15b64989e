/*
 * Update details for the app (update and force flags, version number, description, download URL)
 * and for the web front end (version number, URL), all strings. With no setters, every field stays
 * null unless filled from outside the class.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 版本更新信息：app版本（isUpdate为1时需要更新）和H5资源版本
 */
public class UpdateInfo {
    private String isUpdate;
    private String isForceUpdateFlag;
    private String versionNo;
    private String versionDesc;
    private String releaseUrl;
    private String h5VersionNo;
    private String h5ReleaseUrl;

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getIsForceUpdateFlag() {
        return isForceUpdateFlag;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getReleaseUrl() {
        return releaseUrl;
    }

    public String getH5VersionNo() {
        return h5VersionNo;
    }

    public String getH5ReleaseUrl() {
        return h5ReleaseUrl;
    }
}
