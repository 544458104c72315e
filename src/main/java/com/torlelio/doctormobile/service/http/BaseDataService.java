/*
 * Fetches reference lists from /consultant by GET: areas under a parent, an area by city name,
 * hospitals in an area, departments, titles and banks. Each is selected by the m parameter.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class BaseDataService extends BaseHttpService {
    public void listArea(int parentId) {
        RequestParams params = new RequestParams();
        params.put("m", "area");
        // parentId is put as an int while listHospital sends areaId as a string; both reach the
        // server as text query values.
        params.put("parentId", parentId);
        get("/consultant" ,params);
    }

    public void findArea(String location) {
        RequestParams params = new RequestParams();
        params.put("cityName", location);
        params.put("m", "location");
        get("/consultant" ,params);
    }

    public void listHospital(int areaId) {
        RequestParams params = new RequestParams();
        params.put("m", "hospital");
        params.put("areaId", String.valueOf(areaId));
        get("/consultant" ,params);
    }

    public void listDept() {
        RequestParams params = new RequestParams();
        params.put("m", "dept");
        // Same key and value that addDefaultParams sets on every request.
        params.put("platform", "consultant");
        get("/consultant" ,params);
    }

    public void listTitle() {
        RequestParams params = new RequestParams();
        params.put("m", "consultantTitle");
        get("/consultant" ,params);
    }

    public void listBank() {
        RequestParams params = new RequestParams();
        params.put("m", "bankList");
        get("/consultant" ,params);
    }
}
