/*
 * Lets the user pick patient contacts, grouped by contact group, and returns the picked list. The
 * previous selection arrives as an intent extra. Every onResume rebuilds the groups and their
 * contacts from CustomerService and marks a contact selected if it matches that list by customer
 * id and patient id. Taps on a contact, a group header or the select-all icon keep three levels of
 * flags in step: each contact's flag, each group's flag and isAllSelected. selectedContacts is
 * updated alongside the flags, and Confirm sends it back under EXTRAS_CONTACTS.
 */
package com.torlelio.doctormobile.activity.followup;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.adapter.SelectPatientContactListAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.task.background.customer.SelectPatientSearchResultListTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_patient)
public class SelectPatientActivity extends BaseActivity implements ExpandableListView.OnChildClickListener{
    /**
     * Key used both for the incoming prior selection and for the returned result.
     */
    public static final String EXTRAS_CONTACTS = "extras_contacts";
    @ViewById
    RelativeLayout layoutConfirm;
    @ViewById
    EditText etSearch;
    @ViewById
    ExpandableListView listView;
    @ViewById
    ImageView imgSelectAll;
    @ViewById
    TextView tvSelectedNum;
    @Bean
    CustomerService logicCustomerService;
    @Bean
    SelectPatientSearchResultListTask searchResultListTask;

    private SelectPatientContactListAdapter adapter;
    private List<CustomerGroup> groups;
    /**
     * Contacts per group, indexed like groups, so groupContacts.get(i) holds the contacts of
     * groups.get(i).
     */
    private List<List<CustomerContact>> groupContacts;
    /**
     * Every contact from the service, also the list the search task is given.
     */
    private List<CustomerContact> contacts;
    private List<CustomerContact> selectedContacts;
    /**
     * Maps a group id to its position in groups. It is rebuilt on every load.
     */
    private Map<Long,Integer> indexMap;
    private boolean isAllSelected;

    /**
     * groupContacts and indexMap are created here so loadContacts can clear them. groups stays
     * null until the first load.
     */
    public SelectPatientActivity(){
        isAllSelected=false;
        groupContacts=new ArrayList<List<CustomerContact>>();
        indexMap=new HashMap<Long,Integer>();
    }

    @AfterViews
    protected void init(){
        enableBackButton();
        initTitle(R.string.title_follow_up_select_patient);
        etSearch.setHint(R.string.hint_search_contact);
        listView.setOnChildClickListener(this);
        // Callers must supply an ArrayList under EXTRAS_CONTACTS, because loadContacts and the add
        // and delete helpers iterate it. This runs before onResume, so the list is in place when
        // loadContacts first reads it.
        selectedContacts =(ArrayList<CustomerContact>)getIntent().getSerializableExtra(EXTRAS_CONTACTS);
    }
    @Click(R.id.imgSelectAll)
    protected void selectAll(){
        // Toggles everything at once. It clears or sets every group and contact flag, and removes
        // each contact from selectedContacts or adds it.
        if(isAllSelected){
            isAllSelected=false;
            imgSelectAll.setImageResource(R.drawable.icon_checkbox_off);
            for(int i=0;i<groups.size();i++){
                groups.get(i).setSelected(false);
                for(int j=0;j<groupContacts.get(i).size();j++){
                    groupContacts.get(i).get(j).setSelected(false);
                    deleteSelectedContacts(groupContacts.get(i).get(j));
                }
            }
            notifyConfirmView();
            adapter.notifyDataSetChanged();
        }else{
            isAllSelected=true;
            imgSelectAll.setImageResource(R.drawable.icon_checkbox_on);
            for(int i=0;i<groups.size();i++){
                groups.get(i).setSelected(true);
                for(int j=0;j<groupContacts.get(i).size();j++){
                    groupContacts.get(i).get(j).setSelected(true);
                    addSelectedContacts(groupContacts.get(i).get(j));
                }
            }
            notifyConfirmView();
            adapter.notifyDataSetChanged();
        }

    }
    @Click(R.id.btnConfirm)
    protected void selectConfirm(){
        Intent intent=new Intent();
        // selectedContacts holds every picked contact, including those picked through group and
        // select-all taps.
        intent.putExtra(EXTRAS_CONTACTS, (Serializable) selectedContacts);
        setResult(RESULT_OK,intent);
        finish();
    }
    public void notifyConfirmView(){
        tvSelectedNum.setText(String.valueOf(selectedContacts.size()));
    }

    private void loadContacts(){
        if(groups!=null){
            groups.clear();
        }
        if(groupContacts!=null){
            groupContacts.clear();
        }
        if(indexMap!=null){
            indexMap.clear();
        }
        // A default group with id 0 is put at position 0, so contacts whose group id is not among
        // the listed groups fall into it. Example: groups with ids 5 and 7 map to positions 1 and
        // 2, and a contact with group id 9 goes to position 0.
        groups=logicCustomerService.listContactGroup();
        groups.add(0,new CustomerGroup(0L,getString(R.string.text_default_group),0));
        for(int i=0;i<groups.size();i++){
            indexMap.put(groups.get(i).getId(),i);
            groupContacts.add(new ArrayList<CustomerContact>());
        }
        contacts=logicCustomerService.listCustomerContact();
        for(int i=0;i<contacts.size();i++){
            CustomerContact contact=(CustomerContact)contacts.get(i);
            if(indexMap.containsKey(new Long(contact.getGroupId()))){
                int index=indexMap.get(new Long(contact.getGroupId()));
                groupContacts.get(index).add(contact);
            }else{
                groupContacts.get(0).add(contact);
            }
        }
        // The adapter is created on the first load, which also expands the default group. Later
        // loads hand the existing adapter the rebuilt lists.
        if(adapter==null){
            adapter=new SelectPatientContactListAdapter(this, groups, groupContacts);
            listView.setAdapter(adapter);
            listView.expandGroup(0);
        }else{
            adapter.updateDataSource(groups, groupContacts);
        }
        adapter.setOnGroupSelectViewClickListener(groupSelectViewClickListener);
        adapter.setOnChildSelectViewClickListener(childSelectViewClickListener);
        // Contact flags are taken only from selectedContacts, so the selection survives the
        // rebuild.
        for(int i=0;i<groups.size();i++) {
            List<CustomerContact> itemContactList=groupContacts.get(i);
            for(int j=0;j<itemContactList.size();j++) {
                updateContactsSelected(itemContactList.get(j));
            }
        }
        // A group is marked selected unless one of its contacts is unselected. An empty group
        // therefore counts as selected and does not block select-all.
        for(int i=0;i<groups.size();i++) {
            List<CustomerContact> itemContactList=groupContacts.get(i);
            groups.get(i).setSelected(true);
            for(int j=0;j<itemContactList.size();j++) {
                if(!itemContactList.get(j).isSelected()){
                    groups.get(i).setSelected(false);
                    break;
                }
            }
        }
        checkIfAllSelected();
        notifyConfirmView();
        adapter.notifyDataSetChanged();
    }
    private void updateContactsSelected(CustomerContact contact){
        // Cleared first, so a contact no longer in selectedContacts loses any flag left from
        // before.
        contact.setSelected(false);
        for(int i=0;i<selectedContacts.size();i++){
            if(contact.getCustomerId()==selectedContacts.get(i).getCustomerId()&&contact.getPatientId().equals(selectedContacts.get(i).getPatientId())){
                contact.setSelected(true);
                break;
            }
        }
    }
    @TextChange(R.id.etSearch)
    protected void search(TextView tv, CharSequence text){
        // Any text hands the full contact list and the query to the search task. Clearing the box
        // stops the task and recomputes group flags from contact flags, by the same rule as
        // loadContacts.
        if(text.length()>0){
            searchResultListTask.search(contacts, text.toString());
        }else {
            searchResultListTask.stop();
            for(int i=0;i<groups.size();i++) {
                List<CustomerContact> itemContactList=groupContacts.get(i);
                groups.get(i).setSelected(true);
                for(int j=0;j<itemContactList.size();j++) {
                    if(!itemContactList.get(j).isSelected()){
                        groups.get(i).setSelected(false);
                        break;
                    }
                }
            }
        }
    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id){
        CustomerContact contact=groupContacts.get(groupPosition).get(childPosition);
        // Deselecting a contact always unselects its group. Selecting it marks the group selected
        // only if the loop below reaches the last contact without finding an unselected one.
        if(contact.isSelected()){
            contact.setSelected(false);
            deleteSelectedContacts(contact);
            groups.get(groupPosition).setSelected(false);
        }else{
            contact.setSelected(true);
            addSelectedContacts(contact);
            List<CustomerContact> contacts=groupContacts.get(groupPosition);
            // Example: contacts [on, on, off] stop the loop at index 2 and leave the group
            // unselected, while [on, on, on] reach index 2 and select the group.
            for(int i=0;i<contacts.size();i++) {
                if(contacts.get(i).isSelected()){
                    if(i==contacts.size()-1){
                        groups.get(groupPosition).setSelected(true);
                    }
                }else{
                    break;
                }
            }
        }
        checkIfAllSelected();
        notifyConfirmView();
        adapter.notifyDataSetChanged();
        // Returning false reports the click to the ExpandableListView as not handled.
        return false;
    }
    /**
     * Header toggle. Unselecting a group clears each of its selected contacts and removes them
     * from selectedContacts. Selecting it sets each unselected contact and adds it. The select-all
     * icon and the count are then refreshed.
     */
    private SelectPatientContactListAdapter.OnGroupSelectViewClickListener groupSelectViewClickListener=new SelectPatientContactListAdapter.OnGroupSelectViewClickListener(){
        @Override
        public void onClick(int groupPosition){
            CustomerGroup group=groups.get(groupPosition);
            if(group.isSelected()){
                group.setSelected(false);
                List<CustomerContact> contacts=groupContacts.get(groupPosition);
                for(int i=0;i<contacts.size();i++) {
                    CustomerContact itemContact=contacts.get(i);
                    if(itemContact.isSelected()){
                        itemContact.setSelected(false);
                        deleteSelectedContacts(itemContact);
                    }
                }
            }else{
                group.setSelected(true);
                List<CustomerContact> contacts=groupContacts.get(groupPosition);
                for(int i=0;i<contacts.size();i++) {
                    CustomerContact itemContact=contacts.get(i);
                    if(!itemContact.isSelected()){
                        itemContact.setSelected(true);
                        addSelectedContacts(itemContact);
                    }
                }
            }
            checkIfAllSelected();
            notifyConfirmView();
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Applies the same rules as onChildClick, for taps on a contact's own select view.
     */
    private SelectPatientContactListAdapter.OnChildSelectViewClickListener childSelectViewClickListener=new SelectPatientContactListAdapter.OnChildSelectViewClickListener(){
        @Override
        public void onClick(int groupPosition,int childPosition){
            CustomerContact contact=groupContacts.get(groupPosition).get(childPosition);
            if(contact.isSelected()){
                contact.setSelected(false);
                deleteSelectedContacts(contact);
                groups.get(groupPosition).setSelected(false);
            }else{
                contact.setSelected(true);
                addSelectedContacts(contact);
                List<CustomerContact> contacts=groupContacts.get(groupPosition);
                for(int i=0;i<contacts.size();i++) {
                    if(contacts.get(i).isSelected()){
                        if(i==contacts.size()-1){
                            groups.get(groupPosition).setSelected(true);
                        }
                    }else{
                        break;
                    }
                }
            }
            checkIfAllSelected();
            notifyConfirmView();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * isAllSelected and the checked icon are set only when every group is selected. The first
     * unselected group found turns both off.
     */
    public void checkIfAllSelected(){
        for(int i=0;i<groups.size();i++) {
            if(!groups.get(i).isSelected()){
                isAllSelected=false;
                imgSelectAll.setImageResource(R.drawable.icon_checkbox_off);
                return;
            }
        }
        isAllSelected=true;
        imgSelectAll.setImageResource(R.drawable.icon_checkbox_on);
    }
    /**
     * Adds the contact unless one with the same customer id and patient id is already present, so
     * repeated taps do not add it twice.
     */
    public void addSelectedContacts(CustomerContact contact){
        for(int i=0;i<selectedContacts.size();i++) {
            CustomerContact itemContact=selectedContacts.get(i);
            if(contact.getCustomerId()==itemContact.getCustomerId()&&contact.getPatientId().equals(itemContact.getPatientId())){
                return;
            }
        }
        selectedContacts.add(contact);
    }
    /**
     * Removes entries that match the contact by customer id and patient id, the same identity
     * addSelectedContacts checks.
     */
    public void deleteSelectedContacts(CustomerContact contact){
        for(int i=0;i<selectedContacts.size();i++) {
            CustomerContact itemContact=selectedContacts.get(i);
            if(contact.getCustomerId()==itemContact.getCustomerId()&&contact.getPatientId().equals(itemContact.getPatientId())){
                selectedContacts.remove(i);
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reloading here re-reads groups and contacts each time the screen comes back to the
        // foreground, while keeping the current selectedContacts.
        loadContacts();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
