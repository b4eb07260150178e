/*
 * Shows a single trip coordinate on an AMap 2D map. The coordinate is read from the starting
 * intent into lat and lng. A run of runtime permission requests follows, and only when that stream
 * completes is the map view created and configured. If the coordinate is usable, the map is then
 * centred on a marker. The MapView's resume, pause and destroy calls are forwarded from the
 * activity's own lifecycle.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import cn.rentetix.client.R;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class TripLocationActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    private MapView mapView;
    private AMap aMap;

    private double lat, lng;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_location);

        initViews();
        initLocation();
        // Must run after initViews and initLocation, because its completion calls initMap, which
        // uses mapView and the coordinate.
        requestPermissions(savedInstanceState);
    }

    private void initViews() {
        topBar = findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onCenterClicked() {
            }

            @Override
            public void onRightClicked() {
            }

            @Override
            public void onRightSecondClicked() {
            }
        });
        topBar.setCenterText("位置");

        mapView = findViewById(R.id.map_view);
    }

    private void initLocation() {
        // A missing extra defaults to 0, so a launch without LAT and LNG leaves both at 0 and no
        // marker is drawn.
        lat = getIntent().getDoubleExtra("LAT", 0);
        lng = getIntent().getDoubleExtra("LNG", 0);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
    }

    private void requestPermissions(final Bundle savedInstanceState) {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per entry, and onNext ignores each result, so a denial
        // does not stop the map from being set up.
        rxPermissions.requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_SETTINGS
        ).subscribe(new Observer<Permission>() {

            @Override
            public void onNext(final Permission response) {
            }

            @Override
            public void onComplete() {
                // the map is set up once the permission requests have finished
                initMap(savedInstanceState);
            }

            @Override
            public void onError(final Throwable e) {
            }

            @Override
            public void onSubscribe(final Disposable disposable) {
            }
        });
    }

    private void initMap(final Bundle savedInstanceState) {
        // The MapView must receive onCreate before getMap is asked for the map object.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        //初始化定位
        final MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The location refresh interval is in milliseconds, so 2000 means one fix every two
        // seconds. showMyLocation(false) below keeps the own-location dot from being drawn while
        // location stays enabled.
        myLocationStyle.interval(2000);
        final UiSettings settings = aMap.getUiSettings();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        myLocationStyle.showMyLocation(false);
        //设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(true);
        settings.setZoomControlsEnabled(true);
        settings.setScaleControlsEnabled(true);

        // Both values must exceed 1. For example, lat 31.2 with lng 121.5 passes and shows the
        // marker, while the default 0, 0 from a missing extra fails and no marker is added.
        final boolean isLocationValid = (lat > 1 & lng > 1);
        if (isLocationValid) {
            showLocation(lat, lng);
        }
    }

    private void showLocation(final double lat, final double lng) {
        // aMap is only set in initMap, so before the permission stream completes this does
        // nothing.
        if (aMap != null) {
            final LatLng latLng = new LatLng(lat, lng);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            final MarkerOptions options = new MarkerOptions();
            options.title("行程坐标");
            options.position(latLng);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location));
            // Clearing first leaves exactly one marker on the map, even if this is called again.
            aMap.clear();
            aMap.addMarker(options);
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the map's location updates with the screen.
        mapView.onDestroy();
    }
}
