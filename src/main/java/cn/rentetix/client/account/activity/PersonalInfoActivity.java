/*
 * Collects a user's profile (avatar, name, phone, sex and community) and saves it with two chained
 * server calls. Album and camera choices arrive as AlbumClickedEvent and CameraClickedEvent on the
 * EventBus, and both routes end in showAvatar, which records avatarFile. The top bar's right
 * button checks the form and uploads avatarFile. Only after that upload succeeds does it send a
 * signed USR0120 request with the returned avatarUrl, the encrypted password taken from the
 * launching intent and the other fields. Success opens MainActivity and posts a LoginEvent, which
 * also finishes this activity through its own subscriber.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.LawyerApplication;
import cn.rentetix.client.R;
import cn.rentetix.client.account.dialog.ImageChooseDialog;
import cn.rentetix.client.camera.CameraActivity;
import cn.rentetix.client.common.DialogUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.FileUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.AlbumClickedEvent;
import cn.rentetix.client.event.CameraClickedEvent;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.event.LoginEvent;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.Community;
import cn.rentetix.client.net.json.UpdateUserInfoResponseJson;
import cn.rentetix.client.net.json.UploadAvatarResponseJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private AvatarImageView avatarImage;
    private View avatarContainer;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText workInput;
    private EditText mailInput;
    private View communityView;
    private TextView communityText;
    private TextView sexManText;
    private TextView sexWomanText;
    /**
     * Read from the "password" extra in onCreate. validateForm rejects an empty value, and
     * updateUserInfo sends it through SignUtils.encryptPassword.
     */
    private String password;

    /**
     * initViews calls selectSexWoman, so this is already 1 when the screen appears, not the 0 set
     * here. updateUserInfo sends it as "0" or "1".
     */
    private int sex = 0;//0 男，1 为女
    private ImageChooseDialog avatarDialog;

    /**
     * Null until an image has been picked or taken. onActivityResult compares it with photoFile so
     * that the photo in use as the avatar is never deleted.
     */
    private File avatarFile;
    /**
     * Filled from the upload response's filePath and sent as userHead.
     */
    private String avatarUrl;
    /**
     * Set only by a CommunitySelectedEvent whose requestCode is 4. While it is null,
     * updateUserInfo sends communityId "0".
     */
    private Community community;
    /**
     * The latest camera photo, kept so that a later cancelled camera result can delete it.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initViews();
        // Runs after initViews. The password is used only later, by validateForm and
        // updateUserInfo.
        readPasswordExtra();
        EventBus.getDefault().register(this);
    }

    private void readPasswordExtra(){
        Intent intent = getIntent();
        password = intent.getStringExtra("password");
    }

    private void initViews(){
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
                ActivityUtils.afterFinish(PersonalInfoActivity.this);
            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                // The right button, labelled just below, starts the whole save chain.
                uploadAvatar();
            }
        });

        topBar.setCenterText("个人资料");
        topBar.setRightText("完成");

        avatarImage = (AvatarImageView) findViewById(R.id.avatar);
        avatarContainer = findViewById(R.id.view_avatar_container);
        nameInput = (EditText) findViewById(R.id.edit_text_name);
        phoneInput = (EditText) findViewById(R.id.edit_text_phone);
        workInput = (EditText) findViewById(R.id.edit_text_work);
        mailInput = (EditText) findViewById(R.id.edit_text_mail);

        avatarImage.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);

        communityView = findViewById(R.id.view_community);
        communityView.setOnClickListener(this);
        communityText = (TextView) findViewById(R.id.text_view_community);

        sexManText = (TextView) findViewById(R.id.text_view_sex_man);
        sexWomanText = (TextView) findViewById(R.id.text_view_sex_woman);

        sexManText.setOnClickListener(this);
        sexWomanText.setOnClickListener(this);

        // Sets the starting selection, which also sets sex to 1.
        selectSexWoman();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.avatar:
            // Tapping either the image or its container opens the chooser dialog.
            case R.id.view_avatar_container:
                showAvatarDialog();
                break;
            case R.id.text_view_sex_man:
                selectSexMan();
                break;
            case R.id.text_view_sex_woman:
                selectSexWoman();
                break;
            case R.id.view_community:
                openCommunitySelect();
                break;
            default:
                break;
        }
    }

    private void selectSexMan(){
        sexManText.setBackgroundResource(R.drawable.icon_sex_select);
        sexWomanText.setBackgroundResource(R.drawable.shape_rect_hollow_gray);
        sex = 0;
    }

    private void selectSexWoman(){
        sexManText.setBackgroundResource(R.drawable.shape_rect_hollow_gray);
        sexWomanText.setBackgroundResource(R.drawable.icon_sex_select);
        sex = 1;
    }

    private void openCommunitySelect(){
        Intent intent = new Intent(this,CommunitySelectActivity.class);
        // The value 4 matches the requestCode that the CommunitySelectedEvent subscriber checks;
        // that subscriber ignores selections carrying any other code.
        intent.putExtra("Request_Code",4);
        startActivity(intent);
    }

    private void showAvatarDialog(){
        // A new dialog is created on every tap and replaces the earlier instance in the field.
        avatarDialog = new ImageChooseDialog(this);
        avatarDialog.show();
    }

    /**
     * The chain is: network check, form check, avatar upload. updateUserInfo runs only from the
     * upload callback after success, because it needs avatarUrl.
     */
    private void uploadAvatar(){
        if(!NetworkUtils.isNetworkAvailable(this)){
            ToastUtils.show(this,"请先开启网络");
            return;
        }
        ArrayList<Object> validation = validateForm();
        // On failure the collected messages appear in a dialog and nothing is uploaded.
        if(!(boolean)validation.get(0)){
            DialogUtils.showDialog(this, "提示", (String)validation.get(1), "继续编辑", null);
            return;
        }

        // uploadAvatarCallback continues the chain. The session token, user id, current date and
        // time and the device id go in as separate arguments, not as a signed JSON body.
        LawyerHttp.getInstance().uploadAvatar(uploadAvatarCallback(),
                UserSession.getInstance().getToken(this),
                "0",
                avatarFile,
                UserSession.getInstance().getUserId(this),
                "01",
                "1.0",
                DateUtils.getCurrentDate(),
                DateUtils.getCurrentTime(),
                DeviceUtils.getDeviceId(this),
                "SYS0130");
    }

    // element 0: whether the form is complete, element 1: the collected error messages
    private ArrayList<Object> validateForm() {
        ArrayList<Object> validation = new ArrayList<>();
        validation.add(true);
        StringBuilder message = new StringBuilder();
        // Every check runs, so the message lists all problems at once, and "&" is added only when
        // something came before. Example: no avatar and an empty name give "请选择头像 & 请输入姓名 " with
        // element 0 false.
        if(avatarFile == null || !avatarFile.exists()){
            message.append("请选择头像 ");
            validation.set(0,false);
        }
        if(TextUtils.isEmpty(nameInput.getText().toString())){
            if(!TextUtils.isEmpty(message.toString())){
                message.append("&");
            }
            message.append(" 请输入姓名 ");
            validation.set(0,false);
        }
        if(TextUtils.isEmpty(phoneInput.getText().toString())){
            if(!TextUtils.isEmpty(message.toString())){
                message.append("&");
            }
            message.append(" 请输入联系电话 ");
            validation.set(0,false);
        }
        // This check covers the intent extra, not anything the user typed.
        if(TextUtils.isEmpty(password)){
            if(!TextUtils.isEmpty(message.toString())){
                message.append("&");
            }
            message.append(" 未传入密码 ");
            validation.set(0,false);
        }
        validation.add(message.toString());
        return validation;
    }

    private void updateUserInfo(){
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);

        JSONObject json = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        head.put("busDate", busDate);
        head.put("tranCode", "USR0120");
        head.put("deviceId", deviceId);
        head.put("appVersion", "1.0");
        head.put("busTime", busTime);

        // The phone, work and mail fields are not part of this body; of them only phoneInput is
        // checked, in validateForm.
        body.put("userId", UserSession.getInstance().getUserId(this));
        body.put("userPassword", SignUtils.encryptPassword(password));
        body.put("userHead", avatarUrl);
        body.put("userName", nameInput.getText().toString());
        body.put("communityId",community == null ? "0" : community.returnId);
        body.put("userSex", sex == 0 ? "0" :"1");

        json.put("head", head);
        json.put("body", body);

        // One ordered JSONObject is serialized twice with nothing changed in between, so the
        // signed text and the sent text are the same.
        String sign = SignUtils.sign(json.toJSONString(),token);

        RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), json.toJSONString());

        LawyerHttp.getInstance().updateUserInfo(updateUserInfoCallback(),token,sign, body2);
    }

    private Observer<UploadAvatarResponseJson> uploadAvatarCallback(){
        return new Observer<UploadAvatarResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UploadAvatarResponseJson uploadAvatarResponseJson) {
                if(uploadAvatarResponseJson != null
                        && uploadAvatarResponseJson.head != null
                        && "GRN00000".equals(uploadAvatarResponseJson.head.errorCode)){
                    // Must be stored before updateUserInfo, which reads it for userHead.
                    avatarUrl = uploadAvatarResponseJson.body.filePath;
                    // Only this path reaches updateUserInfo. A failed upload or a transport error
                    // ends the chain with a toast, and the form keeps what was entered.
                    updateUserInfo();
                } else {
                    ToastUtils.show(PersonalInfoActivity.this, "头像上传失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(PersonalInfoActivity.this, "头像上传失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private Observer<UpdateUserInfoResponseJson> updateUserInfoCallback(){
        return new Observer<UpdateUserInfoResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UpdateUserInfoResponseJson updateUserInfoResponseJson) {
                if(updateUserInfoResponseJson != null
                        && updateUserInfoResponseJson.head != null
                        && "GRN00000".equals(updateUserInfoResponseJson.head.errorCode)){

                    Intent intent = new Intent(PersonalInfoActivity.this,MainActivity.class);
                    startActivity(intent);
                    ActivityUtils.afterStartActivity(PersonalInfoActivity.this);

                    // Posting LoginEvent finishes this activity through its own subscriber, along
                    // with any other registered LoginEvent subscriber.
                    EventBus.getDefault().post(new LoginEvent());
                } else {
                    ToastUtils.show(PersonalInfoActivity.this, "资料保存失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(PersonalInfoActivity.this, "资料保存失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void compressAndCropImage(Uri uri){
        String path = FileUtils.getPath(this, uri);
        String compressedDir = getCompressedDir();
        // Luban writes the compressed copy into the application's compressed directory, and
        // ignoreBy(100) sets its size threshold below which a file is left uncompressed. A
        // compression error is ignored, so the previous avatar stays.
        top.zibin.luban.Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(compressedDir)
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        showAvatar(file);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    private String getCompressedDir(){
        LawyerApplication lawyerApplication = (LawyerApplication) getApplicationContext();
        return lawyerApplication.getCompressedDir();
    }

    private void showAvatar(File avatarFile) {
        // avatarFile is stored before display; it is what validateForm checks and uploadAvatar
        // sends.
        this.avatarFile = avatarFile;
        Glide.with(this)
                .load(avatarFile)
                .centerCrop()
                .crossFade()
                .placeholder(R.drawable.icon_default_avatar)
                .into(avatarImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the album picker started by the AlbumClickedEvent subscriber. Only
        // RESULT_OK with at least one Uri is handled, and only the first Uri is used because
        // maxSelectable is 1.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            List<Uri> mSelected = com.zhihu.matisse.Matisse.obtainResult(data);
            if (mSelected != null && mSelected.size() > 0) {
                //相册返回
                Uri uri = mSelected.get(0);

               compressAndCropImage(uri);
            }
        }else if(requestCode == 20){
            // Camera success is signalled by CameraActivity.RESULT_PHOTO, not RESULT_OK, with the
            // file path in the "path" extra.
            if (resultCode == CameraActivity.RESULT_PHOTO) {
                // A missing path shows a toast and leaves photoFile unchanged.
                String path = data.getStringExtra("path");
                if (path == null) {
                    Toast.makeText(this, "photo path error",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                photoFile = new File(path);
                if (photoFile != null) {
                    //拍照返回
                    showAvatar(photoFile);
                }
            } else {
                //如果用户不选择保存这个图片了，在这里删除掉图片（正用作头像的那张除外）
                if (photoFile != null && !photoFile.equals(avatarFile) && photoFile.exists()) {
                    // Deletes the file only when it exists and is not the current avatar.
                    // photoFile is cleared only if the delete succeeds, so a failed delete is
                    // tried again on the next cancelled result.
                    boolean s = photoFile.delete();
                    if (s) {
                        photoFile = null;
                    }
                }
            }
        }
    }

    // opens the album picker, the result comes back with request code 10
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventMainThread(AlbumClickedEvent event) {
        com.zhihu.matisse.Matisse.from(this)
                .choose(com.zhihu.matisse.MimeType.allOf())
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraClickedEvent event) {
        // requestEach emits one Permission per requested permission. The camera opens only when
        // CAMERA is granted; a denial does nothing.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            openCamera();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventMainThread(LoginEvent event) {

        finish();
    }

    private void openCamera(){
        com.cjt2325.cameralibrary.CameraInterface.CL = true;
        // Request code 20 sends the camera result to the second branch of onActivityResult.
        startActivityForResult(new Intent(this, CameraActivity.class), 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters all four @Subscribe methods that onCreate registered.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventMainThread(CommunitySelectedEvent event) {
        if(4 == event.community.requestCode){
            community = event.community;
            showCommunityName();
        }
    }

    private void showCommunityName(){
        // The label keeps its earlier text when the selected community has no name.
        if(community != null
                && !TextUtils.isEmpty(community.returnName)){
            communityText.setText(community.returnName);
        }
    }
}
