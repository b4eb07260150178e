/*
 * Drives a forgot-password screen in which the user enters a phone number and an SMS code. The
 * send button validates the number, starts a 60-second resend countdown and requests a code
 * through a signed JSON call. The next button is enabled only while both fields are non-empty, and
 * it passes both values to ChangeToNewPasswordActivity. A LoginEvent closes this screen. onDestroy
 * cancels the timer and unregisters from EventBus.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.content.Context;
import android.content.Intent;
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

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgetPasswordByMessageActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    private InputEditTextView phoneInput;

    private InputEditTextView codeInput;

    private TextView sendCodeButton;

    private TextView nextButton;

    /**
     * Counts down 60000 ms in 1000 ms ticks. The button stays disabled and grey on every tick and
     * is re-enabled with its original label on finish. Cancelling in onDestroy keeps ticks from
     * touching the views after the screen is gone.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(0xff666666);
            // Integer division truncates the seconds, so 59400 ms remaining shows "59秒后可重发".
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(0xff333333);
            sendCodeButton.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
                ActivityUtils.closeActivity(ForgetPasswordByMessageActivity.this);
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
        topBar.setCenterText("忘记密码");

        phoneInput = (InputEditTextView) findViewById(R.id.view_phone);
        codeInput = (InputEditTextView) findViewById(R.id.view_message);
        sendCodeButton = (TextView) findViewById(R.id.text_view_send_message);
        nextButton = (TextView) findViewById(R.id.text_view_next_step);

        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        phoneInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editText) {
                updateNextButton();
            }
        });

        codeInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editText) {
                updateNextButton();
            }
        });

        // Runs 500 ms later on the UI thread, after onCreate has returned, to focus the phone
        // field and open the soft keyboard on it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                phoneInput.getEditText().requestFocus();
                final InputMethodManager imm = (InputMethodManager) ForgetPasswordByMessageActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput.getEditText(), 0);
            }
        }, 500);

        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Sets the next button's starting state from whatever the fields contain when the views
        // are built.
        updateNextButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_send_message:
                onSendCodeClicked();
                break;
            case R.id.text_view_next_step:
                goToChangePassword();
                break;
            default:
                break;
        }
    }

    private void onSendCodeClicked() {
        // checkPhoneNumber returns a two-element list. Index 0 is a Boolean validity flag. Index 1
        // is the number to send when valid, or the message to toast when not.
        ArrayList<Object> result = PhoneUtils.checkPhoneNumber(getPhoneText());
        if ((Boolean) result.get(0)) {
            requestIdentifyingCode((String) result.get(1));
        }else {
            ToastUtils.showToast(this, (String) result.get(1));
        }
    }

    private String getPhoneText() {
        return phoneInput.getEditText().getText().toString();
    }

    private void requestIdentifyingCode(String phoneNumber) {

        // Returning here when offline means the countdown never starts, so the send button stays
        // usable.
        if (!NetworkUtils.checkNetworkWithToast(this, "请先开启网络")) {
            return;
        }

        // The countdown starts before the request is sent. onError only prints the stack trace, so
        // a failed send still locks the button until the countdown finishes.
        countDownTimer.start();

        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);
        JSONObject root = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        head.put("busDate", busDate);
        head.put("tranCode", "SYS0110");
        head.put("deviceId", deviceId);
        head.put("appVersion", "1.0");
        head.put("busTime", busTime);

        body.put("mobileNo", phoneNumber);
        // The body carries the number with fixed sendType "03" and userType "01"; no session user
        // id is included.
        body.put("sendType", "03");
        body.put("userType", "01");

        root.put("head", head);
        root.put("body", body);

        // Same signing scheme as the other requests: the ordered JSON text is signed with the
        // session token, and the identical text is sent as the body.
        String sign = SignUtils.sign(root.toJSONString(), token);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), root.toJSONString());
        LawyerHttp.getInstance().sendIdentifyingCode(createSendCodeCallback(), token, sign, body2);

    }

    /**
     * Passes the raw field contents on. The phone format is checked only when a code is sent, and
     * the code itself is not checked on this screen.
     */
    private void goToChangePassword() {
        Intent intent = new Intent(ForgetPasswordByMessageActivity.this, ChangeToNewPasswordActivity.class);
        intent.putExtra("UserPhoneNumber", phoneInput.getContent());
        intent.putExtra("UserVercode", codeInput.getContent());
        startActivity(intent);
    }

    private void updateNextButton() {
        // TextUtils.isEmpty treats both null and "" as empty, so whitespace-only input still
        // counts as content and enables the button.
        if (TextUtils.isEmpty(phoneInput.getContent()) || TextUtils.isEmpty(codeInput.getContent())) {
            nextButton.setEnabled(false);
        }else {
            nextButton.setEnabled(true);
        }
    }

    private Observer<LawyerSendMessageResponseJson> createSendCodeCallback() {
        return new Observer<LawyerSendMessageResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(LawyerSendMessageResponseJson response) {
                // Only a non-null response whose head carries "GRN00000" counts as sent. Anything
                // else, including a null response, shows the failure toast.
                if (response != null && response.head != null && "GRN00000".equals(response.head.errorCode)) {
                    ToastUtils.showToast(ForgetPasswordByMessageActivity.this, "短信验证码发送成功 ");
                }else {
                    ToastUtils.showToast(ForgetPasswordByMessageActivity.this, "短信验证码发送失败 " + getErrorMessage(response));
                }
            }
        };
    }

    /**
     * Falls back to an empty suffix when the response, its head or its message is null, so the
     * failure toast never shows "null".
     */
    private String getErrorMessage(LawyerSendMessageResponseJson response) {
        return (response == null || response.head == null || response.head.errorMsg == null) ? "" : response.head.errorMsg;
    }


    /**
     * A completed login elsewhere closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }


}
