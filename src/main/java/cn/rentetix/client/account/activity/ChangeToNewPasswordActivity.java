/*
 * Final step of a password reset: it takes the phone number and verification code passed in the
 * launching intent and asks for a new password twice. The submit button is enabled only when both
 * fields are filled and equal. submitNewPassword builds a USR0140 head/body request, signs it with
 * the stored session token and sends it through LawyerHttp. On success it opens MainActivity and
 * posts a LoginEvent, which this activity, registered with EventBus between onCreate and
 * onDestroy, answers by finishing.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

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

import com.alibaba.fastjson.JSONObject;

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
        // Either value is null if the launching intent did not supply it, and they are only read
        // when the request is built.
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
                // Back closes this screen and runs the shared finish transition; the other bar
                // callbacks do nothing.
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
        // Same 500 ms delay before focusing the first password field and showing the keyboard.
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

    /**
     * Requires both fields to be non-empty and equal, so "abc" and "abd" keep the button disabled
     * until they match.
     */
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
        // Unlike login, this uses the token stored in the session for the signature and the call.
        String token = UserSession.getInstance().getToken(this);

        JSONObject reqJson = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        head.put("busDate", busDate);
        head.put("tranCode", "USR0140");
        head.put("deviceId", deviceId);
        head.put("appVersion", "1.0");
        head.put("busTime", busTime);

        body.put("userMobileno", phoneNumber);
        // Only the first field is encrypted and sent, which is enough because the button rule only
        // allows submitting when both fields match.
        body.put("userPassword", SignUtils.encryptPassword(newPasswordInput.getContent()));
        body.put("userVercode", verificationCode);

        reqJson.put("head", head);
        reqJson.put("body", body);

        String strJson = reqJson.toJSONString();
        String sign = SignUtils.sign(strJson, token);

        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json"), strJson);

        // No progress dialog is shown here, so a failure is reported only by a toast.
        LawyerHttp.getInstance().resetPassword(createResetCallback(), token, sign, requestBody);
    }

    private Observer<ResetPasswordResponseJson> createResetCallback() {
        return new Observer<ResetPasswordResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResetPasswordResponseJson json) {
                resetPasswordCallback(json);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(ChangeToNewPasswordActivity.this, "密码更改失败");
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * A success code of "GRN00000" shows a toast, opens MainActivity and posts a LoginEvent, which
     * finishes this activity through its subscriber.
     */
    public void resetPasswordCallback(ResetPasswordResponseJson json) {
        if (json != null && json.head != null && "GRN00000".equals(json.head.errorCode)) {
            ToastUtils.show(ChangeToNewPasswordActivity.this, "密码更改成功");
            // 登录成功
            Intent intent = new Intent(ChangeToNewPasswordActivity.this, MainActivity.class);
            startActivity(intent);
            ActivityUtils.onStartActivity(ChangeToNewPasswordActivity.this);
            EventBus.getDefault().post(new LoginEvent());
        } else {
            // When the reply or its head is missing, only the failure text is shown.
            ToastUtils.show(ChangeToNewPasswordActivity.this, "密码更改失败 " + (json == null || json.head == null ? "" : json.head.errorMsg));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

}
