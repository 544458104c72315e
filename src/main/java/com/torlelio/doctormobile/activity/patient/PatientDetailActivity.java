/*
 * Shows one patient's details and lets the doctor edit them. On start, the contact is read from
 * local data, and two tasks are asked for the customer info and the follow-up template binding.
 * Their results come back as EventBus events handled on the main thread. Row clicks log an
 * analytics event and open sub-screens. Those started for a result use fixed request codes whose
 * @OnActivityResult handlers save through PatientDetailTask and refresh the row. currentPrice,
 * phoneNumber, age, gender and bindTemplateRecordId are filled by event handlers and read later by
 * click handlers, so taps made before the events arrive see their defaults.
 */
package com.torlelio.doctormobile.activity.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.casebook.CustomerCaseBookListActivity_;
import com.torlelio.doctormobile.activity.chat.MyChatListActivity_;
import com.torlelio.doctormobile.activity.followup.n.FollowUpTemplateManagerActivity_;
import com.torlelio.doctormobile.activity.followup.n.RecordDetailActivity_;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.dialog.SelectAlternativeItemVerticalDialog;
import com.torlelio.doctormobile.event.CustomerInfoLoadedEvent;
import com.torlelio.doctormobile.event.SetPatientCustomPriceEvent;
import com.torlelio.doctormobile.event.TemplateBindStatusEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.Customer;
import com.torlelio.doctormobile.service.logic.SessionService;
import com.torlelio.doctormobile.task.background.customer.PatientDetailTask;
import com.torlelio.doctormobile.task.background.followup.FollowUpTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_patient_detail)
public class PatientDetailActivity extends BaseActivity {

    /**
     * Set from the loaded customer info and from price-change events. It stays 0 until the first
     * of these arrives, and is handed to the price screen.
     */
    private double currentPrice;
    private CustomerContact customerContact;
    /**
     * Stays null until customer info arrives with a mobile that is neither empty nor the text
     * "null". The call dialog and contact insertion depend on it.
     */
    private String phoneNumber;
    /**
     * Set together with phoneNumber, so it stays 0 when the customer has no usable mobile.
     */
    private int age;
    private int gender;
    /**
     * An empty or null value means no template is bound, which sends openFollowUp to the template
     * manager instead of the record detail.
     */
    private String bindTemplateRecordId;
    private String bindTemplateTitle;
    @ViewById protected ImageView imgAvatar;
    @ViewById protected ImageButton btnRightMore;
    @ViewById protected TextView tvName;
    @ViewById protected TextView labelMobile;
    @ViewById protected TextView tvMobile;
    @ViewById protected TextView tvMemo;
    @ViewById protected TextView tvGroup;
    @ViewById protected TextView tvCustomPrice;
    @ViewById protected TextView tvBindTemplateName;
    @Extra("customerId") protected int customerId;
    @Extra("patientId") protected String patientId;
    @Extra protected ArrayList<PhotoModel> photoModels;
    @Bean protected PatientDetailTask task;
    @Bean protected ImageLoaderManager imageLoaderManager;
    @Bean SessionService logicSessionService;
    @Bean FollowUpTask followUpTask;

    @AfterViews
    protected void init(){
        enableBackButton();
        initTitle(R.string.title_patient_detail);
        initViews();
        // Both calls return their results asynchronously, as a CustomerInfoLoadedEvent and a
        // TemplateBindStatusEvent.
        task.loadCustomerInfo(customerId);
        followUpTask.getTemplateBindStatus(customerId);
    }

    private void initViews() {
        btnRightMore.setImageResource(R.drawable.icon_patient_remove);
        btnRightMore.setVisibility(View.VISIBLE);
        // The contact is looked up by both customerId and patientId. The handlers below rely on
        // customerContact, so a missing one ends the screen here.
        customerContact = task.findCustomerContact(customerId, patientId);
        if(customerContact == null){
            Toast.makeText(this, R.string.tip_data_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setNoteName();
        if(!TextUtils.isEmpty(customerContact.getDescription())){
            tvMemo.setText(customerContact.getDescription());
        }
        // The avatar is shown rounded, with a size of 30dp converted to pixels for this display.
        imageLoaderManager.displayRoundImage(this, imgAvatar, customerContact.getAvatar(), AppUtils.dip2px(this, 30), true);

        // Group id 0 is the default group. An id whose group is not found also shows the default
        // name.
        if(customerContact.getGroupId() == 0){
            tvGroup.setText(getString(R.string.text_default_group));
        }else {
            CustomerGroup customerGroup = task.findCustomerGroup(customerContact.getGroupId());
            tvGroup.setText(customerGroup == null ? getString(R.string.text_default_group) : customerGroup.getName());
        }
    }

    /**
     * Only logs the click and asks for confirmation. Removal itself happens in
     * MyPositiveButtonListener.
     */
    @Click(R.id.btnRightMore)
    protected void removePatient(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "DeleteButton");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        showRemoveconfirmDialog();
    }

    private void showRemoveconfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip_delete_customer_dialog);
        builder.setMessage(R.string.text_delete_customer_dialog);
        builder.setPositiveButton(getString(R.string.text_confirm), new MyPositiveButtonListener());
        builder.setNegativeButton(getString(R.string.text_cancel), null).create().show();
    }

    /**
     * Runs on the dialog's confirm button and asks the task to remove this customer and patient
     * pair.
     */
    class MyPositiveButtonListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            task.removeCustomerContact(customerId, patientId);
        }

    }

    @Click(R.id.tvMobile)
    protected void openPhoneDialog(){
        // The literal string "null" counts as no number, as in the customer-info handler. Before
        // that info arrives, tapping does nothing.
        if(!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("null")){
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ClickAction", "PhoneNumberView");
            MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);

            SelectAlternativeItemVerticalDialog dialog = new SelectAlternativeItemVerticalDialog(this);
            dialog.setTopText(getResources().getString(R.string.title_phone_dialog_call));
            dialog.setBottomText(getResources().getString(R.string.title_phone_dialog_write_contact));
            dialog.setTopViewClickListener(onTopViewClickListener);
            dialog.setBottomViewClickListener(onBottomViewClickListener);
            dialog.getDialog().show();
        }
    }

    private SelectAlternativeItemVerticalDialog.OnTopViewClickListener onTopViewClickListener = new SelectAlternativeItemVerticalDialog.OnTopViewClickListener() {
        @Override
        public void onClick() {
            // ACTION_CALL places the call directly rather than opening the dialer, which Android
            // allows only with the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    };

    private SelectAlternativeItemVerticalDialog.OnBottomViewClickListener onBottomViewClickListener = new SelectAlternativeItemVerticalDialog.OnBottomViewClickListener() {
        @Override
        public void onClick() {
            insertContact();
        }
    };

    @Click(R.id.tvNameRow)
    protected void openNoteName(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "NoteNameView");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        // Request code 10013 returns to saveNoteName. Likewise, 10014 returns to saveMemo and
        // 10015 returns to setGroupName.
        CustomNoteNameActivity_.intent(this).name(customerContact.getNoteName()).startForResult(10013);
    }

    @Click(R.id.tvMemoRow)
    protected void openMemo(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "MemoView");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        PatientMemoActivity_.intent(this).content(customerContact.getDescription()).startForResult(10014);
    }

    @Click(R.id.tvGroupRow)
    protected void openGroupList(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "GroupView");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        PatientGroupListActivity_.intent(this).selectable(true).selectedGroupId(customerContact.getGroupId()).startForResult(10015);
    }

    @Click(R.id.tvCaseRow)
    protected void openCase(){

    }

    @Click(R.id.tvSessionRow)
    protected void openSession(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "SessionsView");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        // Opens the chat list filtered to this customer and patient. It is started without a
        // result, so nothing here changes on return.
        MyChatListActivity_.intent(this).customerId(customerId).patientId(patientId).start();
    }

    @Click(R.id.rowCustomPrice)
    protected void openCustomPrice(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "CustomerPrice");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        // Passes the last price seen. This is 0 if customer info has not arrived yet, which the
        // price screen shows as free.
        CustomPriceActivity_.intent(this).customerId(customerId).price(currentPrice).start();
    }

    @Click(R.id.tvOpenNameTitle)
    protected void openCaseBookList(){
        // phoneNumber, age and gender are still null or 0 here when the customer has no usable
        // mobile.
        CustomerCaseBookListActivity_.intent(this).contact(customerContact).photoModels(photoModels).phoneNumber(phoneNumber).age(age).gender(gender).start();
    }

    @Click(R.id.layoutFollowUp)
    protected void openFollowUp(){
        // With no bound record, the template manager opens in bind mode and answers on 10029.
        // Otherwise the bound record opens and answers on 10030.
        if(TextUtils.isEmpty(bindTemplateRecordId)){
            FollowUpTemplateManagerActivity_.intent(this).isRequestBind(true).customerId(customerId).customerName(customerContact.getName()).memberId(patientId).startForResult(10029);
        }else {
            RecordDetailActivity_.intent(this).recordId(bindTemplateRecordId).startForResult(10030);
        }
    }

    @OnActivityResult(10030)
    protected void requestRecordDetail(int code, Intent data){
        // RESULT_OK from the record detail is taken as an unbind. Clearing the id makes the next
        // tap open the template manager again.
        if(code == Activity.RESULT_OK){
            bindTemplateRecordId = "";
            bindTemplateTitle = getString(R.string.title_no_record);
            tvBindTemplateName.setText(bindTemplateTitle);
        }
    }

    @Click(R.id.rowSendMessage)
    protected void openChat(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ClickAction", "SendMessageButton");
        MobclickAgent.onEvent(this, "PatientDetailActivityClickEvent", hashMap);
        // endTime is 0 when there is no session, or else the session end time in epoch
        // milliseconds.
        TalkSession talkSession = logicSessionService.getTalkSession(customerId);
        ChatActivity_.intent(this)
                .customerId(customerId)
                .patientId(patientId)
                .customerName(customerContact.getName())
                .customerAvatar(customerContact.getAvatar())
                .endTime(talkSession == null? 0 : talkSession.getEndtime().getTime()).start();
    }

    @OnActivityResult(10013)
    protected void saveNoteName(int result, Intent data){
        if(result == Activity.RESULT_OK){
            // The note-name screen returns the new name under the "name" extra. The label is then
            // rebuilt from customerContact.
            String name = data.getStringExtra("name");
            task.saveCustomerNoteName(customerContact, name);
            setNoteName();
        }
    }

    @OnActivityResult(10014)
    protected void saveMemo(int result, Intent data){
        if(result == Activity.RESULT_OK){
            // The memo screen returns its text under "content", and the row shows it directly
            // after saving.
            String memo = data.getStringExtra("content");
            task.saveCustomerMemo(customerContact, memo);
            tvMemo.setText(memo);
        }
    }

    @OnActivityResult(10015)
    protected void setGroupName(int result, Intent data){
        if(result == Activity.RESULT_OK){
            String groupName = data.getStringExtra("name");
            tvGroup.setText(groupName);
            // The group id arrives as a long "id" extra and is narrowed to int. If it is missing,
            // it becomes 0, the default group.
            int groupId = (int) data.getLongExtra("id", 0);
            task.saveCustomerGroupId(customerContact, groupId);
        }
    }

    @OnActivityResult(10029)
    protected void bindTemplateResult(int result, Intent data){
        if(result == Activity.RESULT_OK){
            // The template manager returns the bound record under "record_id" and its title under
            // "template_name".
            bindTemplateRecordId = data.getStringExtra("record_id");
            bindTemplateTitle = data.getStringExtra("template_name");
            tvBindTemplateName.setText(bindTemplateTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration lasts from creation to destruction, so a price saved on the price screens
        // updates this row before the user returns.
        super.onCreate(savedInstanceState);
        // 打开注册
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(CustomerInfoLoadedEvent event){
        Customer customer = event.getCustomer();
        // The price row is always refreshed. The phone, age and gender fields below change only
        // when the mobile is usable.
        setCustomPriceTextView(customer.getCustomPrice());
        if (!TextUtils.isEmpty(customer.getMobile()) && !customer.getMobile().equals("null")) {
            labelMobile.setVisibility(View.VISIBLE);
            phoneNumber = customer.getMobile();
            age = customer.getAge();
            gender = customer.getGender();
            tvMobile.setText(phoneNumber);
        }

        currentPrice = customer.getCustomPrice();
    }

    public void onEventMainThread(SetPatientCustomPriceEvent event){
        // Keeps currentPrice in step with the row, so reopening the price screen shows the new
        // value as selected.
        currentPrice = event.getPrice();
        setCustomPriceTextView(event.getPrice());
    }

    public void onEventMainThread(TemplateBindStatusEvent event){
        bindTemplateRecordId = event.getRecordId();
        bindTemplateTitle = event.getTitle();
        // An empty record id leaves the template label as the layout set it.
        if(!TextUtils.isEmpty(bindTemplateRecordId)){
            tvBindTemplateName.setText(bindTemplateTitle);
        }
    }

    public void close(){
        finish();
    }

    private void setCustomPriceTextView(double price) {
        // -1 shows no custom price and 0 shows free. Any other value drops its fraction and is
        // followed by the unit text, so 35.8 shows as "35" and the unit.
        if (price == -1) {
            tvCustomPrice.setText(getString(R.string.text_no_custom_price));
        } else if (price == 0) {
            tvCustomPrice.setText(getString(R.string.text_free));
        } else {
            String unitText = getString(R.string.text_fee_unit);
            tvCustomPrice.setText(String.format("%1$d" + unitText, (int)price));
        }
    }

    private void setNoteName(){
        if(customerContact != null){
            String name;
            if(TextUtils.isEmpty(customerContact.getNoteName())){
                name = customerContact.getName();
            }else {
                // For example, a note name "Aunt" and name "Li" show as "Aunt（Li）" with full-width
                // parentheses. Without a note name, only the name is shown.
                name = customerContact.getNoteName() + "（" + customerContact.getName() + "）";
            }
            tvName.setText(name);
        }
    }

    private void insertContact(){
        // Both a name and a number are needed. A missing one shows the failure toast and inserts
        // nothing.
        if(TextUtils.isEmpty(customerContact.getName()) || TextUtils.isEmpty(phoneNumber)){
            Toast.makeText(this, R.string.tip_insert_contact_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        try{
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            // Inserting empty values creates a bare raw contact. Its id links the name row and the
            // phone row inserted below.
            Uri rawContactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();

            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, customerContact.getName());
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();

            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            // The number is stored as a mobile phone entry. Any exception from these inserts shows
            // the failure toast, and rows inserted before it are not removed.
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
            Toast.makeText(this, R.string.tip_insert_contact_success, Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(this, R.string.tip_insert_contact_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen, which onPause ends.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
