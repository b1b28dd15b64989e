/*
 * Lets the user pick a place, either from a stored search history or from AMap POI keyword
 * results, and returns the choice to the calling activity as a SearchInfo under the "location"
 * extra with RESULT_OK. Typing two or more characters starts an asynchronous POI search, and its
 * callback fills searchPoiItems. isHistoryModel decides which of the two lists updateUI attaches
 * to the single ListView. Both kinds of selection go through insertSearchInfo, which keeps the
 * in-memory history and the database in step, free of duplicates and capped at 20 entries.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.BaseActivity;
import com.jalrodex.yunkuaichong.adapters.PlaceSearchAdapter;
import com.jalrodex.yunkuaichong.adapters.SearchHistoryAdapter;
import com.jalrodex.yunkuaichong.db.SearchInfo;
import com.jalrodex.yunkuaichong.db.SearchInfoDao;
import com.jalrodex.yunkuaichong.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchPlaceActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

    @BindView(R.id.et_place)
    EditText etPlace;

    @BindView(R.id.lv_search_history)
    ListView lvHistory;

    @BindView(R.id.tv_search_history)
    TextView tvHistory;

    @BindView(R.id.view_top_empty)
    View topEmpty;

    @BindView(R.id.tv_list_empty)
    TextView tvListEmpty;

    @BindView(R.id.ibtn_clear_history)
    ImageButton ibtnDelete;

    private BaseAdapter searchResultAdapter;

    /**
     * In-memory copy of the stored history, oldest first; insertSearchInfo and dropOldItem change
     * it together with the database, and it stays null until getHistory runs.
     */
    private List<SearchInfo> searchInfoList;
    private SearchInfoDao searchInfoDao;

    /**
     * Chooses what updateUI shows: true for history, false for POI results.
     */
    private boolean isHistoryModel = true;

    private BaseAdapter historyAdapter;
    /**
     * Filled only by onPoiSearched; the results adapter reads this same list object.
     */
    private List<PoiItem> searchPoiItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_place;
    }

    @Override
    protected void initVariables() {}

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // getHistory queries this DAO, so it must exist before initData runs.
        this.searchInfoDao=new SearchInfoDao(getApplicationContext());
        // bind event
        etPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                onPlaceChanged();
            }
        });

        // When the current adapter has no rows the list shows tvListEmpty instead, and updateUI
        // sets its text for each mode.
        lvHistory.setEmptyView(tvListEmpty);

        adjustUI();
    }

    private void adjustUI(){
        // Sizes the spacer above the search bar to clear the status bar: a 63 px status bar plus
        // 16 dp that comes to 48 px gives a spacer 111 px tall.
        ViewGroup.LayoutParams lp = topEmpty.getLayoutParams();

        int statusBarHeight = Utils.getStatusBarHeight(appContext);
        int topEdge = Utils.dip2px(appContext, 16);
        int topHeight = statusBarHeight + topEdge;

        lp.height = topHeight;

        topEmpty.setLayoutParams(lp);
    }

    private void onPlaceChanged(){
        String text = etPlace.getText().toString();

        // Empty text or a single character starts no search and leaves the current mode and list
        // as they are.
        if(Utils.isStringEmpty(text) || text.length() < 2) return;

        // Switches to result mode now, but the list only changes once onPoiSearched calls
        // updateUI.
        this.isHistoryModel = false;

        // Keyword-only query with empty type and city, asking for the first page of up to 20 POIs.
        PoiSearch.Query query = new PoiSearch.Query(text,"","");
        query.setPageSize(20);
        query.setPageNum(0);

        try{
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Each change of text sends a new request, and since every callback replaces the
            // results, the last callback to arrive decides the list shown.
            poiSearch.searchPOIAsyn();
        }catch (AMapException e){
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_cancel, R.id.ibtn_clear_history, R.id.ibtn_left_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_cancel :
                onClickCancel();
                break;
            case R.id.ibtn_clear_history:
                onClickDeleteHistory();
                break;
            case R.id.ibtn_left_back:
                finish();
                break;
            default: break;
        }
    }

    // Cancel
    private void onClickCancel(){
        // Clearing the text triggers onPlaceChanged, which returns at once for empty text, so no
        // search is sent.
        etPlace.setText("");
        this.isHistoryModel = true;
        updateUI();
    }

    // delete all search history
    private void onClickDeleteHistory(){
        this.isHistoryModel = true;

        // Empties both the stored table and the in-memory list so they agree before the history
        // list is redrawn.
        this.searchInfoDao.clear();
        this.searchInfoList.clear();

        updateUI();
    }

    @Override
    protected void pause() {}

    @Override
    protected void resume() {}

    @Override
    protected void destroy() {}

    @Override
    protected void initData() {
        getHistory();
    }

    private void getHistory(){
        this.searchInfoList = searchInfoDao.Query();

        this.isHistoryModel = true;

        updateUI();
    }

    /**
     * Do something when click each search item
     * @param item
     */
    public void onSelectedPoiItem(PoiItem item){
        LatLonPoint llp = item.getLatLonPoint();

        // The same entry is stored in history and returned to the caller.
        SearchInfo info = new SearchInfo(llp.getLatitude(), llp.getLongitude(), item.getTitle());

        insertSearchInfo(info);

        this.isHistoryModel = true;

        Intent intent = new Intent();
        // The caller reads the chosen place from the "location" extra; putExtra accepts it only
        // because SearchInfo is Serializable or Parcelable.
        intent.putExtra("location", info);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Do something when click History List
     * @param info
     */
    public void onSelectedSearchInfo(SearchInfo info){
        // Inserting a chosen history entry again moves it to the newest end of the history.
        insertSearchInfo(info);

        Intent intent = new Intent();
        intent.putExtra("location", info);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Add SearchInfo, drop old items if necessary
     * @param info
     */
    private void insertSearchInfo(SearchInfo info){
        // Finds duplicates through SearchInfo.equals; the old copy is removed from the database
        // and the list so the entry is re-added at the end, and if that delete fails nothing is
        // added.
        if(searchInfoList.contains(info)){
            int index = searchInfoList.indexOf(info);
            try {
                searchInfoDao.delete(searchInfoList.get(index).getId());
                searchInfoList.remove(index);
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }

        // Appending keeps the list ordered oldest first; if making room fails, the new entry is
        // not stored.
        if(dropOldItem()){
            searchInfoList.add(info);
            searchInfoDao.add(info);
        }
    }

    /**
     * drop one item, if history is full
     * @return
     */
    private boolean dropOldItem(){
        // A count of exactly 20 removes index 0, the oldest entry, so adding one keeps the count
        // at 20; with 19 or fewer nothing is removed.
        if(searchInfoList.size() == 20){
            try {
                searchInfoDao.delete(searchInfoList.get(0).getId());
                searchInfoList.remove(0);
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void updateUI(){
        if(isHistoryModel){
            tvHistory.setText("搜索历史");
            tvListEmpty.setText("无搜索记录");
            ibtnDelete.setVisibility(View.VISIBLE);

            // A new adapter is set on every update so the ListView reloads the current list.
            lvHistory.setAdapter(new SearchHistoryAdapter(this, searchInfoList));
        }else {
            tvHistory.setText("搜索结果");
            tvListEmpty.setText("无搜索结果");
            ibtnDelete.setVisibility(View.GONE);

            lvHistory.setAdapter(new PlaceSearchAdapter(this, searchPoiItems));
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Every callback replaces the previous results. A failed search (no result) or a null POI
        // list leaves the results empty.
        searchPoiItems.clear();
        ArrayList<PoiItem> poiItems = poiResult != null ? poiResult.getPois() : null;
        if(poiItems != null){
            searchPoiItems.addAll(poiItems);
        }

        updateUI();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }
}
