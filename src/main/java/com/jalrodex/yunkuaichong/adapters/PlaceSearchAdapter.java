/*
 * Shows POI search results as rows of "title - snippet" text and passes a tapped POI to
 * SearchPlaceActivity.onSelectedPoiItem. It keeps the list it is given by reference, so the row
 * count follows later changes to that list.
 */
package com.jalrodex.yunkuaichong.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.routeplan.SearchPlaceActivity;

import java.util.List;

public class PlaceSearchAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> poiItems;

    public PlaceSearchAdapter(Context context, List<PoiItem> poiItems){
        this.context = context;
        this.poiItems = poiItems;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (this.poiItems != null) ? this.poiItems.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions return null instead of throwing.
        if(poiItems != null && poiItems.size() > i){
            return poiItems.get(i);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // Rows are recycled: a view is inflated only when none is offered, and its TextView is
        // kept in the tag so reuse skips the lookup.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(context);

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_search_place, null);

            holder.tvPlace = (TextView)view.findViewById(R.id.tv_place);

            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        final PoiItem item = poiItems.get(i);
        String title = item.getTitle();
        String snippet = item.getSnippet();
        String text = title + " - " + snippet;

        Spannable contentWithColorSpan = new SpannableString(text);
        // Colours only the snippet black: the span starts after the title and the three characters
        // of " - ", so title "Park" with snippet "Gate" gives "Park - Gate" and a span from 7 to
        // 11.
        contentWithColorSpan.setSpan(new ForegroundColorSpan(0xff000000),title.length()+3, text.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvPlace.setText(contentWithColorSpan);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast holds only when the adapter was built with SearchPlaceActivity as its
                // context, as that activity does.
                SearchPlaceActivity activity = (SearchPlaceActivity) context;
                if(activity != null){
                    activity.onSelectedPoiItem(item);
                }
            }
        });

        return view;
    }

    public static class ViewHolder{
        public TextView tvPlace;
    }
}
