/*
 * Holds the signed-in doctor's profile and reports edits of most profile fields to java.beans
 * listeners. Data enters from a server JSONObject through fromWebJSON, from a stored JSON string
 * through fromLocalJSONString, or from another User through copy, and leaves as JSON through
 * toJsonString. The firing setters and the add/remove listener methods all go through the shared
 * changeSupport, which the constructor leaves null, so setChangeSupport must run before any of
 * them. The bulk loaders assign fields directly and fire nothing, so listeners hear only about
 * individual setter calls.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.Gson;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.json.JSONObject;

public class User {
    private String nickName = "";
    /**
     * Supplied from outside through setChangeSupport; the no-argument constructor never creates
     * one, so it stays null until that call.
     */
    protected PropertyChangeSupport changeSupport;

    public User() {
    }

    public String getOutPatientTime() {
        return outPatientTime;
    }

    public void setOutPatientTime(String outPatientTime) {
        this.outPatientTime = outPatientTime;
    }

    public int getPauseSwitch() {
        return pauseSwitch;
    }

    /**
     * The int form of firePropertyChange sends no event when the old and new values are equal, so
     * setting the same switch value again is silent.
     */
    public void setPauseSwitch(int pauseSwitch) {
        int ov = this.pauseSwitch;
        this.pauseSwitch = pauseSwitch;
        changeSupport.firePropertyChange("pauseSwitch", ov, pauseSwitch);
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        String ov = this.speciality;
        this.speciality = speciality;
        changeSupport.firePropertyChange("speciality", ov, speciality);
    }

    /**
     * Must be called before any firing setter or either listener method, since each of them
     * dereferences this field without a null check.
     */
    public void setChangeSupport(PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }

    public int getPhoneService() {
        return phoneService;
    }

    public int getIsExpert() {
        return isExpert;
    }

    public String getTag() {
        return tag;
    }

    public String getQrCode() {
        return qrCode;
    }

    public int getVisitService() {
        return visitService;
    }

    public String getIntroduction() {
        return introduction;
    }

    private String mobile;
    private int pauseSwitch;
    private String speciality;
    private String outPatientTime;
    private int product;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String ov = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", ov, name);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        String ov = this.avatar;
        this.avatar = avatar;
        changeSupport.firePropertyChange("avatar", ov, avatar);
    }

    public int getGender() {
        return gender;
    }

    /**
     * Unlike the name or avatar setters this one fires no event, and neither do the setters for
     * id, deptId, hospitalId, titleId, bankId, userType, product and outPatientTime, so listeners
     * never see those change.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        String ov = this.hospitalName;
        this.hospitalName = hospitalName;
        changeSupport.firePropertyChange("hospitalName", ov, hospitalName);
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        String ov = this.deptName;
        this.deptName = deptName;
        changeSupport.firePropertyChange("deptName", ov, deptName);
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        String ov = this.titleName;
        this.titleName = titleName;
        changeSupport.firePropertyChange("titleName", ov, titleName);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        String ov = this.mobile;
        this.mobile = mobile;
        changeSupport.firePropertyChange("mobile", ov, mobile);
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        int ov = this.isVerified;
        this.isVerified = isVerified;
        changeSupport.firePropertyChange("isVerified", ov, isVerified);
    }
    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        int ov = this.verifyStatus;
        this.verifyStatus = verifyStatus;
        changeSupport.firePropertyChange("verifyStatus", ov, verifyStatus);
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(int pushSwitch) {
        int ov = this.pushSwitch;
        this.pushSwitch = pushSwitch;
        changeSupport.firePropertyChange("pushSwitch", ov, pushSwitch);
    }

    public int getFirstFreeSwitch() {
        return firstFreeSwitch;
    }

    public void setFirstFreeSwitch(int firstFreeSwitch) {
        int ov = this.firstFreeSwitch;
        this.firstFreeSwitch = firstFreeSwitch;
        changeSupport.firePropertyChange("firstFreeSwitch", ov, firstFreeSwitch);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        String ov = this.nickName;
        this.nickName = nickName;
        changeSupport.firePropertyChange("nickName", ov, nickName);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        double ov = this.fee;
        this.fee = fee;
        // The doubles are boxed and compared with equals, so setting an unchanged fee fires
        // nothing; the new value is read back from the field after assignment.
        changeSupport.firePropertyChange("fee", ov, this.fee);
    }

    public int getQuestionLimit() {
        return questionLimit;
    }

    public void setQuestionLimit(int questionLimit) {
        int ov = this.questionLimit;
        this.questionLimit = questionLimit;
        changeSupport.firePropertyChange("questionLimit", ov, questionLimit);
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        int ov = this.timeLimit;
        this.timeLimit = timeLimit;
        changeSupport.firePropertyChange("timeLimit", ov, timeLimit);
    }

    /**
     * Null or empty input returns null before Gson is created; otherwise the string is expected in
     * the shape toJsonString writes.
     */
    public static User fromLocalJSONString(String jsonString) {
        if(jsonString == null || jsonString.length() == 0)
            return null;

        User user = null;
        Gson gson = new Gson();
        // Gson fills the fields reflectively rather than through the setters, so no change events
        // fire while parsing.
        user = gson.fromJsonWithNoException(jsonString, User.class);
        return user;
    }

    /**
     * Overwrites the profile by assigning fields directly, so no listener is notified. Missing
     * keys turn strings into empty strings and numbers into zero through the org.json opt
     * accessors, except id and fee, which are handled separately. userType and product are not
     * read and keep their old values.
     */
    public void fromWebJSON(JSONObject json) {
        // When the response has no id key, the user id held in shared preferences for the
        // application context is used instead.
        if(json.has("id"))
            id = json.optInt("id");
        else
            id = YihuSharedPrefrence.getUserId(ApplicationContext.getInstance());
        name = json.optString("name");
        gender = json.optInt("gender");
        avatar = json.optString("headImg");
        hospitalId = json.optInt("hospitalId");
        hospitalName = json.optString("hospitalName");
        deptId = json.optInt("deptId");
        deptName = json.optString("deptName");
        titleId = json.optInt("titleId");
        titleName = json.optString("titleName");
        isVerified = json.optInt("isVerified");
        verifyStatus = json.optInt("verifyStatus");
        // Only fee keeps its previous value when its key is absent, e.g. a payload without fee
        // leaves 30.0 at 30.0, while a missing timeLimit drops to 0.
        if(json.has("fee"))
            fee = json.optDouble("fee");
        timeLimit = json.optInt("timeLimit");
        questionLimit = json.optInt("questionLimit");
        // Several server keys differ from the field names: bank_id feeds bankId, headImg feeds
        // avatar, isPause feeds pauseSwitch and consultHour feeds outPatientTime.
        bankId = json.optInt("bank_id");
        pushSwitch = json.optInt("pushSwitch");
        firstFreeSwitch = json.optInt("firstFreeSwitch");
        nickName = json.optString("nickName");
        pauseSwitch = json.optInt("isPause");
        speciality = json.optString("speciality");
        mobile = json.optString("mobile");
        outPatientTime = json.optString("consultHour");
        isExpert = json.optInt("isExpert");
        phoneService = json.optInt("phoneService");
        tag = json.optString("tag");
        qrCode = json.optString("qrCode");
        visitService = json.optInt("visitService");
        introduction = json.optString("introduction");
    }

    /**
     * Serializes this object with Gson; fromLocalJSONString turns the resulting string back into a
     * User.
     */
    public String toJsonString() {
        String jsonString = null;
        Gson gson = new Gson();
        jsonString = gson.toJson(this);
        return jsonString;
    }

    /**
     * Both listener methods delegate to changeSupport and throw a NullPointerException if
     * setChangeSupport has not been called.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Copies the editable profile fields from u by direct assignment and fires no events. id,
     * nickName, userType, product, isExpert, phoneService, visitService, tag, qrCode and
     * introduction are not copied and keep this object's values; u must be non-null.
     */
    public void copy(User u) {
        name = u.getName();
        gender = u.getGender();
        avatar = u.getAvatar();
        hospitalId = u.getHospitalId();
        hospitalName = u.getHospitalName();
        deptId = u.getDeptId();
        deptName = u.getDeptName();
        titleId = u.getTitleId();
        titleName = u.getTitleName();
        isVerified = u.getIsVerified();
        verifyStatus = u.getVerifyStatus();
        fee = u.getFee();
        timeLimit = u.getTimeLimit();
        questionLimit = u.getQuestionLimit();
        bankId = u.getBankId();
        pushSwitch = u.getPushSwitch();
        firstFreeSwitch = u.getFirstFreeSwitch();
        pauseSwitch = u.getPauseSwitch();
        speciality = u.getSpeciality();
        mobile = u.getMobile();
        outPatientTime = u.getOutPatientTime();
    }

    private String name;
    private int gender;
    private String avatar;
    private int hospitalId;
    private String hospitalName;
    private int deptId;
    private String deptName;
    private int titleId;
    private String titleName;
    private int isVerified;
    private int verifyStatus;
    private double fee;
    private int timeLimit;
    private int questionLimit;
    private int bankId;
    private int pushSwitch;
    private int firstFreeSwitch;
    private int userType;
    private int visitService;
    private int phoneService;
    private String tag;
    private String qrCode;
    private String introduction;
    private int isExpert;
}
