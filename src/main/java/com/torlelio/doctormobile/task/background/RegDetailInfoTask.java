/*
 * Second registration step. Picker callbacks store the chosen hospital, department and title ids
 * and show their names in black. saveDetailInfo checks that a name and all three ids are set, then
 * sends them with the user id saved by the first step. On success the host opens login; server
 * errors appear as alerts.
 */
package com.torlelio.doctormobile.task.background;

import android.widget.EditText;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.RegDetailInfoActivity;
import com.torlelio.doctormobile.service.http.ConsultantService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.json.JSONObject;

/**
 * 功能：注册第二步，发送请求注册详细信息（医院，职称，科室等）
 */
@EBean
public class RegDetailInfoTask {

    @RootContext
    protected RegDetailInfoActivity context;
    @ViewById
    protected TextView tvDept;
    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected TextView tvHospital;
    @ViewById
    protected EditText etInviteCode;
    @ViewById
    protected EditText etUserName;

    @Bean
    protected ConsultantService httpConsultantService;

    @ColorRes(R.color.black)
    protected int BLACK_COLOR;

    /*
     * 以下四个参数为详细信息注册时，联网请求需要用到的参数;
     * 若用户未选择下拉框中的数据，则以下参数为0
     */
    protected int hospitalId;
    /**
     * Like hospitalId, an id of 0 counts as nothing chosen, and validation rejects it.
     */
    protected int deptId;
    protected int titleId;
    /**
     * Set only by hospitalChosen, to the same name shown in tvHospital. It is null until a
     * hospital is picked, a case validation already blocks because hospitalId is still 0.
     */
    private String customHospitalName;

    // ===========================================选择下拉框中数据，更新显示用户选择的数据==========================================

    public void hospitalChosen(int hospitalId, String hospitalName) {
        // Each call overwrites the previous pick and repaints the text with BLACK_COLOR.
        this.hospitalId = hospitalId;
        tvHospital.setText(hospitalName);
        customHospitalName = hospitalName;
        tvHospital.setTextColor(BLACK_COLOR);
    }

    public void deptChosen(int deptId, String deptName) {
        this.deptId = deptId;
        tvDept.setText(deptName);
        tvDept.setTextColor(BLACK_COLOR);
    }

    public void titleChosen(int titleId, String titleName) {
        this.titleId = titleId;
        tvTitle.setText(titleName);
        tvTitle.setTextColor(BLACK_COLOR);
    }

    // =======================================更多注册信息数据校验===================================================================
    private boolean validDetailInfo() {
        boolean validFlag = true; // 默认数据都已经输入
        // etUserName.length() counts characters, so a name made only of spaces passes; one shared
        // alert covers every missing item.
        if (etUserName.length() == 0 || hospitalId == 0 || deptId == 0 || titleId == 0) {
            validFlag = false;
            UIHelper.croutonAlert(context, context.getString(R.string.tip_info_not_completed));
        }
        return validFlag;
    }

    // ===========================================发送更多注册信息联网请求===============================================

    public void saveDetailInfo() {
        if (validDetailInfo()) {
            // The handler is set on the shared service right before the call, so this request's
            // reply reaches it.
            httpConsultantService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
                @Override
                public void onSuccess(JSONObject json) {
                    context.openLoginActivity();
                }

                @Override
                public void onError(int errorCode, String failDesc, JSONObject errorInfo) {
                    UIHelper.croutonAlert(context, failDesc);
                }
            });
            // The user id comes from YihuSharedPrefrence, which the first step fills. Names are
            // trimmed before sending, while the invite code is sent as typed.
            httpConsultantService.registerDetailInfo(YihuSharedPrefrence.getUserId(context), etUserName.getText().toString(),
                    tvHospital.getText().toString().trim(),
                    hospitalId,
                    tvDept.getText().toString().trim(),
                    deptId,
                    tvTitle.getText().toString().trim(),
                    titleId,
                    etInviteCode.getText().toString(), customHospitalName);
        }
    }


}
