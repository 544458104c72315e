/*
 * Shows one customer's casebook records as a paged list under a header of their contact details,
 * and lets the user open, edit, add and delete records, preview a record's images, or call or save
 * the customer's number. init fills the header either from the intent extras or by asking
 * PatientDetailTask, whose result comes back through onEventMainThread on the event bus, and then
 * requests the first page. Paging runs in a loop: loadData asks loadCasebookTask for a page after
 * the createTime cursor, and the task's page arrives in updateCasebookList, which appends it and
 * advances the cursor. Deletion uses shared state: a list listener stores deletedPosition, the
 * dialog's positive button asks the task to delete that record, and updateListByDeleted removes
 * the same index.
 */
package com.torlelio.doctormobile.activity.casebook;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.CasebookListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dialog.SelectAlternativeItemVerticalDialog;
import com.torlelio.doctormobile.event.CustomerInfoLoadedEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.Casebook;
import com.torlelio.doctormobile.model.Customer;
import com.torlelio.doctormobile.task.background.casebook.LoadCasebookTask;
import com.torlelio.doctormobile.task.background.customer.PatientDetailTask;
import com.torlelio.plugin.photoselector.model.PhotoModel;
import com.torlelio.plugin.photoselector.ui.PhotoPreviewActivity;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_customer_case_book_list)
public class CustomerCaseBookListActivity
        extends BaseListViewFragmentActivity
        implements ISimpleDialogListener {
    /**
     * Page size sent with each request; a page of at least this many items is taken to mean more
     * may follow.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Paging cursor holding the create time of the last casebook received; it is reset to 0
     * whenever the list is reloaded from the start.
     */
    private long createTime = 0;
    @Extra
    protected CustomerContact contact;
    @Extra
    protected String phoneNumber;
    @Extra
    protected int age;
    @Extra
    protected int gender;
    @Extra
    protected ArrayList<PhotoModel> photoModels;
    @Bean
    LoadCasebookTask loadCasebookTask;
    @ViewById
    ImageView imgAvatar;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvGender;
    @ViewById
    TextView tvAge;
    @ViewById
    TextView tvPhoneNumber;
    @Bean
    protected PatientDetailTask task;
    @ViewById
    LinearLayout noContentTipView;
    private ImageLoaderManager imageLoaderManager;
    /**
     * Accumulated pages: the first page's list object is adopted directly and later pages are
     * appended to it; the adapter is always refilled from this list.
     */
    private List<Casebook> casebookList;
    private CasebookListAdapter adapter;
    /**
     * Index into casebookList of the record waiting for delete confirmation; written by the delete
     * and long-click listeners, read on confirm and on removal.
     */
    private int deletedPosition;

    @AfterViews
    @Override
    protected void init() {
        super.init();
        initTitle(R.string.title_case_book);
        enableBackButton();
        getRightButton().setText(R.string.text_add);
        // The header is filled here only when a phone number came in as an extra; otherwise it is
        // filled later by the event handler. Gender 1 shows as male, and any other value as
        // female.
        if (TextUtils.isEmpty(phoneNumber)) {
            task.loadCustomerInfo(contact.getCustomerId());
        } else {
            tvPhoneNumber.setText(getString(R.string.text_mobile) + " " + phoneNumber);
            tvGender.setText(gender == 1 ? getString(R.string.text_male) : getString(R.string.text_female));
            tvAge.setText(String.valueOf(age));
        }
        imageLoaderManager = new ImageLoaderManager();
        // make sure the avatar URL carries the "96" size suffix
        String avatarPath = contact.getAvatar().endsWith("96") ? contact.getAvatar() : contact.getAvatar() + "96";
        imageLoaderManager.displayRoundImage(this, imgAvatar, avatarPath, 30, true);
        tvName.setText(contact.getName());
        adapter = new CasebookListAdapter(this);
        listView.getListView().setAdapter(adapter);
        adapter.setOnImageItemClickListener(new CasebookListAdapter.OnImageItemClickListener() {
            @Override
            public void onClick(Casebook casebook, int index) {
                clickImageItem(casebook, index);
            }
        });
        adapter.setOnDeleteViewClickListener(new CasebookListAdapter.OnDeleteViewClickListener() {
            @Override
            public void onClick(Casebook casebook) {
                showDeleteDialog();
                for (int i = 0; i < casebookList.size(); i++) {
                    if (casebookList.get(i).getId().equals(casebook.getId())) {
                        deletedPosition = i;
                        break;
                    }
                }
            }
        });
        adapter.setOnEditViewClickListener(new CasebookListAdapter.OnEditViewClickListener() {
            @Override
            public void onClick(Casebook casebook) {
                CreateCaseBookActivity_.intent(CustomerCaseBookListActivity.this)
                        .casebook(casebook)
                        .startForResult(10024);
            }
        });
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose item is a Casebook open the editor; any other row is ignored.
                Object item = parent.getItemAtPosition(position - 1);
                if (item instanceof Casebook) {
                    Casebook casebook = (Casebook) item;
                    CreateCaseBookActivity_.intent(CustomerCaseBookListActivity.this)
                            .casebook(casebook)
                            .startForResult(10024);
                }
            }
        });
        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true only when a Casebook was found, which consumes the long press;
                // otherwise false lets normal handling continue.
                Object item = adapter.getItem(position - 1);
                if (item instanceof Casebook) {
                    Casebook casebook = (Casebook) item;
                    deletedPosition = position - 1;
                    showDeleteDialog();
                    return true;
                }
                return false;
            }
        });
        loadData(false, false);
    }

    /**
     * No request code is set; the user's answer arrives in the ISimpleDialogListener methods of
     * this activity.
     */
    private void showDeleteDialog() {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_case_book_delete_check)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();

    }

    /**
     * Wraps each image of the tapped record in a PhotoModel and opens the preview at the tapped
     * index, with deletion turned off.
     */
    private void clickImageItem(Casebook casebook, int index) {
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        for (int i = 0; i < casebook.getImages().size(); i++) {
            PhotoModel photo = new PhotoModel(casebook.getImages().get(i));
            photoModels.add(photo);
        }
        openImageGallery(photoModels, index, false);
    }

    /**
     * The keys photos, position and deletable are what the preview screen reads; deletable is only
     * put when true, so its absence means read-only.
     */
    private void openImageGallery(ArrayList<PhotoModel> photoModels
            , int position
            , boolean deletable) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        bundle.putSerializable("photos", photoModels);
        bundle.putInt("position", position);
        if (deletable) {
            bundle.putInt("deletable", 1);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        // Starts a new record for this customer with the same request code as editing, so a
        // successful save reloads the list.
        CreateCaseBookActivity_.intent(this)
                .customerId(contact.getCustomerId())
                .customerName(contact.getName())
                .photoModels(photoModels)
                .startForResult(10024);
    }

    @Click(R.id.layoutHeader)
    protected void onLayoutHeaderClick() {
        // The literal text "null" is treated the same as no number, so the call and save dialog
        // only opens for a real number.
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("null")) {
            SelectAlternativeItemVerticalDialog dialog = new SelectAlternativeItemVerticalDialog
                    (this);
            dialog.setTopText(getResources().getString(R.string.title_phone_dialog_call));
            dialog.setBottomText(getResources().getString(R.string.title_phone_dialog_write_contact));
            dialog.setTopViewClickListener(onTopViewClickListener);
            dialog.setBottomViewClickListener(onBottomViewClickListener);
            dialog.getDialog().show();
        }
    }

    private SelectAlternativeItemVerticalDialog.OnTopViewClickListener onTopViewClickListener =
            new SelectAlternativeItemVerticalDialog.OnTopViewClickListener() {
                @Override
                public void onClick() {
                    // ACTION_CALL places the call directly rather than opening the dialer, and
                    // needs the CALL_PHONE permission at run time.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            };
    private SelectAlternativeItemVerticalDialog.OnBottomViewClickListener
            onBottomViewClickListener =
            new SelectAlternativeItemVerticalDialog.OnBottomViewClickListener() {
                @Override
                public void onClick() {
                    insertContact();
                }
            };

    /**
     * Writes the contact in three inserts, each linked by the raw contact id: an empty raw
     * contact, a name data row, then a mobile phone row. Any exception along the way shows the
     * failure toast.
     */
    private void insertContact() {
        if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.tip_insert_contact_failure, Toast.LENGTH_SHORT).show();
        } else {
            try {
                ContentResolver cr = getContentResolver();
                ContentValues values = new ContentValues();
                // Empty values create a raw contact; the returned URI ends with the new row id,
                // which parseId extracts.
                Uri uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                long rawContactId = ContentUris.parseId(uri);
                // The same ContentValues is reused, so clearing it stops keys from the previous
                // row leaking into the next insert.
                values.clear();
                values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        contact.getName());
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                Toast.makeText(this, R.string.tip_insert_contact_success, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, R.string.tip_insert_contact_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void loadData(boolean isBackground, boolean isLoadMore) {
        super.loadData(isBackground, isLoadMore);
        if (!adapter.isLoadingMore()) {
            adapter.setLoadingMore(true);
            if (!isLoadMore) {
                createTime = 0;
                if (casebookList != null) {
                    casebookList.clear();
                }
            }
            loadCasebookTask.loadCasebookList(contact.getCustomerId(),
                    createTime,
                    PAGE_SIZE);
        }
    }

    /**
     * Receives one page from the task: the first call adopts the list and later calls append to
     * it. The adapter is rebuilt from the whole accumulated list as a single group with an empty
     * title.
     */
    public void updateCasebookList(List<Casebook> list) {
        if (casebookList == null) {
            casebookList = list;
        } else {
            casebookList.addAll(list);
        }
        adapter.clear();
        adapter.addGroup("", casebookList);
        adapter.setLoadingMore(false);
        // The cursor only moves on a non-empty page, so an empty page leaves it where it was.
        if (list != null && !list.isEmpty()) {
            createTime = list.get(list.size() - 1).getCreateTime();
        }
        // A full page tells the base class more may exist: 20 items keeps load-more on, while 7
        // marks the last page.
        updateListView(list.size() >= PAGE_SIZE);
        // Checks the list view's adapter count, which covers everything shown, not just this page,
        // before switching to the empty view.
        if (listView.getListView().getAdapter().getCount() == 0) {
            listView.setStatus(CommonListView.ListStatus.EMPTY, "");
            noContentTipView.setVisibility(View.VISIBLE);
        } else {
            noContentTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread after PatientDetailTask's load. The header and fields change
     * only when the mobile is real; otherwise the header stays as it was.
     */
    public void onEventMainThread(CustomerInfoLoadedEvent event) {
        Customer receivedCustomer = event.getCustomer();
        if (!TextUtils.isEmpty(receivedCustomer.getMobile()) && !receivedCustomer.getMobile().equals("null")) {
            phoneNumber = receivedCustomer.getMobile();
            age = receivedCustomer.getAge();
            gender = receivedCustomer.getGender();
            tvPhoneNumber.setText(getString(R.string.text_mobile) + " " + phoneNumber);
            tvGender.setText(gender == 1 ? getString(R.string.text_male) : getString(R.string.text_female));
            tvAge.setText(String.valueOf(age));
        }
    }

    /**
     * Removes whatever index deletedPosition holds, so it must follow the delete of that same
     * record before another selection changes it.
     */
    public void updateListByDeleted() {
        casebookList.remove(deletedPosition);
        adapter.clear();
        adapter.addGroup("", casebookList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered for the whole lifetime, from onCreate to onDestroy, so customer events still
        // arrive while the activity is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The edit and create screens both use this request code; any OK result reloads from the first
     * page instead of patching single rows.
     */
    @OnActivityResult(10024)
    protected void onCreateCasebookResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadData(false, false);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only sends the delete request; the visible list changes once updateListByDeleted is
        // called. The request code is ignored, so every dialog confirm from this activity lands
        // here.
        loadCasebookTask.deleteCasebook(casebookList.get(deletedPosition).getId());
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }
}
