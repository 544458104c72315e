/*
 * Holds device and install details (ids, MAC address, phone number, screen metrics, app version
 * and channel) and reports each change made through a setter to PropertyChangeListeners. Each
 * setter saves the old value, stores the new one and fires a change event named after the field on
 * the shared PropertyChangeSupport. That support object must be supplied through setChangeSupport
 * before any setter or listener method runs. Instances are written to JSON with Gson by
 * toJsonString and read back by fromLocalJSONString, while copy pulls all values from another
 * Device without firing events.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.Gson;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Device {
	//设备ID
	private String deviceId = null;

	private String secureId = null;
	//MAC地址
	private String macAddress = null;
	//手机号
	private String phoneNum = null;
	//安装时间
	private String installTime = null;
	//屏幕高度
    private int screenHeight = 0;
    //屏幕宽度
    private int screenWidth = 0;
    //像素密度
    private float screenDensity = 1.0f;

    private String uid;

    private int versionCode;

    private String versionName;

    private String channel;

    //用于属性变动监听
    protected PropertyChangeSupport changeSupport;

     public void setChangeSupport(PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }
    public void setDeviceId(String deviceId) {
		// PropertyChangeSupport notifies listeners only when the old and new values differ, so
		// setting the same id again fires nothing.
		String ov = this.deviceId;
		this.deviceId = deviceId;
		changeSupport.firePropertyChange("deviceId", ov, deviceId);
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setSecureId(String secureId) {
		String ov = this.secureId;
		this.secureId = secureId;
		changeSupport.firePropertyChange("secureId", ov, secureId);
	}
	public String getSecureId() {
		return secureId;
	}
	public void setMacAddress(String macAddress) {
		String ov = this.macAddress;
		this.macAddress = macAddress;
		changeSupport.firePropertyChange("macAddress", ov, macAddress);
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setPhoneNum(String phoneNum) {
		String ov = this.phoneNum;
		this.phoneNum = phoneNum;
		changeSupport.firePropertyChange("phoneNum", ov, phoneNum);
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setInstallTime(String installTime) {
		String ov = this.installTime;
		this.installTime = installTime;
		changeSupport.firePropertyChange("installTime", ov, installTime);
	}
	public String getInstallTime() {
		return installTime;
	}
	public void setScreenHeight(int screenHeight) {
		int ov = this.screenHeight;
		this.screenHeight = screenHeight;
		// The int overload compares the primitives directly: changing 1080 to 1080 is silent,
		// while 1080 to 1920 fires an event.
		changeSupport.firePropertyChange("screenHeight", ov, screenHeight);
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenWidth(int screenWidth) {
		int ov = this.screenWidth;
		this.screenWidth = screenWidth;
		changeSupport.firePropertyChange("screenWidth", ov, screenWidth);
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenDensity(float screenDensity) {
		float ov = this.screenDensity;
		this.screenDensity = screenDensity;
		// The float values are boxed and compared with equals, so an unchanged density sends no
		// event.
		changeSupport.firePropertyChange("screenDensity", ov, screenDensity);
	}
	public float getScreenDensity() {
		return screenDensity;
	}

    public void setUid(String uid) {
        String ov = this.uid;
        this.uid = uid;
        changeSupport.firePropertyChange("uid", ov, uid);
    }

    public String getUid() {
        return uid;
    }

    public void setVersionCode(int versionCode) {
        int ov = this.versionCode;
        this.versionCode = versionCode;
        changeSupport.firePropertyChange("versionCode",ov,versionCode);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        String vn = this.versionName;
        this.versionName = versionName;
        changeSupport.firePropertyChange("versionName",vn,versionName);
    }

    public String getVersionName() {
        return versionName;
    }

    public void setChannel(String channel) {
        String ov = this.channel;
        this.channel = channel;
        changeSupport.firePropertyChange("channel",ov,channel);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Null or empty input returns null without calling Gson.
     */
    public static Device fromLocalJSONString(String jsonString){
        if(jsonString == null || jsonString.length() == 0)
            return null;

        Gson gson = new Gson();

        return gson.fromJsonWithNoException(jsonString, Device.class);
    }

	public String toJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
	}

	/**
	 * Listeners are registered on the current changeSupport, so replacing it later through
	 * setChangeSupport leaves them attached to the old object.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
    	changeSupport.addPropertyChangeListener(l);
    }
    public void removePropertyChangeListener(PropertyChangeListener l) {
    	changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Assigns fields directly rather than through the setters, so listeners hear nothing about the
     * copied values. changeSupport itself is left unchanged.
     */
    public void copy(Device device) {
        this.deviceId = device.getDeviceId();
        this.secureId = device.getSecureId();
        this.macAddress = device.getMacAddress();
        this.phoneNum = device.getPhoneNum();
        this.installTime = device.getInstallTime();
        this.screenHeight = device.getScreenHeight();
        this.screenWidth = device.getScreenWidth();
        this.screenDensity = device.getScreenDensity();
        this.uid = device.getUid();
        this.versionCode = device.getVersionCode();
        this.versionName = device.getVersionName();
        this.channel = device.getChannel();
    }
}
