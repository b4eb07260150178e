/*
 * Hashes text to lower-case hex over its UTF-8 bytes. HMAC-SHA256 is used for the request sign and
 * plain SHA-256 for passwords and tokens.
 */
package cn.rentetix.client.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request sign and the password digest that the server checks: sign is the lower-case hex
 * HMAC-SHA256 of the exact JSON text keyed with the value sent as the tokenId header (an empty key
 * when there is none); a password or token is sent as its lower-case hex SHA-256.
 */
public class SignUtils {

    public static String sign(String json, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA256"));
            // The sign covers the exact bytes, so any change in spacing or key order after signing
            // makes the server's check fail.
            return hex(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // The checked exceptions of Mac and its key are rethrown unchecked, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        try {
            // A null text throws NullPointerException inside the try, and it is rethrown as
            // IllegalStateException too.
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptPassword(String password) {
        return encrypt(password);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask gives an int from 0 to 255: byte -96 becomes 160 and prints as "a0", and
            // %02x pads 5 to "05". A 32-byte digest gives 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
