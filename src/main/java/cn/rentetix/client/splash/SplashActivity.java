/*
 * Launch screen that, each time it becomes visible, asks for six runtime permissions, stores a
 * device id once the phone-state result arrives, then tries to log back in with the saved account
 * and token. Permission results go to initDeviceId, and the end of the permission stream, whether
 * it completes or fails, triggers autoLogin. autoLogin builds an ordered head/body JSON request,
 * signs it, and hands it to LawyerHttp with createLoginCallback as the observer. Every path ends
 * in openMainActivity or openAccountActivity, and both finish this screen.
 */
package cn.rentetix.client.splash;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import cn.rentetix.client.R;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.NetworkUtils;
import cn.rentetix.client.common.PhoneUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.StatusBarUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.LoginEvent;
import cn.rentetix.client.main.activity.MainActivity;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.LawyerLoginResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        // Because the request runs from onStart, coming back to this screen before it finishes
        // repeats the whole flow, including another autoLogin.
        super.onStart();
        requestPermissions();
    }

    /**
     * requestEach emits one Permission per name and then completes. Only the READ_PHONE_STATE
     * result changes anything here, so login is attempted whether or not any permission was
     * granted.
     */
    public void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Permission permission) {
                        // The device id is saved before autoLogin reads it, because every onNext
                        // arrives before onComplete.
                        if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                            initDeviceId(permission.granted);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in the permission stream is handled like completion, so the
                        // app still moves on to login instead of staying on this screen.
                        autoLogin();
                    }

                    @Override
                    public void onComplete() {
                        autoLogin();
                    }
                });
    }

    /**
     * A previously saved id is kept, so an id is only computed when none is stored. With
     * phone-state permission the IMEI is used; otherwise PhoneUtils.getUniqueDeviceId is given a
     * fresh random UUID string. Either result is saved for autoLogin to read.
     */
    private void initDeviceId(boolean granted) {
        String deviceId = DeviceUtils.getDeviceId(this);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = granted ? PhoneUtils.getImei(this) :
                    PhoneUtils.getUniqueDeviceId(this, UUID.randomUUID().toString());
            DeviceUtils.saveDeviceId(this, deviceId);
        }
    }

    /**
     * With no network the account screen opens at once. Otherwise login is attempted only when
     * both the saved account and the saved token are non-empty; if either is empty, the account
     * screen opens instead.
     */
    private void autoLogin() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            openAccountActivity();
        } else {
            String username = DeviceUtils.getSavedAccount(this);
            // The stored session token serves as the password here and is encrypted with SignUtils
            // before it goes into the body.
            String password = UserSession.getInstance().getToken(this);
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                String busDate = DateUtils.getCurrentDate();
                String deviceId = DeviceUtils.getDeviceId(this);
                String busTime = DateUtils.getCurrentTime();
                String userPassword = SignUtils.encrypt(password);
                // Fixed header values. The token "0", not the saved token, is passed to both
                // SignUtils.sign and loginByUsernamePassword.
                String tranCode = "USR0130";
                String appVersion = "1.0";
                String token = "0";
                // new JSONObject(true) keeps insertion order in fastjson. The string is therefore
                // laid out exactly as the puts below run, e.g.
                // {"head":{"busDate":…,"tranCode":"USR0130","deviceId":…,"appVersion":"1.0","busTime":…},"body":{"userMobileno":…,"userPassword":…}},
                // and serializing twice gives the same text.
                JSONObject root = new JSONObject(true);
                JSONObject head = new JSONObject(true);
                JSONObject body = new JSONObject(true);
                head.put("busDate", busDate);
                head.put("tranCode", tranCode);
                head.put("deviceId", deviceId);
                head.put("appVersion", appVersion);
                head.put("busTime", busTime);
                body.put("userMobileno", username);
                body.put("userPassword", userPassword);
                root.put("head", head);
                root.put("body", body);
                // The signature covers this exact string; root must not change before the body
                // is built from it.
                String sign = SignUtils.sign(root.toJSONString(), token);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                        root.toJSONString());
                // The username is captured in the callback so it can be saved as the account again
                // after a successful reply.
                LawyerHttp.getInstance().loginByUsernamePassword(createLoginCallback(username),
                        token,
                        sign,
                        requestBody);
            } else {
                openAccountActivity();
            }
        }
    }

    /**
     * Routes the login reply. A success stores the user id, token and account, posts LoginEvent
     * and opens the main screen; any other reply or an error opens the account screen. onNext
     * alone picks the screen, so onComplete has nothing to do.
     */
    private Observer<LawyerLoginResponseJson> createLoginCallback(final String username) {
        return new Observer<LawyerLoginResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LawyerLoginResponseJson result) {
                // Success requires a non-null result and head and the exact code "GRN00000";
                // anything else counts as a rejected login.
                if (result != null && result.head != null && "GRN00000".equals(result.head.errorCode)) {
                    // The user id and token are saved before LoginEvent is posted, so anything
                    // reacting to the event can already read them.
                    UserSession.getInstance().saveUserId(SplashActivity.this, result.body.userId);
                    UserSession.getInstance().saveToken(SplashActivity.this, result.body.tokenId);
                    DeviceUtils.saveAccount(SplashActivity.this, username);
                    EventBus.getDefault().post(new LoginEvent());
                    openMainActivity();
                } else {
                    openAccountActivity();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request ends on the account screen just like a rejected login, and the
                // stack trace is printed after navigation starts.
                openAccountActivity();
                e.printStackTrace();
            }
        };
    }

    private void openMainActivity() {
        // Calling finish right after startActivity takes the splash off the back stack, so Back
        // from the main screen does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void openAccountActivity() {
        // The splash is finished here as well, so Back from the account screen leaves the app
        // rather than rerunning the permission and login flow.
        startActivity(new Intent(this, AccountActivity.class));
        finish();
    }
}
