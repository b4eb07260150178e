package cn.rentetix.client.net;

import a.a.h_2;

import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.net.json.CommunityListResponseJson;
import cn.rentetix.client.net.json.GetDoneTripDetailResponseJson;
import cn.rentetix.client.net.json.LawyerListResponseJson;
import cn.rentetix.client.net.json.LawyerLoginOrRegisterByMessageResponseJson;
import cn.rentetix.client.net.json.LawyerLoginResponseJson;
import cn.rentetix.client.net.json.LawyerSendMessageResponseJson;
import cn.rentetix.client.net.json.LawyerTripDetailResponseJson;
import cn.rentetix.client.net.json.ModifyUserInfoResponseJson;
import cn.rentetix.client.net.json.PersonInfoResponseJson;
import cn.rentetix.client.net.json.PublishTripResponseJson;
import cn.rentetix.client.net.json.RateTripResponseJson;
import cn.rentetix.client.net.json.ResetPasswordResponseJson;
import cn.rentetix.client.net.json.SignInWorkspaceResponseJson;
import cn.rentetix.client.net.json.TripChangeStatusResponseJson;
import cn.rentetix.client.net.json.TripFazhijiangzuoFinishResponseJson;
import cn.rentetix.client.net.json.TripListForUserResponseJson;
import cn.rentetix.client.net.json.TripListResponseJson;
import cn.rentetix.client.net.json.TripWorkspaceRecordResponseJson;
import cn.rentetix.client.net.json.UpdateTripResponseJson;
import cn.rentetix.client.net.json.UpdateUserInfoResponseJson;
import cn.rentetix.client.net.json.UploadAvatarResponseJson;
import cn.rentetix.client.net.json.UserPersonalInfoResponseJson;
import cn.rentetix.client.net.json.UserSignResponseJson;
import cn.rentetix.client.net.json.UserTripListResponseJson;

import d.a.a.h;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public class LawyerHttp {

    private static LawyerHttp instance = null;

    private static final int DEFAULT_TIMEOUT = 10;

    private LawyerApi mLinApi;

    private Retrofit mRetrofit;

    // 只记录请求行和响应行，避免把令牌、密码等写进日志
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

    private LawyerHttp() {
        OkHttpClient okHttpClient = getOkHttpClient();
        mRetrofit = new Retrofit.Builder()
                .a(okHttpClient)
                .a(d.b.a.a_2.tW())
                .a(h.tV())
                .bW(ServerConfig.getBaseUrl())
                .build();
        mLinApi = mRetrofit.create(LawyerApi.class);
    }

    public static OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .a(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .a(loggingInterceptor)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
        return okHttpClient;
    }

    public static LawyerHttp getInstance() {
        if (null == instance) {
            synchronized (LawyerHttp.class) {
                if (null == instance) {
                    instance = new LawyerHttp();
                }
            }
        }

        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * 首页工单列表
     */
    public void getHomeTripList(h_2<TripListForUserResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getHomeTripList(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 工作台签到
     */
    public void signInWorkSpace(h_2<SignInWorkspaceResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.signInWorkSpace(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 已完成微创详情
     */
    public void getDoneTripDetail(h_2<GetDoneTripDetailResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getDoneTripDetail(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 工作台记录
     */
    public void getTripWorkspaceRecord(h_2<TripWorkspaceRecordResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.tripWorkspaceRecord(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 法治讲座完成
     */
    public void fazhijiangzuoFinish(h_2<TripFazhijiangzuoFinishResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.fazhijiangzuoFinish(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 修改微创状态
     */
    public void changeTripStatus(h_2<TripChangeStatusResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.changeTripStatus(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 获取小区列表
     */
    public void getCommunityList(h_2<CommunityListResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getCommunityList(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 工单详情
     */
    public void getTripDetail(h_2<LawyerTripDetailResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getTripDetail(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 律师列表
     */
    public void getLawyerList(h_2<LawyerListResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getLawyerList(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 获取个人信息
     */
    public void getPersonInfo(h_2<PersonInfoResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getPersonInfo(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(h_2<UpdateUserInfoResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.updateLawyerInfo(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    /**
     * 上传用户头像
     */
    public void uploadAvatar(h_2<UploadAvatarResponseJson> observer, String tranCode, String token, File avatar,
                             String upId, String upType,
                             String appVersion, String busDate, String busTime,
                             String deviceId, String tranSerialNo) {
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("upId", toTextRequestBody(upId));
        params.put("upType", toTextRequestBody(upType));
        params.put("appVersion", toTextRequestBody(appVersion));
        params.put("busDate", toTextRequestBody(busDate));
        params.put("busTime", toTextRequestBody(busTime));
        params.put("deviceId", toTextRequestBody(deviceId));
        params.put("tranCode", toTextRequestBody(tranSerialNo));
        RequestBody requestBody = RequestBody.create(MediaType.bo("image/*"), avatar);

        MultipartBody.Part filePart = MultipartBody.Part.createFormData("upFile", avatar.getName(), requestBody);

        mLinApi.uploadAvatar(tranCode, token, params, filePart)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }


    /**
     * 转换为文本的请求，注意如果是非文本的包含有二进制数据， 则不能直接用这个方法转换
     */
    public static RequestBody toTextRequestBody(String text) {
        RequestBody body = RequestBody.create(MediaType.bo("application/json"), text);
        return body;
    }

    // 验证码登录或注册
    public void loginOrRegisterByPhoneNumberAndMessageCode(h_2<LawyerLoginOrRegisterByMessageResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.loginOrRegisterByPhoneNumberAndMessageCode(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 重置密码
    public void resetPassword(h_2<ResetPasswordResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.resetPassword(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 发送验证码
    public void sendIdentifyingCode(h_2<LawyerSendMessageResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.sendIdentifyingCode(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 修改信息
    public void modifyUserInfo(h_2<ModifyUserInfoResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.modifyUserInfo(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 登录
    public void loginByUsernamePassword(h_2<LawyerLoginResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.loginByUsernamePassword(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 发布工单
    public void publishTrip(h_2<PublishTripResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.publishTrip(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    //修改工单
    public void updateTrip(h_2<UpdateTripResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.updateTrip(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 用户签到
    public void userSign(h_2<UserSignResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.userSign(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    public void getRoute(h_2<TripListResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getRoute(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    public void getUserTrip(h_2<UserTripListResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getUserTrip(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 律师评价
    public void rateTrip(h_2<RateTripResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.rateTrip(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }

    // 用户个人信息
    public void getUserPersonalInfo(h_2<UserPersonalInfoResponseJson> observer, String tranCode, String token, RequestBody body) {
        mLinApi.getUserPersonalInfo(tranCode, token, body)
                .b(Schedulers.oj())
                .c(Schedulers.oj())
                .a(AndroidSchedulers.mainThread())
                .a(observer);
    }
}
