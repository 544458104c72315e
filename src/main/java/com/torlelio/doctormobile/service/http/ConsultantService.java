/*
 * Builds loopj RequestParams for consultant account actions and hands them to the inherited get,
 * post or postWithNoOtherParams. These actions cover login, registration, SMS codes, password
 * reset, profile fields, consultation settings, certification, push and bank details. Every call
 * names its server action with an "m" value, in the parameters or, for the image upload, in the
 * query string. Login, registration, code and password calls go to "/auth", the upload goes to
 * "/file", and all others go to "/consultant". No method returns a value or keeps state of its
 * own, so replies are handled outside these methods.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;

import java.io.File;

import org.androidannotations.annotations.EBean;

@EBean
public class ConsultantService extends BaseHttpService {
    /**
     * The account and password are sent as given, with platform fixed to "consultant" so the
     * "login" action knows which kind of account is signing in.
     */
    public void login(String userName, String password){
        RequestParams params = new RequestParams();
        params.put("m","login");
        params.put("account",userName);
        params.put("password",password);
        params.put("platform","consultant");
        post("/auth", params);
    }

    /**
     * The first registration step sends the mobile, the password and the code under "code". Source
     * is always "0" and platform always "consultant", whatever the caller passes.
     */
    public void registerBaseInfo(String mobile, String password, String validCode){
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", validCode);

        params.put("source", "0");
        params.put("platform","consultant");
        params.put("m","register");

        post("/auth", params);
    }

    /**
     * Sends the same request as sendForgetPassword: action sendValidCode with type "sms", sent
     * with get. Only the order of the puts differs.
     */
    public void requestValidCode(String mobile){
        RequestParams params = new RequestParams();
        params.put("mobile",mobile);
        params.put("type","sms");
        params.put("m","sendValidCode");
        get("/auth",params);
    }

    /**
     * The profile step sends names together with their numeric ids for hospital, department and
     * title. Only uid is turned into text first, with ""+uid, so 42 is sent as "42".
     */
    public void registerDetailInfo(
            int uid,
            String name,
            String hospitalName,
            int hospitalId,
            String deptName,
            int deptId,
            String titleName,
            int titleId,
            String commendId,
            String customName) {

        RequestParams params = new RequestParams();
        params.put("m","updateConsultantInfo");
        params.put("consultantId",""+ uid);
        params.put("realName",name);
        params.put("hospitalId",hospitalId);
        params.put("hospitalName",hospitalName);
        params.put("deptId",deptId);
        params.put("deptName",deptName);
        params.put("titleId",titleId);
        params.put("titleName",titleName);
        params.put("commend_id",commendId);

        // custom_name is added only when hospitalId is exactly -1 and a name is given. A
        // hospitalId of 5 never sends it, even when customName is set, and -1 with a null name
        // sends no custom_name at all.
        if(hospitalId==-1 && customName!=null){
            params.put("custom_name",customName);
        }
        post("/consultant", params);
    }

    /**
     * Identical on the wire to requestValidCode; it asks for an SMS code for the given mobile.
     */
    public void sendForgetPassword(String mobile) {
        RequestParams params = new RequestParams();
        params.put("m","sendValidCode");
        params.put("mobile",mobile);
        params.put("type","sms");
        get("/auth",params);
    }

    /**
     * The new password is sent together with the mobile and the SMS code under action setPwd.
     */
    public void resetPassword(String mobile,String code,String password) {
        RequestParams params = new RequestParams();
        params.put("mobile",mobile);
        params.put("code",code);
        params.put("password",password);
        params.put("m","setPwd");
        post("/auth", params);
    }

    /**
     * Read-only query sent with get and carrying nothing but the action name.
     */
    public void getUserInfo(){
        RequestParams params = new RequestParams();
        params.put("m","info");
        get("/consultant",params);
    }

    public void offline() {
        RequestParams params = new RequestParams();
        params.put("m","offline");
        get("/consultant",params);
    }

    /**
     * hospitalName always carries customName here, for any id, unlike registerDetailInfo where the
     * name is sent only for id -1.
     */
    public void modifyUserHospital(int id ,String customName) {
        RequestParams params = new RequestParams();
        params.put("hospitalId",id);
        params.put("hospitalName",customName);
        params.put("m","updateHospital");
        post("/consultant",params);
    }

    /**
     * The price is put as an int, so fractional amounts cannot be expressed by this call.
     */
    public void modifyConsultFee(int price) {
        RequestParams params = new RequestParams();
        params.put("price",price);
        params.put("m","setConsultPrice");
        post("/consultant",params);
    }

    public void modifyQuestionLimit(int questionLimit) {
        RequestParams params = new RequestParams();
        params.put("questionNum",questionLimit);
        params.put("m","setConsultQuestionLimit");
        post("/consultant",params);
    }

    public void modifyTimeLimit(int timeLimit) {
        RequestParams params = new RequestParams();
        params.put("hours",timeLimit);
        params.put("m","setConsultTimeLimit");
        post("/consultant",params);
    }

    public void saveSpeciality(String speciality) {
        RequestParams params = new RequestParams();
        params.put("speciality",speciality);
        params.put("m","setSpeciality");
        post("/consultant",params);
    }

    public void saveOutPatientTime(String outPatientTime) {
        RequestParams params = new RequestParams();
        params.put("outPatientTime",outPatientTime);
        params.put("m","outPatientTimeSave");
        post("/consultant",params);
    }

    /**
     * The code and the new mobile are sent together, so the server can check the code against that
     * number in one request.
     */
    public void saveMobile(String validCode,String mobile) {
        RequestParams params = new RequestParams();
        params.put("code",validCode);
        params.put("mobile",mobile);
        params.put("m","updateMobile");
        post("/consultant",params);
    }

    public void getQrCode() {
        RequestParams params = new RequestParams();
        params.put("m","getQrcode");
        get("/consultant",params);
    }

    /**
     * loopj's RequestParams.put(String, File) throws FileNotFoundException when the path does not
     * exist. The catch turns that into sendFailureMessage with status 0 and no headers or body, so
     * the caller gets a failure callback instead of an exception. The token is spliced into the
     * query by String.format exactly as given, and the parameters carry only the file.
     */
    public void uploadImage(String filePath,String token) {
        try {
            RequestParams params = new RequestParams();

            File file = new File(filePath);
            params.put("uploadFile", file);
            postWithNoOtherParams(String.format("/file?m=upload&type=img&token=%s", token), params);
        } catch (Exception e) {
            responseHandler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * All certificate image names travel as one string under "imagNames"; any joining of several
     * names is up to the caller.
     */
    public void postCertRequest(String certImages) {
        RequestParams params = new RequestParams();
        params.put("imagNames",certImages);
        params.put("m","commitVerifyInfo");
        post("/consultant",params);
    }

    public void getCertStatus() {
        RequestParams params = new RequestParams();
        params.put("m","certStatus");
        get("/consultant",params);
    }

    public void uploadAvatar(String avatarImage) {
        RequestParams params = new RequestParams();
        params.put("imageName",avatarImage);
        params.put("m","updateAvatar");
        post("/consultant",params);
    }

    /**
     * The pause flag is an int rather than a boolean, and is sent as pauseEnable unchanged.
     */
    public void holdService(int isPause) {
        RequestParams params = new RequestParams();
        params.put("pauseEnable",isPause);
        params.put("m","setPauseSwitch");
        post("/consultant",params);
    }

    public void setFirstFreeSwitch(int switchStatus) {
        RequestParams params = new RequestParams();
        params.put("firstFreeEnable",switchStatus);
        params.put("m","setFirstFreeSwitch");
        post("/consultant",params);
    }

    public void pushClientId(String clientId) {
        RequestParams params = new RequestParams();
        params.put("client_id",clientId);
        params.put("m","pushClientId");
        post("/consultant",params);
    }

    public void savePushSwitch(int switchStatus) {
        RequestParams params = new RequestParams();
        params.put("m","pushSwitch");
        params.put("pushEnable",switchStatus);
        post("/consultant",params);
    }

    public void getUserBankInfo(){
        RequestParams params = new RequestParams();
        params.put("m","bankInfo");
        get("/consultant",params);
    }

    /**
     * For the bank card and for the ID card, the changed flag picks what is sent. When the flag is
     * false, the stored encrypted value is sent back; when it is true, the newly typed raw value
     * is sent. For example, isBankCardChanged=false with isIdCardChanged=true sends
     * encryptBankCard as bankCardId and idCard as idCard.
     */
    public void bindBankInfo(int bankId, String bankCard, String bankName
            , String bankDetail,String idCard,String encryptBankCard, String encryptIdCard
            ,boolean isBankCardChanged,boolean isIdCardChanged){
        RequestParams params = new RequestParams();
        params.put("bankId",bankId);
        params.put("bankCardId",!isBankCardChanged?encryptBankCard:bankCard);
        params.put("bankName",bankName);
        params.put("bankBranch",bankDetail);
        params.put("idCard",!isIdCardChanged?encryptIdCard:idCard);
        params.put("m","bindBankCard");
        post("/consultant",params);
    }

    public void updateUserName(String name){
        RequestParams params = new RequestParams();
        params.put("m","updateRealName");
        params.put("realName",name);
        post("/consultant",params);
    }

    /**
     * deptId is sent as text via String.valueOf, so 7 becomes "7", while updateTitle below puts
     * its id as an int.
     */
    public void updateDept(int deptId,String name){
        RequestParams params = new RequestParams();
        params.put("m","updateDept");
        params.put("deptId",String.valueOf(deptId));
        params.put("deptName",name);
        post("/consultant",params);
    }

    public void updateTitle(int titleId,String name){
        RequestParams params = new RequestParams();
        params.put("titleId",titleId);
        params.put("titleName",name);
        params.put("m","updateTitle");
        post("/consultant",params);
    }



}
