/*
 * Shows one address on a map. loadData reads an Address extra and parses its latitude and
 * longitude strings, then initMap centres the map on that point at zoom 18, adds a single marker
 * and shows the address text in an info window when the marker is tapped. The marker icon is built
 * from a layout in onCreate before loadData runs, because initOverlay needs it, and it is recycled
 * in onDestroy. The MapView is passed the activity's pause, resume and destroy events.
 * startRoutePlanTransit opens a transit route in the external map app and falls back to an install
 * prompt.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Address;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.LogUtil;

/**
 * 功能介绍：查看地图
 */
public class LookOverLocationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(LookOverLocationActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    private Context context;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LatLng workLatLng;
    private Marker mMarkerA;

    private InfoWindow mInfoWindow = null;
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookvoer_location);
        // 由布局生成Marker的图标
        View location_view = View.inflate(this, R.layout.location_img, null);
        // Must be set before loadData, because loadData leads through initMap to initOverlay,
        // which uses markerIcon.
        markerIcon = BitmapDescriptorFactory.fromView(location_view);
        context = this;
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("查看位置");
        btn_header_publish.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);

    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // Expects the launching intent to carry an "address" extra of type Address; an intent with
        // no extras makes getExtras() return null here.
        address = (Address) intent.getExtras().get("address");

        // Latitude and longitude arrive as strings; parseDouble throws on non-numeric text and on
        // null.
        double lat = Double.parseDouble(address.getLat());
        double lng = Double.parseDouble(address.getLng());

        workLatLng = new LatLng(lat, lng);
        initMap();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // The MapView gets lifecycle calls from the activity; it is paused before super.onPause
        // and resumed before super.onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // The icon is recycled after the map is destroyed, so no marker still draws it.
        markerIcon.recycle();
        super.onDestroy();
    }

    /**
     * 初始化地图的控件
     */
    private void initMap() {
        // 隐藏比例尺和缩放控件
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        MapStatus mMapStatus = new MapStatus.Builder().target(workLatLng).zoom(18).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // 改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);


        // mMarkerA keeps the added marker so the click listener can tell it apart by reference.
        initOverlay(workLatLng);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            //Marker 被点击时回调的方法
            //若响应点击事件，返回true，否则返回false
            @Override
            public boolean onMarkerClick(Marker marker) {

                // A new Button is built on each tap and used only as an image, turned into a
                // bitmap through fromView.
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.location_pop);
                //marker被点击时，显示info窗口
                if (marker == mMarkerA) {
                    button.setTextColor(getResources().getColor(R.color.black));
                    button.setText(address.getAddress());
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                        }
                    };
                    LatLng ll = marker.getPosition();
                    // The -50 vertical offset places the window above the marker's point instead
                    // of over it.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -50,
                            listener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                // Returns true for every marker, so the map treats each tap as handled.
                return true;
            }
        });
    }

    /**
     * 路线规划(公交)
     */
    public void startRoutePlanTransit(LatLng myLatLng, LatLng companyLatLng, String strartName,
                                      String endName) {
        // Builds a transit request from the start point to the end point, with names, using the
        // bus_recommend_way strategy.
        RouteParaOption para = new RouteParaOption().startPoint(myLatLng).startName(strartName)
                .endPoint(companyLatLng).endName(endName).busStrategyType(
                        RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {

            // Any exception thrown while opening the route is caught and leads to the install
            // prompt from showDialog.
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog();
        }
    }

    // 位置标记图标
    BitmapDescriptor markerIcon;

    /**
     * Adds one draggable marker at z-index 9 with the icon built in onCreate and returns nothing;
     * the marker is kept in mMarkerA.
     */
    public void initOverlay(LatLng companyLatlng) {
        // add marker overlay

        OverlayOptions markerOptions = new MarkerOptions().position(companyLatlng).icon(markerIcon).zIndex(9)
                .draggable(true);

        mMarkerA = (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    /**
     * 如果没有安装百度地图，提示用户
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming asks OpenClientUtil.getLatestBaiduMapApp to fetch the map app, using
                // the activity context.
                OpenClientUtil.getLatestBaiduMapApp(context);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
