/*
 * Wraps patient-detail actions for one screen: lookups go straight to the local logic
 * CustomerService, while remote actions go through the HTTP CustomerService. Each remote method
 * first installs a fresh JsonHttpResponseHandler on the shared HTTP service and only then starts
 * the request, so the handler set last receives the reply. Results leave the task as EventBus
 * events or, for removal, by closing the hosting activity. The three save-field methods change the
 * local CustomerContact and store it before sending the same one-field change to the server.
 */
package com.torlelio.doctormobile.task.background.customer;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.doctormobile.activity.patient.PatientDetailActivity;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.event.CustomerInfoLoadedEvent;
import com.torlelio.doctormobile.event.SetPatientCustomPriceEvent;
import com.torlelio.doctormobile.model.Customer;
import com.torlelio.doctormobile.service.http.CustomerService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class PatientDetailTask {

    /**
     * Both services and the context are filled in by the subclass before any method is used; on a
     * plain instance they are still null.
     */
    @Bean
    protected com.torlelio.doctormobile.service.logic.CustomerService logicCustomerService;

    @Bean
    protected CustomerService httpCustomerService;

    @RootContext
    protected Context context;

    public CustomerContact findCustomerContact(int customerId, String patientId) {
        return logicCustomerService.findCustomerContact(customerId, patientId);
    }

    public CustomerGroup findCustomerGroup(int groupId) {
        return logicCustomerService.findCustomerGroup(groupId);
    }

    public void loadCustomerInfo(int customerId) {
        // On success only the "item" object is converted; a reply without it posts no
        // CustomerInfoLoadedEvent, so listeners get nothing.
        httpCustomerService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject jsonObject = data.optJSONObject("item");

                if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                    Customer customer = Customer.fromWebJson(jsonObject);

                    EventBus.getDefault().post(new CustomerInfoLoadedEvent(customer));
                }
            }
        });
        httpCustomerService.loadCustomerInfo(customerId);
    }

    public void saveCustomPrice(int customerId, final double price) {
        httpCustomerService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject data) {
                // Posts the price that was sent, not a value read from the reply.
                EventBus.getDefault().post(new SetPatientCustomPriceEvent(price));
            }
        });
        httpCustomerService.saveCustomPrice(customerId, price);
    }

    public void removeCustomerContact(final int customerId, final String patientId) {
        // The local record is removed only after the server reports success, and the root context
        // must be a PatientDetailActivity or the cast in the handler throws ClassCastException.
        httpCustomerService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject data) {
                PatientDetailTask.this.logicCustomerService.removeCustomer(customerId, patientId);

                ((PatientDetailActivity) PatientDetailTask.this.context).close();
            }
        });
        httpCustomerService.removeCustomerContact(customerId, patientId);
    }

    /**
     * Sends a single-entry map, for example key "note_name" with value "abc" becomes
     * {note_name=abc}; the success handler does nothing, and no local change made by the callers
     * is undone here.
     */
    public void saveCustomerInfo(int customerId, String patientId, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        httpCustomerService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject data) {

            }
        });
        httpCustomerService.modifyCustomer(customerId, patientId, params);
    }

    public void saveCustomerNoteName(CustomerContact customerContact, String noteName) {
        customerContact.setNoteName(noteName);

        // The contact is changed and stored locally first; the server call follows through
        // saveCustomerInfo.
        logicCustomerService.modifyCustomerContact(customerContact);

        saveCustomerInfo(customerContact.getCustomerId(), customerContact.getPatientId(), "note_name", noteName);
    }

    public void saveCustomerMemo(CustomerContact customerContact, String memo) {
        customerContact.setDescription(memo);

        logicCustomerService.modifyCustomerContact(customerContact);

        saveCustomerInfo(customerContact.getCustomerId(), customerContact.getPatientId(), "description", memo);
    }

    public void saveCustomerGroupId(CustomerContact customerContact, int groupId) {
        customerContact.setGroupId(groupId);

        logicCustomerService.modifyCustomerContact(customerContact);

        // The int group id is boxed into the map under "groupId", unlike the snake_case
        // "note_name" key used above.
        saveCustomerInfo(customerContact.getCustomerId(), customerContact.getPatientId(), "groupId", groupId);
    }
}
