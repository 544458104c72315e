/*
 * Builds account queries sent as GET to /consultant. Each method selects the server action with
 * the m parameter, and BaseHttpService adds shared fields and delivers the reply to the preset
 * response handler.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;
import com.torlelio.doctormobile.util.DateDisplay;

import java.util.Date;

import org.androidannotations.annotations.EBean;

@EBean
public class AccountService extends BaseHttpService{
    public void getUserAccount() {
        RequestParams params = new RequestParams();
        params.put("m", "accountInfo");
        get("/consultant" ,params);
    }

    public void listClosedAccount(int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("m", "closedAccountList");
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        get("/consultant" ,params);
    }

    public void listOpenAccountEntry(int lastId) {
        RequestParams params = new RequestParams();
        params.put("m", "openAccountList");
        // lastOrderId acts as a cursor: the caller passes the last order id it already has.
        params.put("lastOrderId", String.valueOf(lastId));
        get("/consultant" ,params);
    }

    public void listClosedAccountEntry(Date dateline) {
        RequestParams params = new RequestParams();
        params.put("m", "closedAccountDetail");
        // Only year and month are sent, so any two dates in the same month produce the same
        // request.
        String date = DateDisplay.formatDate2String(dateline, "yyyyMM");
        params.put("date", date);
        get("/consultant" ,params);
    }
}
