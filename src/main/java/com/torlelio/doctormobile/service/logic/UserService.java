/*
 * Login state kept in preferences through YihuSharedPrefrence: the user is stored and read back as
 * JSON, and the auth code is an RSA-encrypted string of the user id and password joined by
 * Const.SEPARATOR. isLogin needs both a stored user and a non-empty auth code, and logout clears
 * the "YiHu_DoctorMobile" preferences file.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.Const;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.util.SecurityUtils;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean
public class UserService {

    @App
    protected ApplicationContext applicationContext;

    public boolean isLogin() {
        User user = findUser();
        String authCode = findAuthCode();
        // A stored user without an auth code, or with an empty one, counts as logged out.
        return user != null && authCode != null && authCode.length() > 0;
    }

    public void saveUser(User user) {
        if (user != null) {
            YihuSharedPrefrence.setUser(applicationContext, user);
        }
    }

    public User findUser(){
        String userJson = YihuSharedPrefrence.getUser(applicationContext);
        // Returns null when no user JSON is stored.
        return userJson == null ? null : User.fromLocalJSONString(userJson);
    }

    public void saveAuthCode(int id, String password) {
        // The stored value is the encrypted form of id + Const.SEPARATOR + password, not the
        // password itself.
        String authCode = SecurityUtils.rsaEncrypt(id + Const.SEPARATOR + password);
        YihuSharedPrefrence.setAuthCode(applicationContext, authCode);
    }

    public String findAuthCode() {
        return YihuSharedPrefrence.getAuthCode(applicationContext);
    }

    public void setXmppLoginStatus(boolean loginStatus) {
        YihuSharedPrefrence.setXmppLoginStatus(applicationContext, loginStatus);
    }

    public boolean isXmppLogin() {
        return YihuSharedPrefrence.getXmppLoginStatus(applicationContext);
    }

    public void logout(){
        // Clears every entry of the "YiHu_DoctorMobile" preferences file and commits
        // synchronously.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

}
