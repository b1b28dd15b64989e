// Stand-in for the AMap SDK (com.amap.api.services.poisearch.PoiSearch): the served SDK needs
// AMap's online services. Only the members the app calls. Searches a small place file on the
// class path (amap/places.json) instead: a place matches when the keyword occurs in its name or
// address, and the query's city, if given, in its city.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private static final String PLACES = "amap/places.json";
    /** The answer code of a search that ran. */
    private static final int CODE_SUCCESS = 1000;

    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /**
     * What to look for: a keyword, a place type (not used by the place file) and a city; results
     * come in pages of pageSize, pageNum counting from 0.
     */
    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public PoiSearch(Context context, Query query) throws AMapException {
        if (context == null || query == null) {
            throw new AMapException("context and query are needed");
        }
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Searches now and hands the page to the listener on the main looper.
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search());
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        String keyword = query.keyword == null ? "" : query.keyword.trim().toLowerCase(Locale.ROOT);
        String city = query.city == null ? "" : query.city.trim();
        List<PoiItem> matches = new ArrayList<>();
        try {
            JSONArray places = new JSONArray(readPlaces());
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                String name = p.optString("name");
                String address = p.optString("address");
                if (!city.isEmpty() && !p.optString("city").contains(city)) continue;
                if (!name.toLowerCase(Locale.ROOT).contains(keyword)
                        && !address.toLowerCase(Locale.ROOT).contains(keyword)) continue;
                matches.add(new PoiItem(p.optString("id", String.valueOf(i)),
                        new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")), name, address));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < matches.size() && i < from + query.pageSize; i++) {
            page.add(matches.get(i));
        }
        return page;
    }

    private static String readPlaces() throws Exception {
        try (InputStream in = PoiSearch.class.getClassLoader().getResourceAsStream(PLACES)) {
            if (in == null) {
                throw new java.io.FileNotFoundException(PLACES);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
