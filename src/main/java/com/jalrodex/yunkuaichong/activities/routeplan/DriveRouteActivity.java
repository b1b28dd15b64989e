/*
 * Screen that plans a driving route on an AMap map and shows charging stations along it. The start
 * point defaults to the first location fix, and the end point comes from a picker result.
 * RoutPlanHelper returns candidate paths to onRoutePlanSuccess, which draws them through
 * onSearchResult and selectPath. Step boxes for the chosen path are built on a background thread
 * and sent to a presenter, whose stations become markers. Tapping a marker loads station detail
 * into the bottom panel, where the station can be toggled as a waypoint. That re-runs the search,
 * and passByStations is finally handed to navigation.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.YkcJsApi;
import com.jalrodex.yunkuaichong.activities.AMapNavActivity;
import com.jalrodex.yunkuaichong.activities.BaseActivity;
import com.jalrodex.yunkuaichong.bean.LocationBean;
import com.jalrodex.yunkuaichong.bean.RouteStep;
import com.jalrodex.yunkuaichong.bean.StationInfo;
import com.jalrodex.yunkuaichong.db.SearchInfo;
import com.jalrodex.yunkuaichong.model.bean.StationDetailResponse;
import com.jalrodex.yunkuaichong.presenter.GetStationDetailPresenter;
import com.jalrodex.yunkuaichong.presenter.RoutePlanNearbyPresenter;
import com.jalrodex.yunkuaichong.utils.AMapUtil;
import com.jalrodex.yunkuaichong.utils.Locater;
import com.jalrodex.yunkuaichong.utils.OnLocationListener;
import com.jalrodex.yunkuaichong.utils.PermissionsHelper;
import com.jalrodex.yunkuaichong.utils.PermissionsRequestListener;
import com.jalrodex.yunkuaichong.utils.TypeConvert;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.interfaces.IGetRouteNearbyStationsView;
import com.jalrodex.yunkuaichong.views.interfaces.IGetStationDetailView;
import com.jalrodex.yunkuaichong.views.routeplan.InputStartAndEndView;
import com.jalrodex.yunkuaichong.views.routeplan.RoutePlanResultView;
import com.jalrodex.yunkuaichong.views.routeplan.StationInfoView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the map, permission, presenter and route-plan callbacks itself, so the map listeners
 * and the presenters all report back into this one instance.
 */
public class DriveRouteActivity extends BaseActivity implements
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
		EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, IGetRouteNearbyStationsView, RoutPlanHelper.RoutePlanListener,
		IGetStationDetailView {
	@BindView(R.id.ibtn_left_back)
	ImageButton ibtnLeftBack;


	/**
	 * Taken from mapView in initMap; every overlay, marker and camera call goes through it.
	 */
	private AMap aMap;
	private MapView mapView;
	private LatLng mStartPoint;
	private LatLng mEndPoint;

	private InputStartAndEndView inputStartAndEndView;
	private RoutePlanResultView routePlanResultView;
	private StationInfoView stationInfoView;

	/**
	 * Which bottom panel is shown: 0 input, 1 route result, 2 station detail; -1 until the first
	 * setBottomView call.
	 */
	private int currentBottomViewIndex = -1;

	/**
	 * Stations along the selected route, replaced on each successful lookup; marker objects refer
	 * to entries here by list index.
	 */
	private List<StationInfo> stations = new ArrayList<>();
	/**
	 * Station markers only, kept apart from the start, end and location markers so clickMarker can
	 * tell them apart.
	 */
	private List<Marker> stationMarkers = new ArrayList<>();

	/**
	 * Candidate paths from the last search, reordered so the fastest is at index 0; selectPath
	 * indexes into this list.
	 */
	private List<AMapNaviPath> paths = new ArrayList<>();
	/**
	 * Overlays currently drawn, kept so resetMap can remove each before the next draw.
	 */
	private List<DrivingRouteOverlay> drivingRouteOverlays = new ArrayList<>();

	/**
	 * Single worker thread, so step formatting for successive path selections runs one at a time,
	 * in order.
	 */
	private ExecutorService threadPool;
	/**
	 * Stations the user chose as waypoints. The route search, the marker icons, the detail panel
	 * and startNavigator all read this list, and membership uses StationInfo equality.
	 */
	private List<StationInfo> passByStations = new ArrayList<>();

	private Marker startMarker;
	private Marker endMarker;
	private BitmapDescriptor startBitmap;
	private BitmapDescriptor endBitmap;

	/**
	 * Bound to the main looper so results from the worker thread can touch views and the map.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by each location fix; distanceToMe measures from it.
	 */
	private LatLng currentLocation;
	private Marker locationMarker;

	// 选中的marker对象，只能保持上次选中的对象
	private Marker currentMarker;
	// 选中的充电站对象，只能保存上次选中的充电站对象
	private StationInfo currentStation;
	private LinearLayout fyBottom;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_route;
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Created before anything can call getStationsNearbyRoute and shut down in destroy.
		threadPool = Executors.newSingleThreadExecutor();
		fyBottom = (LinearLayout) findViewById(R.id.fy_bottom_route_plan);
		inputStartAndEndView = (InputStartAndEndView) findViewById(R.id.view_place_input);
		routePlanResultView = (RoutePlanResultView) findViewById(R.id.view_route_result);
		stationInfoView = (StationInfoView) findViewById(R.id.view_station);

		mapView = findViewById(R.id.route_map);//mapview绑定
		mapView.onCreate(savedInstanceState);// 此方法必须调用

		initMap();//地图初始化
		//返回监听
		ibtnLeftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//定位监听
		findViewById(R.id.ibtn_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocation();
			}
		});

		//放大监听
		findViewById(R.id.ibtn_zoom_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapZoomAddOrSub(true);
			}
		});

		//缩小监听
		findViewById(R.id.ibtn_zoom_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapZoomAddOrSub(false);
			}
		});

		// Done last because it needs ibtnLeftBack bound and laid out in its frame.
		adjustUI();
	}

	@Override
	protected void initData() {

	}

	/**
	 * @param viewIndex
	 *            0: PlaceInputView
	 *            1: PlanResultView
	 *            2: StationInfoView
	 */
	private void setBottomView(int viewIndex){
		// The -1 check lets the very first call through whatever the index. A repeat of the shown
		// index returns early, so the panels are not re-hidden. Otherwise all three are hidden and
		// only the requested one is shown; any other index leaves all hidden.
		if(currentBottomViewIndex != -1 && viewIndex == currentBottomViewIndex){
			Log.d("duation", " " + currentBottomViewIndex+" " + currentPathIndex);
			return;
		}else{
			currentBottomViewIndex = viewIndex;
			inputStartAndEndView.setVisibility(View.GONE);
			routePlanResultView.setVisibility(View.GONE);
			stationInfoView.setVisibility(View.GONE);
			switch (viewIndex){
				case 0:
					if(null != inputStartAndEndView) inputStartAndEndView.setVisibility(View.VISIBLE);
					break;
				case 1:
					if(null != routePlanResultView) routePlanResultView.setVisibility(View.VISIBLE);
					break;
				case 2:
					if(null != stationInfoView) stationInfoView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		// Built-in zoom buttons are off because the layout supplies its own zoom-in and zoom-out
		// buttons, wired to mapZoomAddOrSub.
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// Sets this activity as the map listeners; the marker-click and map-click lambdas set just
		// below are installed afterwards in their place.
		registerListener();

		// Registers this activity for route-plan results; searchRoute relies on this having
		// happened.
		RoutPlanHelper.getInstance(appContext).setListener(this);

		// Returning true marks the click as handled, so the map does not apply its own click
		// behaviour to the marker.
		aMap.setOnMarkerClickListener(marker -> {
			clickMarker(marker);
			return true;
		});

		// A tap on empty map only acts while the station detail is open: it deselects the marker
		// and goes back to the route result panel.
		aMap.setOnMapClickListener(latLng -> {
			if(currentBottomViewIndex == 2){
				//当前为充电站详情则释放当前选中的marker，并且隐藏充电站详情界面
				resetCurrentMarker();
				setBottomView(1);
			}
		});

		// Locating waits for the map to load, so the first fix can place its marker and move the
		// camera.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				getLocation();
			}
		});
	}

	/**
	 * 是否是过路点
	 *
	 * @param station
	 * @return
	 */
	private boolean isPassByStation(StationInfo station) {
		// Uses List.contains, so the result depends on StationInfo.equals rather than on object
		// identity.
		return passByStations.contains(station);
	}

	/**
	 * Works on currentStation, so a station must be selected through updateMarker first. A
	 * duplicate is not added, but the route is searched again either way.
	 */
	public void setAsPassByStation() {
		if (!passByStations.contains(currentStation)) {
			Log.d("tuijngdian32", "tuijngdian32 " + currentStation);

			passByStations.add(currentStation);

			// 需要过路点已经加入到StationMarkerInfo标注
			if (null != currentMarker) {
				// The pass-by flag is set before resetCurrentMarker, because deselecting redraws
				// the icon from this flag and so shows the waypoint icon.
				StationMarkerInfo markerInfo = (StationMarkerInfo) currentMarker.getObject();
				if (markerInfo != null)
					markerInfo.setPassBy(true);
				currentMarker.setObject(markerInfo);
				resetCurrentMarker();
			}
		}

		// Re-plans with the updated waypoint list; the new result replaces the drawn paths and
		// station markers.
		searchRoute();
	}

	/**
	 * 取消过路点
	 */
	public void cancelPassByStation() {
		// Mirror of setAsPassByStation: removes the waypoint, clears the marker flag before
		// deselecting so the ordinary icon is drawn, then searches again.
		if (passByStations.contains(currentStation)) {
			passByStations.remove(currentStation);
			// 需要过路点已经移除出StationMarkerInfo标注
			if (null != currentMarker) {
				StationMarkerInfo markerInfo = (StationMarkerInfo) currentMarker.getObject();
				if (markerInfo != null)
					markerInfo.setPassBy(false);
				currentMarker.setObject(markerInfo);
				resetCurrentMarker();
			}
		}

		searchRoute();
	}

	/**
	 * 重置当前选中的Marker对象
	 */
	private void resetCurrentMarker() {
		// Redraws the old selection with its unselected icon before the selection fields are
		// cleared. updateMarker(false) does not change currentMarker itself.
		if (currentMarker != null) {
			updateMarker(currentMarker, false);
			currentMarker = null;
			currentStation = null;
		}
	}

	/**
	 * 点击充电站显示充电站详情
	 * 
	 * @param marker
	 */
	private void clickMarker(Marker marker) {
		// Only station markers react, so clicks on the start, end and location markers are
		// ignored.
		if (stationMarkers.contains(marker)) {
			// 当前选中的充电站点和上次选中的点是同一个
			if (currentMarker != null && currentMarker == marker) {
				// Clicking the selected marker again does nothing, which avoids reloading its
				// detail.
				return;
			}
			// 重置上次选中的充电站点
			resetCurrentMarker();
			// The previous selection is reset first, so at most one marker shows the selected
			// distance bubble.
			updateMarker(marker, true);
		}
	}

	/**
	 * 更新Marker样式
	 * 
	 * @param marker
	 * @param currentSelected
	 */
	private void updateMarker(Marker marker, boolean currentSelected) {
		// The marker object holds the index into stations, which stays valid only while stations
		// and stationMarkers come from the same lookup.
		StationMarkerInfo markerInfo = (StationMarkerInfo) marker.getObject();
		Log.d("updateMarker", "updateMarker" + markerInfo + " selected " + currentSelected);
		if (markerInfo != null) {
			int index = markerInfo.getStationIndex();
			StationInfo info = stations.get(index);
			BitmapDescriptor bitmapDescriptor = null;
			// The selected icon is a view showing the distance from the current location.
			// Unselected markers use the same three-way icon choice as updateSationsUI: waypoint,
			// no gun count, or a view labelled with the gun count.
			if (currentSelected) {
				currentMarker = marker;
				currentStation = info;
				View view = getLayoutInflater().inflate(R.layout.view_station_distance_maker, null);
				TextView tv = (TextView) view.findViewById(R.id.tv_distance);
				if (tv != null) {
					tv.setText("距离站点 " + distanceToMe(info));
				}
				bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
			} else {
				// 途经点的图标
				if (markerInfo.isPassBy()) {
					bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_station_point_selected);
				} else if (Utils.isStringEmpty(info.getGunCount())) {
					// A station with an empty gun count gets a fixed resource icon instead of a
					// labelled view.
					bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_station_point_flash);
				} else {
					View view = getLayoutInflater().inflate(R.layout.view_start_marker, null);
					TextView tv = (TextView) view.findViewById(R.id.tv_pile_count);
					if (tv != null) {
						tv.setText(info.getGunCount());
					}
					bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
				}
			}

			// Station detail is requested only after a selected icon was actually set.
			if (bitmapDescriptor != null) {
				marker.setIcon(bitmapDescriptor);
				if (currentSelected) {
					getAndShowStationInfo(info);
				}
			}
		}
	}

	/**
	 * 距离站点
	 * 
	 * @param station
	 * @return
	 */
	private String distanceToMe(StationInfo station) {
		// Station coordinates are strings, converted here before building the position.
		Double lat = TypeConvert.toDouble(station.getLatitude());
		Double lng = TypeConvert.toDouble(station.getLongitude());
		LatLng position = new LatLng(lat, lng);
		// Straight-line distance in metres from the last location fix, not distance along the
		// route.
		float distance = AMapUtils.calculateLineDistance(currentLocation, position);
		DecimalFormat df = new DecimalFormat("##0.0");
		// Above 1000 m the value is shown in kilometres, e.g. 1534.6 m gives "1.5 km"; otherwise
		// metres, e.g. 850 gives "850.0米".
		return distance > 1000 ? df.format(distance / 1000.0) + " km" : df.format(distance) + "米";
	}

	/**
	 * 显示充电站详情
	 * 
	 * @param station
	 */
	private void getAndShowStationInfo(StationInfo station) {
		// The detail panel is shown before the request, so it is already visible when
		// onGetStationDetailSuccess fills it.
		setBottomView(2);

		YkcJsApi ykcJsApi = new YkcJsApi();
		// The user id is read from native storage, and any double-quote characters are stripped
		// before the id is used.
		String userId = ykcJsApi.getNativeItem("userId");

		if (!Utils.isStringEmpty(userId)) {
			userId = userId.replace("\"", "");
		}

		GetStationDetailPresenter stationDetailPresenter = new GetStationDetailPresenter(this, this);
		stationDetailPresenter.getStationDetail(userId, station.getStationId());
	}

	private void adjustUI() {
		// The cast assumes the back button sits in a FrameLayout. Its top margin becomes the
		// status bar height plus 13 dp, so it stays below the status bar.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ibtnLeftBack.getLayoutParams();
		params.topMargin = Utils.getStatusBarHeight(appContext) + Utils.dip2px(appContext, 13);
		ibtnLeftBack.setLayoutParams(params);
	}

	/**
	 * 地图放大缩小
	 * 
	 * @param isAdd
	 */
	private void mapZoomAddOrSub(boolean isAdd) {
		if (null != aMap) {
			// Moves one zoom level per tap, and only while the current level is below the map's
			// maximum or above its minimum.
			float currentZoom = aMap.getCameraPosition().zoom;

			if (isAdd) {
				if (currentZoom < aMap.getMaxZoomLevel()) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo((currentZoom + 1)));
				}
			} else {
				if (currentZoom > aMap.getMinZoomLevel()) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo((currentZoom - 1)));
				}
			}
		}
	}

	private void registerListener() {
		// The marker-click and map-click handlers set here are replaced by the lambdas in initMap;
		// the info-window handler and adapter remain.
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this); // 设置自定义InfoWindow样式
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false would let the map handle marker clicks itself.
		return false;
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves the info window to the map's default.
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * 监听点击地图事件回调
	 */
	@Override
	public void onMapClick(LatLng latlng) {

	}

	/**
	 * 定位，权限检查
	 */
	private void getLocation() {
		// With permission already granted the fix starts at once; otherwise it starts from the
		// onGot callback after the request is granted.
		if (PermissionsHelper.getInstance().hasLocationPermission(appContext)) {
			doGetLocation();
		} else {
			PermissionsHelper.getInstance().requestLocationPermission(this, new PermissionsRequestListener() {
				@Override
				public void onGot() {
					doGetLocation();
				}

				@Override
				public void onGotFailed(String failReason) {

				}
			});
		}

	}

	private void doGetLocation() {
		Locater.getInstance().setLocationListener(new OnLocationListener() {
			@Override
			public void onLocationSuccess(LocationBean locationBean) {
				// Locating stops after the first fix, so each tap of the location button gives one
				// update.
				Locater.getInstance().stopLocate();
				// The listener may be called off the main thread, so the map and view updates are
				// posted to the UI thread.
				DriveRouteActivity.this.runOnUiThread(() -> {
					if (aMap != null) {
						Double lat = TypeConvert.toDouble(locationBean.getLatitude());
						Double lng = TypeConvert.toDouble(locationBean.getLongitude());
						LatLng target = new LatLng(lat, lng);
						currentLocation = target;

						// The first fix creates the location marker, and later fixes move it
						// through startChangeLocation.
						if (locationMarker == null) {
							locationMarker = aMap.addMarker(new MarkerOptions().position(target)
									.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point)).anchor(0.5f, 0.5f));
						} else {
							startChangeLocation(target);
						}

						// Each fix recentres the camera at zoom 15.
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15.0f));

						// Fills the start point only when none is set yet, so a start chosen in
						// the picker is not overwritten by a later fix.
						if(null == mStartPoint){
							mStartPoint = target;
							if(null != inputStartAndEndView)
								inputStartAndEndView.updateStart("我的位置", target);
							addStartEndMarkers();
						}
					}
				});
			}

			@Override
			public void onLocationFailed(String errTip) {

			}
		});
		Locater.getInstance().startLocate();
	}

	// 移动老的标记
	private void startChangeLocation(LatLng latLng) {
		// Moves the marker only when the position differs or the old one is missing.
		if (locationMarker != null) {
			LatLng oldData = locationMarker.getPosition();
			// LatLng.equals compares coordinates, so a fix at the same spot leaves the marker
			// untouched.
			if (oldData == null || !oldData.equals(latLng)) {
				locationMarker.setPosition(latLng);
			}
		}
	}

	/**
	 * 起点和终点的marker
	 */
	private void addStartEndMarkers() {
		// Both markers are removed and re-added on every call, so each point shows exactly one
		// marker; the icons are inflated once and cached.
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}

		if (endMarker != null) {
			endMarker.remove();
			endMarker = null;
		}

		if (mStartPoint != null) {
			if (startBitmap == null) {
				startBitmap = BitmapDescriptorFactory.fromView(getLayoutInflater().inflate(R.layout.view_start_marker, null));
			}
			startMarker = aMap.addMarker(new MarkerOptions().position(mStartPoint).icon(startBitmap));
		}

		if (mEndPoint != null) {
			if (endBitmap == null) {
				endBitmap = BitmapDescriptorFactory.fromView(getLayoutInflater().inflate(R.layout.view_end_marker, null));
			}
			endMarker = aMap.addMarker(new MarkerOptions().position(mEndPoint).icon(endBitmap));
		}

		// 起点和终点均被添加后缩放地图
		if (mStartPoint != null && mEndPoint != null) {
			// The camera frames both points only once both exist; with only one set, the camera
			// stays where it is.
			zoomToSpan();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void resume() {

	}

	@Override
	protected void pause() {

	}

	@Override
	protected void destroy() {
		// shutdown lets queued formatting tasks finish but refuses new ones.
		threadPool.shutdown();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void zoomToSpan() {
		LatLngBounds bounds = getLatLngBounds();
		// The 100 px padding keeps the two markers clear of the screen edges.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
	}

	private LatLngBounds getLatLngBounds() {
		// Builds the bounds from the start and end points only.
		LatLngBounds.Builder b = LatLngBounds.builder();
		if (mStartPoint != null) {
			b.include(new LatLng(mStartPoint.latitude, mStartPoint.longitude));
		}
		if (mEndPoint != null) {
			b.include(new LatLng(mEndPoint.latitude, mEndPoint.longitude));
		}
		return b.build();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Forwards a grant to whatever listener PermissionsHelper holds, which for location is the
		// listener registered in getLocation.
		if (PermissionsHelper.getInstance().getListener() != null) {
			PermissionsHelper.getInstance().getListener().onGot();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		List<String> needList = new ArrayList<>();
		// For location, "no-tip-again" is reported when a permission was permanently denied, and
		// "no-permission" for an ordinary denial.
		if (requestCode == PermissionsHelper.REQ_LOCATION) {
			needList.add("android.permission.ACCESS_FINE_LOCATION");
			needList.add("android.permission.ACCESS_COARSE_LOCATION");
			if (EasyPermissions.somePermissionPermanentlyDenied(this, needList)) {
				PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
				return;
			}
			if (PermissionsHelper.getInstance().getListener() != null) {
				PermissionsHelper.getInstance().getListener().onGotFailed("no-permission");
			}
			return;
		}
		// Camera, camera-with-storage and storage denials all report an empty reason.
		if (requestCode == PermissionsHelper.REQ_CAMERA) {
			// 获取扫描权限
			PermissionsHelper.getInstance().getListener().onGotFailed("");
			return;
		}
		if (requestCode == PermissionsHelper.REQ_CAMERA_STORAGE) {
			// 扫描权限+图片存储
			PermissionsHelper.getInstance().getListener().onGotFailed("");
			return;
		}
		if (requestCode == PermissionsHelper.REQ_STORAGE) {
			PermissionsHelper.getInstance().getListener().onGotFailed("");
			return;
		}

	}

	@Override
	public void onRationaleAccepted(int requestCode) {

	}

	@Override
	public void onRationaleDenied(int requestCode) {

	}

	/**
	 * 更新起点和终点
	 * 
	 * @param start
	 * @param end
	 */
	public void updateStartAndEnd(LatLng start, LatLng end) {
		mStartPoint = start;
		mEndPoint = end;

		addStartEndMarkers();
	}

	/**
	 * 更新起点
	 * 
	 * @param start
	 */
	public void updateStartPoint(LatLng start) {
		mStartPoint = start;
		addStartEndMarkers();
	}

	public void updateEndPoint(LatLng end) {
		mEndPoint = end;
		addStartEndMarkers();
	}

	/**
	 * 搜索路线
	 */
	public void searchRoute() {
		// The progress dialog is hidden in onRoutePlanSuccess or onRoutePlanFailed.
		showProgress("",false);
		// With no waypoints the plain start-to-end search runs; otherwise the waypoint overload
		// gets the station list.
		if(Utils.isListEmpty(passByStations)){
			RoutPlanHelper.getInstance(appContext).search(mStartPoint, mEndPoint);
		}else{
			RoutPlanHelper.getInstance(appContext).search(mStartPoint, mEndPoint, passByStations);
		}
	}

	/**
	 * 路线规划结果
	 * 
	 * @param aMapNaviPaths
	 */
	private void onSearchResult(List<AMapNaviPath> aMapNaviPaths) {
		// 清理上次的路径方案
		paths.clear();

		// A null result leaves paths empty.
		if (null != aMapNaviPaths)
			paths.addAll(aMapNaviPaths);

		// 三.显示paths
		// 1.显示paths tab
		showPathsTab();
		// 2.展示地图路径、充电站图标
		Log.d("showbottom","展示地图 " + currentBottomViewIndex);
		// Finds the path with the smallest total time. Ties keep the earlier index because the
		// comparison is strict.
		if (routePlanResultView != null) {
			List<BriefDriverPath> briefPaths = new ArrayList<BriefDriverPath>();
			AMapNaviPath path = aMapNaviPaths.get(0);
			// Example: times 900, 600 and 750 give min = 1, paths become [600, 900, 750], and the
			// briefs read 速度最快 600, 方案一 900, 方案二 750, matching paths' order.
			int  fastTime = Integer.MAX_VALUE;//最小时间
			int min = 0;
			for (int i = 0; i < aMapNaviPaths.size(); i++) {
				if (aMapNaviPaths.get(i).getAllTime() < fastTime) {
					fastTime = aMapNaviPaths.get(i).getAllTime();
					min = i;
				}
			}
			path = aMapNaviPaths.get(min);
			// The fastest route becomes paths' first, as its tab comes first.
			paths.add(0, paths.remove(min));
			//添加最小用时数据
			briefPaths.add(new BriefDriverPath("速度最快", path.getAllTime(), path
					.getAllLength()));
			//如果没有途经点，说明不是途经点，添加可选线路
			if(Utils.isListEmpty(passByStations)){
				// k counts only the non-fastest paths, so the numbered names start at one.
				int k=0;
				for (int i = 0; i < aMapNaviPaths.size(); i++) {
					if(i!=min){
						path = aMapNaviPaths.get(i);
						k++;
						String pathName = "方案"+bigIndex(k);
						briefPaths.add(new BriefDriverPath(pathName, path
								.getAllTime(), path.getAllLength()));

					}
				}
			}

			// 2. 显示每条线路的数据
			routePlanResultView.setDriverPaths(briefPaths,!Utils.isListEmpty(passByStations));
		}
		// 默认选中的路线（第一条）
		selectPath(0,false);
	}

	/**
	 * 展示PathtabView
	 */
	private void showPathsTab() {
		// Switches to panel 1; the matching path briefs are set later in onSearchResult.
		setBottomView(1);
	}

	/**
	 * Records which entry of paths is drawn as selected; it is otherwise only logged in
	 * setBottomView.
	 */
	private int currentPathIndex = -1;
	/**
	 * Passing true empties the waypoint list without searching again.
	 */
	public void selectPath(int pathIndex, boolean isClearPassbyStation) {
		if(isClearPassbyStation){
			passByStations.clear();
		}
		// 清除已经绘制的路径方案
		// 清理上次旧的路径方案
		resetMap();

		// The map is cleared first, so only this selection's overlays and markers remain.
		currentPathIndex = pathIndex;

		// 绘制路径方案，分两部分，默认选择的路径后绘制
		// 绘制没有选中的路径方案
		for (int i = 0; i < paths.size(); i++) {
			// Unselected paths are drawn first, so the selected one, drawn last, ends up on top.
			if (i != pathIndex) {
				AMapNaviPath path1 = paths.get(i);
				DrivingRouteOverlay dro = drawPathOverly(path1, false);
				drivingRouteOverlays.add(dro);
			}
		}

		// 绘制默认选中的路径方案
		AMapNaviPath defaultPath = paths.get(pathIndex);
		// The camera fits the selected path, and stations are then looked up along it alone.
		DrivingRouteOverlay dro = drawPathOverly(defaultPath, true);
		drivingRouteOverlays.add(dro);
		dro.zoomToSpan();

		//查找并摆放充电站到地图上
		getStationsNearbyRoute(defaultPath);
	}

	/**
	 * Start and end are passed to the overlay, and null is passed as the last argument.
	 */
	private DrivingRouteOverlay drawPathOverly(AMapNaviPath path, boolean selected) {
		DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
				getApplicationContext(),
				aMap,
				path,
				mStartPoint,
				mEndPoint,
				null);
		// Selected routes get the darker green and the others the pale green; both colours are
		// opaque ARGB.
		drivingRouteOverlay.setRouteColor(selected ? 0xFF49C386 : 0xFFC8F5CE);
		drivingRouteOverlay.setRouteWidth(Utils.dip2px(appContext, 5));
		drivingRouteOverlay.setNodeIconVisibility(false);
		drivingRouteOverlay.setIsColorfulline(true);
		// Removing before adding keeps each overlay from being drawn twice.
		drivingRouteOverlay.removeFromMap();
		drivingRouteOverlay.addToMap();

		return drivingRouteOverlay;
	}

	/**
	 * The order matters: clear wipes every overlay, start and end markers are put back, and then
	 * the station and route bookkeeping lists are emptied.
	 */
	private void resetMap() {
		aMap.clear();
		// 移动起点和终点
		addStartEndMarkers();

		// 清除充电站点
		clearStationMarkers();
		// 清除已经绘制的路径方案
		for (int i = 0; i < drivingRouteOverlays.size(); i++) {
			// Each remembered overlay is also told to remove itself before the list is emptied.
			drivingRouteOverlays.get(i).removeFromMap();
		}
		drivingRouteOverlays.clear();
	}

	/**
	 * The progress dialog is hidden by tryGetRouteStations once formatting ends, before the
	 * network request.
	 */
	private void getStationsNearbyRoute(AMapNaviPath path) {
		showProgress("",false);
		// Step formatting runs on the worker thread, and tryGetRouteStations moves back to the UI
		// thread.
		threadPool.execute(() -> {
			List<RouteStep> list = getFormatSteps(path);
			tryGetRouteStations(list);
		});
	}

	/**
	 * 获取路线大概的点集合
	 * 
	 * @param path
	 * @return
	 */
	private List<RouteStep> getFormatSteps(AMapNaviPath path) {
		// A path with no steps yields an empty list, and then no station request is made.
		List<AMapNaviStep> steps = path.getSteps();
		// Each step becomes one or more RouteSteps: one per padded coordinate box, or one
		// start-to-end segment carrying the step length.
		int stepCount = steps != null ? steps.size() : 0;

		List<RouteStep> routeSteps = new ArrayList<>();
		for (int i = 0; i < stepCount; i++) {
			AMapNaviStep aMapNaviStep = steps.get(i);
			if (aMapNaviStep != null) {
				List<NaviLatLng> navilatlngs = aMapNaviStep.getCoords();
				int size = navilatlngs.size();
				// Steps with fewer than two coordinates are skipped.
				if (navilatlngs != null && size > 1) {
					List<LatLngBounds> bounds = getLatLngBounds(aMapNaviStep);
					// Box-based entries use the south-west and north-east corners as the two
					// points, with distance 0.
					if (bounds != null && bounds.size() > 0) {
						for (int j = 0; j < bounds.size(); j++) {
							addPoint2Steps(routeSteps,
									bounds.get(j).southwest,
									bounds.get(j).northeast,
									0);
						}
					} else {
						// The fallback uses the step's first and last coordinates and its length.
						addPoint2Steps(routeSteps,
								new LatLng(navilatlngs.get(0).getLatitude(), navilatlngs.get(0).getLongitude()),
								new LatLng(navilatlngs.get(size - 1).getLatitude(), navilatlngs.get(size - 1).getLongitude()),
								aMapNaviStep.getLength());
					}
				}
			}
		}

		return routeSteps;
	}

	/**
	 * Splits a step's coordinates into groups of up to 200 and returns one padded bounding box per
	 * group; returns null for no coordinates.
	 */
	private List<LatLngBounds> getLatLngBounds(AMapNaviStep step) {
		List<NaviLatLng> navilatlngs = step.getCoords();
		if (Utils.isListEmpty(navilatlngs)) {
			return null;
		}

		List<LatLngBounds> boundsList = new ArrayList<>();

		// ceil(size / 200) groups; for example, 450 coordinates give 3 groups covering indices
		// 0–199, 200–399 and 400–449.
		int groupCout = (int) Math.ceil(((float) navilatlngs.size() / 200));
		int latLngCount = navilatlngs.size();

		for (int i = 0; i < groupCout; i++) {
			LatLngBounds.Builder b = LatLngBounds.builder();
			// The j < latLngCount test stops the last group at the real end of the list.
			int startIndex = i * 200;
			for (int j = startIndex; j < startIndex + 200 && j < latLngCount; j++) {
				b.include(AMapUtil.convertToLatLng(navilatlngs.get(j)));
			}
			LatLngBounds tempBounds = b.build();
			// Each box is widened by 0.05 degrees on every side, so stations just off the road
			// fall inside.
			LatLng temp1 = new LatLng(tempBounds.southwest.latitude - 0.05, tempBounds.southwest.longitude - 0.05);
			LatLng temp2 = new LatLng(tempBounds.northeast.latitude + 0.05, tempBounds.northeast.longitude + 0.05);
			LatLngBounds bounds = new LatLngBounds(temp1, temp2);
			boundsList.add(bounds);
		}

		return boundsList;
	}

	private void tryGetRouteStations(List<RouteStep> list) {
		// 网络请求需要的点
		uiHandler.post(() -> {
			// Runs on the main thread: hides the progress dialog and requests stations only when
			// there are steps.
			hideProgress();
			if (!Utils.isListEmpty(list)) {
				getRouteStations(list);
			}
		});
	}

	/**
	 * Results come back through onGetStationsSuccess or onGetStationsFailed.
	 */
	private void getRouteStations(List<RouteStep> formatSteps) {
		YkcJsApi ykcJsApi = new YkcJsApi();
		String userId = ykcJsApi.getNativeItem("userId");

		if (!Utils.isStringEmpty(userId)) {
			// Quotes are stripped the same way as in getAndShowStationInfo.
			userId = userId.replace("\"", "");
		}

		RoutePlanNearbyPresenter routePlanNearbyPresenter = new RoutePlanNearbyPresenter(this, this);
		routePlanNearbyPresenter.getStations(userId, formatSteps);
	}

	/**
	 * The RouteStep fields are all strings, so coordinates and the distance are converted with
	 * String.valueOf.
	 */
	private void addPoint2Steps(List<RouteStep> routeSteps,
			LatLng startPoint,
			LatLng startNextPoint,
			int distance) {
		RouteStep routeStep = new RouteStep();
		routeStep.setStartLat(String.valueOf(startPoint.latitude));
		routeStep.setStartLng(String.valueOf(startPoint.longitude));
		routeStep.setEndLat(String.valueOf(startNextPoint.latitude));
		routeStep.setEndLng(String.valueOf(startNextPoint.longitude));
		routeStep.setDistance(String.valueOf(distance));

		routeSteps.add(routeStep);
	}

	// 绘制矩形方框。
	@SuppressWarnings("unused")
	private List<LatLng> createRectangle(LatLngBounds bounds) {
		LatLng southwest = bounds.southwest;
		LatLng northeast = bounds.northeast;
		// Corners go in ring order south-west, south-east, north-east, north-west, ready to draw
		// as a polygon.
		List<LatLng> list = new ArrayList<LatLng>();
		list.add(southwest);
		list.add(new LatLng(southwest.latitude, northeast.longitude));// 东南
		list.add(northeast);
		list.add(new LatLng(northeast.latitude, southwest.longitude));// 西北
		return list;
	}

	/**
	 * The new list replaces the old one, and a null list leaves stations empty.
	 */
	@Override
	public void onGetStationsSuccess(List<StationInfo> stations) {
		this.stations.clear();
		if(null != stations)
			this.stations.addAll(stations);
		// Old markers are removed before new ones are added, so marker indices match the refreshed
		// list.
		clearStationMarkers();

		updateSationsUI();
	}

	/**
	 * Adds one marker per station. The icon is the waypoint image, a fixed image when the gun
	 * count is empty, or a view labelled with the gun count.
	 */
	private void updateSationsUI(){
		int size = stations != null ? stations.size() : 0;

		for (int i = 0; i < size; i++) {
			StationInfo station = stations.get(i);
			// The waypoint check makes stations that are already waypoints show the waypoint icon
			// after a re-plan.
			boolean isPassBy = isPassByStation(station);

			BitmapDescriptor bitmapDescriptor = null;
			if (isPassBy) {
				bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_station_point_selected);
			} else if (Utils.isStringEmpty(station.getGunCount())) {
				bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_station_point_flash);
			} else {
				View view = getLayoutInflater().inflate(R.layout.view_start_marker, null);
				TextView tv = (TextView) view.findViewById(R.id.tv_pile_count);
				if (tv != null) {
					tv.setText(station.getGunCount());
				}
				bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
			}

			if (bitmapDescriptor != null) {
				// Coordinates are parsed from strings, as in distanceToMe.
				Double lat = TypeConvert.toDouble(station.getLatitude());
				Double lng = TypeConvert.toDouble(station.getLongitude());
				Marker marker = aMap
						.addMarker(new MarkerOptions()
								.position(new LatLng(lat, lng))
								.icon(bitmapDescriptor)
						);

				// The marker stores the station's index into `stations`, and `updateMarker` looks
				// the station up by that index. Markers and `stations` must therefore be replaced
				// together: `stations` is refilled and old markers are cleared in
				// `onGetStationsSuccess`, as well as in `resetMap`.
				StationMarkerInfo info = new StationMarkerInfo(i, isPassBy);
				marker.setObject(info);
				stationMarkers.add(marker);
			}
		}
	}

	/**
	 * Removes each station marker from the map and empties the list; the start, end and location
	 * markers are not touched.
	 */
	private void clearStationMarkers() {
		int size = stationMarkers != null ? stationMarkers.size() : 0;

		for (int i = 0; i < size; i++) {
			if (stationMarkers.get(i) != null) {
				stationMarkers.get(i).remove();
			}
		}
		stationMarkers.clear();
	}

	@Override
	public void onGetStationsFailed(String errorMsg) {

	}

	/**
	 * Hides the dialog that searchRoute showed, then draws the result.
	 */
	@Override
	public void onRoutePlanSuccess(List<AMapNaviPath> paths) {
		hideProgress();

		onSearchResult(paths);
	}

	/**
	 * A failed plan only hides the progress dialog; drawn paths and panels stay as they were.
	 */
	@Override
	public void onRoutePlanFailed(String errorMsg) {
		hideProgress();
	}

	@Override
	public void onGetStationDetailSuccess(StationDetailResponse response) {
		showStationDetail(response);
	}

	@Override
	public void onGetStationDetailFailed(String msg) {

	}

	/**
	 * Passes whether the selected station is already a waypoint, so the panel can show that state.
	 */
	private void showStationDetail(StationDetailResponse response){
		if(null != stationInfoView)
			stationInfoView.showStationDetail(response, isPassByStation(currentStation));
	}

	/**
	 * Route-planning resources are released before AMapNavActivity starts.
	 */
	public void startNavigator() {
		//跳转前释放掉路径规划的相关资源
		RoutPlanHelper.getInstance(this).releaseMapNav();

		// 传递起点，终点，途经点
		ArrayList<LatLng> points = new ArrayList<>();
		// Waypoints are passed in the order they were added, as a list of LatLng.
		for (int i = 0; i < passByStations.size(); i++) {
			double latitude = TypeConvert.toDouble(passByStations.get(i).getLatitude());
			double longitude = TypeConvert.toDouble(passByStations.get(i).getLongitude());

			points.add(new LatLng(latitude, longitude));
			Log.d("tujingdian", "tuijngdian" + latitude + " " + longitude);
		}

		Intent intent = new Intent();

		// Start and end go as separate latitude and longitude extras.
		intent.putExtra("start_lat", mStartPoint.latitude);
		intent.putExtra("start_lng", mStartPoint.longitude);

		intent.putExtra("end_lat", mEndPoint.latitude);
		intent.putExtra("end_lng", mEndPoint.longitude);

		intent.putExtra("pass_by_points", points);

		intent.setClass(this, AMapNavActivity.class);
		startActivity(intent);
	}

	@Override
	protected void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (RESULT_OK != resultCode) {
			// Only results with RESULT_OK go on to update the start or end point.
			return;
		}

		// 9700: 选择起点，9701: 选择终点
		if (9700 == requestCode || 9701 == requestCode) {
			SearchInfo searchInfo = null;

			// The pick arrives as a serializable SearchInfo under "location"; a missing extra ends
			// handling.
			if (data != null && data.hasExtra("location")) {
				searchInfo = (SearchInfo) data.getSerializableExtra("location");
			}

			if (searchInfo == null)
				return;
			final SearchInfo location = searchInfo;
			if (9700 == requestCode) {
				// The map marker moves first, then the input view shows the picked place's name
				// and position.
				LatLng start = new LatLng(location.getLat(), location.getLng());
				this.runOnUiThread(() -> {
					// 更新起点UI
					updateStartPoint(start);

					if(null != inputStartAndEndView)
						inputStartAndEndView.updateStart(location.getName(), start);
				});
			} else if (9701 == requestCode) {
				LatLng end = new LatLng(location.getLat(), location.getLng());
				this.runOnUiThread(() -> {
					// 更新终点UI
					updateEndPoint(end);

					if(null != inputStartAndEndView)
						inputStartAndEndView.updateEnd(location.getName(), end);
				});
			}
		}

	}

	/**
	 * Returns the Chinese numeral for 0 to 5 to number alternative routes; any other value gives
	 * an empty string.
	 */
	private String bigIndex(int index){
		String indexStr = "";
		switch (index){
			case 0:
				indexStr = "零";
				break;
			case 1:
				indexStr = "一";
				break;
			case 2:
				indexStr = "二";
				break;
			case 3:
				indexStr = "三";
				break;
			case 4:
				indexStr = "四";
				break;
			case 5:
				indexStr = "五";
				break;
			default:
				break;
		}

		return indexStr;
	}
}
