/*
 * Loads follow-up templates, history and one customer's follow-up details, and deletes a
 * follow-up. Each call sets a fresh response handler on followUpService and then sends the
 * request. On success, the response's list array is parsed into model objects and handed straight
 * to the screen that built the task. Each handler casts context to a specific activity, so the
 * caller must be that activity or the cast throws ClassCastException.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;

import com.torlelio.doctormobile.activity.followup.FollowUpCustomerDetailListActivity;
import com.torlelio.doctormobile.activity.followup.FollowUpHistoryListActivity;
import com.torlelio.doctormobile.activity.followup.FollowUpTemplateListActivity;
import com.torlelio.doctormobile.model.FollowUpDetail;
import com.torlelio.doctormobile.model.FollowUpHistory;
import com.torlelio.doctormobile.model.FollowUpTemplate;
import com.torlelio.doctormobile.service.http.FollowUpService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class LoadFollowUpListTask
{

    @Bean
    FollowUpService followUpService;
    @RootContext
    protected Context context;

    
    /**
     * time and pageSize go to the service unchanged, and the handler casts context to
     * FollowUpTemplateListActivity.
     */
    public void loadTemplateList(long time, int pageSize)
    {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                List<FollowUpTemplate> resultList = FollowUpTemplate.fromWebJson(response.optJSONArray("list"));
                FollowUpTemplateListActivity acititiy = (FollowUpTemplateListActivity) context;
                acititiy.updateTemplateList(resultList);
            }
        });
        followUpService.loadTemplateList(time, pageSize);
    }

    /**
     * Same flow as loadTemplateList, but the results are parsed as FollowUpHistory and delivered
     * to FollowUpHistoryListActivity.
     */
    public void loadHistoryList(long time, int pageSize)
    {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                List<FollowUpHistory> resultList = FollowUpHistory.fromWebJson(response.optJSONArray("list"));
                FollowUpHistoryListActivity acititiy = (FollowUpHistoryListActivity) context;
                acititiy.updateHistoryList(resultList);
            }
        });
        followUpService.loadHistoryList(time, pageSize);
    }

    /**
     * Results are parsed with fromDetailWebJson rather than fromWebJson and delivered to
     * FollowUpCustomerDetailListActivity.
     */
    public void loadCustomerDetailList(int customerId, long timestamp, int pageSize)
    {
        followUpService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                List<FollowUpDetail> resultList = FollowUpDetail.fromDetailWebJson(response.optJSONArray("list"));
                FollowUpCustomerDetailListActivity acititiy = (FollowUpCustomerDetailListActivity) context;
                acititiy.updateCustomerDetailList(resultList);
            }
        });
        followUpService.loadCustomerDetailList(customerId, timestamp, pageSize);
    }

    /**
     * The success body is not read; the detail screen is only told to update its list after the
     * deletion, so the caller must be a FollowUpCustomerDetailListActivity here too.
     */
    public void deleteFollowUp(String id)
    {

        followUpService.setResponseHandler(new JsonHttpResponseHandler(context, true, true)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                FollowUpCustomerDetailListActivity acititiy = (FollowUpCustomerDetailListActivity) context;
                acititiy.updateListByDeleted();
            }
        });
        followUpService.deleteFollowUp(id);
    }
}
