/*
 * Shows nearby people on a Baidu map, one marker per entry of the shared list
 * InternalFragment.listNearPerson, together with the device's own position. onCreate initializes
 * the SDK before inflating the layout, zooms to level 18, starts periodic location updates through
 * myLocationGPS, and then builds the markers in initOverlay. Each marker carries userId and
 * userName in an extra-info Bundle. Location fixes arrive at MyLocationListenner, which updates
 * the location layer and recenters the map only on the first fix, as tracked by isFirstLoc.
 * Tapping a marker shows an InfoWindow with the user name, and tapping that window opens the
 * user's profile.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solsario.R;
import com.solsario.ui.fragment.InternalFragment;
import com.solsario.ui.widget.IMBaseImageView;
import com.solsario.utils.IMUIHelper;

import java.util.List;
import java.util.Map;

public class NearPersonMapActivity extends Activity {
	private MapView mMapView = null;
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Registered with the LocationClient in myLocationGPS; it is an inner class so it can reach
	 * mBaiduMap, mMapView and isFirstLoc.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private BaiduMap mBaiduMap;
	/**
	 * Cleared by the first location callback, so later fixes move the location dot without moving
	 * the camera.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private Marker mMarker;
	private Button bt_normol_mode, bt_moon_mode;
	/**
	 * Holds the same list object as InternalFragment.listNearPerson; initOverlay reads the keys
	 * lat, log, sex, userId and name from each entry.
	 */
	private List<Map<String, String>> Loclist;

	/**
	 * Reused on every pass of the loop in initOverlay, so after it runs lat and lng hold the last
	 * marker's coordinates.
	 */
	private Double lat;
	private Double lng;
	/**
	 * Overwritten with a new window on each marker tap.
	 */
	private InfoWindow mInfoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_near_person_map);

		mMapView = (MapView) findViewById(R.id.near_bmapView);
		bt_normol_mode = (Button) findViewById(R.id.bt_normol_mode);
		bt_moon_mode = (Button) findViewById(R.id.bt_moon_mode);

		mBaiduMap = mMapView.getMap();
		// The zoom is set before any fix arrives, and the first-fix update at 161 only changes the
		// center, so the map stays at zoom 18.
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(zoomUpdate);

		// Must be assigned before initOverlay iterates it; a null list would throw there.
		Loclist = InternalFragment.listNearPerson;
		// 开启定位图层
		myLocationGPS();
		initOverlay();
		bt_normol_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(NearPersonMapActivity.this, "普通模式", Toast.LENGTH_SHORT).show();
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
		});
		bt_moon_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(NearPersonMapActivity.this, "卫星模式", Toast.LENGTH_SHORT).show();
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			}
		});

		// Builds a Button as the popup, turns it into a bitmap with
		// BitmapDescriptorFactory.fromView, and anchors it at the marker's position; returning
		// true tells the map the tap was handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				Button mButton = new Button(getApplicationContext());
				mButton.setBackgroundResource(R.drawable.tt_map_popup);
				mButton.setTextColor(Color.RED);
				mButton.setTextSize(14);
				// The name comes from the Bundle that initOverlay attaches to every marker it
				// adds.
				mButton.setText(marker.getExtraInfo().get("userName").toString());

				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						// The id is stored as a String and parsed only when the window is tapped,
						// so a non-numeric userId throws NumberFormatException at that moment.
						String mapUserId = marker.getExtraInfo().get("userId")
								.toString();
						IMUIHelper.openUserProfileActivity(
								NearPersonMapActivity.this,
								Integer.parseInt(mapUserId));

					}

				};
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(mButton), ll, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
	}

	/**
	 * 定位方法
	 */
	private void myLocationGPS() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		// GPS is enabled, coordinates come back as bd09ll to match the map, and a scan span of
		// 10000 ms requests a new fix about every ten seconds.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位监听器
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy sets mMapView to null, so any callback that arrives after destruction
			// returns here without touching the map.
			if (location == null || mMapView == null)
				return;
			// Accuracy comes from the fix radius, and the heading is fixed at 100 instead of being
			// read from the location.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			System.out.println(location.getLatitude() + "**********"
					+ location.getLongitude());
			// Runs only for the first fix and centers the map on it; later fixes skip this block.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 定位以后将地图设置到地图的中心点
				LatLng ll = new LatLng(location.getLatitude(), //
						location.getLongitude());
				MapStatusUpdate centerUpdate = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(centerUpdate);
				System.out.println(location.getLatitude() + "**********"
						+ location.getLongitude());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Adds one marker per list entry, using a gender-specific portrait rendered to a bitmap as the
	 * icon.
	 */
	private void initOverlay() {
		// 定义Maker坐标点
		for (int i = 0; i < Loclist.size(); i++) {
			Map<String, String> map = Loclist.get(i);
			lat = Double.parseDouble(map.get("lat"));
			// Longitude is read from the key "log", not "lng".
			lng = Double.parseDouble(map.get("log"));
			System.out.println("经度=" + lng + "\n" + "纬度=" + lat);
			LatLng point = new LatLng(lat, lng);

			IMBaseImageView imageView = new IMBaseImageView(
					getApplicationContext());
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight(40);
			imageView.setMaxWidth(40);
			// The sex value chooses among three portrait drawables; any other value leaves the
			// image view empty, and a missing sex key throws.
			if (map.get("sex").equals("男")) {

				imageView.setImageResource(R.drawable.tt_m_portrait_corner);
			} else if (map.get("sex").equals("女")) {

				imageView.setImageResource(R.drawable.tt_w_portrait_corner);

			} else if (map.get("sex").equals("保密")) {

				imageView.setImageResource(R.drawable.tt_mw_portrait_corner);
			}
			// The image view is never attached to a window, so getBitmapFromView measures and lays
			// it out by hand before drawing it.
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromBitmap(getBitmapFromView(imageView));
			
			
			Bundle bundle = new Bundle();
			bundle.putString("userId", map.get("userId"));
			bundle.putString("userName", map.get("name"));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions markerOptions = new MarkerOptions().position(point)
					.icon(bitmap).zIndex(9).draggable(true);
			// 在地图上添加Marker，并显示
			mMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));

			// The Bundle can only be attached to the Marker returned by addOverlay; the marker
			// click handler reads userId and userName back from it.
			mMarker.setExtraInfo(bundle);
		}
	}

	// View转换为Bitmap
	public static Bitmap getBitmapFromView(View view) {
		// Dropping the old cache first makes sure the returned bitmap shows the view's current
		// content. Unspecified measure specs let the view take its natural size, which
		// adjustViewBounds with a 40-pixel maximum limits. The view is then laid out at that size
		// before the cache is drawn.
		view.destroyDrawingCache();
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}

	/**
	 * MapView 的生命周期需随 Activity 同步管理
	 */
	@Override
	protected void onPause() {
		// Each lifecycle call is forwarded to the MapView, as the Baidu map SDK requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Location updates stop before mMapView is set to null, and any late callback is then caught
	 * by the null check in onReceiveLocation.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
