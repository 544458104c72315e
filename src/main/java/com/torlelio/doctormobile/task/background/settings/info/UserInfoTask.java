/*
 * Sends profile edits and the profile load through ConsultantService. Each method sets a one-off
 * response handler on the shared service, then fires its request, so that order must be kept.
 * Successful edits of name, speciality and outpatient time are posted as SetUserInfoEvent
 * key/value pairs on the default EventBus. Hospital, department and title updates call straight
 * into UserInfoActivity, and the load posts an UpdateUserInfoEvent carrying a parsed User.
 */
package com.torlelio.doctormobile.task.background.settings.info;

import android.content.Context;

import com.torlelio.doctormobile.activity.settings.UserInfoActivity;
import com.torlelio.doctormobile.event.SetUserInfoEvent;
import com.torlelio.doctormobile.event.UpdateUserInfoEvent;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class UserInfoTask {
    /**
     * Declared as a plain Context, but the hospital, department and title callbacks cast it, so
     * those three need a UserInfoActivity.
     */
    @RootContext
    protected Context context;

    @Bean
    protected ConsultantService httpConsultantService;

    public void updateName(final String name) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // The key "name" tells subscribers which field the value belongs to.
                SetUserInfoEvent event = new SetUserInfoEvent("name", name);
                EventBus.getDefault().post(event);
            }
        });
        httpConsultantService.updateUserName(name);
    }

    /**
     * After success the UI is updated with the id and name that were sent, not with values from
     * the response.
     */
    public void updateHospital(final int id, final String name) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                ((UserInfoActivity) context).updateHospital(id, name);
            }
        });
        httpConsultantService.modifyUserHospital(id, name);
    }

    public void updateDept(final int id, final String name) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                ((UserInfoActivity) context).updateDept(id, name);
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // Only forwards to the base handler, the same as not overriding.
                super.onError(errorCode, failDesc, response);
            }
        });
        httpConsultantService.updateDept(id, name);
    }

    public void updateTitle(final int id, final String name) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                ((UserInfoActivity) context).updateTitle(id, name);
            }
        });
        httpConsultantService.updateTitle(id, name);
    }

    public void updateSpeciality(final String speciality) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // Posted under the key "speciality" with the value that was sent.
                EventBus.getDefault().post(new SetUserInfoEvent("speciality", speciality));
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
            }
        });
        httpConsultantService.saveSpeciality(speciality);
    }

    public void updateOutPatientTime(final String outPatientTime) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // Posted under the key "outPatientTime" with the value that was sent.
                EventBus.getDefault().post(new SetUserInfoEvent("outPatientTime", outPatientTime));
            }
        });
        httpConsultantService.saveOutPatientTime(outPatientTime);
    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo() {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                // The item object is parsed into a new User through fromWebJSON before being
                // posted.
                JSONObject item = json.optJSONObject("item");
                User user = new User();
                user.fromWebJSON(item);
                EventBus.getDefault().post(new UpdateUserInfoEvent(user));
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                super.onError(errorCode, failDesc, response);
            }
        });
        httpConsultantService.getUserInfo();
    }

}
