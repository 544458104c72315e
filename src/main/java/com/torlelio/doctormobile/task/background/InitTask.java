/*
 * Runs the app's start-up work for the logged-in user. init() checks a per-user setting and
 * requests the contact book over HTTP only if that user's book has not been loaded yet, then posts
 * an AppInitEvent on the default EventBus whether or not a request was started. The success
 * callback converts the response's contacts and groups, saves them through the logic customer
 * service and marks the book loaded. The user field, set by init(), is shared with that callback,
 * which reads it when the response arrives.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;

import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.event.AppInitEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.model.converter.ContactBookConverter;
import com.torlelio.doctormobile.service.http.CustomerService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.service.logic.SettingService;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用初始化后台任务。
 *
 */
@EBean
public class InitTask {
    @RootContext
    Context context;

    @Bean
    protected CustomerService httpCustomerService;
    @Bean
    protected com.torlelio.doctormobile.service.logic.CustomerService logicCustomerService;
    @Bean
    protected SettingService logicSettingService;

    @Bean
    LoginUserManager loginUserManager;

    /**
     * Set on each init() call and read again in the success callback, so the loaded flag is stored
     * under whichever user init() last read.
     */
    private User user;

    public void init() {
        // The user must not be null here, because its id keys the loaded flag both in this check
        // and when the flag is set.
        user = loginUserManager.getUser();

        //加载联系人
        if (!logicSettingService.isPatientContactLoaded(user.getId()))
            loadPatientContactBook();

        //Send app init event
        EventBus.getDefault().post(new AppInitEvent());
    }

    private void loadPatientContactBook() {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                // optJSONObject gives null when "item" is absent, and initPatientContactBook reads
                // from it without a null check, so a success response is expected to carry it.
                JSONObject item = json.optJSONObject("item");
                initPatientContactBook(item);
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // Only the base handling runs and the loaded flag stays unset, so the next init()
                // requests the book again.
                super.onError(errorCode, failDesc, response);
            }
        };
        // The handler is set on the service before the call so that this request's response
        // reaches this callback.
        httpCustomerService.setResponseHandler(handler);
        httpCustomerService.loadContactBook();
    }

    /**
     * 初始化患者联系人
     */
    private void initPatientContactBook (JSONObject json) {
        //允许无联系人，不需要判断是否错误

        JSONArray contactsArray = json.optJSONArray("contacts");
        // Missing or empty arrays are allowed and only skip saving; the flag below is still set,
        // so an empty book is not fetched again. If a converter throws, the flag is never reached
        // and the next init() retries.
        if (contactsArray != null && contactsArray.length() > 0) {
            List<CustomerContact> contacts = ContactBookConverter.contactFromWebJson(contactsArray);
            logicCustomerService.saveCustomerContacts(contacts);
        }

        JSONArray groupsArray = json.optJSONArray("groups");
        if (groupsArray != null && groupsArray.length() > 0) {
            List<CustomerGroup> groups = ContactBookConverter.groupFromWebJson(groupsArray);
            logicCustomerService.saveContactGroups(groups);
        }

        //标识已加载联系人
        logicSettingService.setPatientContactLoaded(user.getId());
    }
}
