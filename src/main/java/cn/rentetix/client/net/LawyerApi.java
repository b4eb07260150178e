/*
 * Declares the Retrofit endpoints for the app's server; each method returns an RxJava Observable
 * that performs the HTTP call when subscribed. Every method except uploadAvatar posts a JSON
 * RequestBody to the same path, /renteTix/phone, with the same Content-Type. Apart from the body,
 * the fixed tranCode header is therefore the only thing that differs between those requests.
 * Callers must supply the tokenId and sign headers on every call and build the body themselves.
 * uploadAvatar alone is multipart: it goes to /renteTix/sys with text parts from a map plus one
 * file part.
 */
package cn.rentetix.client.net;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import java.util.Map;

/**
 * Implementations come from a Retrofit instance's create method. Because every path here starts
 * with a slash, Retrofit resolves it against the host of that instance's base URL, and any path
 * segment in the base URL is dropped. Responses are mapped onto the named JSON types by the
 * converter the instance was built with. Picking a method means picking a tranCode:
 * loginOrRegisterByPhoneNumberAndMessageCode sends USR0110, while loginByUsernamePassword sends
 * USR0130 to the same path.
 */
public interface LawyerApi {



    /*
        发送验证码，返回响应体
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: SYS0110"
    })
    Observable<LawyerSendMessageResponseJson> sendIdentifyingCode(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );


    /*
        短信验证登录／注册
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0110"
    })
    Observable<LawyerLoginOrRegisterByMessageResponseJson> loginOrRegisterByPhoneNumberAndMessageCode(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );


    /*
      修改个人信息
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0120"
    })
    Observable<UpdateUserInfoResponseJson> updateLawyerInfo(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      获取个人信息
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0180"
    })
    Observable<PersonInfoResponseJson> getPersonInfo(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      发布活动
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0210"
    })
    Observable<PublishTripResponseJson> publishTrip(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      修改活动
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0211"
    })
    Observable<UpdateTripResponseJson> updateTrip(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );



    /*
      修改密码
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0140"
    })
    Observable<ResetPasswordResponseJson> resetPassword(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );


    /*
      获取路线
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0280"
    })
    Observable<TripListResponseJson> getRoute(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /**
     * Uses the same JSON request shape as the other /renteTix/phone calls and returns
     * GetDoneTripDetailResponseJson; its tranCode, MGN0411, is the only one in this interface with
     * the MGN prefix.
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: MGN0411"
    })
    Observable<GetDoneTripDetailResponseJson> getDoneTripDetail(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      账号密码登录
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0130"
    })
    Observable<LawyerLoginResponseJson> loginByUsernamePassword(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );


    /*
      获取活动详情
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0211"
    })
    Observable<LawyerTripDetailResponseJson> getTripDetail(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      活动状态变更
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0212"
    })
    Observable<TripChangeStatusResponseJson> changeTripStatus(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      用户报名活动
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0220"
    })
    Observable<UserSignResponseJson> userSign(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );


    /*
      获取律师列表
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0281"
    })
    Observable<LawyerListResponseJson> getLawyerList(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );
    /*
      获取首页列表
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0210"
    })
    Observable<TripListForUserResponseJson> getHomeTripList(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      获取用户个人信息
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0280"
    })
    Observable<UserPersonalInfoResponseJson> getUserPersonalInfo(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      获取小区列表
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: SYS0180"
    })
    Observable<CommunityListResponseJson> getCommunityList(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      获取用户参与的活动列表
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0212"
    })
    Observable<UserTripListResponseJson> getUserTrip(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      工作台签到
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0220"
    })
    Observable<SignInWorkspaceResponseJson> signInWorkSpace(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      签到记录
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0221"
    })
    Observable<TripWorkspaceRecordResponseJson> tripWorkspaceRecord(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      法制讲座完结
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: LAW0222"
    })
    Observable<TripFazhijiangzuoFinishResponseJson> fazhijiangzuoFinish(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
      活动评价
   */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0221"
    })
    Observable<RateTripResponseJson> rateTrip(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
        修改用户信息
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0121"
    })
    Observable<ModifyUserInfoResponseJson> modifyUserInfo(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );


    /*
        上传图片
     */
    @Multipart
    @POST("/renteTix/sys")
    @Headers({
            "tranCode: SYS0130",
            "Accept: */*"
    })
    Observable<UploadAvatarResponseJson> uploadAvatar(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @PartMap Map<String, RequestBody> map,
            @Part MultipartBody.Part file
    );

    /*
        发布需求
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0250"
    })
    Observable<PublishDemandResponseJson> publishDemand(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
        修改需求状态
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0251"
    })
    Observable<ModifyDemandStateResponseJson> modifyDemandState(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
        用户需求列表
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0252"
    })
    Observable<UserNeedsResponseJson> getUserDemands(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
        需求详情
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0253"
    })
    Observable<DemandDetailResponseJson> getDemandDetail(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
        身份证号是否已存在
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0282"
    })
    Observable<CheckIdExistResponseJson> checkIdExist(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );

    /*
        记录分享
     */
    @POST("/renteTix/phone")
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "tranCode: USR0240"
    })
    Observable<RecordShareJson> getRecordShare(
            @Header("tokenId") String tokenId,
            @Header("sign") String sign,
            @Body RequestBody requestJson
    );
}
