/*
 * Base for the request builders: get and post resolve a path against the site root and append
 * fixed query fields naming the consultant app and the device. They also add platform and token
 * parameters, then send through this instance's AsyncHttpClient tagged with the owning context.
 * Replies go to responseHandler, which must be set with setResponseHandler before a request is
 * sent. getClient refreshes the cookie store, timeout and auth header before every send, and
 * cancelRequest drops the requests tagged with a given context.
 */
package com.torlelio.doctormobile.service.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.Const;
import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.manager.DeviceManager;
import com.torlelio.doctormobile.model.Device;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class BaseHttpService {

    @App
    protected ApplicationContext appContext;

    @Bean
    protected DeviceManager deviceManager;

    /**
     * The screen the service was built from. Requests are sent under it, so cancelRequest can
     * find them.
     */
    @RootContext
    protected Context context;

    /**
     * Static, so the site root is read once, when the class loads.
     */
    private static final String BASE_URL = ApplicationContext.getWebSite();

    private AsyncHttpClient client = new AsyncHttpClient();
    protected AsyncHttpResponseHandler responseHandler;
    /**
     * Connection and response timeout of 15000 ms, applied by getClient on every send.
     */
    private int TIME_OUT = 15000;

    public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void get(String url, RequestParams params) {
        RequestParams allParams = addDefaultParams(params);
        try {
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(getAbsoluteUrl(url));
            // "/consultant" gets "?" before the fixed fields, while a path already holding a
            // query, such as "/file?m=upload", gets "&".
            if (urlBuffer.toString().indexOf("?") < 0) {
                urlBuffer.append("?");
            } else {
                urlBuffer.append("&");
            }
            String stateInfoStr = "user_type=consultant&device_id=%s&device_type=android&version=%s&system_no=%s";
            Device d = deviceManager.getDevice();
            String deviceId = d.getUid();
            String deviceVersion = d.getVersionName();
            String sysNo = Build.MODEL;
            String str = String.format(stateInfoStr, deviceId, deviceVersion, sysNo);
            urlBuffer.append(str);
            getClient().get(context, urlBuffer.toString(), allParams, responseHandler);
        } catch (Exception e) {
            // Any exception while building the fixed fields, such as a null device, falls back to
            // the plain address without them; the default parameters are still sent.
            getClient().get(context, getAbsoluteUrl(url), allParams, responseHandler);
        }
    }

    public void post(String url, RequestParams params) {
        RequestParams allParams = addDefaultParams(params);
        try {
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(getAbsoluteUrl(url));
            if (urlBuffer.toString().indexOf("?") < 0) {
                urlBuffer.append("?");
            } else {
                urlBuffer.append("&");
            }
            String stateInfoStr = "user_type=consultant&device_id=%s&device_type=android&version=%s&system_no=%s";
            Device d = deviceManager.getDevice();
            String deviceId = d.getUid();
            String deviceVersion = d.getVersionName();
            String sysNo = Build.MODEL;
            String str = String.format(stateInfoStr, deviceId, deviceVersion, sysNo);
            urlBuffer.append(str);
            getClient().post(context, urlBuffer.toString(), allParams, responseHandler);
        } catch (Exception e) {
            // Same fallback as get, but the exception message is logged first.
            YiHuLog.log(e.getMessage());
            getClient().post(context, getAbsoluteUrl(url), allParams, responseHandler);
        }
    }

    /**
     * Changes the caller's RequestParams in place, or creates one when null. The token is added
     * only when the stored value is non-empty.
     */
    private RequestParams addDefaultParams(RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("platform", "consultant");
        String token = YihuSharedPrefrence.getToken(appContext);
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        return params;
    }

    private String getAbsoluteUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : getBaseUrl() + url;
    }

    /**
     * Skips the default parameters and the fixed device fields; only address resolution, cookies,
     * timeout and the auth header apply.
     */
    public void postWithNoOtherParams(String url, RequestParams extentParams) {
        getClient().post(context, getAbsoluteUrl(url), extentParams, responseHandler);
    }

    private String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Builds a new PersistentCookieStore over the application context on each send. The auth
     * header is added only when a stored auth code is non-empty.
     */
    private AsyncHttpClient getClient() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(appContext);
        client.setCookieStore(myCookieStore);
        client.setTimeout(TIME_OUT);
        // custom HTTP header carrying the auth code
        String authCode = YihuSharedPrefrence.getAuthCode(appContext);
        if (!TextUtils.isEmpty(authCode)) {
            client.addHeader(Const.AUTH_HEADER, authCode);
        }
        return client;
    }

    /**
     * Cancels only requests sent with this same context and allows interrupting those already
     * running; pass the context field the requests were tagged with.
     */
    public void cancelRequest(Context context){
        client.cancelRequests(context, true);
    }
}
