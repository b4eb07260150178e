/*
 * Runs a reset-password screen: the user enters a phone number, asks for an SMS code, then enters
 * the code and a new password twice. Each edit in any of the four fields re-runs
 * updateNextButtonState. Clicks go through onClick, either to checkPhoneAndSendCode and then
 * requestIdentifyingCode, or to checkPasswordsAndSubmit and then submitResetPassword. Both
 * requests build an ordered head/body JSON, sign its serialized text with the session token, and
 * hand it to LawyerHttp with an Observer made for that call. The countdown timer locks the send
 * button for 60 seconds, and the screen closes on a successful reset, on back, or when a
 * LoginEvent arrives on the EventBus.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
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
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.PhoneUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.LoginEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.LawyerSendMessageResponseJson;
import cn.rentetix.client.net.json.ResetPasswordResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBarView;

    private InputEditTextView phoneView;
    private InputEditTextView messageCodeView;
    private TextView sendMessageButton;

    private InputEditTextView password1View;
    private InputEditTextView password2View;
    private TextView nextButton;

    // 重发倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendMessageButton.setEnabled(false);
            sendMessageButton.setTextColor(0xff666666);
            sendMessageButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            sendMessageButton.setEnabled(true);
            sendMessageButton.setTextColor(0xff333333);
            sendMessageButton.setText("获取验证码");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initViews();

        // Registered here and unregistered in onDestroy, so onEventMainThread can close this
        // screen only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so onTick and onFinish no longer touch the send button once the screen
        // is destroyed.
        countDownTimer.cancel();

        // 取消注册
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // 标题栏
        topBarView = (CommonTopBarView) findViewById(R.id.v_top_bar);
        // Only the back action does anything; left, right and center taps are ignored.
        topBarView.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onBackClick() {
                finish();
                ActivityUtils.afterFinish(ResetPasswordActivity.this);
            }
        });
        topBarView.setCenterText("忘记密码");

        // 手机号输入框
        phoneView = (InputEditTextView) findViewById(R.id.view_phone);

        // 验证码输入框
        messageCodeView = (InputEditTextView) findViewById(R.id.view_message);

        // 发送验证码按钮
        sendMessageButton = (TextView) findViewById(R.id.text_view_send_message);

        // The phone field gets a phone keypad and the code field digits only; this only shapes the
        // keyboard, and checkPhoneNumber still validates the number on send.
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);

        messageCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Each of the four fields re-evaluates the next button on every edit, so it enables as
        // soon as the last empty field gets text.
        phoneView.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        messageCodeView.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        sendMessageButton.setOnClickListener(this);

        // 密码输入框
        password1View = (InputEditTextView) findViewById(R.id.view_password_1);
        password2View = (InputEditTextView) findViewById(R.id.view_password_2);

        // 下一步按钮
        nextButton = (TextView) findViewById(R.id.text_view_next);

        password1View.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password1View.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        password2View.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password2View.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        nextButton.setOnClickListener(this);

        // Runs once while all fields are empty, so the next button starts disabled.
        updateNextButtonState();

        // 启动500毫秒后弹出输入法
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The inner edit text is focused first because showSoftInput opens the keyboard
                // for that view.
                phoneView.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneView.getEditText(), 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; clicks from any other id fall through and are ignored.
        switch (v.getId()) {
            case R.id.text_view_send_message:
                // 发送验证码
                checkPhoneAndSendCode();
                break;
            case R.id.text_view_next:
                // 下一步
                checkPasswordsAndSubmit();
                break;
        }
    }

    private void checkPhoneAndSendCode() {
        // Element 0 of the result is the verdict. Element 1 is the number to send when the verdict
        // is true, or the message to toast when it is false.
        ArrayList<Object> result = PhoneUtils.checkPhoneNumber(getPhoneNumber());
        boolean ret = (boolean) result.get(0);
        if (ret) {
            requestIdentifyingCode((String) result.get(1));
        } else {
            ToastUtils.show(this, (String) result.get(1));
        }
    }

    /**
     * 验证两次密码是否合法，合法则提交
     */
    private void checkPasswordsAndSubmit() {
        // Length is checked before equality, so "abc1234" (7 characters) in either field gives the
        // length toast even when both match, while "abc12345" (8) moves on to the equality check.
        if (password1View.getContent().length() < 8 ||
                password2View.getContent().length() < 8) {
            ToastUtils.show(this, "请输入 8 位或 8 位以上长度的密码");
            return;
        }

        if (!password1View.getContent().equals(password2View.getContent())) {
            ToastUtils.show(this, "两次密码输入不一致，请重新输入");
        } else {
            // Only reached when both entries are identical and at least 8 characters long, so
            // password1 alone can stand for the new password.
            submitResetPassword();
        }
    }

    private void submitResetPassword() {
        String busDate = DateUtils.getCurrentDate();
        String tranCode = "USR0140";
        String deviceId = DeviceUtils.getDeviceId(this);
        String appVersion = "1.0";
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);

        // Passing true makes fastjson keep keys in insertion order, so the text that is signed and
        // sent lists head and body fields exactly as they are put below.
        JSONObject json = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        head.put("busDate", busDate);
        head.put("tranCode", tranCode);
        head.put("deviceId", deviceId);
        head.put("appVersion", appVersion);
        head.put("busTime", busTime);

        body.put("userMobileno", phoneView.getContent());
        // Only the password goes through SignUtils.encryptPassword; the phone number and the code
        // are sent as typed.
        body.put("userPassword", SignUtils.encryptPassword(password1View.getContent()));
        body.put("userVercode", messageCodeView.getContent());

        json.put("head", head);
        json.put("body", body);

        String data = json.toJSONString();

        // The signature covers the exact string placed in the request body, so data must not
        // change between this line and the request.
        String sign = SignUtils.sign(data, token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), data);

        // A fresh Observer is built for every request, and its onSubscribe does nothing with the
        // Disposable it receives.
        LawyerHttp.getInstance().resetPassword(resetPasswordCallback(), token,
                sign, requestBody);
    }

    private Observer<ResetPasswordResponseJson> resetPasswordCallback() {
        return new Observer<ResetPasswordResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                
            }

            @Override
            public void onNext(ResetPasswordResponseJson json) {
                // Only the success error code shows the toast and closes the screen; any other
                // code, or a null reply or head, leaves the form as it is.
                if (json != null && json.head != null) {
                    if ("GRN00000".equals(json.head.errorCode)) {
                        ToastUtils.show(ResetPasswordActivity.this, "密码更改成功，请重新登录");
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors signalled by the request land here, as opposed to replies that arrive
                // with a non-success code.
                ToastUtils.show(ResetPasswordActivity.this, "密码更改失败");
            }
        };
    }

    private String getPhoneNumber() {
        // Reads the raw text of the inner EditText; checking and normalising it is left to
        // checkPhoneNumber.
        return phoneView.getEditText().getText().toString();
    }

    /**
     * 请求重置密码短信验证码
     * @param phone 手机号码
     */
    private void requestIdentifyingCode(String phone) {
        // 检查网络
        if (!NetworkUtils.checkNetwork(this, "请先开启网络")) {
            return;
        }

        // Started after the network check but before any reply, so the 60 s wait applies even when
        // sending fails. Only leaving the screen cancels it.
        countDownTimer.start();

        // Uses the same head layout as submitResetPassword with a different tranCode. The body
        // carries the number returned by checkPhoneNumber plus fixed sendType and userType values.
        String busDate = DateUtils.getCurrentDate();
        String tranCode = "SYS0110";
        String deviceId = DeviceUtils.getDeviceId(this);
        String appVersion = "1.0";
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);

        JSONObject json = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        head.put("busDate", busDate);
        head.put("tranCode", tranCode);
        head.put("deviceId", deviceId);
        head.put("appVersion", appVersion);
        head.put("busTime", busTime);

        body.put("mobileNo", phone);
        body.put("sendType", "03");
        body.put("userType", "02");

        json.put("head", head);
        json.put("body", body);

        String data = json.toJSONString();

        String sign = SignUtils.sign(data, token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), data);

        LawyerHttp.getInstance().sendIdentifyingCode(sendCodeCallback(), token,
                sign, requestBody);
    }

    private Observer<LawyerSendMessageResponseJson> sendCodeCallback() {
        return new Observer<LawyerSendMessageResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(LawyerSendMessageResponseJson lawyerSendMessageResponseJson) {
                // A non-success code and a missing reply or head both produce the failure toast,
                // with whatever text getErrorMessage finds.
                if (lawyerSendMessageResponseJson != null && lawyerSendMessageResponseJson.head != null) {
                    if ("GRN00000".equals(lawyerSendMessageResponseJson.head.errorCode)) {
                        ToastUtils.show(ResetPasswordActivity.this, "短信验证码发送成功");
                    } else {
                        ToastUtils.show(ResetPasswordActivity.this, "短信验证码发送失败 " + getErrorMessage(lawyerSendMessageResponseJson));
                    }
                } else {
                    ToastUtils.show(ResetPasswordActivity.this, "短信验证码发送失败 " + getErrorMessage(lawyerSendMessageResponseJson));
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged: no toast is shown and the countdown started earlier
                // keeps running.
                ThrowableExtension.printStackTrace(e);
            }
        };
    }

    private String getErrorMessage(LawyerSendMessageResponseJson json) {
        // Returns "" when the reply, its head or its message is null, so the failure toast then
        // ends with the prefix and a trailing space.
        if (json != null && json.head != null && json.head.errorMsg != null) {
            return json.head.errorMsg;
        }
        return "";
    }

    /**
     * Delivered on the main thread, so finish runs there whichever thread posted the LoginEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    private void updateNextButtonState() {
        // Requires only that all four fields are non-empty; length and match are checked on click
        // in checkPasswordsAndSubmit.
        if (!TextUtils.isEmpty(password1View.getContent()) && !TextUtils.isEmpty(password2View.getContent())
                && !TextUtils.isEmpty(phoneView.getContent()) && !TextUtils.isEmpty(messageCodeView.getContent())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }
}
