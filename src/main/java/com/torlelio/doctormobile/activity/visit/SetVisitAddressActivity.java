/*
 * Lets the user enter the address for a visit, then either continues the new-visit flow or returns
 * the edited address. If no address extra was passed, saving forwards the trimmed text to
 * SetVisitPriceActivity under request 10032, along with the type id, type name and visit list. An
 * OK result from that screen then finishes this one, so the whole creation chain closes together.
 * If an address was passed, saving returns the new text under the "address" key instead.
 */
package com.torlelio.doctormobile.activity.visit;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.model.VisitDetail;
import com.torlelio.doctormobile.util.UIHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_set_visit_address)
public class SetVisitAddressActivity extends BaseActivity{

    @ViewById
    EditText etAddress;

    @Extra
    String address;
    @Extra
    String visitId;
    @Extra
    String visitTypeName;
    @Extra
    int visitTypeId;
    @Extra
    ArrayList<VisitDetail> visitList;

    @AfterViews
    protected void init(){
        initTitle(R.string.title_visit_address);
        enableBackButton();
        getRightButton().setText(R.string.text_save);

        // The field is prefilled only when editing an existing visit; an empty extra means a new
        // visit is being created.
        if (!TextUtils.isEmpty(address)){
            etAddress.setText(address);
        }
    }

    @Click(R.id.btnNavRight)
    protected void onNavRightClick(){

        // Text made only of spaces trims to empty, so it shows an alert and nothing is saved.
        if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            UIHelper.croutonAlert(this, getString(R.string.tip_add_visit_no_address));
        }else
        if (TextUtils.isEmpty(address)){
            SetVisitPriceActivity_.intent(this)
                    .visitTypeId(visitTypeId)
                    .visitTypeName(visitTypeName)
                    .visitAddress(etAddress.getText().toString().trim())
                    .visitList(visitList)
                    .startForResult(10032);
        }else {
            address = etAddress.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("address", address);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OnActivityResult(10032)
    protected void addVisit(int resultCode, Intent data){
        // Only an OK result is passed upward; backing out of the price screen leaves the user here
        // to change the address.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
