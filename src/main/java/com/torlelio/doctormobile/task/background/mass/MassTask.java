/*
 * Handles the mass-message feature: uploading an image, saving one message sent to several
 * customers, and loading the message list or a single message. Each call sets a new response
 * handler on casebookService or massService before sending. Results are reported on the default
 * EventBus rather than by calling the screen directly. uploadImage also shows a progress HUD,
 * which its handler dismisses on success or error.
 */
package com.torlelio.doctormobile.task.background.mass;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.event.GetMassDetailEvent;
import com.torlelio.doctormobile.event.GetMassListEvent;
import com.torlelio.doctormobile.event.SaveSuccessEvent;
import com.torlelio.doctormobile.model.MassDetail;
import com.torlelio.doctormobile.service.http.CasebookService;
import com.torlelio.doctormobile.service.http.MassService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;
import com.torlelio.plugin.hud.ZProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class MassTask
{
    @StringRes(R.string.tip_cert_upload)
    protected String TIP_CERT_UPLOAD;

    /**
     * Holds the HUD of the latest uploadImage call. Each call replaces it, and the handlers
     * dismiss whichever HUD the field holds when the response arrives.
     */
    private ZProgressHUD mHud;

    @Bean
    protected CasebookService casebookService;
    @Bean
    protected MassService massService;

    @RootContext
    protected Context context;


    public void uploadImage(String file) {
        mHud = new ZProgressHUD(context);
        // TIP_CERT_UPLOAD is a format string with two integer slots; a single upload fills both
        // with 1.
        mHud.setMessage(String.format(TIP_CERT_UPLOAD, 1, 1));
        mHud.show();

        casebookService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
                // The posted map carries the returned path under url and the calling screen's
                // simple class name under action, so a HashMap subscriber can check which screen
                // started the upload.
                String url = response.optString("path");
                HashMap<String, String> result = new HashMap<String, String>();
                result.put("url", url);
                result.put("action", context.getClass().getSimpleName());
                EventBus.getDefault().post(result);

                mHud.dismiss();
            }

            @Override
            public void onError(int statusCode, String message, JSONObject errorResponse) {
                // Keeps the base onError behaviour and also hides the HUD, which would otherwise
                // stay on screen after a failed upload.
                super.onError(statusCode, message, errorResponse);
                mHud.dismiss();
            }

        });

        casebookService.uploadImage(file, YihuSharedPrefrence.getToken(context));
    }

    /**
     * Builds the body {customers:[{id,name},...], content:{text, images:[...]}} with contacts in
     * list order. For example, two contacts give a customers array of two objects. images is one
     * string placed as a single array element; an empty or null value gives an empty array.
     */
    public void saveMass(List<CustomerContact> suggs, String text, String images) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray customers = new JSONArray();

            for (int i = 0; i < suggs.size(); i++) {
                JSONObject customer = new JSONObject();
                customer.put("id", suggs.get(i).getCustomerId());
                customer.put("name", suggs.get(i).getName());

                customers.put(customer);
            }

            obj.put("customers", customers);

            JSONObject content = new JSONObject();
            content.put("text", text);

            JSONArray arr = new JSONArray();
            if (!TextUtils.isEmpty(images)) {
                arr.put(images);
            }

            content.put("images", arr);
            obj.put("content", content);

        } catch (JSONException e) {
        }

        // Success only posts a SaveSuccessEvent; the response body is not read.
        massService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SaveSuccessEvent());
            }
        });
        massService.saveMass(obj.toString());
    }

    /**
     * Posts a GetMassListEvent with the list parsed from the response's list array; time and page
     * reach the service unchanged.
     */
    public void getMassList(long time, int page) {
        massService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<MassDetail> result = MassDetail.fromListWebJson(response.optJSONArray("list"));
                EventBus.getDefault().post(new GetMassListEvent(result));
            }
        });

        massService.getMassList(time, page);
    }

    /**
     * Parses the response's item object into one MassDetail and posts it in a GetMassDetailEvent.
     */
    public void getMassDetail(String id) {
        massService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                MassDetail massDetail = MassDetail.fromDetailWebJson(response.optJSONObject("item"));
                EventBus.getDefault().post(new GetMassDetailEvent(massDetail));
            }
        });

        massService.getMassDetail(id);
    }

}
