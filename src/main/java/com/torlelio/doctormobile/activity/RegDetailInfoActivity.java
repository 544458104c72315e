/*
 * Step two of registration. The hospital, department and title rows each open a picker list under
 * its own request code. Each RESULT_OK answer passes its id and name to the matching
 * RegDetailInfoTask method, and a cancelled picker leaves the earlier choice. Submit hands the
 * form to the task, which calls openLoginActivity on success.
 */
package com.torlelio.doctormobile.activity;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.DeptListActivity_;
import com.torlelio.doctormobile.activity.basedata.HospitalListActivity_;
import com.torlelio.doctormobile.activity.basedata.TitleListActivity_;
import com.torlelio.doctormobile.task.background.RegDetailInfoTask;
import com.torlelio.doctormobile.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

/**
 * 注册第二步：真实姓名、医院、科室、职称、邀请码。RegDetailInfoTask 绑定输入框并提交；
 * 成功后以 RESULT_OK 结束，调用方（注册第一步或登录界面 10017）随后登录。
 */
@EActivity(R.layout.activity_reg_detail_info)
public class RegDetailInfoActivity extends BaseActivity {

    @Bean
    protected RegDetailInfoTask task;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_register_detail);
    }

    @Click(R.id.tvHospital)
    protected void openHospitalList() {
        // Request codes 10001 to 10003 must match the @OnActivityResult handlers below.
        HospitalListActivity_.intent(this).startForResult(10001);
    }

    @Click(R.id.tvDept)
    protected void openDeptList() {
        DeptListActivity_.intent(this).startForResult(10002);
    }

    @Click(R.id.tvTitle)
    protected void openTitleList() {
        TitleListActivity_.intent(this).startForResult(10003);
    }

    @OnActivityResult(10001)
    void onHospitalResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A typed-in hospital comes back with id -1.
            task.hospitalChosen(data.getIntExtra("id", 0), data.getStringExtra("name"));
        }
    }

    @OnActivityResult(10002)
    void onDeptResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A missing id extra reads as 0.
            task.deptChosen(data.getIntExtra("id", 0), data.getStringExtra("name"));
        }
    }

    @OnActivityResult(10003)
    void onTitleResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            task.titleChosen(data.getIntExtra("id", 0), data.getStringExtra("name"));
        }
    }

    @Click(R.id.btnSubmit)
    protected void submit() {
        MobclickAgent.onEvent(this, "RegisterDetailInfoClickEvent");
        // Validation and the request happen in the task; this screen only reacts to its callback.
        task.saveDetailInfo();
    }

    /**
     * Called by RegDetailInfoTask once the details are saved: back to whoever started the
     * registration, which logs in.
     */
    public void openLoginActivity() {
        // No data intent is returned; the caller logs in with credentials it already holds.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page sessions are opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the crouton messages UIHelper shows, so none outlive this screen.
        UIHelper.clearCrouton();
    }
}
