/*
 * Lets a user log in or register with a phone number and an SMS verification code. The send button
 * checks the number, starts a 60-second CountDownTimer that locks the button, and posts a signed
 * SYS0110 request. The login button posts a signed USR0110 request that carries the number and the
 * code. Both requests are built the same way: an ordered fastjson head and body are serialized
 * once for SignUtils.sign and again for the okhttp body. On a successful login the user id and
 * token go into UserSession and the app moves to SetPasswordActivity or MainActivity. The activity
 * finishes itself when a LoginEvent arrives on the EventBus it registers with in onCreate.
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
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.PhoneUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.LoginEvent;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.LawyerLoginOrRegisterByMessageResponseJson;
import cn.rentetix.client.net.json.LawyerSendMessageResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginByMessageActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private InputEditTextView phoneInput;
    private InputEditTextView messageInput;
    /**
     * countDownTimer disables and relabels this button for 60 seconds after a code request starts,
     * and its onFinish enables it again.
     */
    private TextView sendMessageButton;
    /**
     * Enabled only while both inputs are non-empty; updateLoginButton restores this state after
     * every text change.
     */
    private TextView loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_message);
        initViews();
        // Registered after initViews so the LoginEvent subscriber at the bottom can finish this
        // screen. onDestroy unregisters it, and the two calls must stay paired or EventBus keeps a
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
                ActivityUtils.afterFinish(LoginByMessageActivity.this);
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

        topBar.setCenterText("登录");

        phoneInput = (InputEditTextView) findViewById(R.id.view_phone);
        messageInput = (InputEditTextView) findViewById(R.id.view_message);
        sendMessageButton = (TextView) findViewById(R.id.text_view_send_message);
        loginButton = (TextView) findViewById(R.id.text_view_login);

        // Both fields use the visible-password text variation, so the characters stay readable
        // while typed.
        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // A change in either field re-evaluates whether login is allowed.
        phoneInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });

        messageInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });

        //拉起键盘
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after posting, after onCreate has returned: it focuses the phone
                // field and asks InputMethodManager to show the soft keyboard for it.
                phoneInput.getEditText().requestFocus();
                ((InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE )).
                        showSoftInput(phoneInput.getEditText(), 0);
            }
        },500);

        sendMessageButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Called once here so the login button starts disabled while both fields are empty.
        updateLoginButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.text_view_send_message:
                sendMessageCode();
                break;
            case R.id.text_view_login:
                login();
                break;
            default:
                break;
        }
    }

    private void sendMessageCode(){
        // element 0: whether the number is valid, element 1: the number or the error message
        ArrayList<Object> validation = PhoneUtils.validatePhoneNumber(getPhoneNumber());
        // On success the checked number is passed on. On failure element 1 is shown as a toast,
        // and neither the timer nor a request starts.
        if((boolean)validation.get(0)){
            requestMessageCode((String)validation.get(1));
        }else{
            ToastUtils.show(this,(String)validation.get(1));
        }
    }

    private String getPhoneNumber(){
        return phoneInput.getEditText().getText().toString();
    }

    // blocks resending the code for 60 seconds
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Called about every 1000 ms. Integer division turns the remaining milliseconds into
            // whole seconds, e.g. 59,400 ms shows "59秒后可重发", and the button stays disabled and
            // grey until onFinish.
            sendMessageButton.setEnabled(false);
            sendMessageButton.setTextColor(0xff666666);
            String message = millisUntilFinished/1000+"秒后可重发";
            sendMessageButton.setText(message);
        }

        @Override
        public void onFinish() {
            // After the 60 seconds the button is enabled again with its original label and the
            // darker text colour.
            sendMessageButton.setEnabled(true);
            sendMessageButton.setTextColor(0xff333333);
            sendMessageButton.setText("获取验证码");
        }
    };

    private void requestMessageCode(String phoneNumber){
        // checkNetwork is given the message to show, so when it returns false this method does
        // nothing more.
        if(NetworkUtils.checkNetwork(this,"请先开启网络，再发送验证码")){
            // The timer starts once the network check passes, before the request is sent, so the
            // button stays locked for 60 seconds whatever the server answers.
            countDownTimer.start();
            String busDate = DateUtils.getCurrentDate();
            String deviceId = DeviceUtils.getDeviceId(this);
            String busTime = DateUtils.getCurrentTime();
            String token = UserSession.getInstance().getToken(this);

            // JSONObject(true) makes fastjson keep insertion order, so the serialized text has
            // head before body and keys in the order they are put, which keeps both toJSONString
            // calls identical.
            JSONObject json = new JSONObject(true);
            JSONObject head = new JSONObject(true);
            JSONObject body = new JSONObject(true);

            head.put("busDate", busDate);
            head.put("tranCode", "SYS0110");
            head.put("deviceId", deviceId);
            head.put("appVersion", "1.0");
            head.put("busTime", busTime);

            body.put("mobileNo", phoneInput.getContent());
            body.put("sendType", "02");
            body.put("userType", "02");

            json.put("head", head);
            json.put("body", body);

            // The signature and body2 both use json.toJSONString(). Head and body must not change between
            // these two calls, or the sent text and its signature differ.
            String sign = SignUtils.sign(json.toJSONString(),token);

            RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), json.toJSONString());

            // sendMessageCodeCallback builds a new Observer for each request. The same session
            // token is used for signing and is also passed to the HTTP call.
            LawyerHttp.getInstance().sendIdentifyingCode(sendMessageCodeCallback(),token,sign, body2);
        }
    }

    private Observer<LawyerSendMessageResponseJson> sendMessageCodeCallback(){
        return new Observer<LawyerSendMessageResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LawyerSendMessageResponseJson lawyerSendMessageResponseJson) {
                // Success needs a non-null response, a non-null head and an errorCode equal to
                // "GRN00000". Anything else is reported as a failure, with the server's errorMsg
                // appended when there is one.
                if(lawyerSendMessageResponseJson != null
                        && lawyerSendMessageResponseJson.head != null
                        && "GRN00000".equals(lawyerSendMessageResponseJson.head.errorCode)){
                    ToastUtils.show(LoginByMessageActivity.this,"短信验证码发送成功 ");
                }else{
                    ToastUtils.show(LoginByMessageActivity.this,"短信验证码发送失败 " + getSendMessageError(lawyerSendMessageResponseJson));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors are only printed: no toast appears and the countdown keeps
                // running.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private String getSendMessageError(LawyerSendMessageResponseJson json){
        // Returns an empty string instead of null, so the failure toast never ends in "null".
        if(json != null && json.head != null && json.head.errorMsg != null){
            return json.head.errorMsg;
        }else{
            return "";
        }
    }

    private void login() {
        // Unlike requestMessageCode, this uses isNetworkAvailable and shows its own toast before
        // returning.
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            ToastUtils.show(getApplicationContext(),"请先开启网络，再进行登录/注册");
            return;
        }

        String phoneNumber = phoneInput.getContent();
        String messageCode = messageInput.getContent();

        // These checks repeat the emptiness rule behind updateLoginButton inside the method
        // itself.
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtils.show(this,"请输入手机号");
            return;
        }

        if(TextUtils.isEmpty(messageCode)){
            ToastUtils.show(this,"请输入验证码");
            return;
        }

        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getCurrentTime();
        // The login request is signed with the fixed token "0", not the stored session token.
        String token = "0";

        JSONObject json = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        // The head has the same layout as the code request, with a different tranCode, and the
        // body uses the keys userMobileno and userVercode.
        head.put("busDate", busDate);
        head.put("tranCode", "USR0110");
        head.put("deviceId", deviceId);
        head.put("appVersion", "1.0");
        head.put("busTime", busTime);

        body.put("userMobileno", phoneNumber);
        body.put("userVercode", messageCode);

        json.put("head", head);
        json.put("body", body);

        String sign = SignUtils.sign(json.toJSONString(),token);

        RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), json.toJSONString());

        LawyerHttp.getInstance().loginOrRegisterByPhoneNumberAndMessageCode(loginCallback(),token,sign, body2);
    }

    private Observer<LawyerLoginOrRegisterByMessageResponseJson> loginCallback(){
        return new Observer<LawyerLoginOrRegisterByMessageResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LawyerLoginOrRegisterByMessageResponseJson lawyerLoginOrRegisterByMessageResponseJson) {
                if(lawyerLoginOrRegisterByMessageResponseJson != null
                        && lawyerLoginOrRegisterByMessageResponseJson.head != null
                        && "GRN00000".equals(lawyerLoginOrRegisterByMessageResponseJson.head.errorCode)){
                    // The user id and token are saved before any navigation, so the next screen
                    // can read them from UserSession.
                    UserSession.getInstance().saveUserId(LoginByMessageActivity.this,lawyerLoginOrRegisterByMessageResponseJson.body.userId);
                    UserSession.getInstance().saveToken(LoginByMessageActivity.this,lawyerLoginOrRegisterByMessageResponseJson.body.tokenId);
                    // When pwdStt equals "1" the user goes to SetPasswordActivity and no
                    // LoginEvent is posted, so this screen stays open. Otherwise MainActivity
                    // starts and the posted LoginEvent makes this activity finish.
                    if("1".equals(lawyerLoginOrRegisterByMessageResponseJson.body.pwdStt)){
                        Intent intent = new Intent(LoginByMessageActivity.this,SetPasswordActivity.class);
                        startActivity(intent);
                        ActivityUtils.afterStartActivity(LoginByMessageActivity.this);
                    }else {
                        Intent intent = new Intent(LoginByMessageActivity.this, MainActivity.class);
                        startActivity(intent);
                        ActivityUtils.afterStartActivity(LoginByMessageActivity.this);

                        EventBus.getDefault().post(new LoginEvent());
                    }
                }else{
                    ToastUtils.show(LoginByMessageActivity.this,"登录失败 " + getLoginError(lawyerLoginOrRegisterByMessageResponseJson));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private String getLoginError(LawyerLoginOrRegisterByMessageResponseJson json){
        // Returns the head's errorMsg whenever a head exists, otherwise an empty string.
        if(json != null && json.head != null){
            return json.head.errorMsg;
        }
        return "";
    }

    private void updateLoginButton() {
        if (TextUtils.isEmpty(phoneInput.getContent()) || TextUtils.isEmpty(messageInput.getContent())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps pending ticks from touching sendMessageButton after the activity is
        // destroyed.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventMainThread(LoginEvent event) {

        // Any LoginEvent, including the one posted by loginCallback, closes this screen.
        finish();
    }
}
