/*
 * Shows the employees passed in the intent extras as markers on a Baidu map, centred at zoom 17 on
 * the current employee when that employee has a location, with the current employee's work address
 * shown above the map. Each employee with a location gets a marker whose icon is a snapshot of an
 * inflated layout; employees with an avatar get their marker only after the avatar finishes
 * loading or fails. Tapping a marker shows an info window with the marker's "name:address" title.
 * Marker icons are collected so onDestroy can recycle them, and startRoutePlanTransit hands
 * transit routing to the external Baidu Map app, offering to install it when that fails.
 */
package com.selrivan.qmdgbusiness.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.selrivan.qmdgbusiness.bean.Employee;
import com.selrivan.qmdgbusiness.custom.CircleImageView;
import com.selrivan.qmdgbusiness.ui.base.BaseActivity;
import com.selrivan.qmdgbusiness.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class EmployMapLocationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(EmployMapLocationActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;
    private TextView tv_adress;

    /**
     * Every descriptor passed to addOverlay is also added here, so onDestroy can recycle the
     * bitmaps behind the markers.
     */
    private ArrayList<BitmapDescriptor> markerIcons = new ArrayList<BitmapDescriptor>();  //图标列表
    private ArrayList<Employee> employees = new ArrayList<Employee>();
    private ArrayList<View> views = new ArrayList<View>();
    private InfoWindow mInfoWindow;
    private BaiduMap mBaiduMap;
    private LatLng mylocaion;
    private Marker mMarkerA;
    /**
     * Kept so that the anonymous dialog listener in showDialog can pass the activity, since this
     * inside that listener means the listener itself.
     */
    private Context context;

    private String work_address;
    private Employee currentEmployee;
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_location);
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

        btn_header_title.setText("查看所有雇员位置");
        btn_header_publish.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both extras must be present. The employees list must be an ArrayList of Employee and
        // supplies the markers; currentEmployee must be non-null, since getWork_address is called
        // on it and it supplies the map centre.
        employees = (ArrayList<Employee>) bundle.getSerializable("employees");
        currentEmployee = (Employee) bundle.getSerializable("currentEmployee");
        work_address = currentEmployee.getWork_address();
        tv_adress.setText("工作地点：" + work_address);
        // initMap runs only after employees and currentEmployee are set, because initOverlay
        // iterates the first and compares uids against the second.
        initMap();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }
    @Override
    protected void onPause() {
        //在activity执行onPouse时执行mapView.onPause (),实现地图生命周期管理
        mMapView.onPause();

        super.onPause();
    }
    @Override
    protected void onResume() {
    //在activity执行onResume时执行mapView.onResume (), 实现地图生命周期管理
        mMapView.onResume();

        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // 在activity执行onDestroy时执行 mapView.onDestroy(), 实现地图生命周期管理
        mMapView.onDestroy();
        // Recycles every icon that initOverlay and its avatar callbacks have collected, once the
        // map view has been destroyed.
        for (BitmapDescriptor bitmapDescriptor : markerIcons) {
            bitmapDescriptor.recycle();
        }
        super.onDestroy();
    }
    private void initMap() {
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        mBaiduMap = mMapView.getMap();
        // Without a location the map keeps its default status. Lat and lng are strings, and
        // Double.parseDouble throws NumberFormatException if either is not numeric.
        if (currentEmployee.getLocation()!=null) {
            mylocaion = new LatLng(Double.parseDouble(currentEmployee.getLocation().getLat()), Double.parseDouble(currentEmployee.getLocation().getLng()));
            MapStatus mMapStatus = new MapStatus.Builder().target(mylocaion).zoom(17).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
        // The click listener is attached to the map itself, so markers added later by the avatar
        // callbacks still report their clicks through it.
        initOverlay();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                // A fresh Button per click serves only as the bubble's image, because fromView
                // snapshots it. Its text is the marker title built in initOverlay, such as
                // "name:address".
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.location_pop);
                button.setTextColor(getResources().getColor(R.color.black));
                button.setText(marker.getTitle());
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                    }
                };
                LatLng ll = marker.getPosition();
                // The y offset of -110 shifts the bubble vertically from the marker point. The
                // window listener is empty, so clicking the bubble does nothing; returning true
                // marks the marker click as handled.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -110, listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });
    }

    public void startRoutePlanTransit(LatLng myLatLng, LatLng companyLatLng, String strartName,String endName) {
        // 构建 route搜索参数
        RouteParaOption para = new RouteParaOption().startPoint(myLatLng).startName(strartName)
                .endPoint(companyLatLng).endName(endName).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);

        // Any exception from launching the route, such as when the map app is missing, is printed
        // and replaced by the install prompt from showDialog.
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog();
        }
    }

    /**
     * 添加覆盖物
     */
    public void initOverlay() {
        // Each employee inflates its own location_view, so the final locals captured by the
        // callbacks below belong to that employee alone, and loads for different employees cannot
        // overwrite one another's views.
        for (final Employee employee:employees) {
            final int uid = employee.getUid();
            final int currentUid = currentEmployee.getUid();
            final View location_view = View.inflate(this,R.layout.location_img,null);
            final ImageView iv_bg = (ImageView) location_view.findViewById(R.id.iv_bg);
            final CircleImageView iv_avatar = (CircleImageView) location_view.findViewById(R.id.iv_avatar);

            // Employees with no location get no marker.
            if (employee.getLocation() != null) {
                final LatLng m_latlng = new LatLng(Double.parseDouble(employee.getLocation().getLat()), Double.parseDouble(employee.getLocation().getLng()));

            //图层顺序默认为8，当前雇员为9
            if (TextUtils.isEmpty(employee.getAvatar())) {

                // zIndex 8 is the default layer and 9 is the current employee's, so the current
                // employee's marker draws over any overlapping ones. For example, uid 5 with
                // currentUid 5 gets the employee_defaute_bg background and index 9.
                int index = 8;
                if (uid == currentUid) {
                    iv_bg.setImageResource(R.drawable.employee_defaute_bg);
                    index = 9;
                } else {
                    iv_bg.setImageResource(R.drawable.loc_avatar);
                }

                // fromView takes a bitmap of the view as it is at this moment, so the background
                // must be set before this call.
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(location_view);
                OverlayOptions markerOptions = new MarkerOptions().position(m_latlng).title(employee.getUname() + ":" + employee.getLocation().getAddress()).icon(markerIcon).zIndex(index).draggable(true);

                mBaiduMap.addOverlay(markerOptions);
                markerIcons.add(markerIcon);
            } else {
                // With an avatar, the marker is built only inside the callbacks, after the image
                // has been drawn into iv_avatar or the load has failed, so the snapshot includes
                // the picture. As a result, these markers appear in load order, not list order.
                // The "!avatar" suffix is appended to the avatar path as is.
                ImageLoader.getInstance().displayImage("http://files.example" + employee.getAvatar() + "!avatar", iv_avatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.e(TAG, imageUri);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.e(TAG, imageUri);
                        // A failed load still adds a marker, using the same background and index
                        // rules as the no-avatar case but without the picture.
                        int index = 8;
                        if (uid == currentUid) {
                            iv_bg.setImageResource(R.drawable.employee_defaute_bg);
                            index = 9;
                        } else {
                            iv_bg.setImageResource(R.drawable.loc_avatar);
                        }
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(location_view);
                        OverlayOptions markerOptions = new MarkerOptions().position(m_latlng).title(employee.getUname() + ":" + employee.getLocation().getAddress()).icon(markerIcon).zIndex(index).draggable(true);

                        mBaiduMap.addOverlay(markerOptions);
                        markerIcons.add(markerIcon);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (uid == currentUid) {
                            iv_bg.setImageResource(R.drawable.employee_defaute_bg);
                        } else {
                            iv_bg.setImageResource(R.drawable.loc_avatar);
                        }
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(location_view);
                        // zIndex follows the same rule as above, 9 for the current employee and 8
                        // otherwise, written inline.
                        OverlayOptions markerOptions = new MarkerOptions().position(m_latlng).title(employee.getUname() + ":" + employee.getLocation().getAddress()).icon(markerIcon).zIndex(uid == currentUid ? 9 : 8).draggable(true);

                        mBaiduMap.addOverlay(markerOptions);
                        markerIcons.add(markerIcon);
                    }

                    // A cancelled load adds no marker for that employee.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }}
        }
    }

    public void showDialog() {
        // Confirming closes the dialog and calls OpenClientUtil.getLatestBaiduMapApp with the
        // stored context; cancelling only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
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
