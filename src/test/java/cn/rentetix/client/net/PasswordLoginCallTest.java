/*
 * Calls LawyerHttp.loginByUsernamePassword directly with a request shaped like the login screen's:
 * a JSON object with head and body, the password passed through SignUtils.encryptPassword, and the
 * serialized text signed with SignUtils.sign. ServerTestSupport.Result receives the callback, and
 * await blocks until the answer arrives, so login returns the parsed response.
 */
package cn.rentetix.client.net;

import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.net.json.LawyerLoginResponseJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginCallTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.start();
    }

    /** Sends USR0130 as the login screen builds it. */
    private LawyerLoginResponseJson login(String mobile, String password, String sign) throws Exception {
        // new JSONObject(true) keeps insertion order, so the serialized text that the signature
        // covers has a fixed field order.
        JSONObject head = new JSONObject(true);
        head.put("busDate", "20261215");
        head.put("tranCode", "USR0130");
        head.put("deviceId", "device-1");
        head.put("appVersion", "1.0");
        head.put("busTime", "120000");
        JSONObject body = new JSONObject(true);
        body.put("userMobileno", mobile);
        body.put("userPassword", SignUtils.encryptPassword(password));
        JSONObject reqJson = new JSONObject(true);
        reqJson.put("head", head);
        reqJson.put("body", body);
        String strJson = reqJson.toJSONString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), strJson);
        ServerTestSupport.Result<LawyerLoginResponseJson> result = new ServerTestSupport.Result<>();
        LawyerHttp.getInstance().loginByUsernamePassword(result, "0",
                sign != null ? sign : SignUtils.sign(strJson, "0"), requestBody);
        return result.await();
    }

    @Test
    public void rightPasswordGetsUserIdAndToken() throws Exception {
        LawyerLoginResponseJson json = login("13800000001", "user1234", null);
        assertEquals("GRN00000", json.head.errorCode);
        assertEquals(ServerTestSupport.server.findByMobile("13800000001").userId, json.body.userId);
        assertNotNull(json.body.tokenId);
    }

    @Test
    public void wrongPasswordUnknownPhoneAndBadSignAreRefused() throws Exception {
        LawyerLoginResponseJson wrong = login("13800000001", "nope", null);
        // A wrong password must not get the code the right-password case expects and must carry
        // its own message. An unknown phone and a bad signature each get theirs.
        assertNotEquals("GRN00000", wrong.head.errorCode);
        assertEquals("密码错误", wrong.head.errorMsg);
        assertEquals("用户不存在", login("13700000000", "user1234", null).head.errorMsg);
        assertEquals("签名错误", login("13800000001", "user1234", "forged").head.errorMsg);
    }
}
