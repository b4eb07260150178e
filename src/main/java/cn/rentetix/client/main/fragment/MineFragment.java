/*
 * Shows and edits the signed-in user's profile: avatar, name, phone, sex and community. When the
 * view is created, and on each swipe-to-refresh, it sends a signed personal-info request and fills
 * the views from a successful reply. Name, sex, community and avatar edits arrive through EventBus
 * subscribers or activity results, and each goes through modifyUserInfo with an edit-type code
 * from "01" (avatar) to "05" (community). Views change only when the server answers "GRN00000". An
 * avatar change first uploads the picked or captured image and then submits the returned server
 * path as the new value.
 */
package cn.rentetix.client.main.fragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.LawyerApplication;
import cn.rentetix.client.R;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.account.activity.CommunitySelectActivity;
import cn.rentetix.client.account.dialog.ImageChooseDialog;
import cn.rentetix.client.camera.CameraActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.FileUtils;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.event.AlbumClickedEvent;
import cn.rentetix.client.event.CameraClickedEvent;
import cn.rentetix.client.event.CommunitySelectedEvent;
import cn.rentetix.client.event.LogoutEvent;
import cn.rentetix.client.event.ModifyNameEvent;
import cn.rentetix.client.event.StringPairEvent;
import cn.rentetix.client.event.ModifySexEvent;
import cn.rentetix.client.main.activity.ChangePhoneNumberActivity;
import cn.rentetix.client.main.dialog.ModifyNameDialog;
import cn.rentetix.client.main.dialog.ModifySexDialog;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.Community;
import cn.rentetix.client.net.json.ModifyUserInfoResponseJson;
import cn.rentetix.client.net.json.UploadAvatarResponseJson;
import cn.rentetix.client.net.json.UserPersonalInfoResponseJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for every editable row and the logout text, so onClick
 * sends each row to its dialog or activity by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Community the server has confirmed. It is null until showUserInfo runs, and modifyUserInfo
     * then sends "0" as the old community id.
     */
    private Community community;

    /**
     * Community chosen by the user but not yet accepted by the server. It replaces community only
     * in the "05" success branch, so a rejected change leaves the shown community as it was.
     */
    private Community pendingCommunity;

    private SwipeRefreshLayout refreshLayout;

    private CommonTopBarView topBar;
    private AvatarImageView avatarView;
    private View nameContainer;
    private TextView nameText;
    private View phoneContainer;
    private TextView phoneText;
    private View communityContainer;
    private TextView communityText;
    private TextView logoutText;
    private ImageChooseDialog avatarDialog;
    private ModifySexDialog sexDialog;
    private ModifyNameDialog nameDialog;
    private View sexContainer;
    private TextView sexText;
    /**
     * 0 for 男 and 1 for 女. Set from the server reply or after a confirmed sex edit, and used to
     * preselect the sex dialog.
     */
    private int sex;
    /**
     * Image waiting to be uploaded, or already uploaded. After a successful edit it is loaded from
     * local disk into avatarView, so no new download is needed.
     */
    private File avatarFile;
    /**
     * Relative server path of the current avatar, as returned by the info request or by the
     * upload. It becomes the old value of the next avatar edit.
     */
    private String avatarUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, not only while the view exists. The
        // subscriber methods below receive events across that whole span.
        EventBus.getDefault().register(this);
    }

    public static MineFragment newInstance() {
        Bundle bundle = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The first info load starts only after initViews, because refresh and its callback use
        // refreshLayout and the text views.
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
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
        // 个人中心 is the screen title. The top bar's click callbacks are left empty, and the back
        // button is hidden because the screen has no back action.
        topBar.setCenterText("个人中心");
        topBar.setBackVisible(false);

        avatarView = (AvatarImageView) getView().findViewById(R.id.avatar);
        nameContainer = getView().findViewById(R.id.view_name_container);
        nameText = (TextView) getView().findViewById(R.id.text_view_name);
        phoneContainer = getView().findViewById(R.id.view_phone_container);
        phoneText = (TextView) getView().findViewById(R.id.text_view_phone);
        communityContainer = getView().findViewById(R.id.view_community_container);
        communityText = (TextView) getView().findViewById(R.id.text_view_community);
        logoutText = (TextView) getView().findViewById(R.id.text_view_logout);
        sexContainer = getView().findViewById(R.id.view_sex_container);
        sexText = (TextView) getView().findViewById(R.id.text_view_sex);

        avatarView.setOnClickListener(this);
        nameContainer.setOnClickListener(this);
        phoneContainer.setOnClickListener(this);
        communityContainer.setOnClickListener(this);
        sexContainer.setOnClickListener(this);
        logoutText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.avatar:
                showAvatarDialog();
                break;
            case R.id.view_name_container:
                showNameDialog();
                break;
            case R.id.view_phone_container:
                openPhoneChange();
                break;
            case R.id.view_community_container:
                openCommunitySelect();
                break;
            case R.id.view_sex_container:
                showSexDialog();
                break;
            case R.id.text_view_logout:
                logout();
                break;
        }
    }

    /**
     * The "Request_Code" extra of 3 is matched by the CommunitySelectedEvent subscriber. Events
     * carrying any other request code are ignored by this fragment.
     */
    private void openCommunitySelect() {
        Intent communitySelectIntent = new Intent(getContext(), CommunitySelectActivity.class);
        communitySelectIntent.putExtra("Request_Code", 3);
        startActivity(communitySelectIntent);
    }

    /**
     * Clears the stored session before opening the account screen. The LogoutEvent is posted last
     * so other subscribers react after that switch has started.
     */
    private void logout() {
        UserSession.getInstance().clear(getContext());
        startActivity(new Intent(getContext(), AccountActivity.class));

        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * A new dialog is built on every tap. The album and camera choices arrive back as
     * AlbumClickedEvent and CameraClickedEvent through the bus.
     */
    private void showAvatarDialog() {
        avatarDialog = new ImageChooseDialog(getContext());
        avatarDialog.show();
    }

    /**
     * Preselects the current sex value. The dialog stays open until the edit request finishes,
     * when dismissEditDialogs closes it.
     */
    private void showSexDialog() {
        sexDialog = new ModifySexDialog.Builder(getContext())
                .setTitle("修改性别")
                .setSex(sex)
                .build();
        sexDialog.show();
    }

    /**
     * Prefills the dialog with the name shown now. That text also becomes the old value carried by
     * ModifyNameEvent.
     */
    private void showNameDialog() {
        nameDialog = new ModifyNameDialog.Builder(getContext())
                .setTitle("修改姓名")
                .setName(nameText.getText().toString())
                .build();
        nameDialog.show();
    }

    private void openPhoneChange() {
        Intent intent = new Intent(getContext(), ChangePhoneNumberActivity.class);
        // Passes the phone number as currently displayed, so an empty string is sent before the
        // info request has finished.
        intent.putExtra("Old_Phone_Number", phoneText.getText().toString());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifyNameEvent event) {
        // "02" is the name edit code. The server gets the new and old names, and nameText changes
        // only in the success branch.
        modifyUserInfo("02", event.newName, event.oldName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        // Only the second string is used, as the new phone number. This path calls no modify
        // request, so the text is set directly.
        phoneText.setText(event.second);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifySexEvent event) {
        // "04" is the sex edit code. The success branch maps "0" to 男 and any other value to 女.
        modifyUserInfo("04", event.newSex, event.oldSex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumClickedEvent event) {
        // Opens the Matisse picker for a single item under request code 10, which onActivityResult
        // handles.
        Matisse.from(this)
                .choose(MimeType.allOf())
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraClickedEvent event) {
        // Asks for the camera permission each time. requestEach emits one Permission result, and
        // handlePermissionResult opens the camera only on a grant.
        RxPermissions rxPermission = new RxPermissions(getActivity());
        rxPermission.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onNext(Permission value) {
                        handlePermissionResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void openCamera() {
        com.cjt2325.cameralibrary.CameraInterface.CL = true;
        // CameraActivity answers request 20 with CameraActivity.RESULT_PHOTO on success, not
        // RESULT_OK.
        startActivityForResult(new Intent(getContext(), CameraActivity.class), 20);
    }

    // The camera opens only once the permission is granted.
    private void handlePermissionResult(Permission result) {
        if (result.granted) {
            openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery result needs RESULT_OK and at least one URI. Because maxSelectable is 1,
        // only the first URI is ever used.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            if (uris != null && uris.size() > 0) {
                processPickedImage(uris.get(0));
            }
        } else if (requestCode == 20) {
            // CameraActivity.RESULT_PHOTO means a "path" extra is present. Any other result
            // discards the earlier photo file.
            if (resultCode == CameraActivity.RESULT_PHOTO) {
                String path = data.getStringExtra("path");
                if (path == null) {
                    Toast.makeText(getContext(), "photo path error", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A photo taken here replaces photoFile and goes into the same upload path as a
                // gallery image, but it skips compression.
                photoFile = new File(path);
                if (photoFile != null) {
                    onAvatarFileReady(photoFile);
                }
            } else {
                // photoFile is cleared only after a delete succeeds. A file that can't be deleted is
                // left, so the screen does not hang on it.
                if (photoFile != null && photoFile.exists()) {
                    boolean success = photoFile.delete();
                    if (success) {
                        photoFile = null;
                    }
                }
            }
        }
    }

    /**
     * Resolves the URI to a file path, then compresses with Luban into the application's
     * compressed directory. Files below the ignoreBy threshold of 100 KB are passed through as
     * they are. Only onSuccess continues the flow, so a compression error ends the avatar change
     * without a message.
     */
    private void processPickedImage(Uri uri) {
        String filePath = FileUtils.getPath(getContext(), uri);
        String saveDir = getAppToken();
        top.zibin.luban.Luban.with(getContext())
                .load(filePath)
                .ignoreBy(100)
                .setTargetDir(saveDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        onAvatarFileReady(file);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    /**
     * Common entry for both image sources. The file is stored first, because checkAndUploadAvatar
     * reads avatarFile instead of taking a parameter.
     */
    private void onAvatarFileReady(File compressedFile) {
        avatarFile = compressedFile;

        checkAndUploadAvatar();
    }

    /**
     * Returns the compressed-image directory of LawyerApplication. The value is used only as
     * Luban's target directory.
     */
    private String getAppToken() {
        return ((LawyerApplication) getContext().getApplicationContext()).getCompressedDir();
    }

    /**
     * Checks the network before the file, so when both are missing the user only sees the network
     * message. The progress dialog opened here stays up through the upload and the following
     * modify request, and the callbacks close it.
     */
    private void checkAndUploadAvatar() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.show(getContext(), "请先开启网络");
            return;
        }

        if (avatarFile == null || !avatarFile.exists()) {
            ToastUtils.show(getContext(), "请选择头像");
            return;
        }

        showMessageDialog("提示", "正在上传头像");

        // Arguments are passed by position to LawyerHttp.uploadAvatar: token, a fixed "0", the
        // file, user id, fixed codes, the date and time, and the device id.
        LawyerHttp.getInstance().uploadAvatar(createUploadAvatarCallback(),
                UserSession.getInstance().getToken(getContext()),
                "0",
                avatarFile,
                UserSession.getInstance().getUserId(getContext()),
                "01",
                "1.0",
                DateUtils.getCurrentDate(),
                DateUtils.getCurrentTime(),
                DeviceUtils.getDeviceId(getContext()),
                "SYS0130");
    }

    /**
     * Returns the observer that turns a successful upload into an "01" avatar edit. When there is
     * no avatarUrl yet, "0" is sent as the old value, for example on a first upload before info
     * has loaded.
     */
    private Observer<UploadAvatarResponseJson> createUploadAvatarCallback() {
        return new Observer<UploadAvatarResponseJson>() {
            @Override
            public void onNext(UploadAvatarResponseJson value) {
                handleUploadResult(value);

            }

            @Override
            public void onError(Throwable e) {
                // Only the progress dialog is closed here. avatarFile keeps the upload attempt and
                // is replaced by the next pick.
                dismissMessageDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {

            }

            public void handleUploadResult(UploadAvatarResponseJson value) {
                // The dialog stays open on success, because modifyUserInfo's callback closes it.
                // Any other reply closes it here, with no message.
                if (value != null && value.head != null && "GRN00000".equals(value.head.errorCode)) {
                    modifyUserInfo("01", value.body.filePath, TextUtils.isEmpty(avatarUrl) ? "0" : avatarUrl);
                } else {
                    dismissMessageDialog();
                }

            }
        };
    }

    /**
     * 用户信息修改
     **/
    private void modifyUserInfo(String editType, String newValue, String oldValue) {
        // Builds the request in three ordered JSONObjects (true keeps insertion order). The same
        // serialized string is signed with the token and then sent as the body. The order must
        // match, or the signature would be over different text.
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(getContext());
        String busTime = DateUtils.getCurrentTime();

        String token = UserSession.getInstance().getToken(getContext());

        JSONObject requestJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);

        headJson.put("busDate", busDate);
        headJson.put("tranCode", "USR0121");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        bodyJson.put("userId", UserSession.getInstance().getUserId(getContext()));
        bodyJson.put("editType", editType);
        // editName is looked up in ServerConfig's field-name map by the edit code. A code missing
        // from the map gives a null value.
        bodyJson.put("editName", ServerConfig.UserFieldNames.userFieldNames.get(editType));
        bodyJson.put("editValue", newValue);
        bodyJson.put("oEditValue", oldValue);

        requestJson.put("head", headJson);
        requestJson.put("body", bodyJson);

        String sign = SignUtils.sign(requestJson.toJSONString(), token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toJSONString());
        // newValue goes to the callback, which writes it to the screen state on success. For
        // example "05" with id "12" leads to community = pendingCommunity and a saved session.
        LawyerHttp.getInstance().modifyUserInfo(createModifyUserInfoCallback(editType, newValue), token, sign, requestBody);
    }

    /**
     * editType and value are captured so the reply handler knows which view or field to update.
     * The reply itself carries no new value back.
     */
    private Observer<ModifyUserInfoResponseJson> createModifyUserInfoCallback(String editType, String value) {
        return new Observer<ModifyUserInfoResponseJson>() {
            @Override
            public void onNext(ModifyUserInfoResponseJson responseValue) {
                handleModifyResult(responseValue);
            }

            @Override
            public void onError(Throwable e) {
                dismissMessageDialog();
                // Edit dialogs close on network errors too, so the name or sex dialog never stays
                // open after a failed request.
                dismissEditDialogs();
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {

            }

            public void handleModifyResult(ModifyUserInfoResponseJson json) {
                if (json != null && json.head != null) {
                    if ("GRN00000".equals(json.head.errorCode)) {
                        // getEditTypeLabel names the field in the toast, for example "02" shows
                        // 姓名更新成功.
                        ToastUtils.show(getContext(), getEditTypeLabel(editType) + "更新成功");

                        if ("01".equals(editType)) {
                            // The avatar is shown from the local avatarFile. avatarUrl keeps the
                            // server path and becomes the old value next time.
                            avatarUrl = value;
                            Glide.with(getContext())
                                    .load(avatarFile)
                                    .centerCrop()
                                    .crossFade()
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .into(avatarView);
                        }

                        if ("02".equals(editType)) {
                            nameText.setText(value);
                        }

                        if ("03".equals(editType)) {
                            phoneText.setText(value);
                        }

                        if ("04".equals(editType)) {
                            if ("0".equals(value)) {
                                sexText.setText("男");
                                sex = 0;
                            } else {
                                sexText.setText("女");
                                sex = 1;
                            }
                        }

                        if ("05".equals(editType)) {
                            // Relies on the CommunitySelectedEvent handler having set
                            // pendingCommunity before sending "05". The confirmed community is
                            // saved to the session so it lasts beyond this screen.
                            community = pendingCommunity;
                            updateCommunityText();
                            UserSession.getInstance().saveCommunity(getContext(), community.returnId, community.returnName);
                        }
                    } else {
                        // The server's errorMsg is added to the failure toast. The edit dialogs
                        // still close below, so the user must reopen one to retry.
                        ToastUtils.show(getContext(), getEditTypeLabel(editType) + "更新失败，" + json.head.errorMsg);
                    }
                }

                // Both dialogs close on every reply, even when json or its head is null and no
                // toast was shown.
                dismissMessageDialog();
                dismissEditDialogs();
            }
        };
    }

    /**
     * Each dialog is created only on its first tap, so both may still be null here.
     */
    private void dismissEditDialogs() {
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }

        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
        }
    }

    /**
     * Maps the edit codes to the field names used in toasts. An unknown code gives an empty
     * string, so the toast has only the result text.
     */
    private String getEditTypeLabel(String editType) {
        return "02".equals(editType) ? "姓名" :
                "04".equals(editType) ? "性别" :
                        "01".equals(editType) ? "头像" :
                                "03".equals(editType) ? "电话号码" :
                                        "05".equals(editType) ? "社区" :
                                                "";
    }

    /**
     * Starts the spinner itself when called from loadUserInfo. A swipe has already started it, and
     * the check keeps setRefreshing(true) from being called twice. Both the reply and the error
     * path stop it.
     */
    private void refresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(getContext());
        String busTime = DateUtils.getCurrentTime();

        String token = UserSession.getInstance().getToken(getContext());

        JSONObject requestJson = new JSONObject(true);
        JSONObject headJson = new JSONObject(true);
        JSONObject bodyJson = new JSONObject(true);

        headJson.put("busDate", busDate);
        // tranCode "USR0280" fetches personal info. Signing and body building match
        // modifyUserInfo.
        headJson.put("tranCode", "USR0280");
        headJson.put("deviceId", deviceId);
        headJson.put("appVersion", "1.0");
        headJson.put("busTime", busTime);

        bodyJson.put("userId", UserSession.getInstance().getUserId(getContext()));

        requestJson.put("head", headJson);
        requestJson.put("body", bodyJson);

        String sign = SignUtils.sign(requestJson.toJSONString(), token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toJSONString());
        // Sends the request through a separate LawyerHttp call, with the same token and signature
        // arguments as the modify request.
        LawyerHttp.getInstance().getUserPersonalInfo(createUserInfoCallback(), token, sign, requestBody);
    }

    private Observer<UserPersonalInfoResponseJson> createUserInfoCallback() {
        return new Observer<UserPersonalInfoResponseJson>() {
            @Override
            public void onNext(UserPersonalInfoResponseJson value) {
                handleUserInfoResult(value);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {

            }

            public void handleUserInfoResult(UserPersonalInfoResponseJson json) {
                // The spinner stops before the reply is checked, so an error code or an empty head
                // still ends the refresh, and the views keep their old values.
                refreshLayout.setRefreshing(false);

                if (json != null && json.head != null) {
                    if ("GRN00000".equals(json.head.errorCode)) {
                        showUserInfo(json.body);
                    }
                }
            }
        };
    }

    private void showUserInfo(UserPersonalInfoResponseJson.Body body) {
        // userHead is a path relative to the server. It is kept as-is for later avatar edits and
        // joined with ServerConfig.getBaseUrl only for display.
        avatarUrl = body.userHead;

        Glide.with(getContext())
                .load(ServerConfig.getBaseUrl() + body.userHead)
                .centerCrop()
                .crossFade()
                .placeholder(R.drawable.icon_default_avatar)
                .into(avatarView);

        nameText.setText(body.userName);

        phoneText.setText(body.userMobileno);

        communityText.setText(body.communityName);

        sexText.setText("0".equals(body.userSex) ? "男" : "女");

        // As the text above: "0" is 0, anything else, a missing value too, is 1.
        sex = "0".equals(body.userSex) ? 0 : 1;

        // A new Community is built from the reply and replaces any pending choice as the confirmed
        // one. It is also written to the session, as after a community edit.
        community = new Community();
        community.returnId = body.communityId;
        community.returnName = body.communityName;
        UserSession.getInstance().saveCommunity(getContext(), body.communityId, body.communityName);
    }

    private void loadUserInfo() {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        // Only selections started by openCommunitySelect, request code 3, reach the server. The
        // choice is copied to pendingCommunity, and community stays as it was until the reply
        // succeeds.
        if (3 == event.community.requestCode) {
            pendingCommunity = new Community();
            pendingCommunity.returnId = event.community.returnId;
            pendingCommunity.returnName = event.community.returnName;

            modifyUserInfo("05", event.community.returnId, community == null ? "0" : community.returnId);
        }
    }

    /**
     * An empty or missing name leaves the current text on screen instead of clearing it.
     */
    private void updateCommunityText() {
        if (community == null || TextUtils.isEmpty(community.returnName)) {
            return;
        }

        communityText.setText(community.returnName);
    }

    /**
     * Last photo from the camera. It is cleared only when a later non-photo camera result deletes
     * the file successfully.
     */
    File photoFile;

}
