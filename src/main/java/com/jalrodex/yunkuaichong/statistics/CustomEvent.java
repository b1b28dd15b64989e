/*
 * Carries one statistics event's id and parameter map. The getter returns the stored map itself,
 * and both fields stay null until populated.
 */
package com.jalrodex.yunkuaichong.statistics;

import java.util.HashMap;

/**
 * 自定义统计事件：事件id和参数，由H5的JSON解析而来
 */
public class CustomEvent {
    private String id;
    private HashMap<String, Object> params;

    public String getId() {
        return id;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
