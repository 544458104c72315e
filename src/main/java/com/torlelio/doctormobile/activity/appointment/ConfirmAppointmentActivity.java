/*
 * Lets the user type confirmation codes into six boxes, looks up the order for each code, queues
 * the found orders, submits them together, and then animates their removal one at a time before
 * showing a summary dialog. Filling the sixth box joins the boxes into one code and passes it to
 * AppointmentTask. Lookup results arrive as EventBus events handled on the main thread, which
 * append the order to orderList and clear the boxes. The confirm button hands orderList to
 * ConfirmOrderTask, and each later call to updateOrderListView queues one removal in
 * deletingOrderList. A background ProgressRunnable fills the ring, and two main-thread Handlers
 * show a tick, then pop the head of orderList, add it to the running totals and start the next
 * queued animation.
 */
package com.torlelio.doctormobile.activity.appointment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.ConfirmOrderListAdapter;
import com.torlelio.doctormobile.custom.view.ConfirmOrderCircleProgressView;
import com.torlelio.doctormobile.dialog.TipDialog;
import com.torlelio.doctormobile.event.GetOrderInfoFromConfirmCodeErrorEvent;
import com.torlelio.doctormobile.event.GetOrderInfoFromConfirmCodeEvent;
import com.torlelio.doctormobile.model.ConfirmOrder;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;
import com.torlelio.doctormobile.task.background.order.ConfirmOrderTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

/**
 * 确认预约
 */
@EActivity(R.layout.activity_confirm_appointment)
public class ConfirmAppointmentActivity extends BaseListViewFragmentActivity {
	@Bean
	AppointmentTask appointmentTask;
	/**
	 * Receives the whole pending orderList when the confirm button is pressed.
	 */
	@Bean
	ConfirmOrderTask confirmOrderTask;
	@SystemService
	InputMethodManager inputMethodManager;
	/**
	 * Visible only while an animation runs; ProgressRunnable fills it from 0 to mTotalProgress.
	 */
	@ViewById
	ConfirmOrderCircleProgressView circleProgressView;
	@ViewById
	EditText etConfirmCode_1;
	@ViewById
	EditText etConfirmCode_2;
	@ViewById
	EditText etConfirmCode_3;
	@ViewById
	EditText etConfirmCode_4;
	@ViewById
	EditText etConfirmCode_5;
	@ViewById
	EditText etConfirmCode_6;
	/**
	 * Shown by showTickHandler once progress reaches 80, and hidden again when handler removes the
	 * head order.
	 */
	@ViewById
	ImageView imgConfirmSuccess;
	@ViewById
	TextView tvConfirm;
	/**
	 * Hidden before each lookup and shown with the error text when a lookup fails.
	 */
	@ViewById
	TextView tvConfirmCodeError;

	/**
	 * 所输入的验证码字符段
	 */
	private String[] confirmCodeStrs = new String[6];
	/**
	 * 所有的验证码输入框
	 */
	private EditText[] confirmCodeEdits = new EditText[6];
	/**
	 * 进度总数
	 */
	private int mTotalProgress = 100;
	/**
	 * 当前进度
	 */
	private int mCurrentProgress = 0;
	/**
	 * 按钮显示动画的开关
	 */
	private boolean isShowAnimation = false;

	/**
	 * 待预约的列表
	 */
	private ArrayList<ConfirmOrder> orderList;
	/**
	 * 待删除的订单列表
	 */
	private ArrayList<ConfirmOrder> deletingOrderList;
	/**
	 * 待预约订单的列表适配器
	 */
	private ConfirmOrderListAdapter adapter;

	/**
	 * 所有患者的总价格
	 */
	private int totalOrderPrice;
	/**
	 * 预约成功的患者数量
	 */
	private int totalOrderCount;

	/**
	 * 初始化功能
	 */
	@Override
	@AfterViews
	protected void init() {
		super.init();
		// 设置可返回上页
		enableBackButton();
		// 标题
		initTitle(R.string.title_confirm_appointment);

		// 验证码输入框加入到集合中
		confirmCodeEdits[0] = etConfirmCode_1;
		// Index order matches box order, so the loops below walk the boxes left to right by index.
		confirmCodeEdits[1] = etConfirmCode_2;
		confirmCodeEdits[2] = etConfirmCode_3;
		confirmCodeEdits[3] = etConfirmCode_4;
		confirmCodeEdits[4] = etConfirmCode_5;
		confirmCodeEdits[5] = etConfirmCode_6;

		// 验证码的监听事件
		etConfirmCode_1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		// In boxes two to six, pressing delete in a box that is already empty clears the previous
		// box and moves focus there, so repeated deletes walk left; returning false lets the key
		// still reach the box's own handling.
		etConfirmCode_2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (etConfirmCode_2.getText().toString().trim().length() == 0) {
						etConfirmCode_1.setText("");
						etConfirmCode_1.requestFocus();
					}
				}
				return false;
			}
		});
		etConfirmCode_3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (etConfirmCode_3.getText().toString().trim().length() == 0) {
						etConfirmCode_2.setText("");
						etConfirmCode_2.requestFocus();
					}
				}
				return false;
			}
		});
		etConfirmCode_4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (etConfirmCode_4.getText().toString().trim().length() == 0) {
						etConfirmCode_3.setText("");
						etConfirmCode_3.requestFocus();
					}
				}
				return false;
			}
		});
		etConfirmCode_5.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (etConfirmCode_5.getText().toString().trim().length() == 0) {
						etConfirmCode_4.setText("");
						etConfirmCode_4.requestFocus();
					}
				}
				return false;
			}
		});
		etConfirmCode_6.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (etConfirmCode_6.getText().toString().trim().length() == 0) {
						etConfirmCode_5.setText("");
						etConfirmCode_5.requestFocus();
					}
				}
				return false;
			}
		});

		// 列表控件的初始化
		adapter = new ConfirmOrderListAdapter(this);
		// The list only shows locally queued orders, so load-more and refresh are turned off.
		listView.getListView().setLoadMoreEnabled(false);
		listView.getListView().setRefreshEnabled(false);
		listView.getListView().setAdapter(adapter);

		// 待预约的订单列表
		orderList = new ArrayList<ConfirmOrder>();
		// 待删除的订单列表
		deletingOrderList = new ArrayList<ConfirmOrder>();

		listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read at position - 1, one less than the clicked row; only items that
				// are ConfirmOrder objects open the detail screen with that order's id.
				Object item = parent.getItemAtPosition(position - 1);
				if (item instanceof ConfirmOrder) {
					ConfirmOrder order = (ConfirmOrder) item;
					OrderNoticeDetailActivity_.intent(ConfirmAppointmentActivity.this).orderId(order.getId()).start();
				}
			}
		});
	}

	/**
	 * 验证码输入框触摸事件，弹出软键盘
	 * 
	 * @return 是否已处理
	 */
	@Touch({ R.id.etConfirmCode_1, R.id.etConfirmCode_2, R.id.etConfirmCode_3, R.id.etConfirmCode_4,
			R.id.etConfirmCode_5, R.id.etConfirmCode_6 })
	protected boolean onLayoutConfirmCodeClick() {
		// Takes a trimmed snapshot of every box before choosing which box gets the keyboard.
		confirmCodeStrs[0] = etConfirmCode_1.getText().toString().trim();
		confirmCodeStrs[1] = etConfirmCode_2.getText().toString().trim();
		confirmCodeStrs[2] = etConfirmCode_3.getText().toString().trim();
		confirmCodeStrs[3] = etConfirmCode_4.getText().toString().trim();
		confirmCodeStrs[4] = etConfirmCode_5.getText().toString().trim();
		confirmCodeStrs[5] = etConfirmCode_6.getText().toString().trim();
		// The keyboard goes to the first empty box, or to the last box when all six are filled;
		// with boxes 1 and 2 filled and box 3 empty, the loop stops at i = 2 and the third box
		// gets it.
		for (int i = 0; i < confirmCodeStrs.length; i++) {
			if (TextUtils.isEmpty(confirmCodeStrs[i])) {
				inputMethodManager.showSoftInput(confirmCodeEdits[i], 0);
				break;
			}
			if (i == confirmCodeStrs.length - 1) {
				inputMethodManager.showSoftInput(confirmCodeEdits[confirmCodeStrs.length - 1], 0);
			}
		}
		// Returning true consumes the touch, so the box's own touch handling does not run.
		return true;
	}

	/**
	 * 验证码文本变化事件
	 * 
	 * @param tv
	 *            控件
	 * @param text
	 *            变化后的文本
	 */
	@TextChange({ R.id.etConfirmCode_1, R.id.etConfirmCode_2, R.id.etConfirmCode_3, R.id.etConfirmCode_4,
			R.id.etConfirmCode_5, R.id.etConfirmCode_6 })
	protected void changeConfirmCode(TextView tv, CharSequence text) {
		// Only non-empty text moves focus forward; clearing a box, as the event handlers and
		// delete listeners do, leaves focus alone and starts no lookup.
		switch (tv.getId()) {
		case R.id.etConfirmCode_1:
			if (!TextUtils.isEmpty(text)) {
				etConfirmCode_2.requestFocus();
			}
			break;
		case R.id.etConfirmCode_2:
			if (!TextUtils.isEmpty(text)) {
				etConfirmCode_3.requestFocus();
			}
			break;
		case R.id.etConfirmCode_3:
			if (!TextUtils.isEmpty(text)) {
				etConfirmCode_4.requestFocus();
			}
			break;
		case R.id.etConfirmCode_4:
			if (!TextUtils.isEmpty(text)) {
				etConfirmCode_5.requestFocus();
			}
			break;
		case R.id.etConfirmCode_5:
			if (!TextUtils.isEmpty(text)) {
				etConfirmCode_6.requestFocus();
			}
			break;
		case R.id.etConfirmCode_6:
			if (!TextUtils.isEmpty(text)) {
				// Filling the last box starts the lookup with no button press.
				getConfirmCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 确认预约点击事件
	 */
	@Click(R.id.tvConfirm)
	protected void onConfirmClick() {
		// Submitting needs at least one looked-up order; otherwise only an alert is shown.
		if (orderList.size() == 0) {
			UIHelper.croutonAlert(this, getString(R.string.tip_confirm_appointment_no));
			return;
		}
		confirmOrderTask.confirmOrder(orderList);
	}

	/**
	 * 获取验证码
	 */
	private void getConfirmCode() {
		// Joins the boxes left to right, so 1,2,3,4,5,6 becomes 123456; any empty box stops with a
		// toast and nothing is sent.
		StringBuffer confirmCodeBuffer = new StringBuffer();
		// 验证码是否有输入为空项
		for (int i = 0; i < confirmCodeEdits.length; i++) {
			String code = confirmCodeEdits[i].getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.tip_confirm_code_invalid, Toast.LENGTH_SHORT).show();
				return;
			}
			confirmCodeBuffer.append(code);
		}
		// 验证码是否已经输入
		for (int i = 0; i < orderList.size(); i++) {
			// A code already in orderList is refused, so one order cannot be queued twice.
			if (confirmCodeBuffer.toString().equals(orderList.get(i).getConfirmCode())) {
				UIHelper.croutonAlert(this, getString(R.string.tip_confirm_code_entered));
				return;
			}
		}

		// 获取患者信息
		tvConfirmCodeError.setVisibility(View.INVISIBLE);
		// The outcome comes back through one of the two onEventMainThread methods below.
		appointmentTask.getOrderInfoFromConfirmCode(confirmCodeBuffer.toString());
	}

	/**
	 * 获取订单信息事件
	 * 
	 * @param event
	 *            订单信息
	 */
	public void onEventMainThread(GetOrderInfoFromConfirmCodeEvent event) {
		// Clears every box and refocuses the first so the next code can be typed; the cleared text
		// starts no new lookup.
		for (int i = 0; i < confirmCodeEdits.length; i++) {
			confirmCodeEdits[i].setText("");
		}
		etConfirmCode_1.requestFocus();

		ConfirmOrder order = event.getOrder();
		// Position is 1-based and set before the add, so with two orders queued the new one gets
		// 3.
		order.setPosition(orderList.size() + 1);
		order.setConfirmCode(event.getConfirmCode());
		orderList.add(order);
		// The adapter is rebuilt from the whole list as one group with an empty title rather than
		// appended to.
		adapter.clear();
		adapter.addGroup("", orderList);
		if (orderList.size() > 0) {
			tvConfirm.setBackgroundResource(R.drawable.sel_btn_blue);
		} else {
			tvConfirm.setBackgroundResource(R.drawable.sel_btn_gray);
		}
		updateListView(false);
	}

	/**
	 * 获取订单信息失败事件
	 * 
	 * @param event
	 *            错误信息
	 */
	public void onEventMainThread(GetOrderInfoFromConfirmCodeErrorEvent event) {
		// Failure clears the boxes just as success does, but queues nothing and shows the error
		// prefixed with an asterisk.
		for (int i = 0; i < confirmCodeEdits.length; i++) {
			confirmCodeEdits[i].setText("");
		}
		etConfirmCode_1.requestFocus();
		tvConfirmCodeError.setVisibility(View.VISIBLE);
		tvConfirmCodeError.setText("*" + event.getError());
	}

	/**
	 * 将订单加入待删除列表并显示动画
	 * 
	 * @param order
	 *            订单
	 */
	public void updateOrderListView(ConfirmOrder order) {
		// Queues the confirmed order for removal, then starts the animation if none is running.
		deletingOrderList.add(order);
		showAnimation();
	}

	/**
	 * 显示删除进度动画，全部完成后显示成功弹出框
	 */
	private void showAnimation() {
		// Only one animation runs at a time. A call made while one is running just leaves its
		// entry in deletingOrderList, and the handler picks it up when the current one finishes.
		// The animation always works on the head of orderList. The passed order only adds one
		// pending removal.
		if (!isShowAnimation && deletingOrderList.size() > 0) {
			// isShowAnimation is set here and cleared only in handler, so no second progress
			// thread starts while one runs.
			tvConfirm.setText(R.string.text_confirm_appointment_button_loading);
			isShowAnimation = true;
			orderList.get(0).setDeleting(true);
			adapter.notifyDataSetChanged();
			mCurrentProgress = 0;
			circleProgressView.setVisibility(View.VISIBLE);
			// Scrolls the list back to its first row.
			listView.getListView().setSelection(0);
			new Thread(new ProgressRunnable()).start();
		} else if (deletingOrderList.size() == 0) {
			// This branch is reached when handler has just drained the last queued removal; the
			// dialog shows the count and summed price of every order removed since the previous
			// dialog.
			TipDialog dialog = new TipDialog(this);
			dialog.setTipTitle(getString(R.string.title_confirm_order_success));
			dialog.setTipContent(String.format(getString(R.string.text_confirm_order_success_dialog_content),
					totalOrderCount, totalOrderPrice));
			dialog.setShowCancelButton(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getDialog().show();

			// Totals are reset only after the dialog text is built, so the next batch starts from
			// zero.
			totalOrderCount = 0;
			totalOrderPrice = 0;
			tvConfirm.setText(R.string.text_confirm_appointment_button_default);
			tvConfirm.setBackgroundResource(R.drawable.sel_btn_gray);
		}
	}

	/**
	 * 显示确认成功的勾选图标
	 */
	private Handler showTickHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			imgConfirmSuccess.setVisibility(View.VISIBLE);
		};
	};
	
	/**
	 * 进度完成后移除首个订单并继续下一个动画
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The flag is cleared first so the showAnimation call at the end can start the next
			// queued animation.
			isShowAnimation = false;
			if (orderList.size() > 0) {
				// Each finished animation counts the head order and adds its price; prices 30 and
				// 50 give a count of 2 and a total of 80 in the dialog.
				totalOrderCount++;
				totalOrderPrice += orderList.get(0).getPrice();
				orderList.remove(0);
			}
			adapter.clear();
			adapter.addGroup("", orderList);
			adapter.notifyDataSetChanged();
			circleProgressView.setVisibility(View.GONE);
			imgConfirmSuccess.setVisibility(View.GONE);
			// One queued removal is dropped per finished animation, so the loop ends when the
			// queue is empty.
			if (deletingOrderList.size() > 0) {
				deletingOrderList.remove(0);
			}
			showAnimation();
		};
	};

	/**
	 * 更新圆形进度的线程
	 */
	private class ProgressRunnable implements Runnable {
		public void run() {
			// Steps by 5 with a 100 ms sleep each time, so the ring goes 5, 10, up to 100 in 20
			// steps, about two seconds.
			while (mCurrentProgress < mTotalProgress) {
				mCurrentProgress += 5;
				circleProgressView.setProgress(mCurrentProgress);
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// At 80, the sixteenth step, the tick is shown by posting to showTickHandler,
				// since this loop runs on its own thread.
				if (mCurrentProgress == 80) {
					Message msg = new Message();
					showTickHandler.sendMessage(msg);
				}
			}
			// Once progress reaches 100, handler is told to remove the head order.
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Registering here, paired with unregistering in onDestroy, lets the onEventMainThread
		// methods receive lookup results.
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
		// Reports the page to Umeng analytics, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
