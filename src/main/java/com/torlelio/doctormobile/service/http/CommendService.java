/*
 * Requests referral lists and the referral account as GET, with paging in the path: page 2, size
 * 20 gives "/service/consultant/commend/verified/list/p/2_20/". The null params are replaced with
 * defaults by BaseHttpService.
 */
package com.torlelio.doctormobile.service.http;

import org.androidannotations.annotations.EBean;

@EBean
public class CommendService extends BaseHttpService {

    public void getActivatedUserList(int page, int pageSize) {
        String url = String.format("/service/consultant/commend/verified/list/p/%1$d_%2$d/", page, pageSize);
        get(url, null);
    }

    public void getUnactivatedUserList(int page, int pageSize) {
        String url = String.format("/service/consultant/commend/unverified/list/p/%1$d_%2$d/", page, pageSize);
        get(url, null);
    }

    public void getCommendAccount() {
        get("/service/consultant/commend/closed/account/", null);
    }
}
