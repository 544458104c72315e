/*
 * Asks "/consultant" for the list of recent activities with a get request that carries only the
 * action name.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class InfoService extends BaseHttpService{

    public InfoService() {
        super();
    }

    public void getRecentActivities(){
        RequestParams params = new RequestParams();
        params.put("m","activityInfoList");
        get("/consultant",params);
    }

}
