package com.torlelio.doctormobile.model;

import org.json.JSONObject;

/**
 * Server-side details of a patient, read from the "item" of the customer info reply:
 * {customPrice, mobile, age, gender}. customPrice is the doctor's price for this patient: -1 none
 * set, 0 free. gender 1 is male, anything else female. mobile may be "" or "null" when unknown.
 */
public class Customer {

    private double customPrice;
    private String mobile;
    private int age;
    private int gender;

    public double getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(double customPrice) {
        this.customPrice = customPrice;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * A missing customPrice counts as -1 (none set); other missing keys fall back to "" and 0.
     */
    public static Customer fromWebJson(JSONObject jsonObject) {
        Customer customer = new Customer();
        customer.setCustomPrice(jsonObject.optDouble("customPrice", -1));
        customer.setMobile(jsonObject.optString("mobile"));
        customer.setAge(jsonObject.optInt("age"));
        customer.setGender(jsonObject.optInt("gender"));
        return customer;
    }
}
