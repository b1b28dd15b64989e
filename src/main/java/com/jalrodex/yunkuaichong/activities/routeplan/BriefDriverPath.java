package com.jalrodex.yunkuaichong.activities.routeplan;

/**
 * What a route tab shows: the route's name, its time in seconds and its length in metres.
 */
public class BriefDriverPath {
    private String name;
    private int time;
    private int length;

    public BriefDriverPath(String name, int time, int length) {
        this.name = name;
        this.time = time;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public int getLength() {
        return length;
    }
}
