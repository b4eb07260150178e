/*
 * Login screen for a phone number and password. Text listeners keep the login button enabled only
 * while both fields hold text, and keyboard show and hide callbacks animate the header between
 * logo and title. doLogin checks the network, builds a head/body JSON request, signs the
 * serialized string, and sends it through LawyerHttp. On success the callback stores the session
 * data, opens MainActivity and posts a LoginEvent. This activity receives that event on the main
 * thread and finishes, which is why it registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package cn.rentetix.client.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.LoginEvent;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.LawyerLoginResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private InputEditTextView usernameInput;
    private InputEditTextView passwordInput;
    private TextView loginButton;
    private ImageView logoView;
    private ImageView testImage;
    private View mainContainer;
    private TextView titleView;
    private TextView forgetPasswordView;
    private TextView loginByMessageView;
    private View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        usernameInput = (InputEditTextView) findViewById(R.id.username);
        passwordInput = (InputEditTextView) findViewById(R.id.password);
        // The username field takes phone-style input; the password field uses masked text.
        usernameInput.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        usernameInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        passwordInput.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        loginButton = (TextView) findViewById(R.id.text_view_login);
        logoView = (ImageView) findViewById(R.id.image_view_logo);
        testImage = (ImageView) findViewById(R.id.image_view_test);
        mainContainer = findViewById(R.id.main_container);
        titleView = (TextView) findViewById(R.id.text_view_title);
        forgetPasswordView = (TextView) findViewById(R.id.text_view_forget_password);
        loginByMessageView = (TextView) findViewById(R.id.text_view_login_by_message);
        bottomView = findViewById(R.id.view_bottom);

        // Focus and the keyboard are requested 500 ms later instead of right away, so the window
        // is already shown when the keyboard is asked for.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                usernameInput.getEditText().requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(usernameInput.getEditText(), 0);
            }
        }, 500);

        loginButton.setOnClickListener(this);
        loginByMessageView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        // Run once so the button starts disabled while both fields are still empty.
        updateLoginButtonState();

        // Prefills the account saved by the last successful login, if there is one.
        String username = DeviceUtils.getLastLoginAccount(this);
        if (!TextUtils.isEmpty(username)) {
            usernameInput.getEditText().setText(username);
        }

        // When the deleted text equals the stored last account, that stored value is cleared so
        // the next launch does not prefill it.
        usernameInput.setOnDeleteListener(new InputEditTextView.OnDeleteListener() {
            @Override
            public void onDelete(EditText target, String input) {
                String curUsername = DeviceUtils.getLastLoginAccount(AccountActivity.this);
                if (input.equals(curUsername)) {
                    DeviceUtils.setLastLoginAccount(AccountActivity.this, "");
                }
            }
        });
    }

    /**
     * Enabled only when neither field is empty, so a username with an empty password still leaves
     * the button disabled.
     */
    private void updateLoginButtonState() {
        if (TextUtils.isEmpty(usernameInput.getContent()) || TextUtils.isEmpty(passwordInput.getContent())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Over 250 ms, scrolls the container up by the title-size dimension while the logo fades out
     * and the title fades in. The animated value and the fraction are both interpolated, so with a
     * 48 px dimension, at fraction 0.5 the scroll is 24 px and both alphas are 0.5. The title is
     * made visible and the bottom view removed at the start, so the title is there to fade in.
     */
    @Override
    public void onKeyboardShown() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, getResources().getDimension(R.dimen.login_by_message_title_size));
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mainContainer.scrollTo(0, value.intValue());
                logoView.setAlpha(1 - animation.getAnimatedFraction());
                titleView.setAlpha(animation.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    @Override
    public void onKeyboardHidden() {
        // This runs the reverse: the value falls from the dimension to 0 while the fraction still
        // rises from 0 to 1, so the logo alpha goes up and the title alpha goes down. The
        // visibility changes wait until the end so the title stays on screen while it fades.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.login_by_message_title_size), 0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mainContainer.scrollTo(0, value.intValue());
                logoView.setAlpha(animation.getAnimatedFraction());
                titleView.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.setVisibility(View.INVISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_forget_password:
                openResetPassword();
                break;
            case R.id.text_view_login:
                doLogin();
                break;
            case R.id.text_view_login_by_message:
                openLoginByMessage();
                break;
        }
    }

    private void doLogin() {
        // Without a network the method stops before any input checks or request building.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请先开启网络，再进行登录", Toast.LENGTH_LONG).show();
            return;
        }
        String username = usernameInput.getContent();
        String password = passwordInput.getContent();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, "请输入账号");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码");
            return;
        }
        String busDate = DateUtils.getBusDate();
        String deviceId = DeviceUtils.getDeviceId(this);
        String busTime = DateUtils.getBusTime();
        String encryptedPassword = SignUtils.encryptPassword(password);
        // The JSONObject(true) objects keep keys in insertion order, so the serialized string, and
        // with it the signature, comes out with head fields in the order written below.
        JSONObject reqJson = new JSONObject(true);
        JSONObject head = new JSONObject(true);
        JSONObject body = new JSONObject(true);

        head.put("busDate", busDate);
        head.put("tranCode", "USR0130");
        head.put("deviceId", deviceId);
        head.put("appVersion", "1.0");
        head.put("busTime", busTime);

        body.put("userMobileno", username);
        body.put("userPassword", encryptedPassword);

        reqJson.put("head", head);
        reqJson.put("body", body);

        // A fixed token "0" is used for both the signature and the call, while the change-password
        // screen reads the stored token instead.
        String token = "0";
        String strJson = reqJson.toJSONString();
        // The signature covers strJson exactly, and the same string is sent as the request body,
        // so both must come from this one serialization.
        String sign = SignUtils.sign(strJson, token);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), strJson);
        // The dialog is shown before the call and dismissed only in onError or onComplete of the
        // callback.
        showMessageDialog("提示","登录中，请等待");
        LawyerHttp.getInstance().loginByUsernamePassword(createLoginCallback(username, password), token, sign, requestBody);
    }

    /**
     * Captures the raw username and password so that the success path can store them after the
     * server replies.
     */
    private Observer<LawyerLoginResponseJson> createLoginCallback(final String username, final String password) {
        return new Observer<LawyerLoginResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LawyerLoginResponseJson json) {
                // Only the code "GRN00000" in a non-null head counts as success. Session data is
                // saved before MainActivity starts, and the LoginEvent posted last finishes this
                // activity through its subscriber.
                if (json != null && json.head != null && "GRN00000".equals(json.head.errorCode)) {
                    // 登录成功
                    UserSession.getInstance().saveUserId(AccountActivity.this, json.body.userId);
                    UserSession.getInstance().saveToken(AccountActivity.this, json.body.tokenId);
                    UserSession.getInstance().setPassword(AccountActivity.this, password);
                    DeviceUtils.saveAccount(AccountActivity.this, username);
                    DeviceUtils.setLastLoginAccount(AccountActivity.this, username);
                    Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                    startActivity(intent);
                    ActivityUtils.onStartActivity(AccountActivity.this);
                    EventBus.getDefault().post(new LoginEvent());
                } else {
                    // Any other reply, including a null one, shows the server's message or nothing
                    // after the failure text.
                    ToastUtils.show(AccountActivity.this, "登录失败 " + getErrorMessage(json));
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissMessageDialog();
                ToastUtils.show(AccountActivity.this, "登录失败 " + e.getMessage());
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onComplete() {
                dismissMessageDialog();
            }
        };
    }

    /**
     * Returns "" when the reply, its head or the message is missing, so the toast text never
     * contains null from here.
     */
    private String getErrorMessage(LawyerLoginResponseJson json) {
        if (json != null && json.head != null && json.head.errorMsg != null) {
            return json.head.errorMsg;
        }
        return "";
    }

    private void openLoginByMessage() {
        Intent intent = new Intent(this, LoginByMessageActivity.class);
        startActivity(intent);
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes this screen when any screen posts a LoginEvent, including this one after its own
     * successful login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
