/*
 * Sign-in screen for a trip. It reads the trip id and date from the launching intent. Tapping the
 * center area asks for camera permission, then opens CameraActivity for a result and shows the
 * returned photo. Tapping the sign button opens WorkSpaceActivity with the same trip id and date.
 * The activity is registered on the default EventBus from onCreate to onDestroy and closes itself
 * when an EndTripEvent arrives.
 */
package cn.rentetix.client.main.dialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rentetix.client.R;
import cn.rentetix.client.camera.CameraActivity;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.event.EndTripEvent;
import cn.rentetix.client.main.activity.WorkSpaceActivity;

import com.bumptech.glide.Glide;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

public class SignActivity extends BaseActivity implements View.OnClickListener{
    private CommonTopBarView topBar;
    private ImageView imageView;
    /**
     * tripId and tripDate are read from the "Trip_Id" and "Trip_Date" extras and forwarded under
     * the same keys to WorkSpaceActivity; either is null if the launcher did not supply it.
     */
    private String tripId;
    private String tripDate;
    private String latitude;
    private String longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initViews();
        // The extras are read once, in onCreate.
        readIntentExtras();
        // Registering needs the @Subscribe method below; this registration is paired with
        // unregister in onDestroy so the bus drops its reference when the activity is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        tripId = intent.getStringExtra("Trip_Id");
        tripDate = intent.getStringExtra("Trip_Date");
        latitude = intent.getStringExtra("Lat");
        longitude = intent.getStringExtra("Lng");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        imageView = (ImageView) this.findViewById(R.id.image_view);
        topBar = (CommonTopBarView) this.findViewById(R.id.v_top_bar);
        // Only the back button acts, by finishing this screen; the left, center and right
        // callbacks do nothing.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {

            @Override
            public void onBackClick() {
                SignActivity.this.finish();
            }

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
        topBar.setCenterText("签到");
        // The right-hand slot of the top bar is hidden.
        topBar.setRightVisible(false);

        this.findViewById(R.id.view_center).setOnClickListener(this);
        this.findViewById(R.id.text_view_to_sign).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.view_center:
                requestCameraPermission();
                break;
            // The sign button moves on to the workspace whether or not a photo has been taken.
            case R.id.text_view_to_sign :
                onSignClicked();
                break;
            default :
                break;
        }
    }

    private void onSignClicked() {
        openWorkSpace();
    }

    private void openWorkSpace() {
        Intent intent = new Intent(this, WorkSpaceActivity.class);
        intent.putExtra("Trip_Id", tripId);
        intent.putExtra("Trip_Date", tripDate);
        startActivity(intent);
    }

    private void requestCameraPermission() {

        // The RxPermissions helper is tied to this activity, which it uses to request the
        // permission.
        com.tbruyelle.rxpermissions2.RxPermissions rxPermission = new com.tbruyelle.rxpermissions2.RxPermissions(this);

        // requestEach emits one Permission result per requested name, here only CAMERA; a denial
        // arrives with granted set to false, and nothing else happens.
        rxPermission
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<com.tbruyelle.rxpermissions2.Permission>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onNext(com.tbruyelle.rxpermissions2.Permission t) {
                        onPermission(t);
                    }

                    // The camera is opened only once the permission is granted.
                    public void onPermission(com.tbruyelle.rxpermissions2.Permission permission) {
                        if (permission.granted) {
                            openCamera();
                        }
                    }
                });

    }

    private void openCamera() {
        // A static flag of the camera library is set before the camera screen starts, so the new
        // screen sees the value.
        com.cjt2325.cameralibrary.CameraInterface.CL = false;

        Intent intent = new Intent(this, CameraActivity.class);

        // Launches the camera with the "Show_Person_Out_Line" extra set to false.
        intent.putExtra("Show_Person_Out_Line", false);
        // Request code 20 must match the check in onActivityResult, or the photo result is
        // ignored.
        startActivityForResult(intent, 20);
    }

    /**
     * Holds the photo now shown in imageView, kept across camera results; a new photo replaces the
     * reference.
     */
    File photoFile = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraActivity.RESULT_PHOTO means a photo was taken and its path is in the "path" extra.
        // Any other result code discards the last shown photo file.
        if(requestCode == 20) {
            if(resultCode == CameraActivity.RESULT_PHOTO) {
                // The path comes from the "path" extra set by CameraActivity; a missing path shows
                // an error toast and keeps the current photo.
                String path =  data.getStringExtra("path");
                if(path == null) {
                    Toast.makeText(this, "照片路径有误，拍摄失败", Toast.LENGTH_SHORT).show();
                } else {
                    photoFile = new File(path);
                    // Glide loads the file centre-cropped, with a cross-fade, into the image view.
                    Glide.with(this).load(photoFile).centerCrop().crossFade().into(imageView);
                }

            } else {
                // photoFile is cleared only after delete() succeeds. A file that can't be deleted is
                // left, so the screen does not hang on it.
                if(photoFile != null && photoFile.exists()) {
                    // delete() returns false when the file cannot be removed, so the reference is
                    // kept in that case.
                    boolean success = photoFile.delete();
                    if(success) {
                        photoFile = null;
                    }
                }
            }
        }

    }


    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread whatever thread posted the event,
     * so finish runs on the UI thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        finish();
    }
}
