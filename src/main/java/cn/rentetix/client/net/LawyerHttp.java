/*
 * Wraps a Retrofit-generated LawyerApi in a lazily created singleton, and exposes one method per
 * server call: home and user work-order lists, details, status changes, sign-in, login, profile
 * and avatar updates, and demands. Every call subscribes on the RxJava IO scheduler and delivers
 * results to the caller's Observer on the Android main thread. Most methods take a tokenId, a sign
 * and a body that the caller has already built. The methods near the end take a JSONObject
 * instead, and sendSigned turns it into the body and the sign. The bean classes alongside hold the
 * work-order and lawyer fields that these responses carry.
 */
package cn.rentetix.client.net;

import io.reactivex.Observer;

import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.net.json.CommunityListResponseJson;
import cn.rentetix.client.net.json.RecordShareJson;
import cn.rentetix.client.net.json.CheckIdExistResponseJson;
import cn.rentetix.client.net.json.DemandDetailResponseJson;
import cn.rentetix.client.net.json.UserNeedsResponseJson;
import cn.rentetix.client.net.json.ModifyDemandStateResponseJson;
import cn.rentetix.client.net.json.PublishDemandResponseJson;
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

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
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

/**
 * Holds one Retrofit instance and the API proxy built from it. Its methods only pick the endpoint
 * and the threading, and they return nothing; the outcome reaches the Observer.
 */
public class LawyerHttp {

    /**
     * Volatile so that a thread passing the first null check in getInstance sees a fully
     * constructed object and not a partly written reference.
     */
    private static volatile LawyerHttp instance = null;

    /**
     * In seconds, and applied only as the connect timeout. Read and write timeouts keep OkHttp's
     * defaults.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * Created once per instance. Each wrapper method forwards to the endpoint method of the same
     * or a similar name on this proxy.
     */
    private LawyerApi mLawyerApi;

    /**
     * The base URL is fixed here when the object is built. Changing it needs clear() and then a
     * new getInstance() call.
     */
    private Retrofit mRetrofit;

    // 只记录请求行和响应行，避免把令牌、密码等写进日志
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

    /**
     * The Gson converter turns response bodies into the *ResponseJson types. The RxJava2 call
     * adapter lets LawyerApi methods return Observables, which the wrappers below need.
     */
    private LawyerHttp() {
        mRetrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerConfig.getBaseUrl())
                .build();
        mLawyerApi = mRetrofit.create(LawyerApi.class);
    }

    /**
     * Builds a new client on every call, so each caller gets its own settings and nothing is
     * shared with the singleton's client.
     */
    public static OkHttpClient getOkHttpClient() {
        return new OkHttpClient
                .Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free. The check
     * inside the lock stops two threads that both saw null from building two instances.
     */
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

    /**
     * Drops the singleton. The next getInstance() builds a new Retrofit and reads
     * ServerConfig.getBaseUrl() again, while callers already holding the old instance keep using
     * it.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * 首页工单列表
     */
    public void getHomeTripList(Observer<TripListForUserResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // The request runs and is disposed on IO threads, so the main thread never blocks. onNext,
        // onError and onComplete arrive on the main thread, so the observer can touch views. The
        // methods below follow the same chain.
        mLawyerApi.getHomeTripList(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 工作台签到
     */
    public void signInWorkSpace(Observer<SignInWorkspaceResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // tokenId and sign are passed through unchanged. The caller must have signed exactly the
        // bytes in body.
        mLawyerApi.signInWorkSpace(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 已完成微创详情
     */
    public void getDoneTripDetail(Observer<GetDoneTripDetailResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getDoneTripDetail(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 工作台记录
     */
    public void getTripWorkspaceRecord(Observer<TripWorkspaceRecordResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // The wrapper name differs from the API method name (tripWorkspaceRecord).
        mLawyerApi.tripWorkspaceRecord(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 法治讲座完成
     */
    public void fazhijiangzuoFinish(Observer<TripFazhijiangzuoFinishResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.fazhijiangzuoFinish(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 修改微创状态
     */
    public void changeTripStatus(Observer<TripChangeStatusResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.changeTripStatus(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取小区列表
     */
    public void getCommunityList(Observer<CommunityListResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // This overload expects a ready sign and body. The JSONObject overload further down
        // computes them.
        mLawyerApi.getCommunityList(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 工单详情
     */
    public void getTripDetail(Observer<LawyerTripDetailResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getTripDetail(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 律师列表
     */
    public void getLawyerList(Observer<LawyerListResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getLawyerList(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取个人信息
     */
    public void getPersonInfo(Observer<PersonInfoResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getPersonInfo(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(Observer<UpdateUserInfoResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // Goes to the updateLawyerInfo endpoint, not to modifyUserInfo, which is a separate call
        // below.
        mLawyerApi.updateLawyerInfo(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 上传用户头像
     */
    public void uploadAvatar(Observer<UploadAvatarResponseJson> observer, String tokenId, String sign, File avatar,
                             String upId, String upType,
                             String appVersion, String busDate, String busTime,
                             String deviceId, String tranSerialNo) {
        // Each text field becomes its own multipart part, keyed by the map key, next to the file
        // part.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("upId", toTextRequestBody(upId));
        params.put("upType", toTextRequestBody(upType));
        params.put("appVersion", toTextRequestBody(appVersion));
        params.put("busDate", toTextRequestBody(busDate));
        params.put("busTime", toTextRequestBody(busTime));
        params.put("deviceId", toTextRequestBody(deviceId));
        params.put("tranSerialNo", toTextRequestBody(tranSerialNo));
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), avatar);

        // The server receives the file under the form field "upFile", with the local file name as
        // the part's file name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("upFile", avatar.getName(), requestBody);

        // Unlike the body-based calls, tokenId and sign are not derived here. The caller must
        // supply a signature that fits what the server expects for this multipart form.
        mLawyerApi.uploadAvatar(tokenId, sign, params, filePart)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 转换为文本的请求，注意如果是非文本的包含有二进制数据， 则不能直接用这个方法转换
     */
    public static RequestBody toTextRequestBody(String text) {
        // The media type names no charset, so OkHttp encodes the string as UTF-8. For example, the
        // form field "upType" is sent as a part labeled application/json even though it is a plain
        // value.
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    // 验证码登录或注册
    public void loginOrRegisterByPhoneNumberAndMessageCode(Observer<LawyerLoginOrRegisterByMessageResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // Same caller-supplied tokenId and sign pattern as the other auth calls.
        mLawyerApi.loginOrRegisterByPhoneNumberAndMessageCode(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 重置密码
    public void resetPassword(Observer<ResetPasswordResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.resetPassword(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 发送验证码
    public void sendIdentifyingCode(Observer<LawyerSendMessageResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.sendIdentifyingCode(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 修改信息
    public void modifyUserInfo(Observer<ModifyUserInfoResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.modifyUserInfo(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 登录
    public void loginByUsernamePassword(Observer<LawyerLoginResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // Like the other login calls, the observer receives LawyerLoginResponseJson on the main
        // thread.
        mLawyerApi.loginByUsernamePassword(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 发布工单
    public void publishTrip(Observer<PublishTripResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.publishTrip(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //修改工单
    public void updateTrip(Observer<UpdateTripResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.updateTrip(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 用户签到
    public void userSign(Observer<UserSignResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.userSign(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns a TripListResponseJson, the same response type the trip list uses.
     */
    public void getRoute(Observer<TripListResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getRoute(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns a UserTripListResponseJson, whose items are the user-side trip shape, not the
     * lawyer-side list.
     */
    public void getUserTrip(Observer<UserTripListResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getUserTrip(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 律师评价
    public void rateTrip(Observer<RateTripResponseJson> observer, String tokenId, String sign, RequestBody body) {
        // Posts a rating for a trip with the caller-built sign and body.
        mLawyerApi.rateTrip(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 用户个人信息
    public void getUserPersonalInfo(Observer<UserPersonalInfoResponseJson> observer, String tokenId, String sign, RequestBody body) {
        mLawyerApi.getUserPersonalInfo(tokenId, sign, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 以下请求由RequestSigner封装：发送的原文以token签名
     */
    private interface SignedCall<T> {
        /**
         * Matches the (tokenId, sign, body) shape of the LawyerApi methods, so a method reference
         * such as mLawyerApi::publishDemand can be passed to sendSigned.
         */
        Observable<T> call(String tokenId, String sign, RequestBody body);
    }

    /**
     * Serializes the request, signs that text with the token, sends the same text as the body, and
     * applies the same threading as the other wrappers.
     */
    private <T> void sendSigned(SignedCall<T> api, Observer<T> observer, String token, JSONObject request) {
        // Serialized only once, so the signed string and the sent body are byte for byte the same.
        // A second toJSONString could differ, for example in key order, and the signature would no
        // longer match.
        String json = request.toJSONString();
        // token serves both as the tokenId argument and as the key passed to SignUtils.sign.
        api.call(token, SignUtils.sign(json, token), toTextRequestBody(json))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // 获取小区列表
    public void getCommunityList(Observer<CommunityListResponseJson> observer, String token, JSONObject request) {
        // Overloads the pre-signed getCommunityList above and reaches the same endpoint.
        sendSigned(mLawyerApi::getCommunityList, observer, token, request);
    }

    // 修改用户信息
    public void updateUserInfo(Observer<UpdateUserInfoResponseJson> observer, String token, JSONObject request) {
        // Like the other updateUserInfo overload, this calls updateLawyerInfo.
        sendSigned(mLawyerApi::updateLawyerInfo, observer, token, request);
    }

    // 发布需求
    public void publishDemand(Observer<PublishDemandResponseJson> observer, String token, JSONObject request) {
        // The fields of request are sent as they are. No validation happens on this side.
        sendSigned(mLawyerApi::publishDemand, observer, token, request);
    }

    // 修改需求状态
    public void modifyDemandState(Observer<ModifyDemandStateResponseJson> observer, String token, JSONObject request) {
        sendSigned(mLawyerApi::modifyDemandState, observer, token, request);
    }

    // 用户需求列表
    public void getUserDemands(Observer<UserNeedsResponseJson> observer, String token, JSONObject request) {
        sendSigned(mLawyerApi::getUserDemands, observer, token, request);
    }

    // 需求详情
    public void getDemandDetail(Observer<DemandDetailResponseJson> observer, String token, JSONObject request) {
        sendSigned(mLawyerApi::getDemandDetail, observer, token, request);
    }

    // 身份证号是否已存在
    public void checkIdExist(Observer<CheckIdExistResponseJson> observer, String token, JSONObject request) {
        // The caller puts the ID number into request. The answer arrives in
        // CheckIdExistResponseJson.
        sendSigned(mLawyerApi::checkIdExist, observer, token, request);
    }

    // 记录分享
    public void getRecordShare(Observer<RecordShareJson> observer, String token, JSONObject request) {
        // Unlike the other calls, the response type here is named RecordShareJson.
        sendSigned(mLawyerApi::getRecordShare, observer, token, request);
    }
}
