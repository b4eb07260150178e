/*
 * Lets a signed-in user replace their phone number. The old number comes prefilled from the
 * launching Intent, a verification code is requested for it, and then the code and a new number
 * are submitted. Both requests build the same head/body JSON envelope, sign its serialized text
 * with the session token, and send it through LawyerHttp with an RxJava Observer that handles the
 * reply. A shared 60-second CountDownTimer locks the send-code button after each request. The
 * submit button is enabled only while all three inputs are filled and the new number passes
 * InputValidator.
 */
package cn.rentetix.client.main.activity;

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
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.InputValidator;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.PhoneUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.event.LogoutEvent;
import cn.rentetix.client.event.StringPairEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.LawyerSendMessageResponseJson;
import cn.rentetix.client.net.json.ModifyUserInfoResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private CommonTopBarView topBar;
    private InputEditTextView oldPhoneInput;
    private InputEditTextView messageCodeInput;
    private InputEditTextView newPhoneInput;
    private TextView sendCodeButton;
    private TextView loginButton;
    /**
     * Read once in onCreate from the "Old_Phone_Number" extra and used only to prefill the first
     * input; it is null when the extra is absent.
     */
    private String oldPhoneNumber;

    /**
     * Runs for 60000 ms with a tick every 1000 ms, so the label counts down from about 60 to 1
     * while the button stays disabled and grey. It is started only by requestIdentifyingCode,
     * after the network check passes.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(0xFF666666);
            // Integer division drops the fraction: at 59400 ms left the label shows 59 followed by
            // the fixed suffix.
            sendCodeButton.setText((millisUntilFinished / 1000) + "\u79d2\u540e\u53ef\u91cd\u53d1");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again and gets back its darker colour
            // and its original label.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(0xFF333333);
            sendCodeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        oldPhoneNumber = getIntent().getStringExtra("Old_Phone_Number");
        // initViews looks views up by id, so it must run after setContentView has inflated the
        // layout.
        initViews();
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
                // ActivityUtils.afterFinish is called only after finish() has been requested.
                ActivityUtils.afterFinish(ChangePhoneNumberActivity.this);
            }
            @Override public void onLeftClick() { }
            @Override public void onCenterClick() { }
            @Override public void onRightClick() { }
        });
        topBar.setCenterText("\u4fee\u6539\u624b\u673a\u53f7");

        oldPhoneInput = (InputEditTextView) findViewById(R.id.view_phone);
        messageCodeInput = (InputEditTextView) findViewById(R.id.view_message);
        newPhoneInput = (InputEditTextView) findViewById(R.id.view_phone_new);
        sendCodeButton = (TextView) findViewById(R.id.text_view_send_message);
        loginButton = (TextView) findViewById(R.id.text_view_login);
        oldPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        messageCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Each of the three inputs re-evaluates the submit button after every edit, so the button
        // always reflects the current field contents.
        oldPhoneInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        messageCodeInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        newPhoneInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        // Focus and the soft keyboard are requested 500 ms later through the decor view's queue,
        // so the request runs after the window has been laid out instead of during onCreate.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                oldPhoneInput.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(oldPhoneInput.getEditText(), 0);
            }
        }, 500);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Setting the text fires the old-phone listener. The explicit call below also sets the
        // initial button state when the extra was null.
        oldPhoneInput.getEditText().setText(oldPhoneNumber);
        updateLoginButtonState();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initViews reach this method; any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.text_view_send_message:
                onSendCodeClicked();
                break;
            case R.id.text_view_login:
                submitChange();
                break;
        }
    }

    private void onSendCodeClicked() {
        // The result list holds a Boolean verdict at index 0 and a String at index 1. On success
        // the String is the number to send; on failure it is the message to toast.
        ArrayList<Object> check = PhoneUtils.checkPhoneNumber(getPhoneText());
        if ((Boolean) check.get(0)) {
            requestIdentifyingCode((String) check.get(1));
        } else {
            ToastUtils.show(this, (String) check.get(1));
        }
    }

    /**
     * Reads the raw EditText text, while submitChange reads the same field through getContent.
     */
    private String getPhoneText() {
        return oldPhoneInput.getEditText().getText().toString();
    }

    private void requestIdentifyingCode(String phoneNo) {
        // If checkNetwork reports no network, the method returns before the countdown starts, so
        // the button stays usable.
        if (!NetworkUtils.checkNetwork(this, "\u8bf7\u5148\u5f00\u542f\u7f51\u7edc\uff0c\u518d\u53d1\u9001\u9a8c\u8bc1\u7801")) {
            return;
        }
        // The countdown starts as soon as the request goes out, before any reply, so the button
        // stays locked even when sending later fails.
        countDownTimer.start();
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);

        // new JSONObject(true) makes fastjson keep insertion order. The serialized string, and so
        // the signature, follows the order of the put calls below.
        JSONObject sendObject = new JSONObject(true);
        JSONObject headObject = new JSONObject(true);
        JSONObject bodyObject = new JSONObject(true);
        headObject.put("busDate", busDate);
        headObject.put("tranCode", "SYS0110");
        headObject.put("deviceId", deviceId);
        headObject.put("appVersion", "1.0");
        headObject.put("busTime", busTime);
        bodyObject.put("mobileNo", phoneNo);
        bodyObject.put("sendType", "04");
        bodyObject.put("userType", "02");
        sendObject.put("head", headObject);
        sendObject.put("body", bodyObject);
        // All head and body fields are set before this point. The signature is computed from
        // sendObject.toJSONString(), the same value sent as the body, using the token.
        String sign = SignUtils.sign(sendObject.toJSONString(), token);
        String sendJson = sendObject.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), sendJson);
        // The token and the signature travel alongside the body as separate arguments to
        // LawyerHttp.
        LawyerHttp.getInstance().sendIdentifyingCode(createSendCodeCallback(), token, sign, body);
    }

    private Observer<LawyerSendMessageResponseJson> createSendCodeCallback() {
        return new Observer<LawyerSendMessageResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(LawyerSendMessageResponseJson json) {
                // Only errorCode "GRN00000" counts as success. A null reply or head falls to the
                // failure toast.
                if (json != null && json.head != null && "GRN00000".equals(json.head.errorCode)) {
                    ToastUtils.show(ChangePhoneNumberActivity.this, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f");
                } else {
                    ToastUtils.show(ChangePhoneNumberActivity.this, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u53d1\u9001\u5931\u8d25 " + getErrorMessage(json));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors are only printed. There is no toast, and the countdown keeps
                // running.
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Falls back to an empty string, so a reply with no message yields just the fixed failure
     * prefix and its trailing space.
     */
    private String getErrorMessage(LawyerSendMessageResponseJson json) {
        if (json != null && json.head != null && json.head.errorMsg != null) {
            return json.head.errorMsg;
        }
        return "";
    }

    private void submitChange() {
        // Checks the network with the application context and its own toast, unlike the code
        // request, which uses checkNetwork.
        if(!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            ToastUtils.show(this.getApplicationContext(), "\u8bf7\u5148\u5f00\u542f\u7f51\u7edc\uff0c\u518d\u8fdb\u884c\u767b\u5f55/\u6ce8\u518c");
            return;
        }
        String phoneNumber = oldPhoneInput.getContent();
        String messageCode = messageCodeInput.getContent();
        // The new number is not checked here. updateLoginButtonState keeps this button disabled
        // until that number passes InputValidator.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
            return;
        }
        if (TextUtils.isEmpty(messageCode)) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
            return;
        }
        requestModifyPhone("03", newPhoneInput.getContent(), oldPhoneInput.getContent(), messageCodeInput.getContent());
    }

    /**
     * editType selects the body's editName through ServerConfig.UserFieldNames and also drives the
     * success branch in createModifyCallback.
     */
    private void requestModifyPhone(String editType, String editValue, String originEditValue, String userVerifCode) {
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(this);
        JSONObject sendObject = new JSONObject(true);
        JSONObject headObject = new JSONObject(true);
        JSONObject bodyObject = new JSONObject(true);

        headObject.put("busDate", busDate);
        headObject.put("tranCode", "USR0121");
        headObject.put("deviceId", deviceId);
        headObject.put("appVersion", "1.0");
        headObject.put("busTime", busTime);
        bodyObject.put("userId", UserSession.getInstance().getUserId(this));
        bodyObject.put("editType", editType);
        bodyObject.put("editName", ServerConfig.UserFieldNames.userFieldNames.get(editType));
        bodyObject.put("editValue", editValue);
        bodyObject.put("oEditValue", originEditValue);
        bodyObject.put("userVercode", userVerifCode);
        sendObject.put("head", headObject);
        sendObject.put("body", bodyObject);
        // As with the code request, every field is set before the signature is taken from
        // sendObject.toJSONString().
        String sign = SignUtils.sign(sendObject.toJSONString(), token);
        String sendJson = sendObject.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), sendJson);
        // editType and the old and new values are captured by the callback, so the success path
        // can report exactly what was changed.
        LawyerHttp.getInstance().modifyUserInfo(createModifyCallback(editType, originEditValue, editValue), token, sign, body);
    }

    private Observer<ModifyUserInfoResponseJson> createModifyCallback(final String editType, final String oldValue, final String newValue) {
        return new Observer<ModifyUserInfoResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ModifyUserInfoResponseJson modifyUserInfoResponseJson) {
                if (modifyUserInfoResponseJson != null && modifyUserInfoResponseJson.head != null) {
                    if ("GRN00000".equals(modifyUserInfoResponseJson.head.errorCode)) {
                        ToastUtils.show(getApplicationContext(), "\u7535\u8bdd\u53f7\u7801\u66f4\u65b0\u6210\u529f");
                        // For editType "03" the order matters. The old/new pair is posted while
                        // the session still exists, then the session is cleared, AccountActivity
                        // is opened, and LogoutEvent is posted so MainActivity finishes before
                        // this screen finishes too.
                        if ("03".equals(editType)) {
                            EventBus.getDefault().post(new StringPairEvent(oldValue, newValue));
                            UserSession.getInstance().clear(ChangePhoneNumberActivity.this);
                            Intent intent = new Intent(ChangePhoneNumberActivity.this, AccountActivity.class);
                            ChangePhoneNumberActivity.this.startActivity(intent);
                            EventBus.getDefault().post(new LogoutEvent());
                            ChangePhoneNumberActivity.this.finish();
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), "\u7535\u8bdd\u53f7\u7801\u66f4\u65b0\u5931\u8d25\uff0c" + modifyUserInfoResponseJson.head.errorMsg);
                    }
                }
                // Runs after every reply, whether it succeeded, failed or was null.
                dismissMessageDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors only dismiss the dialog; no toast is shown.
                dismissMessageDialog();
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private void updateLoginButtonState() {
        // The old number and the code only need to be non-empty, but the new number must also pass
        // isValidPhoneNumber. For example, an empty new-number field keeps the button disabled.
        if (TextUtils.isEmpty(oldPhoneInput.getContent())
                || TextUtils.isEmpty(messageCodeInput.getContent())
                || TextUtils.isEmpty(newPhoneInput.getContent())
                || !InputValidator.isValidPhoneNumber(newPhoneInput.getContent())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }
}
