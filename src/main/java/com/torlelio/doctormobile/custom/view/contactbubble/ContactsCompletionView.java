/*
 * A token input that shows each chosen CustomerContact as an inflated bubble holding the contact's
 * name, with an option to hide the bubble's close icon and divider.
 */
package com.torlelio.doctormobile.custom.view.contactbubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.CustomerContact;

public class ContactsCompletionView extends
		TokenCompleteTextView<CustomerContact> {
	// 是否隐藏掉关闭按钮;
	private boolean hideCloseView = false;

	public ContactsCompletionView(Context context) {
		super(context);
	}

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactsCompletionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The flag is read only when getViewForObject builds a bubble, so set it before tokens are
	 * added; bubbles already built don't change.
	 */
	public void setHideCloseView(boolean hideCloseView) {
		this.hideCloseView = hideCloseView;
	}

	public boolean getHideCloseView() {
		return this.hideCloseView;
	}

	/**
	 * 返回绘制项
	 * */
	@Override
	protected View getViewForObject(CustomerContact object) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against the parent with attachToRoot false gives the bubble that parent's
		// layout parameters without adding it to the parent.
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.cell_contacts_completion_view,
				(ViewGroup) ContactsCompletionView.this.getParent(), false);
		((TextView) view.findViewById(R.id.name)).setText(object.getName());
		if (hideCloseView) {
			view.findViewById(R.id.viewDivider).setVisibility(View.GONE);
			view.findViewById(R.id.imgClose).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 对用户的输入，返回一个名为“暂无联系人”的占位联系人
	 * */
	@Override
	protected CustomerContact defaultObject(String completionText) {
		// The typed completion text is ignored; every fallback token gets the same placeholder
		// name and no other fields.
		CustomerContact customerContact = new CustomerContact();
		customerContact.setName("暂无联系人");

		return customerContact;
	}
}
