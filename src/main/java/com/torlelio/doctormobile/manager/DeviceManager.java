/*
 * Singleton that holds the device record. It loads the record lazily from DeviceService or, on
 * first run, builds one from telephony, secure settings, Wi-Fi info and manifest metadata, then
 * saves it. Every record it holds gets a PropertyChangeSupport with this manager as listener, so
 * any change event it fires saves the whole record again. reset either copies new values into the
 * cached record or, when nothing is cached, saves the new one and loads it back.
 */
package com.torlelio.doctormobile.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torlelio.doctormobile.model.Device;
import com.torlelio.doctormobile.service.logic.DeviceService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class DeviceManager implements PropertyChangeListener {

    @RootContext
    Context context;

    @Bean
    DeviceService deviceService;

    private Device device;

    private String uid = null;

    /**
     * Synchronized so concurrent first callers do not both run loadDevice. Afterwards the cached
     * field is returned directly.
     */
    public synchronized Device getDevice() {
        if (device == null) {
            loadDevice();
        }
        return device;
    }

    public void save(Device d) {
        deviceService.saveDevice(d);
    }

    public Device reset(Device newDevice) {
        Device d;
        // With nothing cached, the new record is saved and then re-read through loadDevice, so the
        // returned object is the cached one with listeners attached. Otherwise, values are copied
        // into the existing instance so any current holders see them.
        if (device == null) {
            save(newDevice);
            d = loadDevice();
        } else {
            device.copy(newDevice);
            save(device);
            d = device;
        }
        return d;
    }

    private Device loadDevice() {
        device = deviceService.findDevice();
        if (device == null) {
            initialDevice();
        } else {
            // A record read from storage gets new change support and this listener. Events fired
            // through it then reach propertyChange and save the record.
            PropertyChangeSupport pcs = new PropertyChangeSupport(device);
            device.setChangeSupport(pcs);
            device.addPropertyChangeListener(this);
        }
        return device;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Whichever property changed, the entire cached record is saved.
        save(device);
    }

    private void initialDevice() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        device = new Device();
        // Change support is attached before the fields are filled, so any events the setters fire
        // already reach propertyChange. The finished record is then saved once more at the end.
        PropertyChangeSupport pcs = new PropertyChangeSupport(device);
        device.setChangeSupport(pcs);
        device.addPropertyChangeListener(this);

        device.setDeviceId(tm.getDeviceId());
        device.setPhoneNum(tm.getLine1Number());
        device.setSecureId(Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        device.setInstallTime(String.valueOf(new Date().getTime()));
        WifiManager  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        device.setMacAddress(wifiInfo.getMacAddress());

        // The default channel is kept only when the package lookup throws. A missing CHANNEL key
        // makes Bundle.getString return null instead.
        String channel = "OfficialWebsite";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        device.setChannel(channel);

        // The uid is chosen in order: OpenUDID if it initialised and is non-empty, then the Wi-Fi
        // MAC address if non-empty, otherwise the telephony device id.
        String openUid = "";
        OpenUDIDManager.sync(context);
        if (OpenUDIDManager.isInitialized()) {
            openUid = OpenUDIDManager.getOpenUDID();
        }
        if (!TextUtils.isEmpty(openUid)) {
            device.setUid(openUid);
        } else if (!TextUtils.isEmpty(device.getMacAddress())) {
            device.setUid(device.getMacAddress());
        } else {
            device.setUid(device.getDeviceId());
        }

        save(device);
    }
}
