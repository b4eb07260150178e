/*
 * Holds the logged-in user's values in the "user_session" SharedPreferences file behind a single
 * instance that has no fields of its own. Every getter reads the file, and every save writes
 * through with apply. Values are strings, and an unset value reads as "". Each call takes a
 * context, and only its application context is used.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's session, kept in SharedPreferences: the user id, the token the server
 * issued at login, and what the app learns about the user later.
 */
public final class UserSession {

    private static final String PREFS = "user_session";
    private static final String USER_ID = "userId";
    private static final String TOKEN = "token";
    private static final String PASSWORD = "password";
    private static final String CERT_ID = "certId";
    private static final String COMMUNITY_ID = "communityId";
    private static final String COMMUNITY_NAME = "communityName";

    /**
     * Created eagerly; since all state lives in the preferences, the instance serves only as a
     * handle.
     */
    private static final UserSession INSTANCE = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply updates memory at once and disk later, so a save followed by a get in the same
        // process sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getUserId(Context context) {
        return prefs(context).getString(USER_ID, "");
    }

    public void saveUserId(Context context, String userId) {
        put(context, USER_ID, userId);
    }

    public String getToken(Context context) {
        return prefs(context).getString(TOKEN, "");
    }

    public void saveToken(Context context, String token) {
        put(context, TOKEN, token);
    }

    public void setPassword(Context context, String password) {
        put(context, PASSWORD, password);
    }

    public String getCertId(Context context) {
        return prefs(context).getString(CERT_ID, "");
    }

    public void saveCertId(Context context, String certId) {
        put(context, CERT_ID, certId);
    }

    public void saveCommunity(Context context, String communityId, String communityName) {
        // These are two separate applies, so a read between them can see the new id together with
        // the old name.
        put(context, COMMUNITY_ID, communityId);
        put(context, COMMUNITY_NAME, communityName);
    }

    public String getCommunityId(Context context) {
        return prefs(context).getString(COMMUNITY_ID, "");
    }

    public String getCommunityName(Context context) {
        return prefs(context).getString(COMMUNITY_NAME, "");
    }

    /**
     * Removes every key in this file, the password and token included; DeviceUtils' "device" file
     * is left as it is.
     */
    public void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
