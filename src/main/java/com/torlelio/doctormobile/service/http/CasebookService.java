/*
 * Manages a customer's case records. Image upload goes through postWithNoOtherParams to /file with
 * action and token in the address. Saving, modifying and removing a record post to /consultant,
 * and the record list is fetched by GET, each naming its action in m.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;
import com.torlelio.doctormobile.YiHuLog;

import java.io.File;

import org.androidannotations.annotations.EBean;

@EBean
public class CasebookService extends BaseHttpService{

    public void uploadImage(String path,String token){
        // A missing or unreadable file makes params.put throw. The error is logged and reported to
        // responseHandler as a failure with status 0, so responseHandler must already be set.
        try {
            RequestParams params = new RequestParams();
            File file = new File(path);
            params.put("uploadFile",file);
            // The token goes into the address because this path skips addDefaultParams; token
            // "abc" gives "/file?m=upload&type=img&token=abc".
            String url = String.format("/file?m=upload&type=img&token=%s",token);
            postWithNoOtherParams(url,params);
        } catch (Exception e) {
            YiHuLog.log(e.getMessage());
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }

    public void createCasebook(int customerId, String customerName, boolean privated, String content){
        RequestParams params = new RequestParams();
        params.put("customerId",customerId);
        params.put("customerName",customerName);
        // The boolean is sent as 1 for private and 0 otherwise.
        params.put("isPrivate",privated?1:0);
        params.put("info",content);
        params.put("m","caseBookSave");
        post("/consultant",params);
    }


    public void modifyCasebook(String id,boolean privated, String content){
        RequestParams params = new RequestParams();
        params.put("caseId",id);
        params.put("isPrivate",privated?1:0);
        params.put("info",content);
        params.put("m","caseBookModify");
        post("/consultant",params);
    }

    public void loadCasebookList(int customerId,long createTime,int pageSize){
        // createTime is the paging cursor: the caller passes the creation time of the last record
        // it holds, along with the page size.
        RequestParams params = new RequestParams();
        params.put("m","caseBookList");
        params.put("customerId",String.valueOf(customerId));
        params.put("createTime",String.valueOf(createTime));
        params.put("pageSize",String.valueOf(pageSize));
        get("/consultant",params);
    }

    public void deleteCasebook(String id){
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("m","caseBookRemove");
        post("/consultant",params);
    }
}
