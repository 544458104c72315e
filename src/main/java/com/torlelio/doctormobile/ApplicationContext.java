/*
 * Keeps the one Application object in a static field from onCreate on, so static helpers can read
 * the server strings and clear the persistent cookie store without being given a Context. Every
 * static method dereferences instance, so calling one before onCreate has run throws
 * NullPointerException. The two public listener fields are shared static slots for other code to
 * fill; nothing in this class reads them.
 */
package com.torlelio.doctormobile;

import android.app.Application;

import com.loopj.android.http.PersistentCookieStore;
import com.torlelio.doctormobile.asmack.listener.MessageInterceptor;
import com.torlelio.doctormobile.asmack.listener.MessageListener;

import org.androidannotations.annotations.EApplication;

/**
 * The application. The server addresses come from res/values/settings.xml, which points them at
 * this machine.
 */
@EApplication
public class ApplicationContext extends Application {

    private static ApplicationContext instance;

    public static MessageInterceptor mMessageInterceptor;

    public static MessageListener mMessageListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other component can call the static getters below.
        instance = this;
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static void clearCookie() {
        // Builds a PersistentCookieStore on the application context and clears the cookies it
        // keeps.
        new PersistentCookieStore(instance).clear();
    }

    public static String getWebSite() {
        return instance.getString(R.string.web_site);
    }

    public static String getImageSite() {
        return instance.getString(R.string.image_site);
    }

    public static String getSocketSite() {
        return instance.getString(R.string.socket_site);
    }

    public static String getServerHost() {
        return instance.getString(R.string.xmpp_host);
    }

    public static String getServerName() {
        return instance.getString(R.string.xmpp_name);
    }
}
