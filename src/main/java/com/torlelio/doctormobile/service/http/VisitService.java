/*
 * Sends visit requests to "/consultant" and picks the action through the "m" parameter. Reads use
 * get, while save, edit, remove, condition save and item switch use post. The info and condition
 * strings are sent exactly as the caller passes them, so the caller decides their format.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EBean;

@EBean
public class VisitService extends BaseHttpService {

    public void getSwitchVisitStatus(){
        RequestParams params = new RequestParams();
        params.put("m", "visitSwitchStatus");
        get("/consultant", params);
    }

    public void saveVisit(String info){
        RequestParams params = new RequestParams();
        // saveVisit and editVisit send the same info key and differ only in their m value.
        params.put("info", info);
        params.put("m", "visitItemSave");
        post("/consultant", params);
    }

    public void editVisit(String info){
        RequestParams params = new RequestParams();
        params.put("info", info);
        params.put("m", "visitItemEdit");
        post("/consultant", params);
    }

    public void removeVisit(String id){
        RequestParams params = new RequestParams();
        // The id argument is sent under the key itemId, as it is in getVisitDetail and
        // switchVisitItem.
        params.put("itemId", id);
        params.put("m", "visitItemRemove");
        post("/consultant", params);
    }

    public void getVisitDetail(String id){
        RequestParams params = new RequestParams();
        params.put("m", "visitItem");
        params.put("itemId", id);
        get("/consultant", params);
    }

    public void saveVisitCondition(String condition){
        RequestParams params = new RequestParams();
        params.put("condition", condition);
        params.put("m", "visitConditionSave");
        post("/consultant", params);
    }

    public void switchVisitItem(String id, int status){
        RequestParams params = new RequestParams();
        params.put("itemId", id);
        // status is put as an int, unlike the string ids, and no range is checked here.
        params.put("status", status);
        params.put("m", "visitItemSwitch");
        post("/consultant", params);
    }

    public void getVisitTypeList(){
        RequestParams params = new RequestParams();
        params.put("m", "visitOutPatientTypeList");
        get("/consultant", params);
    }
}
