/*
 * A ViewGroup that flows tag TextViews left to right and wraps to a new row when the next tag
 * would pass the available width, with one spacing gap between tags and between rows. The tags
 * list mirrors the child views: addTag appends to both, and tapping a deletable tag removes it
 * from both. onMeasure measures each child at natural size, works out the rows and, in single-line
 * mode, sets overflowing children to GONE. onLayout repeats the same row logic over the visible
 * children, so the two passes must stay in step.
 */
package com.jalrodex.yunkuaichong.views.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tag labels out left to right, wrapping to new lines; in single-line mode the tags that do
 * not fit on the first line are left out.
 */
public class TagView extends ViewGroup {
    /**
     * Same order as the child views; addTag, removeAllTags and the delete click keep the two
     * aligned.
     */
    private final List<Tag> tags = new ArrayList<>();
    private boolean singleLine;
    private int spacing;

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Gap between tags in a row and between rows: 6dp converted to px for this display.
        spacing = dp(6);
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        // A relayout is enough: onMeasure applies the mode by hiding or showing children.
        requestLayout();
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        addView(createTagView(tag));
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    private TextView createTagView(final Tag tag) {
        TextView tv = new TextView(getContext());
        tv.setText(tag.text);
        tv.setTextColor(tag.tagTextColor);
        // Size is in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        tv.setSingleLine(true);
        tv.setPadding(dp(6), dp(2), dp(6), dp(2));

        StateListDrawable background = new StateListDrawable();
        // The pressed state must come first: StateListDrawable uses the first matching entry, and
        // the empty state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, shape(tag, tag.layoutColorPress));
        background.addState(new int[]{}, shape(tag, tag.layoutColor));
        tv.setBackground(background);

        if (tag.isDeletable) {
            // The lambda captures the Tag itself, not an index, so earlier removals cannot make it
            // remove the wrong entry.
            tv.setOnClickListener(v -> {
                tags.remove(tag);
                removeView(v);
            });
        }
        return tv;
    }

    private GradientDrawable shape(Tag tag, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(tag.radius);
        if (tag.layoutBorderSize > 0) {
            // The border is converted from dp to px and kept at least 1px, so a 0.3dp border at
            // density 1 (0.3px, which rounds to 0) still draws.
            d.setStroke(Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    tag.layoutBorderSize, getResources().getDisplayMetrics()))), tag.layoutBorderColor);
        }
        return d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no wrapping limit, so every tag lands on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children are measured unconstrained so each tag reports its full text width; oversized
        // ones are capped below.
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        boolean firstLineFull = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, childSpec);
            // A tag wider than the row is capped to the row width; Math.max keeps the cap at 0
            // when padding exceeds the given width and maxWidth goes negative.
            int w = Math.min(child.getMeasuredWidth(), Math.max(0, maxWidth));
            int h = child.getMeasuredHeight();
            // x > 0 stops a wrap before a row's first tag, so an oversized tag takes a row of its
            // own. With maxWidth 100, spacing 6 and three 40px tags: x goes 0, then 46, then 92,
            // and 92 + 40 > 100 wraps the third tag.
            if (x > 0 && x + w > maxWidth) {
                if (singleLine) {
                    // firstLineFull is never reset within a pass, so every later tag is hidden
                    // even if it would fit in the space left.
                    firstLineFull = true;
                }
                if (!firstLineFull) {
                    x = 0;
                    y += lineHeight + spacing;
                    lineHeight = 0;
                }
            }
            // Tags left out in single-line mode are hidden; they are still measured each pass so
            // they come back when there is room.
            int visibility = firstLineFull ? GONE : VISIBLE;
            if (child.getVisibility() != visibility) {
                child.setVisibility(visibility);
            }
            if (firstLineFull) continue;
            // Taken before x advances, so the trailing spacing is not counted in the width.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // y only covers the rows above the last one, so the last row's height is added; no
        // children means height 0.
        int contentHeight = getChildCount() == 0 ? 0 : y + lineHeight;
        // resolveSize gives EXACTLY specs their size and caps the wanted size at an AT_MOST limit.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are recomputed from the final width, which may differ from the one given to
        // onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children set to GONE in onMeasure are skipped, so in single-line mode only the first
            // row is placed.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = Math.min(child.getMeasuredWidth(), Math.max(0, maxWidth));
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            // The capped w is used instead of the measured width, so an oversized tag is squeezed
            // into the row.
            child.layout(left, top, left + w, top + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
