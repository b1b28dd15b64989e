package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.jalrodex.yunkuaichong.bean.RouteStep;
import com.jalrodex.yunkuaichong.model.RoutePlanNearbyModel;
import com.jalrodex.yunkuaichong.model.bean.RoutePlanStationsResponse;
import com.jalrodex.yunkuaichong.views.interfaces.IGetRouteNearbyStationsView;

import java.util.List;

/**
 * Asks the backend for the charging stations along a route (given as steps) and passes them on.
 */
public class RoutePlanNearbyPresenter extends BasePresenter {
    private IGetRouteNearbyStationsView view;
    private RoutePlanNearbyModel model;

    public RoutePlanNearbyPresenter(Context context, IGetRouteNearbyStationsView view) {
        this.context = context;
        this.view = view;
        model = new RoutePlanNearbyModel(this);
    }

    public void getStations(String userId, List<RouteStep> steps) {
        // Progress shown here is hidden at the top of onCompleted, for success and failure alike.
        view.showProgress("", false);
        model.doGetStations(userId, steps);
    }

    @Override
    public void onCompleted(boolean result) {
        view.hideProgress();
        if (!result) {
            view.onGetStationsFailed("get route stations failed");
            return;
        }

        RoutePlanStationsResponse bean = model.getBean();
        if (bean != null) {
            view.onGetStationsSuccess(bean.getStations());
        } else {
            view.onGetStationsFailed("get route stations failed");
        }
    }
}
