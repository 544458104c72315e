/*
 * Turns a server JSON array of income records into AccountInfo objects, one per element in array
 * order, each holding a date and a total.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInfo {

    //日期
    private Date dateline;
    //收入总额
    private double sum;



    public Date getDateline() {
        return dateline;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public static List<AccountInfo> convertFromWebJson(JSONArray jsonArray){
        List<AccountInfo> models = new ArrayList<AccountInfo>();
        for (int i = 0 ; i < jsonArray.length() ;i++){
            JSONObject o = jsonArray.optJSONObject(i);
            AccountInfo model = new AccountInfo();
            // dateline is sent in seconds, so it is multiplied by 1000 for Date. A missing
            // total_income leaves sum as NaN rather than 0.
            model.setDateline(new Date(o.optLong("dateline")* 1000));
            model.setSum(o.optDouble("total_income"));
            models.add(model);
        }
        return models;
    }

}
