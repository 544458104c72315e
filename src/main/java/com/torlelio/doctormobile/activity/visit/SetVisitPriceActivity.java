/*
 * Lets the user pick a visit fee from six preset amounts or from a custom amount. A price of 0,
 * which is also the value when the extra is not passed, means a new visit is being created. In
 * that case the chosen fee goes on to AddVisitActivity under 10032 with the type, address and
 * visit list, and its OK result closes this screen. A non-zero price means an existing fee is
 * being edited, so the chosen fee is returned under "price". Custom amounts come from
 * CustomVisitPriceActivity under 10043 and follow the same two paths.
 */
package com.torlelio.doctormobile.activity.visit;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.model.VisitDetail;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_set_visit_price)
public class SetVisitPriceActivity extends BaseActivity{

    @StringRes(R.string.text_fee_unit)
    protected String TEXT_FEE_UNIT;
    @Extra
    int visitTypeId;
    @Extra
    String visitTypeName;
    @Extra
    String visitAddress;
    @Extra
    String visitId;
    @Extra
    int price;
    @Extra
    ArrayList<VisitDetail> visitList;

    /**
     * ids and fees are parallel arrays: button ids[i] stands for the amount fees[i].
     */
    private int[] ids = new int[]{R.id.btnFirst, R.id.btnSecond, R.id.btnThird,
            R.id.btnForth, R.id.btnFifth, R.id.btnSixth};
    private int[] fees = new int[]{50,100,200,300,500,600};

    @ViewById
    TextView tvCustomFee;

    @AfterViews
    public void init(){
        enableBackButton();
        initTitle(R.string.title_visit_price);

        initView();
    }

    @Click({R.id.firstLayout, R.id.secondLayout, R.id.thirdLayout,
            R.id.forthLayout, R.id.fifthLayout, R.id.sixthLayout})
    public void selectFee(View view){

        // Each row's tag must be a numeric string from 0 to 5 that indexes fees; e.g. tag "2"
        // picks 200.
        int index = Integer.parseInt((String)view.getTag());

        if (price == 0){
            AddVisitActivity_.intent(this)
                    .visitTypeId(visitTypeId)
                    .visitTypeName(visitTypeName)
                    .visitAddress(visitAddress)
                    .price(fees[index])
                    .visitList(visitList)
                    .startForResult(10032);
        }else {
            Intent intent = new Intent();
            intent.putExtra("price", fees[index]);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initView(){

        // Checks the preset that matches the current price and returns early, so the custom row
        // keeps its default text; e.g. price 300 checks the fourth button.
        for (int i = 0; i < fees.length; i++){
            if (fees[i] == price){
                int resId = ids[i];
                ((ImageButton)findViewById(resId)).setImageResource(R.drawable.icon_checkbox_on);
                return;
            }
        }

        // A positive price that matches no preset is shown in the custom row, e.g. 250 followed by
        // the unit string.
        if (price > 0){
            tvCustomFee.setText(price+TEXT_FEE_UNIT);
        }
    }

    @Click(R.id.tvCustomFee)
    public void openCustomSetting(){
        CustomVisitPriceActivity_.intent(this).
                currentFee(price).
                startForResult(10043);
    }

    @OnActivityResult(10043)
    protected void editCustomPrice(int resultCode, Intent data){
        if (resultCode == RESULT_OK){
            // The same 0-means-new rule applies to custom amounts; data is read without a null
            // check whenever the result is OK.
            if(price == 0){
                AddVisitActivity_.intent(this)
                        .visitTypeId(visitTypeId)
                        .visitTypeName(visitTypeName)
                        .visitAddress(visitAddress)
                        .price(data.getIntExtra("price", 0))
                        .visitList(visitList)
                        .startForResult(10032);
            }else {
                // If the "price" extra is missing, the returned price falls back to 0.
                price = data.getIntExtra("price", 0);
                Intent intent = new Intent();
                intent.putExtra("price", price);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @OnActivityResult(10032)
    protected void addVisit(int resultCode, Intent data){
        // Passes the OK result up so that the screens that opened this one can close in turn.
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
