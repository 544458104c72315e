/*
 * Loads the activated and unactivated recommended-user lists and the recommendation account. The
 * two list calls parse the reply's "list" array into CommendUser objects and pass them directly to
 * the root context, cast to CommendActivity. The account call instead posts
 * UpdateCommendAccountEvent on EventBus. All three share commendService and set its handler
 * immediately before their request.
 */
package com.torlelio.doctormobile.task.background.settings;

import android.content.Context;

import com.torlelio.doctormobile.activity.settings.CommendActivity;
import com.torlelio.doctormobile.event.UpdateCommendAccountEvent;
import com.torlelio.doctormobile.model.CommendUser;
import com.torlelio.doctormobile.service.http.CommendService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class LoadCommendUserTask {
    @Bean
    CommendService commendService;

    @RootContext
    Context context;

    /**
     * pageIndex and pageSize go to the service unchanged. The cast on success means this task only
     * works with a CommendActivity context.
     */
    public void getActivatedUserList(int pageIndex, int pageSize) {
        commendService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                ((CommendActivity) context).updateActivatedUserList(CommendUser.fromWebJson(response.optJSONArray("list")));
            }
        });
        commendService.getActivatedUserList(pageIndex, pageSize);
    }

    /**
     * Mirrors getActivatedUserList but requests the unactivated users and feeds
     * updateUnactivatedUserList. The final on pageSize is not needed, because the handler does not
     * read it.
     */
    public void getUnactivatedUserList(int pageIndex, final int pageSize) {
        commendService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                ((CommendActivity) context).updateUnactivatedUserList(CommendUser.fromWebJson(response.optJSONArray("list")));
            }
        });
        commendService.getUnactivatedUserList(pageIndex, pageSize);
    }


    /**
     * The account arrives as the reply's "item" string; optString supplies its default if the key
     * is missing.
     */
    public void getCommendAccount() {
        commendService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new UpdateCommendAccountEvent(response.optString("item")));
            }
        });
        commendService.getCommendAccount();
    }
}
