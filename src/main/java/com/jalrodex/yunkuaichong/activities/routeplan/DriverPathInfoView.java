/*
 * A tab view for one route. The constructor inflates its layout into itself and finds the texts,
 * setDriverPathInfo fills them from a BriefDriverPath, and select or unSelect switch the name and
 * time colours and the background.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.utils.AMapUtil;

/**
 * One route tab: the route's name, time and length. A selected tab shows its texts in the
 * highlight colour on a tinted background.
 */
public class DriverPathInfoView extends FrameLayout {
    private View lyPathInfo;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvLength;

    public DriverPathInfoView(Context context, boolean needDivider) {
        super(context);
        View.inflate(context, R.layout.view_driver_path_info, this);
        // needDivider shows the divider line; GONE also gives up the line's space.
        findViewById(R.id.v_path_divider).setVisibility(needDivider ? VISIBLE : GONE);
        lyPathInfo = findViewById(R.id.ly_path_info);
        tvName = (TextView) findViewById(R.id.tv_path_name);
        tvTime = (TextView) findViewById(R.id.tv_path_time);
        tvLength = (TextView) findViewById(R.id.tv_path_length);
    }

    public void setDriverPathInfo(BriefDriverPath path) {
        tvName.setText(path.getName());
        // The time is given in seconds and the length in metres; AMapUtil turns both into readable
        // text.
        tvTime.setText(AMapUtil.getFriendlyTime(path.getTime()));
        tvLength.setText(AMapUtil.getFriendlyLength(path.getLength()));
    }

    public void select() {
        int color = ContextCompat.getColor(getContext(), R.color.route_path_selected);
        tvName.setTextColor(color);
        // The length text keeps its colour in both states.
        tvTime.setTextColor(color);
        lyPathInfo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.route_path_selected_bg));
    }

    public void unSelect() {
        int color = ContextCompat.getColor(getContext(), R.color.route_path_normal);
        tvName.setTextColor(color);
        tvTime.setTextColor(color);
        // Fully transparent, so nothing of the highlight remains.
        lyPathInfo.setBackgroundColor(0x00000000);
    }
}
