/*
 * Validates a phone number into a two-element result list, and gets a device identifier. The
 * identifier falls back from the IMEI to ANDROID_ID, and then to a random UUID.
 */
package cn.rentetix.client.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Phone numbers and device ids.
 */
public class PhoneUtils {

    /** [0] whether the number is a mainland mobile number, [1] the number, or else the message to show. */
    public static ArrayList<Object> checkPhoneNumber(String phoneNumber) {
        // Callers read [0] as a Boolean and [1] as a String, so the order of these adds is the
        // contract: "" gives [false, "请输入手机号"], "12345" gives [false, "手机号格式有误"], and an 11-digit
        // number starting 13 gives [true, that number].
        ArrayList<Object> result = new ArrayList<>();
        if (TextUtils.isEmpty(phoneNumber)) {
            result.add(Boolean.FALSE);
            result.add("请输入手机号");
        } else if (!InputValidator.isValidPhoneNumber(phoneNumber)) {
            result.add(Boolean.FALSE);
            result.add("手机号格式有误");
        } else {
            result.add(Boolean.TRUE);
            result.add(phoneNumber);
        }
        return result;
    }

    public static ArrayList<Object> validatePhoneNumber(String phoneNumber) {
        return checkPhoneNumber(phoneNumber);
    }

    /** The IMEI, or the unique device id where the system does not give the IMEI out. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The manager may be null on a device without telephony, which leaves imei null and
            // leads to the fallback.
            imei = manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            // since Android 10 only privileged apps may read it
        }
        // When both the IMEI and ANDROID_ID are empty, a new random UUID is made on each call, so
        // only the first two sources give the same value twice.
        return TextUtils.isEmpty(imei) ? getUniqueDeviceId(context, UUID.randomUUID().toString()) : imei;
    }

    /** The system's id for this app on this device, or the fallback when there is none. */
    @SuppressLint("HardwareIds")
    public static String getUniqueDeviceId(Context context, String fallback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null or empty; then the fallback is returned.
        return TextUtils.isEmpty(androidId) ? fallback : androidId;
    }
}
