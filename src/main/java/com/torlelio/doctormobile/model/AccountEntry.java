/*
 * Holds one account entry (title, customer name, time and price) and builds entries from server
 * JSON, either singly or from an array whose elements go one by one through the object overload.
 * The summery flag is not read from JSON and stays false unless a caller sets it.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEntry {
    private String title;
    private String customerName;
    private Date dateline;
    private double price;
    private boolean summery = false;

    public boolean isSummery() {
        return summery;
    }

    public void setSummery(boolean summery) {
        this.summery = summery;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Date getDateline() {
        return dateline;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    public static AccountEntry fromWebJson(JSONObject jsonObject){
        AccountEntry accountEntry = new AccountEntry();
        // dateline arrives in seconds, and multiplying by 1000 gives the milliseconds Date needs:
        // 86400 becomes 86400000, one day after the epoch. A missing key gives the epoch itself.
        accountEntry.setDateline(new Date(jsonObject.optLong("dateline")* 1000));
        accountEntry.setCustomerName(jsonObject.optString("customer_name"));
        // optDouble returns NaN, not 0, when price is missing or not numeric.
        accountEntry.setPrice(jsonObject.optDouble("price"));
        accountEntry.setTitle(jsonObject.optString("title"));
        return accountEntry;
    }

    public static List<AccountEntry> fromWebJson(JSONArray jsonArray){
        List<AccountEntry> accountEntries = new ArrayList<AccountEntry>();
        for(int i=0;i<jsonArray.length();i++){
            accountEntries.add(fromWebJson(jsonArray.optJSONObject(i)));
        }
        return accountEntries;
    }
}
