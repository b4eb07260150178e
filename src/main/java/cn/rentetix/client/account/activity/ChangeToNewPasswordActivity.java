package cn.rentetix.client.account.activity;

import a.a.b.b_2;
import a.a.h_2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import b.ab;
import b.v;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.LoginEvent;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.ResetPasswordResponseJson;

import com.a.a.e_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeToNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private InputEditTextView newPasswordInput;
    private InputEditTextView confirmPasswordInput;
    private TextView changeButton;

    private String verificationCode;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_to_new_password);
        initViews();
        readIntentExtras();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void readIntentExtras() {
        verificationCode = getIntent().getStringExtra("UserVercode");
        phoneNumber = getIntent().getStringExtra("UserPhoneNumber");
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onBackClick() {
                ChangeToNewPasswordActivity.this.finish();
                ActivityUtils.onFinishActivity(ChangeToNewPasswordActivity.this);
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        topBar.setCenterText("忘记密码");

        newPasswordInput = (InputEditTextView) findViewById(R.id.view_password_1);
        confirmPasswordInput = (InputEditTextView) findViewById(R.id.view_password_2);
        changeButton = (TextView) findViewById(R.id.text_view_change_password);

        newPasswordInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        confirmPasswordInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                newPasswordInput.getEditText().requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(newPasswordInput.getEditText(), 0);
            }
        }, 500);

        changeButton.setOnClickListener(this);
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_change_password:
                submitNewPassword();
                break;
        }
    }

    private void updateSubmitState() {
        if (TextUtils.isEmpty(newPasswordInput.getContent()) || TextUtils.isEmpty(confirmPasswordInput.getContent())) {
            changeButton.setEnabled(false);
        } else if (!newPasswordInput.getContent().equals(confirmPasswordInput.getContent())) {
            changeButton.setEnabled(false);
        } else {
            changeButton.setEnabled(true);
        }
    }

    private void submitNewPassword() {
        String busDate = DateUtils.getBusDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getBusTime();
        String userId = UserSession.getInstance().getUserId(this);

        e_2 reqJson = new e_2(true);
        e_2 head = new e_2(true);
        e_2 body = new e_2(true);

        head.d("busDate", busDate);
        head.d("tranCode", "USR0140");
        head.d("deviceId", deviceId);
        head.d("appVersion", "1.0");
        head.d("busTime", busTime);

        body.d("userMobileno", phoneNumber);
        body.d("userPassword", SignUtils.encryptPassword(newPasswordInput.getContent()));
        body.d("userVercode", verificationCode);

        reqJson.d("head", head);
        reqJson.d("body", body);

        String strJson = reqJson.dn();
        String sign = SignUtils.sign(strJson, userId);

        ab requestBody = ab
                .a(v.bo("Content-Type, application/json"), strJson);

        LawyerHttp.getInstance().resetPassword(createResetCallback(), userId, sign, requestBody);
    }

    private h_2<ResetPasswordResponseJson> createResetCallback() {
        return new h_2<ResetPasswordResponseJson>() {
            @Override
            public void a(b_2 d) {

            }

            @Override
            public void b(ResetPasswordResponseJson json) {
                resetPasswordCallback(json);
            }

            @Override
            public void d(Throwable e) {
            }

            @Override
            public void ap() {
            }
        };
    }

    public void resetPasswordCallback(ResetPasswordResponseJson json) {
        if (json != null && json.head != null && "GRN00000".equals(json.head.errorCode)) {
            ToastUtils.show(ChangeToNewPasswordActivity.this, "密码更改成功");
            // 登录成功
            Intent intent = new Intent(ChangeToNewPasswordActivity.this, MainActivity.class);
            startActivity(intent);
            ActivityUtils.onStartActivity(ChangeToNewPasswordActivity.this);
            EventBus.getDefault().post(new LoginEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

}
