/*
 * Wraps the list given to the constructor; the reference is stored, not copied.
 */
package com.jalrodex.yunkuaichong.bean;

import java.util.ArrayList;

/**
 * 已安装的导航地图类型（gd、bd）
 */
public class NavTypesBean {
    private ArrayList<String> navTypes;

    public NavTypesBean(ArrayList<String> navTypes) {
        this.navTypes = navTypes;
    }
}
