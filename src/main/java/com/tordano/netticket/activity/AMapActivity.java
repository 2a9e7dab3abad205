/*
 * Shows a single map screen with a back button. onCreate sets up a secure window with a custom
 * title bar, and initMap places one marker with its info window at a fixed coordinate, then
 * centres and zooms the camera on it. The remaining callbacks forward each lifecycle event to the
 * MapView, which the map SDK needs in order to create, resume, pause, save and release the map.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.tordano.netticket.R;

public class AMapActivity extends Activity{
    MapView mapView =null;
    private TextView titleView;
    private Button homeButton;
    private Button backButton;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView; the titlebar layout is
        // installed right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_amap);
        // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText("地图详情");
        backButton=(Button)findViewById(R.id.bt_back);
        homeButton=(Button)findViewById(R.id.home);
        homeButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMapActivity.this.finish();
            }
        });
        mapView = (MapView)findViewById(R.id.map);
        // aMap is obtained and configured in initMap before mapView.onCreate is given the saved
        // state.
        aMap = mapView.getMap();
        initMap();
        mapView.onCreate(savedInstanceState);
    }

    private void initMap() {
        LatLng latLng = new LatLng(30.466255, 114.408577);
        aMap.addMarker(new MarkerOptions().visible(true).position(latLng).title("武汉")
                .snippet("理工大华夏学院站")).showInfoWindow();
        aMap.getUiSettings().setCompassEnabled(true);//显示指南针
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
        // Two separate camera moves: the first centres on the marker, then zoom level 16 is set
        // while keeping that centre.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));//移动到指定经纬度
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));//放大地图
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
