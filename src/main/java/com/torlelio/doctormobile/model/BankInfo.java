package com.torlelio.doctormobile.model;

import org.json.JSONObject;

/**
 * The doctor's bound bank card, read from the "item" of the bank info reply. bankCardNo and
 * idCardNo come masked and are only shown as hints; encryptBankCard and encryptIdCard are the
 * server's encrypted copies, sent back unchanged when the user keeps the old values.
 */
public class BankInfo {

    private int bankId;
    private String bankName;
    private String bankCardNo;
    private String bankDetail;
    private String idCardNo;
    private String encryptBankCard;
    private String encryptIdCard;

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    /** Branch name. */
    public String getBankDetail() {
        return bankDetail;
    }

    public void setBankDetail(String bankDetail) {
        this.bankDetail = bankDetail;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getEncryptBankCard() {
        return encryptBankCard;
    }

    public void setEncryptBankCard(String encryptBankCard) {
        this.encryptBankCard = encryptBankCard;
    }

    public String getEncryptIdCard() {
        return encryptIdCard;
    }

    public void setEncryptIdCard(String encryptIdCard) {
        this.encryptIdCard = encryptIdCard;
    }

    /**
     * Missing keys fall back to "" and 0 (no bank chosen yet). The object itself must not be null.
     */
    public static BankInfo fromWebJson(JSONObject jsonObject) {
        BankInfo info = new BankInfo();
        info.setBankId(jsonObject.optInt("bankId"));
        info.setBankName(jsonObject.optString("bankName"));
        info.setBankCardNo(jsonObject.optString("bankCardNo"));
        info.setBankDetail(jsonObject.optString("bankDetail"));
        info.setIdCardNo(jsonObject.optString("idCardNo"));
        info.setEncryptBankCard(jsonObject.optString("encryptBankCard"));
        info.setEncryptIdCard(jsonObject.optString("encryptIdCard"));
        return info;
    }
}
