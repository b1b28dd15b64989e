/*
 * Compound view showing a charging station's detail: its picture, name, label tags, parking fee,
 * idle and total DC and AC pile counts, and prices. Prices appear either as one line or as a
 * station-versus-ykc comparison. showStationDetail stores the detail and a pass-by flag, then
 * doShowStationDetail fills every widget and passes the price data to showPrice. In the
 * single-line case, showPrice writes the chosen prices back into the detail, which showCommonPrice
 * then reads. The button asks the hosting DriveRouteActivity to add or cancel the station as a
 * pass-by point, according to the flag.
 */
package com.jalrodex.yunkuaichong.views.routeplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.routeplan.DriveRouteActivity;
import com.jalrodex.yunkuaichong.bean.ChargePrice;
import com.jalrodex.yunkuaichong.bean.PriceData;
import com.jalrodex.yunkuaichong.bean.TagInfo;
import com.jalrodex.yunkuaichong.model.bean.StationDetailResponse;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.YkcButton;
import com.jalrodex.yunkuaichong.views.tagview.Tag;
import com.jalrodex.yunkuaichong.views.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

public class StationInfoView extends FrameLayout {

    private ImageView ivStation;
    private TextView tvStationName;
    private TagView tagView;
    private TextView tvParking;
    private TextView tvDCFlag;
    private TextView tvDCIdleCount;
    private TextView tvDCCount;
    private TextView tvACFlag;
    private LinearLayout lyPileTypes;
    private TextView tvACIdleCount;
    private TextView tvACCount;
    private TextView tvCurrentPrice;
    private TextView tvOriginPrice;
    private ImageView ivDiscountFlag;
    private YkcButton btnSubmit;
    /**
     * Last detail shown. showPrice changes its favourable, discount and normal price fields in
     * place.
     */
    private StationDetailResponse detail;
    /**
     * Chooses both the button's label and style and which activity method a tap calls.
     */
    private boolean isPassBy;
    /**
     * Scratch list of label names, cleared and refilled on each render before addTags reads it.
     */
    private List<String> tags = new ArrayList<>();
    private LinearLayout lyCommonPrice;
    private ChargePriceView cpvPrices;

    private DisplayImageOptions imageOptions;

    public StationInfoView(Context context) {
        super(context);
        initViews();
    }

    public StationInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StationInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        View.inflate(getContext(), R.layout.fg_station_info, this);
        ivStation = (ImageView) findViewById(R.id.iv_station_logo);
        tvStationName = (TextView) findViewById(R.id.tv_station_name);
        tagView = (TagView) findViewById(R.id.tags);
        tvParking = (TextView) findViewById(R.id.tv_parking);
        tvDCFlag = (TextView) findViewById(R.id.tv_dc_flag);
        tvDCIdleCount = (TextView) findViewById(R.id.tv_dc_idle_count);
        tvDCCount = (TextView) findViewById(R.id.tv_dc_count);
        tvACFlag = (TextView) findViewById(R.id.tv_ac_flag);
        lyPileTypes = (LinearLayout) findViewById(R.id.ly_pile_types);
        tvACIdleCount = (TextView) findViewById(R.id.tv_ac_idle_count);
        tvACCount = (TextView) findViewById(R.id.tv_ac_count);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvOriginPrice = (TextView) findViewById(R.id.tv_origin_price);
        ivDiscountFlag = (ImageView) findViewById(R.id.iv_discount_flag);
        btnSubmit = (YkcButton) findViewById(R.id.btn_add_pass_by_point);
        lyCommonPrice = (LinearLayout) findViewById(R.id.ly_common_price);
        cpvPrices = (ChargePriceView) findViewById(R.id.cpv_prices);
        btnSubmit.setClickListener(view -> trySubmit());

        // Images are decoded as RGB_565 and cached on disk but not in memory, which keeps less
        // bitmap data in memory at a time.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();


        if (detail != null) {
            doShowStationDetail();
        }
    }

    /**
     * The action follows the flag from the last showStationDetail call. This view does not change
     * the flag when tapped, so a new call is needed to flip it.
     */
    private void trySubmit() {
        DriveRouteActivity at = (DriveRouteActivity) getContext();
        if (at != null) {
            if (isPassBy) {
                at.cancelPassByStation();
            } else {
                at.setAsPassByStation();
            }
        }
    }


    /**
     * The flag is stored before rendering because doShowStationDetail reads it for the button.
     */
    public void showStationDetail(StationDetailResponse detail, boolean isPassBy) {
        this.isPassBy = isPassBy;
        this.detail = detail;
        doShowStationDetail();
    }

    private void doShowStationDetail() {
        // The detail must be non-null here. Every shown caller sets it first.
        String url = detail.getPicUrl();
        if (Utils.isStringEmpty(url)) {
            url = "drawable://2131492943";
        }
        if (ivStation != null) {
            ImageLoader.getInstance().displayImage(url, ivStation, imageOptions);
        }

        if (tvStationName != null) {
            tvStationName.setText(detail.getStationName());
        }


        if (tagView != null) {
            tags.clear();
            List<TagInfo> tl = detail.getLabel();
            // Label names are copied into tags and then drawn. With no labels the tag row is
            // hidden and keeps its previous children.
            boolean hasTag = !Utils.isListEmpty(tl);
            if (hasTag) {
                tagView.setVisibility(VISIBLE);
                int tagCount = tl == null ? 0 : tl.size();
                for (int i = 0; i < tagCount; i++) {
                    tags.add(tl.get(i).getLabelName());
                }
                addTags();
            } else {
                tagView.setVisibility(GONE);
            }
        }

        if (Utils.isStringEmpty(detail.getStationParingFee())) {
            // The parking row appears only when the fee text is non-empty.
            tvParking.setVisibility(GONE);
        } else {
            tvParking.setVisibility(VISIBLE);
            tvParking.setText(detail.getStationParingFee());
        }

        // 直流
        if (detail.getDirectSum() != null) {
            // The DC flag and counts are shown only when a total exists. The text reads as idle
            // count, then "/" and the total.
            tvDCFlag.setVisibility(VISIBLE);
            tvDCIdleCount.setVisibility(VISIBLE);
            tvDCCount.setVisibility(VISIBLE);
            tvDCIdleCount.setText(detail.getDirectIdleNum());
            tvDCCount.setText("/" + detail.getDirectSum());
        } else {
            tvDCFlag.setVisibility(GONE);
            tvDCIdleCount.setVisibility(GONE);
            tvDCCount.setVisibility(GONE);
        }

        // 交流
        if (detail.getInterSum() != null) {
            // Same rule for AC piles: shown only when a total exists, as idle then "/total".
            tvACFlag.setVisibility(VISIBLE);
            tvACIdleCount.setVisibility(VISIBLE);
            tvACCount.setVisibility(VISIBLE);
            tvACIdleCount.setText(detail.getInterIdleNum());
            tvACCount.setText("/" + detail.getInterSum());
        } else {
            tvACFlag.setVisibility(GONE);
            tvACIdleCount.setVisibility(GONE);
            tvACCount.setVisibility(GONE);
        }


        if (btnSubmit != null) {
            // The pass-by flag sets the label and background so the button offers the opposite
            // action: cancel when already a pass-by point, add otherwise.
            if (isPassBy) {
                btnSubmit.setText("取消该途经点");
                btnSubmit.setBackgroundResource(R.drawable.btn_big_orange);
            } else {
                btnSubmit.setText("添加为途径点");
                btnSubmit.setBackgroundResource(R.drawable.btn_big_blue);
            }
        }

        // Prices are rendered last. In the single-line case this rewrites price fields on the
        // detail.
        showPrice(detail.getPriceData());
    }


    private void showPrice(PriceData priceData) {
        // 默认不显示
        lyCommonPrice.setVisibility(GONE);
        // Both price areas start hidden, so each branch shows only the one it uses.
        cpvPrices.setVisibility(GONE);

        if (priceData == null) {
            // With no price data, the single line shows whatever prices the detail already
            // carries.
            lyCommonPrice.setVisibility(VISIBLE);
            showCommonPrice();
            return;
        }

        ChargePrice ykcPrice = priceData.getYkcPrice();
        ChargePrice stationPrice = priceData.getStationPrice();
        ChargePrice agreementPrice = priceData.getAgreementPrice();
        // Counts the present prices among ykc, station and agreement, from 0 to 3.
        int priceSize = 0;
        if (ykcPrice != null) {
            priceSize++;
        }
        if (stationPrice != null) {
            priceSize++;
        }
        if (agreementPrice != null) {
            priceSize++;
        }
        if (priceSize <= 0) {
            lyCommonPrice.setVisibility(VISIBLE);
            showCommonPrice();
            return;
        } else if (priceSize == 1 || stationPrice == null || ykcPrice == null) {
            // With one price present, or no station-versus-ykc pair to compare, the one line
            // shows the first present of ykc, then station, then agreement.
            ChargePrice cPrice = null;
            // Picks the first present of ykc, station and agreement. For example, if only station
            // and agreement are present, the station price is used.
            if (ykcPrice != null) {
                cPrice = ykcPrice;
            } else if (stationPrice != null) {
                cPrice = stationPrice;
            } else if (agreementPrice != null) {
                cPrice = agreementPrice;
            }
            String discountPrice = "";
            String normalPrice = "";
            boolean discount = false;
            if (cPrice != null) {
                // As in ChargePriceView, an empty clearing price falls back to the normal price.
                // The scribing price becomes the original price, and a discount is flagged only
                // when it is non-empty. For example, clearing "0.80" with scribing "1.20" gives
                // current 0.80, struck-through 1.20 and the discount flag shown.
                discountPrice = cPrice.getClearingPrice();
                if (Utils.isStringEmpty(discountPrice)) {
                    discountPrice = cPrice.getNormalPrice();
                }
                normalPrice = cPrice.getScribingPrice();
                discount = !Utils.isStringEmpty(normalPrice);
            }
            // These results are written into the detail because showCommonPrice reads from the
            // detail, not from local values.
            detail.setFavourable(discount);
            detail.setDiscountPrice(discountPrice);
            detail.setNormalPrice(normalPrice);
            lyCommonPrice.setVisibility(VISIBLE);
            showCommonPrice();
            return;
        } else {
            // With two or more prices including both station and ykc, that pair is compared.
            if (stationPrice != null && ykcPrice != null) {
                // Reached only when both station and ykc prices exist. The station price takes the
                // first slot and ykc takes the second.
                cpvPrices.setVisibility(VISIBLE);
                cpvPrices.showPrices(stationPrice, ykcPrice);
            }
        }
    }


    private void showCommonPrice() {
        // Uses one ARGB colour for favourable prices and another otherwise. An empty discount
        // price shows as "——".
        tvCurrentPrice.setTextColor(detail.isFavourable() ? 0xfff82a2a : 0xff1779ff);
        tvCurrentPrice.setText(Utils.isStringEmpty(detail.getDiscountPrice()) ? "——" : detail.getDiscountPrice());
        if (detail.isFavourable()) {
            tvOriginPrice.setVisibility(VISIBLE);
            // 添加删除线
            tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰
            tvOriginPrice.setText(Utils.isStringEmpty(detail.getNormalPrice()) ? "——" : detail.getNormalPrice());
        } else {
            tvOriginPrice.setVisibility(GONE);
        }
        // The discount icon follows the same favourable flag as the struck-through original price.
        ivDiscountFlag.setVisibility(detail.isFavourable() ? VISIBLE : GONE);
    }

    private void addTags() {
        // Old tags are removed first so repeated renders do not stack labels. The view is
        // single-line and not clickable.
        tagView.removeAllTags();
        tagView.setSingleLine(true);
        tagView.setClickable(false);

        int size = tags.size();
        for (int i = 0; i < size; i++) {
            Tag tag = new Tag(tags.get(i));
            // Each tag gets the same fixed style: blue text and border on white in both normal and
            // pressed states, a 4 dp corner radius, 12-size text and a 1-size border.
            tag.tagTextColor = Color.parseColor("#FF1779FE");
            // normal state
            tag.layoutColor = Color.parseColor("#FFFFFFFF");
            // pressed state
            tag.layoutColorPress = Color.parseColor("#FFFFFFFF");
            // tag border
            tag.layoutBorderColor = Color.parseColor("#FF1779FE");
            // tag radius
            tag.radius = Utils.dip2px(getContext(), 4.0f);
            // tag text size
            tag.tagTextSize = 12f;
            // tag border size
            tag.layoutBorderSize = 1f;

            // Tags cannot be deleted, so users cannot remove station labels.
            tag.isDeletable = false;

            tagView.addTag(tag);
        }

    }
}
