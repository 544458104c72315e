/*
 * Tool tab: after its views bind it sets the navigation title, and each tool tile's click starts
 * exactly one activity. Analytics session tracking is called in onResume and onPause.
 */
package com.torlelio.doctormobile.fragment;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.followup.n.FollowUpTemplateManagerActivity_;
import com.torlelio.doctormobile.activity.mass.MassMainActivity_;
import com.torlelio.doctormobile.activity.phone.PhoneMainActivity_;
import com.torlelio.doctormobile.activity.plus.PlusListActivity_;
import com.torlelio.doctormobile.activity.settings.info.CustomOutPatientActivity_;
import com.torlelio.doctormobile.activity.visit.VisitMainActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tool)
public class ToolFragment extends Fragment {

    @ViewById
    TextView tvNavTitle;

    @AfterViews
    void init() {
        tvNavTitle.setText(R.string.text_tool);
    }

    @Click(R.id.tool_follow)
    protected void openFollowUp() {
        FollowUpTemplateManagerActivity_.intent(this).start();
    }

    @Click(R.id.tool_mass)
    protected void openMass() {
        MassMainActivity_.intent(this).start();
    }

    /**
     * The tool_plus tile starts the custom outpatient activity. The tool_improver tile below
     * starts the plus list activity.
     */
    @Click(R.id.tool_plus)
    protected void openClinic() {
        CustomOutPatientActivity_.intent(this).start();
    }

    @Click(R.id.tool_improver)
    protected void openPlus() {
        PlusListActivity_.intent(this).start();
    }

    @Click(R.id.tool_visit)
    protected void openVisit() {
        VisitMainActivity_.intent(this).start();
    }

    @Click(R.id.tool_phone)
    protected void opnePhone(){
        PhoneMainActivity_.intent(this).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with MobclickAgent.onPause in onPause, so analytics sees this tab's visible time
        // as a session.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(getActivity());
    }
}
