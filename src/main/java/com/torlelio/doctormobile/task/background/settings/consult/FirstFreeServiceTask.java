/*
 * Toggles the first-free switch on the server and keeps ConsultSettingsActivity's switch in step
 * with the outcome. Success applies the requested status. A server error or a network failure
 * applies 1 - switchStatus instead. With 0/1 values, requesting 1 and failing calls
 * updateFirstSwitch(0).
 */
package com.torlelio.doctormobile.task.background.settings.consult;

import com.torlelio.doctormobile.activity.settings.consult.ConsultSettingsActivity;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class FirstFreeServiceTask {

    @Bean
    protected ConsultantService httpConsultantService;

    /**
     * The root context is typed as the settings activity and stays unassigned if the task is built
     * from any other Context.
     */
    @RootContext
    protected ConsultSettingsActivity context;

    public void setFirstFree(final int switchStatus) {
        httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
                context.updateFirstSwitch(switchStatus);
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // A server-reported error flips the status back, so with 0/1 values the switch
                // returns to its other state.
                context.updateFirstSwitch(1 - switchStatus);
            }

            @Override
            public void onNetFailure() {
                // A network failure rolls the switch back the same way as a server error.
                context.updateFirstSwitch(1 - switchStatus);
            }
        });
        httpConsultantService.setFirstFreeSwitch(switchStatus);
    }

}
