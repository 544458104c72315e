/*
 * Stores device and app flags in one private SharedPreferences file, reached through the injected
 * applicationContext. The guide and vendor flags are keyed by the installed versionCode, so a new
 * version starts with them unset. The other flags, the saved version code, the last update-check
 * date and the device JSON use fixed keys. Every setter writes with commit, which saves before
 * returning.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.model.Device;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean
public class DeviceService {

    @App
    protected ApplicationContext applicationContext;

    /**
     * 当前版本的引导页是否已显示
     * @param isShowed
     */
    public void setGuideShowed(boolean isShowed) {
        // Falls back to 1 when the package lookup fails, so the key then ends in 1.
        int versionCode = 1;
        try {
            versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key joins SHOW_GUIDE with the version code, so version 12 gives SHOW_GUIDE12. A flag
        // set under one version reads as unset under the next.
        editor.putBoolean("SHOW_GUIDE" + versionCode, isShowed);
        editor.commit();
    }

    public boolean getGuideShowed() {
        int versionCode = 1;
        try {
            versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Reads the same versioned key that setGuideShowed writes, and returns false when nothing
        // was stored for this version.
        return sharedPreferences.getBoolean("SHOW_GUIDE" + versionCode, false);
    }


    /**
     * 是否需要提示供应商
     * @param needVendor
     */
    public void setNeedVendor(boolean needVendor) {
        int versionCode = 1;
        try {
            versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Uses the same per-version keying as the guide flag, so version 12 gives NEED_VENDOR12.
        editor.putBoolean("NEED_VENDOR" + versionCode, needVendor);
        editor.commit();
    }

    public boolean getNeedVendor() {
        int versionCode = 1;
        try {
            versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Returns false when the flag was never set for the current version.
        return sharedPreferences.getBoolean("NEED_VENDOR" + versionCode, false);
    }

    /**
     * 版本号
     * @param versionCode
     */
    public void setVersionCode(int versionCode) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This value is stored under a fixed key, and it holds whatever the caller passes, not the
        // installed version.
        editor.putInt("VERSION_CODE", versionCode);
        editor.commit();
    }

    public int getVersionCode() {
        // Returns 1 when no version code has been saved yet.
        return applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getInt("VERSION_CODE", 1);
    }

    /**
     * 最近一次检查升级的日期
     * @param latestCheckDate
     */
    public void setLatestCheckUpdateDate(String latestCheckDate) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The date is kept as the caller's string, and its format is not checked.
        editor.putString("LATEST_CHECK_UPDATE_DATE", latestCheckDate);
        editor.commit();
    }

    public String getLatestCheckUpdateDate() {
        // Returns an empty string when no check has been recorded.
        return applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getString("LATEST_CHECK_UPDATE_DATE", "");
    }

    /**
     * 初始化设备信息
     * @param device
     */
    public void saveDevice(Device device) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The device is stored as the JSON text from toJsonString, which findDevice reads back
        // through Device.fromLocalJSONString.
        editor.putString("device", device.toJsonString());
        editor.commit();
    }

    public Device findDevice() {
        String deviceJson = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getString("device", null);
        // Returns null when no device was saved, and otherwise parses the stored JSON back into a
        // Device.
        return (deviceJson != null)? Device.fromLocalJSONString(deviceJson) : null;
    }
    /**
     * 专家服务向导是否已显示
     * @param isShowed
     */
    public void setExpertGuideShowed(boolean isShowed) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This flag and the confirm-order flag below use fixed keys, so once set they stay set
        // across app versions.
        editor.putBoolean("SHOW_EXPERT_GUIDE", isShowed);
        editor.commit();
    }

    public boolean getExpertGuideShowed() {
        return applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getBoolean("SHOW_EXPERT_GUIDE", false);
    }

    public void setConfirmOrderGuideShowed(boolean isShowed) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHOW_CONFIRM_ORDER_GUIDE", isShowed);
        editor.commit();
    }

    public boolean getConfirmOrderGuideShowed() {
        return applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getBoolean("SHOW_CONFIRM_ORDER_GUIDE", false);
    }

    /**
     * 是否手工登录了XMPP服务器
     * @param isLogin
     */
    public void setLoginXmppManually(boolean isLogin){
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE);
        // Writes with commit like the other setters, chained on a fresh editor.
        sharedPreferences.edit().putBoolean("loginXmppManually", isLogin).commit();
    }

    /**
     * 是否手工登录了XMPP服务器
     * @return
     */
    public boolean getLoginXmppManually(){
        // Returns false until setLoginXmppManually has stored a value.
        return applicationContext.getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getBoolean("loginXmppManually", false);
    }
}
