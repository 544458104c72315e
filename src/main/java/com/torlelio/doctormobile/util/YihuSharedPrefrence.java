/*
 * Stores and reads the logged-in user's id, nickname, token, serialized user, auth code, XMPP
 * login flag and test-mode flag. Every method opens the same private preferences file named
 * YiHu_DoctorMobile, so all values share one store and each call reopens it.
 */
package com.torlelio.doctormobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlelio.doctormobile.model.User;

/*
*@todo sharedPreference工具类
*/
public class YihuSharedPrefrence {

    /**
     * Key constants keep every set/get pair on the same preference entry; renaming one loses
     * values already saved on devices.
     */
    private static final String USER_ID = "sp_user";
    private static final String NICKNAME="sp_nickname";
    private static final String TOKEN = "sp_token";
    private static final String USER = "user";
    private static final String AUTH_CODE = "ac";
    private static final String XMPP_LOGIN_STATUS = "xmpp_login_status";
    private static final String TEST_MODE = "test_mode";

    public static void setUserId(Context mContext, int userId) {
        SharedPreferences preferences = mContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // commit writes synchronously and blocks until the value is on disk, so a get right after
        // sees it.
        preferences.edit().putInt(USER_ID, userId).commit();
    }

    public static int getUserId(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Returns 0 when no user id has been stored.
        return preferences.getInt(USER_ID, 0);
    }

    public static void setNickname(Context mContext,String nickname){
        SharedPreferences preferences =mContext.getSharedPreferences("YiHu_DoctorMobile",Context.MODE_PRIVATE);
        preferences.edit().putString(NICKNAME,nickname).commit();
    }

    public static String getNickname(Context mContext){
        SharedPreferences preferences =mContext.getSharedPreferences("YiHu_DoctorMobile",Context.MODE_PRIVATE);
        // Nickname and token return an empty string when never set, unlike getUser and
        // getAuthCode, which return null.
        return preferences.getString(NICKNAME,"");
    }

    public static void setToken(Context mContext, String token) {
        SharedPreferences preferences = mContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        preferences.edit().putString(TOKEN, token).commit();
    }

    public static String getToken(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        return preferences.getString(TOKEN, "");
    }

    public static void setUser(Context context, User user) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Stores the user as the JSON string from toJsonString; user must be non-null.
        editor.putString(USER, user.toJsonString());
        editor.commit();
    }

    public static String getUser(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Returns the raw JSON string, or null if none was saved; callers parse it themselves.
        return mySharedPreferences.getString(USER, null);
    }

    public static void setAuthCode(Context context, String authCode) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        mySharedPreferences.edit().putString(AUTH_CODE, authCode).commit();
    }

    public static String getAuthCode(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        return mySharedPreferences.getString(AUTH_CODE, null);
    }

    public static void setXmppLoginStatus(Context context, boolean isLogin) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        mySharedPreferences.edit().putBoolean(XMPP_LOGIN_STATUS, isLogin).commit();
    }

    public static boolean getXmppLoginStatus(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as logged out of XMPP.
        return mySharedPreferences.getBoolean(XMPP_LOGIN_STATUS, false);
    }

    public static void setTestMode(Context context, boolean isTest) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        mySharedPreferences.edit().putBoolean(TEST_MODE, isTest).commit();
    }

    public static boolean getTestMode(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        return mySharedPreferences.getBoolean(TEST_MODE, false);
    }

}
