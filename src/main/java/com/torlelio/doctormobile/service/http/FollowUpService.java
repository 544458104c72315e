/*
 * Sends follow-up requests: media uploads, saving and editing plans, paged lists, template
 * management, and binding a template to a customer plus reading or removing those bind records.
 * Plans and templates arrive as JSON strings the caller has already built and are sent as single
 * parameters. Paged calls take a createTime cursor and a pageSize. Uploads go to "/file",
 * loadHistoryList embeds its values in the path, and all other calls go to "/consultant" with an
 * "m" action.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import java.io.File;

import org.androidannotations.annotations.EBean;

@EBean
public class FollowUpService extends BaseHttpService {

    public FollowUpService() {
        super();
    }

    /**
     * Only two codes are mapped: 3 gives "voice" and 2 gives "img", and any other value leaves the
     * type empty. For example, type 2 with token "t" posts the file to
     * "/file?m=upload&type=img&token=t".
     */
    public void uploadMedia(int type, String filePath,String token) {
        String strType = "";
        try {

            if (type == 3) {
                strType = "voice";
            } else if (type == 2) {
                strType = "img";
            }

            RequestParams params = new RequestParams();
            params.put("uploadFile", new File(filePath));
            postWithNoOtherParams(String.format("/file?m=upload&type=%s&token=%s", strType,token), params);
        } catch (Exception e) {
            // Reached when the file cannot be attached, for example a path that does not exist.
            // The error is reported as a failure with status 0 and no headers or body instead of
            // being thrown to the caller.
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }

    public void save(String json) {
        RequestParams params = new RequestParams();
        params.put("plan", json);
        params.put("m", "followupSave");
        post("/consultant", params);
    }

    public void modify(String json) {
        RequestParams params = new RequestParams();
        params.put("plan", json);
        params.put("m", "followupModify");
        post("/consultant", params);
    }

    /**
     * createTime is a long sent as text through String.valueOf, while pageSize is put as an int.
     */
    public void loadTemplateList(long createTime, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("m", "followupContentTemplateList");
        params.put("createTime", String.valueOf(createTime));
        params.put("pageSize", pageSize);
        get("/consultant", params);
    }

    /**
     * No parameters are sent. Both values are written into the path with %1$d_%2$d, so createTime
     * 1000 and pageSize 20 give "/service/followup/customer/list/p/1000_20/".
     */
    public void loadHistoryList(long createTime, int pageSize) {
        get(String.format("/service/followup/customer/list/p/%1$d_%2$d/", createTime, pageSize), null);
    }

    /**
     * All three values are sent as text, including pageSize, which loadTemplateList sends as an
     * int.
     */
    public void loadCustomerDetailList(int customerId,long createTime,int pageSize) {
        RequestParams params = new RequestParams();
        params.put("m","followupList");
        params.put("createTime" ,String.valueOf(createTime));
        params.put("customerId",String.valueOf(customerId));
        params.put("pageSize",String.valueOf(pageSize));
        get("/consultant",params);
    }

    public void deleteFollowUp(String id) {
        RequestParams params = new RequestParams();
        params.put("planId",id);
        params.put("m","followupRemove");
        post("/consultant",params);
    }

    public void loadFollowUpTemplateList() {
        RequestParams params = new RequestParams();
        params.put("m","template");
        get("/consultant",params);
    }

    public void addFollowUpTemplate(String json){
        RequestParams params = new RequestParams();
        params.put("template",json);
        params.put("m","templateAdd");
        post("/consultant",params);
    }

    public void getTemplateDetail(String templateId) {
        RequestParams params = new RequestParams();
        params.put("templateId",templateId);
        params.put("m","templateDetail");
        get("/consultant",params);
    }

    /**
     * The templateId picks which template is replaced by the JSON body.
     */
    public void editFollowUpTemplate(String templateId,String json) {
        RequestParams params = new RequestParams();
        params.put("templateId",templateId);
        params.put("template",json);
        params.put("m","templateEdit");
        post("/consultant",params);
    }

    public void removeTemplate(String templateId) {
        RequestParams params = new RequestParams();
        params.put("templateId",templateId);
        params.put("m","followupTemplateRemove");
        post("/consultant",params);
    }

    /**
     * Asks whether the given customer already has a template bound, sending the id as text.
     */
    public void getTemplateBindStatus(int customerId) {
        RequestParams params = new RequestParams();
        params.put("m","followupBindStatus");
        params.put("customerId",String.valueOf(customerId));
        get("/consultant",params);
    }

    /**
     * The customer's id, name and member id are sent together with the template id and its JSON,
     * so the binding carries the template content as well as its id.
     */
    public void requestBindTemplate(int customerId,String customerName,String memberId,String templateId,String json) {
        RequestParams params = new RequestParams();
        params.put("customerId",customerId);
        params.put("customerName",customerName);
        params.put("memberId",memberId);
        params.put("templateId",templateId);
        params.put("template",json);
        params.put("m","followupBind");
        post("/consultant",params);
    }

    /**
     * Records here are template bindings, removed with followupBindRemove and read with
     * followupBindDetail below.
     */
    public void removeRecord(String recordId) {
        RequestParams params = new RequestParams();
        params.put("recordId",recordId);
        params.put("m","followupBindRemove");
        post("/consultant",params);
    }

    public void getRecordDetail(String recordId) {
        RequestParams params = new RequestParams();
        params.put("recordId",recordId);
        params.put("m","followupBindDetail");
        get("/consultant",params);
    }
}
