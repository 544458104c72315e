/*
 * Read-only view of one sent mass message, chosen by the messageId extra: its recipients, text and
 * optional image. init makes the customer token field non-editable and asks massTask for the
 * detail. The reply arrives as GetMassDetailEvent on the main thread, which stores it and fills
 * the views. Recipient names are also shown as one joined line in tvCustomerDetail, which the
 * "更多"/"收起" toggle expands or collapses. EventBus registration spans onCreate to onDestroy.
 */
package com.torlelio.doctormobile.activity.mass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.custom.view.contactbubble.ContactsCompletionView;
import com.torlelio.doctormobile.custom.view.contactbubble.FilteredArrayAdapter;
import com.torlelio.doctormobile.custom.view.contactbubble.TokenCompleteTextView;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.event.GetMassDetailEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.MassDetail;
import com.torlelio.doctormobile.task.background.mass.MassTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mass_detail)
public class MassDetailActivity extends BaseActivity{

    @Extra
    String messageId;
    @ViewById
    protected TextView tvCustomerDetail;
    @ViewById
    protected TextView tvText;
    @ViewById
    protected ImageView imgContent;

    @SystemService
    InputMethodManager imm;

    @Bean
    protected MassTask massTask;

    @ViewById
    protected RelativeLayout layoutCustomer;
    @ViewById
    protected ContactsCompletionView tvCustomer;
    @ViewById
    protected TextView tvCustomerInfo;

    private MassDetail massDetail;

    private List<CustomerContact> contacts;
    private ArrayAdapter<CustomerContact> adapter;
    /**
     * false means the names line is collapsed to one line.
     */
    private boolean isShowAllCustomer=false;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_mass_detail);

        tvCustomer.clear();
        tvCustomer.setText("");
        // Hides the close marks and turns off focus and clicks so the tokens cannot be edited.
        tvCustomer.setHideCloseView(true);
        layoutCustomer.setEnabled(false);
        tvCustomer.setFocusable(false);
        tvCustomer.setClickable(false);

        // The detail comes back through onEventMainThread(GetMassDetailEvent), which fills the
        // views.
        massTask.getMassDetail(messageId);
    }

    @Click
    protected void openCustomerView(){
        // Flips between expanded and collapsed; the label always names the action the next tap
        // will perform.
        if(isShowAllCustomer){
            isShowAllCustomer=false;
            tvCustomerInfo.setText("更多");
            tvCustomerDetail.setSingleLine(true);
        }else{
            isShowAllCustomer=true;
            tvCustomerInfo.setText("收起");
            tvCustomerDetail.setSingleLine(false);
        }
    }

    private void updateView() {
        contacts=massDetail.getContacts();
        // The toggle only appears with more than two recipients: 3 shows it, 2 hides it.
        if(contacts.size()>2){
            tvCustomerInfo.setVisibility(View.VISIBLE);
        }else{
            tvCustomerInfo.setVisibility(View.GONE);
        }
        // keepObject rejects every contact, so the field offers no suggestions.
        adapter = new FilteredArrayAdapter<CustomerContact>(this, R.layout.cell_contacts_completion_view,contacts) {
            @Override
            protected boolean keepObject(CustomerContact obj, String mask) {
                return false;
            }
        };
        tvCustomer.setAdapter(adapter);
        // The None click style means tapping a token does not delete it.
        tvCustomer.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.None);
        tvCustomer.setOnItemDeleteListener(new TokenCompleteTextView.OnItemDeleteListener() {
            @Override
            public void delete(int position) {
                try {
                    contacts.remove(position);
                } catch (Exception e) {

                }
            }
        });
        // Every recipient gets a token; unlike the compose screen, there is no cap at five.
        for(int i=0;i<contacts.size();i++){
            tvCustomer.addObject(contacts.get(i));
        }

        // Example: names A, B and C give "A、B、C"; an empty list gives an empty string.
        StringBuffer customerBuffer=new StringBuffer();
        for(int i=0;i<contacts.size();i++){
            if(i==0){
                customerBuffer.append(contacts.get(i).getName());
            }else{
                customerBuffer.append("、"+contacts.get(i).getName());
            }
        }
        // The names line starts collapsed each time the detail is shown.
        tvCustomerDetail.setSingleLine(true);
        tvCustomerDetail.setText(customerBuffer.toString());

        updateImageView();

        tvText.setText(massDetail.getText());
    }

    /**
     * 如果有图片地址，就显示图片
     */
    private void updateImageView() {
        // Without an image URL, imgContent is left as it is.
        if (!TextUtils.isEmpty(massDetail.getImageUrl())) {
            ImageLoaderManager.getInstance().displayChatImage(this, imgContent, massDetail.getImageUrl());
        }
    }



    @Click(R.id.tv_add_customer)
    protected void onClickCustomerEdit() {
        // Only hides the keyboard; nothing is opened from this view.
        imm.hideSoftInputFromWindow(tvCustomer.getWindowToken(), 0);
    }


    public void onEventMainThread(GetMassDetailEvent event){
        // updateView reads massDetail, so it must be stored before the call.
        massDetail=event.getMassDetail();
        updateView();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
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
