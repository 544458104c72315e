/*
 * Builds the JSON request bodies for creating and editing a follow-up and sends them through
 * FollowUpService, posting an EventBus event when the response handler reports success. Each
 * method installs its response handler on the service just before making its request. Content
 * always goes out as text plus an images array and a voices array, each holding at most one URL.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.doctormobile.activity.followup.CreateFollowUpActivity;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.event.ModifyFollowUpSuccessEvent;
import com.torlelio.doctormobile.event.SaveSuccessEvent;
import com.torlelio.doctormobile.model.FollowUpDetail;
import com.torlelio.doctormobile.model.FollowUpTemplate;
import com.torlelio.doctormobile.service.http.FollowUpService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class FollowUpSaveModifyTask {
    @RootContext
    protected Context context;

    @Bean
    FollowUpService followUpService;

    /**
     * cids and mids are parallel arrays: index i in both comes from the same contact, and an empty
     * list sends two empty arrays.
     */
    public void saveFollowUp(List<CustomerContact> list, long recheckTime, long sendTime, final String content, String imageUrl, String audioUrl, FollowUpTemplate template) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray cids = new JSONArray();
            JSONArray mids = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                cids.put(list.get(i).getCustomerId());
                mids.put(list.get(i).getPatientId());
            }
            jsonObject.put("cids", cids);
            jsonObject.put("mids", mids);
            jsonObject.put("send_time", sendTime);
            jsonObject.put("recheck_time", recheckTime);

            JSONObject contentObj = new JSONObject();
            contentObj.put("text",content);
            JSONArray images = new JSONArray();
            // A null or empty URL still sends the key, as an empty array.
            if (!TextUtils.isEmpty(imageUrl)) {
                images.put(imageUrl);
            }
            contentObj.put("images", images);
            JSONArray voices = new JSONArray();
            if (!TextUtils.isEmpty(audioUrl)) {
                voices.put(audioUrl);
            }
            contentObj.put("voices", voices);
            jsonObject.put("content", contentObj);

            // item_id links the follow-up to the template only when text, image and audio all
            // match exactly; TextUtils.equals counts two nulls as equal. Editing even the text
            // therefore drops the link.
            if (template != null) {
                if (TextUtils.equals(template.getText(), content) && TextUtils.equals(template.getImageUrl(), imageUrl) && TextUtils.equals(template.getAudioUrl(), audioUrl)) {
                    jsonObject.put("item_id", template.getId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SaveSuccessEvent());
            }
        });
        followUpService.save(jsonObject.toString());
    }

    /**
     * The follow-up is identified by the detail's id; send and recheck times are always sent
     * whether or not they changed.
     */
    public void modifyFollowUp(long recheckTime, long sendTime, String content, String imageUrl, String audioUrl, FollowUpDetail modifyFollowUp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", modifyFollowUp.getId());
            jsonObject.put("send_time", sendTime);
            jsonObject.put("recheck_time", recheckTime);
            JSONObject contentObj = new JSONObject();
            contentObj.put("text",content);
            JSONArray images = new JSONArray();
            if (!TextUtils.isEmpty(imageUrl)) {
                images.put(imageUrl);
            }
            contentObj.put("images", images);
            JSONArray voices = new JSONArray();
            if (!TextUtils.isEmpty(audioUrl)) {
                voices.put(audioUrl);
            }
            contentObj.put("voices", voices);
            jsonObject.put("content", contentObj);
            // content_modified is false only when all three content parts match the stored detail;
            // for example, changing only sendTime sends false.
            if (TextUtils.equals(modifyFollowUp.getText(), content) && TextUtils.equals(modifyFollowUp.getImageUrl(), imageUrl) && TextUtils.equals(modifyFollowUp.getAudioUrl(), audioUrl)) {
                jsonObject.put("content_modified", false);
            } else {
                jsonObject.put("content_modified", true);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new ModifyFollowUpSuccessEvent());
            }

            @Override
            public void onError(int stateCode, String errorDesc,JSONObject response) {
                // The error is shown as a crouton on the root context cast to
                // CreateFollowUpActivity, so this bean must be rooted in that activity.
                UIHelper.croutonAlert((CreateFollowUpActivity)FollowUpSaveModifyTask.this.context,errorDesc);
            }
        });
        followUpService.modify(jsonObject.toString());
    }
}
