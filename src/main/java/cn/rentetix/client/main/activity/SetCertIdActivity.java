/*
 * Lets the user set their ID card number in three steps: local checks, a signed duplicate check
 * with the server, and only then a signed profile update. The local checks cover an empty field,
 * the IdCardValidator format and network access. The number is copied into checkedCertId when the
 * check is sent, and the check callback calls updateCertId, which sends that copy. The update
 * callback stores the same copy in UserSession, posts RefreshUserInfoEvent and closes the screen.
 * Each request gets its own RxJava Observer to handle the reply.
 */
package cn.rentetix.client.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.IdCardValidator;
import cn.rentetix.client.common.RequestSigner;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.RefreshUserInfoEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.CheckIdExistResponseJson;
import cn.rentetix.client.net.json.UpdateUserInfoResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.greenrobot.eventbus.EventBus;

public class SetCertIdActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    private EditText certIdEdit;

    // The number that passed the format check and went to the duplicate check.
    private String checkedCertId;

    private View commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_cert_id);

        initViews();
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
                ActivityUtils.onFinishActivity(SetCertIdActivity.this);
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
        topBar.setCenterText("设置身份证号");
        topBar.setRightVisible(false);

        certIdEdit = (EditText) findViewById(R.id.edit_text_cert_id);
        commitButton = (TextView) findViewById(R.id.text_view_commit);

        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_commit:
                submitCertId();
                break;
            default:
                break;
        }
    }

    private void submitCertId() {
        // The checks run in order: empty, then format, then network. Each failure shows a toast
        // and returns, so no request goes out.
        if (TextUtils.isEmpty(certIdEdit.getText().toString())) {
            ToastUtils.show(SetCertIdActivity.this, "请输入身份证号");
            return;
        }

        if (!IdCardValidator.isValid(certIdEdit.getText().toString())) {
            ToastUtils.show(SetCertIdActivity.this, "身份证号格式有误，请输入正确的身份证号");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(SetCertIdActivity.this)) {
            ToastUtils.show(SetCertIdActivity.this, "请先连接网络");
            return;
        }

        // check for duplicate from server
        checkCertIdExist();
    }

    private void checkCertIdExist() {
        JSONObject params = new JSONObject(true);
        checkedCertId = certIdEdit.getText().toString();
        params.fluentPut("certId", checkedCertId);

        JSONObject paramsTemp = RequestSigner.sign(this,
                "USR0282", params);
        String appToken = UserSession.getInstance().getToken(this);
        // The reply goes to createCheckCallback, which decides whether updateCertId runs at all.
        LawyerHttp.getInstance().checkIdExist(createCheckCallback(), appToken,
                paramsTemp);
    }

    private void updateCertId() {
        JSONObject params = new JSONObject(true);
        params.fluentPut("userId", UserSession.getInstance().getUserId(SetCertIdActivity.this));
        // The number saved is the one checked, whatever the field holds when the check replies.
        params.fluentPut("certId", checkedCertId);

        JSONObject paramsTemp = RequestSigner.sign(this,
                "USR0120", params);
        String appToken = UserSession.getInstance().getToken(this);
        LawyerHttp.getInstance().updateUserInfo(createUpdateCallback(), appToken,
                paramsTemp);
    }

    private Observer<CheckIdExistResponseJson> createCheckCallback() {
        return new Observer<CheckIdExistResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CheckIdExistResponseJson response) {
                // A reply counts only when head, body and the "GRN00000" code are all present.
                // Otherwise the user is told the check could not be done, and nothing is sent or
                // saved.
                if (response != null && response.head != null && response.body != null && "GRN00000".equals(response.head.errorCode)) {
                    // An isExist of "0" stops here with the already-used toast. Any other value,
                    // including null, goes on to the update.
                    if ("0".equals(response.body.isExist)) {
                        ToastUtils.show(SetCertIdActivity.this, "此身份证号已经被申请验证了，请确认是否输入有误");
                    } else {
                        updateCertId();
                    }
                } else {
                    ToastUtils.show(SetCertIdActivity.this, "未能检测身份证号是否重复，请稍后再试");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Transport errors are only logged here, and no update is sent.
                ThrowableExtension.printStackTrace(throwable);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private Observer<UpdateUserInfoResponseJson> createUpdateCallback() {
        return new Observer<UpdateUserInfoResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UpdateUserInfoResponseJson response) {
                if (response != null && response.head != null && "GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.show(SetCertIdActivity.this, "身份证更新成功");
                    // The session stores the same checked number that the request sent, so the
                    // local copy matches what the server received.
                    UserSession.getInstance().saveCertId(SetCertIdActivity.this, checkedCertId);
                    EventBus.getDefault().post(new RefreshUserInfoEvent());
                    finish();
                } else {
                    // On failure the server's errorMsg is shown when it is non-empty, and the
                    // generic "更新失败" otherwise.
                    if (response != null && response.head != null && !TextUtils.isEmpty(response.head.errorMsg)) {
                        ToastUtils.show(SetCertIdActivity.this, response.head.errorMsg);
                    } else {
                        ToastUtils.show(SetCertIdActivity.this, "更新失败");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
                ToastUtils.show(SetCertIdActivity.this, "更新失败");
            }

            @Override
            public void onComplete() {

            }
        };
    }
}
