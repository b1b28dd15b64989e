/*
 * Compound view that inflates a two-price layout and shows a station price beside a cloud price.
 * Each side shows its clearing price or, when that is empty, its normal price. The view can be
 * built in code or declared in XML, and its text stays unset until showPrices is called.
 */
package com.jalrodex.yunkuaichong.views.routeplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.bean.ChargePrice;
import com.jalrodex.yunkuaichong.utils.Utils;

public class ChargePriceView extends FrameLayout {

    private TextView tvStationPrice, tvCloudPrice;

    public ChargePriceView(Context context) {
        super(context);
        initViews();
    }

    public ChargePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChargePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor, so the two TextViews are bound before any caller can reach
     * showPrices.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_charge_price, this);
        tvStationPrice = (TextView) findViewById(R.id.tv_origin_price);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);
    }


    /**
     * 显示价格
     */
    public void showPrices(ChargePrice stationPrice, ChargePrice cloudPrice) {
        // Both prices are needed. If either is null, the method returns and leaves the text from
        // any earlier call in place.
        if (stationPrice == null || cloudPrice == null) {
            return;
        }
        String priceA = stationPrice.getClearingPrice();
        // Falls back to the normal price only when the clearing price is empty. For example, a
        // clearing price of "" and a normal price of "1.20" shows "1.20".
        priceA = Utils.isStringEmpty(priceA) ? stationPrice.getNormalPrice() : priceA;
        String priceB = cloudPrice.getClearingPrice();
        priceB = Utils.isStringEmpty(priceB) ? cloudPrice.getNormalPrice() : priceB;
        tvStationPrice.setText(priceA);
        tvCloudPrice.setText(priceB);
    }

}
