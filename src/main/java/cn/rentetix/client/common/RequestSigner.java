/*
 * Builds the JSON request envelope from a tranCode and the body fields, reading the date, time and
 * device id at the moment of the call.
 */
package cn.rentetix.client.common;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Wraps a call's fields in the request envelope the server takes: the head (date, tranCode,
 * device, app version, time) and the fields as the body. LawyerHttp signs the text it sends.
 */
public class RequestSigner {

    public static JSONObject sign(Context context, String tranCode, JSONObject params) {
        // JSONObject(true) keeps insertion order, so the head always serializes in this key order;
        // the sign is taken over that exact text.
        JSONObject head = new JSONObject(true);
        head.put("busDate", DateUtils.getCurrentDate());
        head.put("tranCode", tranCode);
        head.put("deviceId", DeviceUtils.getDeviceId(context));
        head.put("appVersion", "1.0");
        head.put("busTime", DateUtils.getCurrentTime());
        JSONObject request = new JSONObject(true);
        request.put("head", head);
        // The params object becomes the body as given, and no key order is imposed on it here.
        request.put("body", params);
        return request;
    }
}
