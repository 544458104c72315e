package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;

import com.meilishuo.gson.Gson;
import com.torlelio.doctormobile.model.ActivityInfoModel;
import com.torlelio.doctormobile.service.http.InfoService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * Loads the recent activities shown as the chat tab's ad banner and posts them as an
 * ActivityInfoModel (top-level "list" of the reply).
 */
@EBean
public class LoadAdInfoTask {

    @RootContext
    protected Context context;

    @Bean
    protected InfoService infoService;

    public void loadAds() {
        // Silent: the banner simply stays hidden when this fails.
        infoService.setResponseHandler(new JsonHttpResponseHandler(context, false, false) {
            @Override
            public void onSuccess(JSONObject json) {
                ActivityInfoModel model = new Gson().fromJsonWithNoException(json.toString(), ActivityInfoModel.class);
                // An empty list would show an empty banner.
                if (model != null && model.mItems != null && !model.mItems.isEmpty()) {
                    EventBus.getDefault().post(model);
                }
            }
        });
        infoService.getRecentActivities();
    }
}
