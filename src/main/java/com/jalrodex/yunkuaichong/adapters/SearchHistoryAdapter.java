/*
 * Lists the stored search history by name, newest first, and passes a tapped entry to
 * SearchPlaceActivity.onSelectedSearchInfo. It reads the activity's own list, which is ordered
 * oldest first, and reverses positions when drawing rows.
 */
package com.jalrodex.yunkuaichong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.routeplan.SearchPlaceActivity;
import com.jalrodex.yunkuaichong.db.SearchInfo;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<SearchInfo> searchInfos;

    public SearchHistoryAdapter(Context context, List<SearchInfo> searchInfos){
        this.context = context;
        this.searchInfos = searchInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (this.searchInfos != null) ? this.searchInfos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if(searchInfos != null && searchInfos.size() > i){
            return searchInfos.get(i);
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

        // Rows are recycled, and the TextView is cached in the tag so a reused view skips the
        // lookup.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(context);

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_search_place, null);

            holder.tvPlace = (TextView)view.findViewById(R.id.tv_place);

            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        // newest entries first
        int size = searchInfos.size();
        // Position i reads from the end: with 3 entries, row 0 shows index 2, the most recently
        // added, and row 2 shows index 0.
        final SearchInfo info = searchInfos.get(size - i - 1);
        final String name = info.getName();
        holder.tvPlace.setText(name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast relies on SearchPlaceActivity having created this adapter with itself
                // as context.
                SearchPlaceActivity activity = (SearchPlaceActivity) context;
                if(activity != null){
                    activity.onSelectedSearchInfo(info);
                }
            }
        });

        return view;
    }

    public static class ViewHolder{
        public TextView tvPlace;
    }
}
