/*
 * Shows the user's unsettled and settled totals, fetched once on view setup. From here the user
 * can open the open-account list, the closed-account list or the bank binding screen. The totals
 * from the response are kept in fields so each list button does nothing while its total is zero.
 */
package com.torlelio.doctormobile.activity.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.service.http.AccountService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_account)
public class MyAccountActivity extends BaseActivity {

    @ViewById
    protected TextView tvOpenAccount;
    @ViewById
    protected TextView tvClosedAccount;
    @ViewById
    protected ImageView ivClosedIndicator;
    @ViewById
    protected ImageView ivOpenIndicator;

    @Bean
    protected AccountService httpAccountService;

    private double openAccount;

    private double closedAccount;

    @AfterViews
    public void init() {
        initTitle(R.string.title_my_account);
        enableBackButton();
        httpAccountService.setResponseHandler(new JsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject json) {
                final JSONObject item = json.optJSONObject("item");
                // In the "item" object, "unsettle" is the open total and "settle" is the closed
                // total. optDouble yields NaN when a key is missing.
                updateAccount(item.optDouble("unsettle"), item.optDouble("settle"));
            }
        });
        httpAccountService.getUserAccount();
    }

    @Click(R.id.topayment)
    void openOpenAccount() {
        // Until the response arrives the field is still 0, so this button does nothing before a
        // nonzero total is loaded.
        if (openAccount == 0) {
            return;
        }
        OpenAccountListActivity_.intent(this).start();

    }

    @Click(R.id.submission)
    void openClosedAccount() {
        // Same zero guard, applied to the closed total.
        if (closedAccount == 0) {
            return;
        }
        ClosedAccountListActivity_.intent(this).start();
    }

    @Click(R.id.bindwithbank)
    void openMyBank() {
        MyBankActivity_.intent(this).start();
    }

    protected void updateAccount(double openAccount, double closedAccount) {
        this.openAccount = openAccount;
        this.closedAccount = closedAccount;
        // Both totals are shown with two decimals, e.g. 1234.5 displays as "1234.50".
        tvOpenAccount.setText(String.format("%1$.2f", openAccount));
        tvClosedAccount.setText(String.format("%1$.2f", closedAccount));
        // A zero total hides its arrow indicator to match the inactive button. Nothing here makes
        // an indicator visible again.
        if (openAccount == 0) {
            ivOpenIndicator.setVisibility(View.GONE);
        }
        if (closedAccount == 0) {
            ivClosedIndicator.setVisibility(View.GONE);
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
