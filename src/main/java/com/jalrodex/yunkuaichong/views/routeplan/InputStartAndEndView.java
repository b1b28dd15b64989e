/*
 * Compound view holding a route's start and end places. Its two rows open the place search page, a
 * flip control swaps the places, and a button asks the hosting activity to plan the route. Places
 * arrive through updateStart and updateEnd, which store them as SearchInfo and show their names.
 * Flip and search act only once the needed places are set. Both cast the view's context to
 * DriveRouteActivity, and the pickers cast it to BaseActivity, so the view must live inside such
 * an activity.
 */
package com.jalrodex.yunkuaichong.views.routeplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.BaseActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.DriveRouteActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.SearchPlaceActivity;
import com.jalrodex.yunkuaichong.db.SearchInfo;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.YkcButton;

public class InputStartAndEndView extends FrameLayout {

    private TextView tvStart, tvEnd;
    /**
     * Both are null until updateStart or updateEnd runs. The null checks in flip and search depend
     * on that.
     */
    private SearchInfo startSearchInfo, endSearchInfo;
    private YkcButton btnSearch;


    public InputStartAndEndView(Context context) {
        super(context);
        initViews();
    }

    public InputStartAndEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InputStartAndEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.fg_input_start_and_end, this);
        tvStart = (TextView) findViewById(R.id.tv_start_place);
        tvEnd = (TextView) findViewById(R.id.tv_end_place);
        findViewById(R.id.ly_start_place).setOnClickListener(view -> {
            // The cast assumes the view was inflated with a BaseActivity as its context. The null
            // check does not guard against a different context type.
            BaseActivity at = (BaseActivity) getContext();
            if (at != null) {
                // Opens the search page with request code 9700. The end row uses 9701, so the two
                // pickers are launched with distinct codes.
                at.jumpToPage(SearchPlaceActivity.class, null, true, 9700, false);
            }
        });
        findViewById(R.id.ly_end_place).setOnClickListener(view -> {
            BaseActivity at = (BaseActivity) getContext();
            if (at != null) {
                at.jumpToPage(SearchPlaceActivity.class, null, true, 9701, false);
            }
        });
        findViewById(R.id.iv_place_flip).setOnClickListener(view -> tryStartEndFlip());

        btnSearch = (YkcButton) findViewById(R.id.btn_start_route_plan);
        btnSearch.setClickListener(view -> tryRoutePlan());

        // 设置默认值
        if (startSearchInfo != null) {
            tvStart.setText(startSearchInfo.getName());
        }

    }

    /**
     * Swapping needs both places. With only one set, the tap does nothing.
     */
    private void tryStartEndFlip() {
        if (startSearchInfo == null || endSearchInfo == null) {
            return;
        }
        SearchInfo temp = startSearchInfo;
        startSearchInfo = endSearchInfo;
        endSearchInfo = temp;
        // Both labels are refreshed after the swap so the text matches the swapped objects.
        tvStart.setText(startSearchInfo.getName());
        tvEnd.setText(endSearchInfo.getName());
        DriveRouteActivity at = (DriveRouteActivity) getContext();
        if (at != null) {
            // Sends the swapped coordinates to the activity as start then end, so the map can
            // follow the new order.
            at.updateStartAndEnd(new LatLng(startSearchInfo.getLat(), startSearchInfo.getLng()),
                    new LatLng(endSearchInfo.getLat(), endSearchInfo.getLng()));
        }
    }


    /**
     * Replaces any earlier start with a new SearchInfo built from the given point and name. It
     * does not call back into the activity.
     */
    public void updateStart(String name, LatLng latLng) {
        startSearchInfo = new SearchInfo(latLng.latitude, latLng.longitude, name);
        tvStart.setText(startSearchInfo.getName());
    }


    /**
     * Same as updateStart but for the destination. The activity is not notified here either.
     */
    public void updateEnd(String name, LatLng latLng) {
        endSearchInfo = new SearchInfo(latLng.latitude, latLng.longitude, name);
        tvEnd.setText(endSearchInfo.getName());
    }


    /**
     * Checks the start before the end, so if neither is set only the start prompt is shown.
     */
    private void tryRoutePlan() {
        if (startSearchInfo == null) {
            Utils.showToast(getContext(), "请设置起点");
            return;
        }
        if (endSearchInfo == null) {
            Utils.showToast(getContext(), "请设置终点");
            return;
        }
        DriveRouteActivity at = (DriveRouteActivity) getContext();
        if (at != null) {
            // The activity plans from its own state, because no places are passed here.
            at.searchRoute();
        }
    }
}
