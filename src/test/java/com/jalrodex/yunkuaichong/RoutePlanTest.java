/*
 * Drives the route-planning screens the way a user would, and checks what the map, the route tabs
 * and the station detail show against the backend's places and stations. Each test opens the
 * screen with openRoutePlan, sets places with pick, plans with plan, and then works on station
 * markers through tapMarker, addPassBy and cancelPassBy. The read helpers at the end turn the
 * window, the map's markers and the activity's private fields into strings and lists for the
 * asserts. Marker positions are compared as "lat,lng" strings built by pos, so the ST constants
 * and the expected coordinates must read exactly as a Java double prints. Taps on the shared
 * pass-by button go through tapAgain, because the button ignores a second tap within a second.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrodex.yunkuaichong.activities.AMapNavActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.DriveRouteActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.SearchPlaceActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.StationMarkerInfo;
import com.jalrodex.yunkuaichong.bean.StationInfo;
import com.jalrodex.yunkuaichong.db.SearchInfo;
import com.jalrodex.yunkuaichong.db.SearchInfoDao;
import com.jalrodex.yunkuaichong.utils.PreferencesH5Util;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Route planning (DriveRouteActivity, SearchPlaceActivity) against the backend's stations. */
public class RoutePlanTest extends AppTest {
    // places.json: 西安钟楼 and 西安北站; stations.json: ST3001..ST3003 lie along the road between them
    private static final String ST3001 = "34.285,108.9462", ST3002 = "34.33,108.942", ST3003 = "34.374,108.945";

    @Test
    public void myPositionEndFromSearchStationsDetailPassByAndNavigation() {
        openRoutePlan();
        // Location is granted only after the screen has asked for it. The start field then reads
        // 我的位置, with a marker at the fix that openRoutePlan set.
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(phone.waitFor(3000, () -> "我的位置".equals(text("tv_start_place"))));
        assertTrue(markers().contains("34.2611,108.947"));

        pick("ly_end_place", "北站", "西安北站");
        assertEquals("西安北站", text("tv_end_place"));
        // The picked place is saved to the search history newest first, so it is the first row the
        // DAO returns.
        assertEquals("西安北站", new SearchInfoDao(phone.app).Query().get(0).getName());
        plan();
        assertEquals(Arrays.asList("速度最快", "方案一", "方案二"), texts("tv_path_name"));
        // The length on the first tab is the fastest route's.
        assertEquals("13.0公里", texts("tv_path_length").get(0));
        // The button stays disabled while no station is chosen. Once a pass-by point exists it is
        // enabled again, and its next tap opens navigation instead of adding a point.
        assertFalse(phone.find("btn_add_pass_by_point").isEnabled());
        // Only station markers are listed, not the start and end markers, in the order of the
        // constants.
        assertEquals(Arrays.asList(ST3001, ST3002, ST3003), stationsOnMap());

        tapMarker(ST3002);
        // The detail is fetched from the backend after the tap, hence the wait for the name rather
        // than an immediate read.
        assertTrue(phone.waitFor(5000, () -> "凤城八路充电站".equals(text("tv_station_name"))));
        assertEquals("停车5元/小时", text("tv_parking"));
        assertEquals("1.40", text("tv_current_price"));
        assertEquals("添加为途径点", text("btn_add_pass_by_point"));

        phone.tap("btn_add_pass_by_point");
        // Adding the point replans: only the fastest route comes back, and the station's marker
        // carries the pass-by flag.
        assertTrue(phone.waitFor(5000, this::replanned));
        assertEquals(Collections.singletonList("速度最快"), texts("tv_path_name"));
        assertTrue(passBy(ST3002));
        assertTrue(phone.find("btn_add_pass_by_point").isEnabled());

        phone.tap("btn_add_pass_by_point");
        AMapNavActivity nav = phone.front(AMapNavActivity.class);
        Intent in = nav.getIntent();
        // The intent carries the fix as start, 西安北站 as end and the pass-by points as a
        // serializable list of LatLng. Doubles are joined the same way pos joins marker positions.
        assertEquals("34.2611,108.947", in.getDoubleExtra("start_lat", 0) + "," + in.getDoubleExtra("start_lng", 0));
        assertEquals("34.377544,108.940562", in.getDoubleExtra("end_lat", 0) + "," + in.getDoubleExtra("end_lng", 0));
        assertEquals(Collections.singletonList(new LatLng(34.33, 108.942)), in.getSerializableExtra("pass_by_points"));
        assertTrue(phone.waitFor(2000, () -> text("tv_nav_summary").startsWith("全程13.0公里")));
    }

    @Test
    public void passByPointsKeepTheirOrderAndCancelReplansWithout() {
        openRoutePlan();
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        pick("ly_end_place", "北站", "西安北站");
        plan();
        addPassBy(ST3002);
        addPassBy(ST3001);
        // The points are added against road order: ST3002 before ST3001.
        assertTrue(passBy(ST3001) && passBy(ST3002));

        // Cancelling replans without that point and leaves the other one flagged.
        cancelPassBy(ST3002);
        assertTrue(passBy(ST3001) && !passBy(ST3002));

        phone.tap("btn_add_pass_by_point");
        // Navigation receives only the point that is left.
        assertEquals(Collections.singletonList(new LatLng(34.285, 108.9462)),
                phone.front(AMapNavActivity.class).getIntent().getSerializableExtra("pass_by_points"));

        // back from navigation the route is planned again, through the points in the order added
        phone.back();
        // Asserts that the route screen is back on top before markers are tapped again.
        phone.front(DriveRouteActivity.class);
        addPassBy(ST3002);
        // addPassBy tapped this same button moments ago, so the one-second guard needs the wait.
        tapAgain("btn_add_pass_by_point");
        // ST3001 kept its place through the return from navigation and ST3002 was added after it,
        // so it comes second.
        assertEquals(Arrays.asList(new LatLng(34.285, 108.9462), new LatLng(34.33, 108.942)),
                phone.front(AMapNavActivity.class).getIntent().getSerializableExtra("pass_by_points"));
    }

    @Test
    public void stationDetailFromEitherEndpoint() {
        openRoutePlan();
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        pick("ly_end_place", "北站", "西安北站");
        plan();
        // queryStationInfoForShare: the current price and the struck-through one
        tapMarker(ST3001);
        assertTrue(phone.waitFor(5000, () -> "北大街充电站".equals(text("tv_station_name"))));
        assertEquals("1.05", text("tv_current_price"));
        assertEquals("1.35", text("tv_origin_price"));
        // The discount flag shows next to the struck-through original price.
        assertTrue(phone.find("iv_discount_flag").isShown());
        assertEquals("/6", text("tv_dc_count"));

        // a tap on the empty map drops the selection and shows the routes again
        MapView map = (MapView) phone.find("route_map");
        // The touch lands ten pixels in from the map's top-right corner.
        phone.touch(map, map.getWidth() - 10, 10);
        assertTrue(phone.find("view_route_result").isShown());

        // apiVersion 1 (as the page stores it, in quotes): queryNewStationInfoForShare, the price table
        PreferencesH5Util.saveString(phone.app, "apiVersion", "\"1\"");
        tapMarker(ST3001);
        // With apiVersion 1 the price table replaces the single price line, and the prices split
        // into an original and a cloud price.
        assertTrue(phone.waitFor(5000, () -> phone.find("cpv_prices").isShown()));
        assertFalse(phone.find("ly_common_price").isShown());
        assertEquals("1.35", text("tv_origin_price"));
        assertEquals("1.05", text("tv_cloud_price"));
        // station and agreement prices but no ykc one: the station's price on the one line
        tapMarker(ST3002);
        assertTrue(phone.waitFor(5000, () -> "凤城八路充电站".equals(text("tv_station_name"))));
        assertTrue(phone.find("ly_common_price").isShown());
        assertEquals("1.40", text("tv_current_price"));
    }

    @Test
    public void eachTabShowsItsRouteWhateverTheAnswersOrderOrReplans() {
        DriveRouteActivity a = openRoutePlan();
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        pick("ly_end_place", "北站", "西安北站");
        plan();
        // two switches quicker than the stations come: the map keeps the stations of one answer only
        List<View> tabs = ReflectionHelpers.getField(phone.find("view_route_result"), "driverPathViews");
        tabs.get(1).performClick();
        tabs.get(2).performClick();
        phone.waitMs(1000);
        // No position appears twice, so stations from the superseded answer were not added beside
        // those of the later one.
        assertEquals(new HashSet<>(stationsOnMap()).size(), stationsOnMap().size());
        assertTrue(replanned());

        // a route chosen before a replan can be chosen again after it
        phone.touch("方案一");
        // currentPathIndex follows the tab touched: 方案一 is index 1.
        assertEquals(1, (int) ReflectionHelpers.getField(a, "currentPathIndex"));
        assertTrue(phone.waitFor(5000, this::replanned));
        addPassBy(ST3002);
        cancelPassBy(ST3002);
        // Cancelling the only pass-by point brings back all three routes.
        assertEquals(3, texts("tv_path_name").size());
        phone.touch("方案一");
        assertEquals(1, (int) ReflectionHelpers.getField(a, "currentPathIndex"));

        // the planner's routes in another order: the fastest is still the first tab and route
        List<AMapNaviPath> routes = naviPaths();
        // onRoutePlanSuccess is called directly with the routes rotated, so the fastest arrives in
        // the middle.
        a.onRoutePlanSuccess(Arrays.asList(routes.get(2), routes.get(0), routes.get(1)));
        // The later tabs read 22 then 21 minutes, so the list is not sorted by time beyond putting
        // the fastest first.
        assertEquals(Arrays.asList("20分钟", "22分钟", "21分钟"), texts("tv_path_time"));
        // The activity's paths list holds that same object first, not a copy.
        assertSame(routes.get(0), naviPaths().get(0));
    }

    @Test
    public void planNeedsStartThenEndAndFlipSwapsThem() {
        openRoutePlan();
        // With location denied the start field stays empty, so planning stops at the start check.
        phone.deny();
        // Reading the toasts empties them, as the single-toast checks that follow expect.
        phone.toasts();
        phone.tap("btn_start_route_plan");
        assertEquals(Collections.singletonList("请设置起点"), phone.toasts());
        pick("ly_start_place", "钟楼", "西安钟楼");
        // The plan button was tapped less than a second ago.
        tapAgain("btn_start_route_plan");
        assertEquals(Collections.singletonList("请设置终点"), phone.toasts());

        pick("ly_end_place", "北站", "西安北站");
        phone.tap("iv_place_flip");
        assertEquals("西安北站", text("tv_start_place"));
        assertEquals("西安钟楼", text("tv_end_place"));
        phone.waitMs(1000); // the button takes one tap a second
        plan();
        // the fastest route now runs from the north station to the bell tower
        List<NaviLatLng> route = naviPaths().get(0).getCoordList();
        assertEquals(34.377544, route.get(0).getLatitude(), 1e-9);
        assertEquals(34.261096, route.get(route.size() - 1).getLatitude(), 1e-9);
        // without a position fix the station's distance is unknown; its detail opens all the same
        tapMarker(ST3002);
        assertTrue(phone.waitFor(5000, () -> "凤城八路充电站".equals(text("tv_station_name"))));
    }

    @Test
    public void historyNewestFirstAtMostTwentyRepeatMovesUpClearEmpties() {
        SearchInfoDao dao = new SearchInfoDao(phone.app);
        // Twenty entries with distinct latitudes 34.00 to 34.19 are added oldest first.
        for (int i = 0; i < 20; i++) dao.add(new SearchInfo(34.0 + i / 100.0, 108.9, "旧地点" + i));
        openRoutePlan();
        phone.deny();

        phone.tap("ly_end_place");
        List<String> rows = historyRows();
        // All twenty are listed, the last one added at the top.
        assertEquals(20, rows.size());
        assertEquals("旧地点19", rows.get(0));
        assertEquals("旧地点0", rows.get(19));
        phone.type("et_place", "钟楼");
        // a search that fails (no network) leaves no results
        phone.front(SearchPlaceActivity.class).onPoiSearched(null, 1804);
        // Search results and history share this ListView, so an empty adapter means the history is
        // hidden as well.
        assertEquals(0, ((ListView) phone.find("lv_search_history")).getAdapter().getCount());
        // Typing again brings the results back so that 西安钟楼 can be picked.
        phone.type("et_place", "钟楼");
        phone.touch("西安钟楼 - ");

        phone.tap("ly_end_place");
        rows = historyRows();
        assertEquals(20, rows.size());
        // A twenty-first entry pushes out the oldest, 旧地点0, keeping the list at twenty.
        assertEquals(Arrays.asList("西安钟楼", "旧地点19"), rows.subList(0, 2));
        assertFalse(rows.contains("旧地点0"));
        phone.touch("旧地点17");
        assertEquals("旧地点17", text("tv_end_place"));

        phone.tap("ly_start_place");
        rows = historyRows();
        assertEquals(20, rows.size());
        // Picking an entry already listed moves it to the top without a duplicate. 旧地点17 leaves
        // its place between 18 and 16, and the count stays at twenty.
        assertEquals(Arrays.asList("旧地点17", "西安钟楼", "旧地点19", "旧地点18", "旧地点16"), rows.subList(0, 5));
        phone.tap("ibtn_clear_history");
        // Clearing empties the list on screen, then the next open of the search screen and the DAO
        // too.
        assertTrue(historyRows().isEmpty());
        assertEquals("无搜索记录", text("tv_list_empty"));
        phone.back();
        phone.tap("ly_start_place");
        assertTrue(historyRows().isEmpty());
        assertTrue(dao.Query().isEmpty());
    }

    @Test
    public void routeStepBoxesSentForTheStationQuery() throws Exception {
        // one step of 450 points, one of a single point (no box), one of two points
        List<NaviLatLng> longStep = new ArrayList<>();
        // Each point is 0.001 degrees further north and 0.002 degrees further east than the one
        // before.
        for (int i = 0; i < 450; i++) longStep.add(new NaviLatLng(34.0 + i * 0.001, 108.0 + i * 0.002));
        List<AMapNaviStep> steps = Arrays.asList(new AMapNaviStep(longStep, 50000),
                new AMapNaviStep(Collections.singletonList(new NaviLatLng(35, 109)), 0),
                new AMapNaviStep(Arrays.asList(new NaviLatLng(35.2, 109.3), new NaviLatLng(35.1, 109.4)), 1500));
        // getFormatSteps is private and is called on a bare new activity, so it must not need a
        // started activity.
        Method m = DriveRouteActivity.class.getDeclaredMethod("getFormatSteps", AMapNaviPath.class);
        m.setAccessible(true);
        // The result goes through Gson and back, so the asserts read the field names as they would
        // be sent.
        JsonArray sent = JsonParser.parseString(new Gson().toJson(
                m.invoke(new DriveRouteActivity(), new AMapNaviPath(steps, 51500, 3600)))).getAsJsonArray();

        // 200 points a box (0-199, 200-399, 400-449), each widened by 0.05 degrees on every side
        assertEquals(4, sent.size());
        assertBox(sent.get(0).getAsJsonObject(), 33.95, 107.95, 34.249, 108.448);
        assertBox(sent.get(1).getAsJsonObject(), 34.15, 108.35, 34.449, 108.848);
        assertBox(sent.get(2).getAsJsonObject(), 34.35, 108.75, 34.499, 108.948);
        // The two-point step goes from latitude 35.2 down to 35.1, yet its box starts at 35.05.
        // The box takes the minimum and maximum, not the first and last point.
        assertBox(sent.get(3).getAsJsonObject(), 35.05, 109.25, 35.25, 109.45);
    }

    @Test
    public void distanceToMeInMetresUpToOneKilometreThenKm() throws Exception {
        DriveRouteActivity a = openRoutePlan();
        // The fix is set before the grant, so distances are measured from 34.0,108.9, the point
        // stationNorth offsets from.
        phone.location(34.0, 108.9);
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(phone.waitFor(3000, () -> "我的位置".equals(text("tv_start_place"))));
        Method m = DriveRouteActivity.class.getDeclaredMethod("distanceToMe", StationInfo.class);
        m.setAccessible(true);
        // due north of me: 111195.08 m a degree of latitude
        assertEquals("52.3米", m.invoke(a, stationNorth(52.3)));
        assertEquals("999.9米", m.invoke(a, stationNorth(999.9)));
        // 1000.6 m is over a kilometre: 1.0006 km rounds to "1.0 km", and 12345 m gives 12.345,
        // which rounds to "12.3 km".
        assertEquals("1.0 km", m.invoke(a, stationNorth(1000.6)));
        assertEquals("12.3 km", m.invoke(a, stationNorth(12345)));
    }

    // ---- the user's steps ----

    private DriveRouteActivity openRoutePlan() {
        openMain();
        // The fix is set before routePlan is called, so it is the position the screen finds.
        phone.location(34.2611, 108.9470);
        js("routePlan", null);
        DriveRouteActivity a = phone.front(DriveRouteActivity.class);
        phone.waitMs(100); // the map loads, the location permission is asked for
        return a;
    }

    /** Opens the place search from the start or end field and picks the search result named so. */
    private void pick(String field, String keyword, String name) {
        phone.tap(field);
        phone.front(SearchPlaceActivity.class);
        phone.type("et_place", keyword);
        phone.touch(name + " - ");
        phone.front(DriveRouteActivity.class);
    }

    private void plan() {
        phone.tap("btn_start_route_plan");
        // The route view shows and the first stations arrive within five seconds.
        assertTrue(phone.waitFor(5000, this::replanned));
    }

    /** The routes are shown and the stations along the chosen one are on the map. */
    private boolean replanned() {
        return phone.find("view_route_result").isShown() && !stationsOnMap().isEmpty();
    }

    private void addPassBy(String station) {
        tapMarker(station);
        // This label shows the detail has loaded for a station that is not yet a pass-by point.
        assertTrue(phone.waitFor(5000, () -> "添加为途径点".equals(text("btn_add_pass_by_point"))));
        tapAgain("btn_add_pass_by_point");
        assertTrue(phone.waitFor(5000, () -> replanned() && passBy(station)));
    }

    private void cancelPassBy(String station) {
        tapMarker(station);
        // This label shows the station is a pass-by point.
        assertTrue(phone.waitFor(5000, () -> "取消该途经点".equals(text("btn_add_pass_by_point"))));
        tapAgain("btn_add_pass_by_point");
        assertTrue(phone.waitFor(5000, () -> replanned() && !passBy(station)));
    }

    /** A YkcButton takes one tap a second: the user taps it again after a moment. */
    private void tapAgain(String id) {
        phone.waitMs(1000);
        phone.tap(id);
    }

    /** The user's finger on the marker drawn at that position. */
    private void tapMarker(String position) {
        MapView map = (MapView) phone.find("route_map");
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            // Only station markers count; the start, end and position markers are skipped.
            if (m.getObject() instanceof StationMarkerInfo && position.equals(pos(m))) {
                Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
                // The touch is in map-view coordinates, four pixels above the marker's projected
                // position.
                phone.touch(map, p.x, p.y - 4);
                return;
            }
        }
        fail("no station marker at " + position);
    }

    // ---- what the screen shows ----

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** The texts of the shown views with that id, left to right. */
    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        // The id name is resolved to its resource id at run time, and the whole window of the
        // front activity is searched.
        collect(phone.front().getWindow().getDecorView(), phone.app.getResources().getIdentifier(id, "id", phone.app.getPackageName()), out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // A hidden view stops the descent, so children of hidden containers are never collected.
        if (!v.isShown()) return;
        // Every view that carries the id must be a TextView, or the cast fails.
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The history list as it reads from the top. */
    private List<String> historyRows() {
        ListView list = (ListView) phone.find("lv_search_history");
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built from the adapter rather than read from the screen, so rows
            // scrolled out of sight are counted too.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_place)).getText().toString());
        }
        return out;
    }

    private List<String> markers() {
        List<String> out = new ArrayList<>();
        // Every marker is listed, including the start, end and position markers, unlike
        // stationsOnMap.
        for (Marker m : ((MapView) phone.find("route_map")).getMap().getMapScreenMarkers()) out.add(pos(m));
        return out;
    }

    private List<String> stationsOnMap() {
        List<String> out = new ArrayList<>();
        for (Marker m : ((MapView) phone.find("route_map")).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof StationMarkerInfo) out.add(pos(m));
        }
        return out;
    }

    private boolean passBy(String position) {
        for (Marker m : ((MapView) phone.find("route_map")).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof StationMarkerInfo && position.equals(pos(m))) return ((StationMarkerInfo) m.getObject()).isPassBy();
        }
        // Returns false when no station marker is at the position, so !passBy also holds for a
        // missing marker.
        return false;
    }

    @SuppressWarnings("unchecked")
    private List<AMapNaviPath> naviPaths() {
        try {
            java.lang.reflect.Field f = DriveRouteActivity.class.getDeclaredField("paths");
            f.setAccessible(true);
            return (List<AMapNaviPath>) f.get(phone.front());
        } catch (ReflectiveOperationException e) {
            // Reflection errors become an AssertionError, so the test reports a failure.
            throw new AssertionError(e);
        }
    }

    private static String pos(Marker m) {
        // Built by double-to-string concatenation; for example 34.285 prints as "34.285".
        return m.getPosition().latitude + "," + m.getPosition().longitude;
    }

    private static StationInfo stationNorth(double metres) {
        // Latitude is sent as a JSON string, 34.0 + metres / 111195.08 degrees. For 1000.6 m that
        // is about 34.008998.
        return new Gson().fromJson("{\"stationId\":\"S\",\"latitude\":\"" + (34.0 + metres / 111195.08)
                + "\",\"longitude\":\"108.9\"}", StationInfo.class);
    }

    private static void assertBox(JsonObject step, double s, double w, double n, double e) {
        assertEquals(s, step.get("startLat").getAsDouble(), 1e-6);
        assertEquals(w, step.get("startLng").getAsDouble(), 1e-6);
        assertEquals(n, step.get("endLat").getAsDouble(), 1e-6);
        assertEquals(e, step.get("endLng").getAsDouble(), 1e-6);
        // Every box's distance is sent as "0", whatever the length of its step.
        assertEquals("0", step.get("distance").getAsString());
    }
}
