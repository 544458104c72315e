/*
 * Wraps the follow-up template and record calls of FollowUpService. Each method installs a success
 * handler on the service and then sends the request; the handler parses the response and posts a
 * matching EventBus event. Nothing is returned directly, so results reach screens only as events.
 * The three template-writing methods build the same body shape: a title plus an items array, where
 * each entry holds content text, empty images and voices arrays, and a duration. The bind request
 * also adds each item's sendTime.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.event.AddFollowUpTemplateSuccessEvent;
import com.torlelio.doctormobile.event.BindTemplateSuccessEvent;
import com.torlelio.doctormobile.event.GetTemplateDetailEvent;
import com.torlelio.doctormobile.event.LoadTemplateListEvent;
import com.torlelio.doctormobile.event.RecordDetailEvent;
import com.torlelio.doctormobile.event.RemoveRecordSuccessEvent;
import com.torlelio.doctormobile.event.RemoveTemplateSuccessEvent;
import com.torlelio.doctormobile.event.SaveTemplateEvent;
import com.torlelio.doctormobile.event.TemplateBindStatusEvent;
import com.torlelio.doctormobile.model.FollowUpRecord;
import com.torlelio.doctormobile.model.TemplateAdd;
import com.torlelio.doctormobile.model.TemplateDetail;
import com.torlelio.doctormobile.model.TemplateListItem;
import com.torlelio.doctormobile.service.http.FollowUpService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class FollowUpTask {
    @RootContext
    Context context;

    @Bean
    FollowUpService followUpService;

    /**
     * The response's "list" array is parsed into template list items for LoadTemplateListEvent.
     */
    public void getFollowUpTemplateList() {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new LoadTemplateListEvent(TemplateListItem.fromWebJson(response.optJSONArray("list"))));
            }
        });
        followUpService.loadFollowUpTemplateList();
    }

    /**
     * Items keep the list's order; for example, two TemplateAdd entries give an items array of two
     * objects with their texts and distance times.
     */
    public void AddFollowUpTemplate(String title, List<TemplateAdd> details) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",title);
            JSONArray array = new JSONArray();
            for (int i = 0; i < details.size(); i++) {
                TemplateAdd item = details.get(i);
                JSONObject object = new JSONObject();
                JSONObject contentObj = new JSONObject();
                contentObj.put("text",item.getContent());
                JSONArray images = new JSONArray();
                contentObj.put("images",images);
                JSONArray voices = new JSONArray();
                contentObj.put("voices",voices);
                object.put("content",contentObj);
                object.put("duration",item.getDistanceTime());
                array.put(object);
            }
            jsonObject.put("items", array);
        } catch (JSONException e) {
        }
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject itemObj = response.optJSONObject("item");
                // Only the new template's id is passed on; optString yields an empty string if
                // "id" is absent.
                EventBus.getDefault().post(new AddFollowUpTemplateSuccessEvent(itemObj.optString("id")));
            }
        });

        followUpService.addFollowUpTemplate(jsonObject.toString());
    }

    public void getTemplateDetail(String templateId) {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The detail is parsed from the response's "item" object.
                EventBus.getDefault().post(new GetTemplateDetailEvent(TemplateDetail.fromWebJson(response.optJSONObject("item"))));
            }
        });
        followUpService.getTemplateDetail(templateId);
    }

    /**
     * Builds the same body as AddFollowUpTemplate; the template id is passed to the service
     * separately rather than placed in the body.
     */
    public void editFollowUpTemplate(String templateId, String title, List<TemplateAdd> details) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",title);
            JSONArray array = new JSONArray();
            for (int i = 0; i < details.size(); i++) {
                TemplateAdd item = details.get(i);
                JSONObject object = new JSONObject();
                JSONObject contentObj = new JSONObject();
                contentObj.put("text",item.getContent());
                JSONArray images = new JSONArray();
                contentObj.put("images",images);
                JSONArray voices = new JSONArray();
                contentObj.put("voices",voices);
                object.put("content",contentObj);
                object.put("duration",item.getDistanceTime());
                array.put(object);
            }
            jsonObject.put("items", array);
        } catch (JSONException e) {
        }
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SaveTemplateEvent());
            }
        });
        // On success, SaveTemplateEvent is posted with no payload, so listeners must reload if
        // they need the saved data.
        followUpService.editFollowUpTemplate(templateId,jsonObject.toString());
    }

    /**
     * Success carries no data; only the event signals that the removal went through.
     */
    public void removeTemplate(String templateId) {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new RemoveTemplateSuccessEvent());
            }
        });
        followUpService.removeTemplate(templateId);
    }

    /**
     * The event carries the id and title read from the response's "item"; optString gives empty
     * strings for absent keys.
     */
    public void getTemplateBindStatus(int customerId) {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new TemplateBindStatusEvent(response.optJSONObject("item").optString("id"), response.optJSONObject("item").optString("title")));
            }
        });
        followUpService.getTemplateBindStatus(customerId);
    }

    /**
     * Customer, member and template identifiers go to the service as arguments, while the body
     * carries the title and items.
     */
    public void requestBindTemplate(int customerId, String customerName, String memberId, String templateId, String title, List<TemplateAdd> details) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",title);
            JSONArray array = new JSONArray();
            for (int i = 0; i < details.size(); i++) {
                TemplateAdd item = details.get(i);
                JSONObject object = new JSONObject();
                JSONObject contentObj = new JSONObject();
                contentObj.put("text",item.getContent());
                JSONArray images = new JSONArray();
                contentObj.put("images",images);
                JSONArray voices = new JSONArray();
                contentObj.put("voices",voices);
                object.put("content",contentObj);
                object.put("duration",item.getDistanceTime());
                // Only binding adds a per-item sendTime beside the duration; the add and edit
                // bodies omit it.
                object.put("sendTime",item.getSendTime());
                array.put(object);
            }
            jsonObject.put("items", array);
        } catch (JSONException e) {
        }
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The response's "item" value is handed on as a string through optString.
                EventBus.getDefault().post(new BindTemplateSuccessEvent(response.optString("item")));
            }
        });
        followUpService.requestBindTemplate(customerId,customerName,memberId,templateId,jsonObject.toString());
    }

    /**
     * As with template removal, success is reported only through an empty event.
     */
    public void removeRecord(String recordId) {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new RemoveRecordSuccessEvent());
            }
        });
        followUpService.removeRecord(recordId);
    }

    public void getRecordDetail(String recordId) {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context,true,true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Record detail is parsed from the "items" array nested inside the response's
                // "item" object.
                EventBus.getDefault().post(new RecordDetailEvent(FollowUpRecord.fromWebJson(response.optJSONObject("item").optJSONArray("items"))));
            }
        });
        followUpService.getRecordDetail(recordId);
    }
}
