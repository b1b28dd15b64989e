package com.jalrodex.yunkuaichong.views.tagview;

/**
 * One label of a TagView and how it looks. Sizes: tagTextSize in sp, layoutBorderSize in dp,
 * radius in px.
 */
public class Tag {
    public String text;
    public int tagTextColor = 0xFF333333;
    /** Background in the normal state. */
    public int layoutColor = 0xFFFFFFFF;
    /** Background while pressed. */
    public int layoutColorPress = 0xFFEEEEEE;
    public int layoutBorderColor = 0xFFCCCCCC;
    public float radius = 0f;
    public float tagTextSize = 12f;
    public float layoutBorderSize = 0f;
    /** A deletable tag is removed from its TagView when tapped. */
    public boolean isDeletable = false;

    public Tag(String text) {
        this.text = text;
    }
}
