package com.jalrodex.yunkuaichong.views.interfaces;

import com.jalrodex.yunkuaichong.bean.Advertisting;

import java.util.List;

/**
 * Receives the advert list, or a failure message.
 */
public interface IGetAdvertisingView extends IBaseView {
    public void onGetAdvertisingSuccess(List<Advertisting> adList);
    public void onGetAdvertisingFailed(String err);
}
