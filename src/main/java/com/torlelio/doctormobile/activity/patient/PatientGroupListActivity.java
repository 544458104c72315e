/*
 * Shows the stored patient groups in a drag-sortable list that works in one of two modes. In
 * manage mode the nav button toggles edit mode, where groups can be reordered, renamed or added.
 * In picker mode a tapped group's id and name go back to the caller. Each change is written to the
 * local store through the logic service first. saveGroupsToCloud then reads the whole local list
 * again and sends it through the HTTP service, so what is uploaded is always what was just stored
 * locally. Adding and renaming go through CustomGroupNameActivity_, and the results come back
 * under request codes 10011 and 10012.
 */
package com.torlelio.doctormobile.activity.patient;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.adapter.CustomerGroupAdapter;
import com.torlelio.doctormobile.component.draglistview.DragSortListView;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.service.http.CustomerService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_group_list)
public class PatientGroupListActivity extends BaseFragmentActivity {

	@Bean
	protected com.torlelio.doctormobile.service.logic.CustomerService logicCustomerService;
	@Bean
	protected CustomerService httpCustomerService;
	
	private CustomerGroupAdapter adapter;

	@ViewById
	protected DragSortListView listView;
	@ViewById
	protected Button btnNavRight;

	@Extra("selectable")
	protected boolean selectable = false;
	@Extra("selectedGroupId")
	protected long selectedGroupId = -1;

	@AfterViews
	protected void init() {
		initTitle(R.string.title_manage_group);

		enableBackButton();

		listView.setDropListener(onDrop);

		// The list is read before the picker entry is prepended, so the default group with id 0 is
		// added only to this list object and nothing here saves it.
		List<CustomerGroup> list = logicCustomerService.listContactGroup();

		// In manage mode the nav button starts as Edit. In picker mode the button stays as laid
		// out, and a default group with id 0 is put at the top so it can be chosen.
		if (!selectable) {
			btnNavRight.setText(R.string.text_edit);
			btnNavRight.setTextColor(getResources().getColor(R.color.blue));
			btnNavRight.setVisibility(View.VISIBLE);
		} else {
			list.add(0, new CustomerGroup(0L,
					getString(R.string.text_default_group), 0));
		}

		adapter = new CustomerGroupAdapter(this, list);
		adapter.setSelectable(selectable);
		adapter.setSelectedGroupId(selectedGroupId);
		listView.setAdapter(adapter);
	}

	/**
	 * Deletes the group from the local store and then from the adapter, but does not upload, so
	 * the removal reaches the server only with the next saveGroupsToCloud.
	 */
	public void removeGroup(CustomerGroup group) {
		logicCustomerService.removeContactGroup(group);
		adapter.removeGroup(group);
	}

	@Click(R.id.btnNavRight)
	public void edit() {
		// Leaving edit mode commits the changes: the adapter's current order, including any drags,
		// is written as sort numbers, and then the full list is uploaded. Entering edit mode only
		// changes the adapter state and the button label.
		if (adapter.isEditable()) {
			adapter.setEditable(false);
			btnNavRight.setText(R.string.text_edit);
			logicCustomerService.modifyContactGroupSortNo(adapter.getGroups());
			saveGroupsToCloud();
		} else {
			adapter.setEditable(true);
			btnNavRight.setText(R.string.text_done);
		}
	}

	@ItemClick
	public void listViewItemClicked(CustomerGroup item) {
		openCustomGroup(item);
	}

	@OnActivityResult(10011)
	void onAddGroupName(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The new group's sort position is the adapter count before it is added. For example,
			// with three groups it gets 3 and is placed last, and the list then scrolls to that
			// last row.
			String content = data.getStringExtra("name");
			// 保存到本地数据库，并且获取到id
			CustomerGroup group = logicCustomerService.saveContactGroup(content,
					adapter.getCount());
			adapter.addGroup(group);
			// 跳到最后一个下标
			listView.setSelection(adapter.getCount() - 1);
			saveGroupsToCloud();
		}
	}

	@OnActivityResult(10012)
	void onEditGroupName(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String content = data.getStringExtra("name");
			long id = data.getLongExtra("id", 0);
			// An id of 0 is the getLongExtra default when the extra is missing, and in that case
			// nothing is updated or uploaded.
			if (id != 0) {
				// 更新本地数据库
				logicCustomerService.updateContactGroup(id, content);
				// 更新界面
				adapter.updateGroup(id, content);
				saveGroupsToCloud();
			}
		}
	}

	@Click(R.id.btnAddGroup)
	void addNewGroup() {
		CustomGroupNameActivity_.intent(this).name("")
				.startForResult(10011);
	}

	public void openCustomGroup(CustomerGroup item) {
		// In edit mode a tap opens the name editor with the group's id and name. Outside edit mode
		// only picker mode reacts, returning the id and name and closing; in manage mode the tap
		// does nothing.
		if (adapter.isEditable()) {
			CustomGroupNameActivity_.intent(this).id(item.getId())
					.name(item.getName())
					.startForResult(10012);
		} else {
			if (selectable) {
				Intent intent = new Intent();
				intent.putExtra("id", item.getId());
				intent.putExtra("name", item.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Reorders only the adapter by removing the item at from and reinserting it at to. Nothing is
	 * stored until edit mode is left in edit().
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			CustomerGroup item = (CustomerGroup) adapter.getItem(from);
			adapter.removeGroup(item);
			adapter.insertGroup(item, to);
		}
	};
	
	/**
	 * Both callbacks are empty, so upload success or failure has no visible effect. Because the
	 * list is read back from the local store, this must run after the local write.
	 */
	private void saveGroupsToCloud() {
		httpCustomerService.setResponseHandler(new JsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
			}

			@Override
			public void onError(int errorCode, String failDesc, JSONObject response) {
			}
		});
		httpCustomerService.saveGroupInfo(logicCustomerService.listContactGroup());
	}

	/**
	 * Reports the screen to MobclickAgent analytics; onPause sends the matching pause.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
