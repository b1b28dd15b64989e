/*
 * Compound view that lays out one DriverPathInfoView per planned route in a row, dividing the
 * screen width evenly among them, and lets the user pick one. setDriverPaths stores the path list
 * and the navigation-button state, then rebuilds the row with the first path selected. Tapping
 * another path moves the highlight and calls selectPath on the hosting DriveRouteActivity, and the
 * navigation button calls startNavigator on it. The view's context must be that activity for these
 * casts to succeed.
 */
package com.jalrodex.yunkuaichong.views.routeplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.routeplan.BriefDriverPath;
import com.jalrodex.yunkuaichong.activities.routeplan.DriveRouteActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.DriverPathInfoView;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.YkcButton;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanResultView extends FrameLayout {

    private YkcButton btnStartNavigation;
    private LinearLayout lyRoutes;
    private List<BriefDriverPath> paths;
    /**
     * Index of the highlighted path. Each rebuild resets it to 0, and onSelectedPath moves it.
     */
    private int currentIndex = 0;
    /**
     * Holds the row's child views in path order, so position i in this list matches paths.get(i).
     */
    private List<DriverPathInfoView> driverPathViews = new ArrayList<>();
    private boolean btnNavEnable;

    public RoutePlanResultView(Context context) {
        super(context);
        initViews();
    }


    public RoutePlanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoutePlanResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    protected void initViews() {
        View.inflate(getContext(), R.layout.fg_route_plan_result, this);
        lyRoutes = (LinearLayout) findViewById(R.id.ly_routes);
        // 开始导航
        btnStartNavigation = (YkcButton) findViewById(R.id.btn_add_pass_by_point);
        btnStartNavigation.setClickListener(view -> tryNavigator());


        if (paths != null) {
            updatePathView();
        }
    }

    private void tryNavigator() {
        DriveRouteActivity at = (DriveRouteActivity) getContext();
        if (at != null) {
            at.startNavigator();
        }
    }


    /**
     * Callers must pass a non-null list, because updatePathView reads its size straight away.
     */
    public void setDriverPaths(List<BriefDriverPath> paths, boolean btnNavEnable) {
        this.paths = paths;
        this.btnNavEnable = btnNavEnable;
        updatePathView();
    }

    private void updatePathView() {

        // Applies the enabled flag given with the paths each time the row is rebuilt.
        if (btnStartNavigation != null) {
            btnStartNavigation.setEnabled(btnNavEnable);
        }
        int count = paths.size();
        // Clearing the index, the view list and the layout together keeps selection state in step
        // with the new children.
        currentIndex = 0;
        driverPathViews.clear();
        lyRoutes.removeAllViews();
        int sw = Utils.getScreenWidth(getContext());
        // Width per path is the screen width divided by the count, truncated. For example, 1080 px
        // with 3 paths gives 360 px each. With no paths the loop does not run and nothing is
        // added.
        int width = (int) ((float) sw / count);
        for (int i = 0; i < count; i++) {
            // Every path after the first gets a divider, so dividers appear only between
            // neighbours.
            boolean needDivider = i != 0;
            DriverPathInfoView dpv = new DriverPathInfoView(getContext(), needDivider);
            lyRoutes.addView(dpv, width, LayoutParams.MATCH_PARENT);
            driverPathViews.add(dpv);
            dpv.setDriverPathInfo(paths.get(i));
            if (i == 0) {
                dpv.select();
            }
            // The tag stores the path index, and the click handler reads it back to learn which
            // path was tapped.
            dpv.setTag(i);
            dpv.setOnClickListener(view -> {
                onSelectedPath((int) dpv.getTag());
            });
        }
    }

    /**
     * The parameter shadows the field. Bare currentIndex is the tapped index, and
     * this.currentIndex is the current selection.
     */
    private void onSelectedPath(int currentIndex) {
        if (Utils.isListEmpty(paths)) {
            return;
        }
        // Ignores indexes outside 0 to size minus 1, and tapping the already selected path.
        if (currentIndex < 0 || currentIndex > paths.size() - 1) {
            return;
        }
        if (currentIndex == this.currentIndex) {
            return;
        }
        // The field is updated before the activity check. If the context were null, the highlight
        // would not move even though the index had.
        this.currentIndex = currentIndex;
        DriveRouteActivity at = (DriveRouteActivity) getContext();
        if (at != null) {
            for (int i = 0; i < driverPathViews.size(); i++) {
                DriverPathInfoView dpv = driverPathViews.get(i);
                if (dpv != null) {
                    if (i != currentIndex) {
                        dpv.unSelect();
                    } else {
                        dpv.select();
                    }
                }
            }
            // The activity is told about the choice only after the highlights are updated, always
            // with true as the second argument.
            at.selectPath(currentIndex, true);
        }
    }
}
