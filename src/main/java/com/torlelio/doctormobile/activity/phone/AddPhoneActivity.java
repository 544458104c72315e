/*
 * Adds or edits one phone time slot, made of a daily start and end time in minutes after midnight,
 * a call limit from 1 to 10, and seven repeat flags with index 0 for Sunday. When a phoneId is
 * given, PhoneTask loads the slot and its details arrive as a PhoneDetailEvent on EventBus. Saving
 * calls addPhone or editPhone, and the SavePhoneEvent reply closes the screen with RESULT_OK.
 * Before saving, isValid checks each field. isDataValid then rejects any overlap with the other
 * enabled slots in phoneList, which updateValidTimeDuration has turned into week-minute intervals.
 * The activity is registered on EventBus from onCreate until onDestroy.
 */
package com.torlelio.doctormobile.activity.phone;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.PhoneDetailEvent;
import com.torlelio.doctormobile.event.SavePhoneEvent;
import com.torlelio.doctormobile.model.PhoneDetail;
import com.torlelio.doctormobile.task.background.phone.PhoneTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_phone)
public class AddPhoneActivity extends BaseActivity {

	/**
	 * All three arrays are indexed by weekday, from 0 for Sunday to 6 for Saturday, matching the
	 * positions in dayTimes.
	 */
	private static final int[] layoutTimeIds = { R.id.layoutSunday,
			R.id.layoutMonday, R.id.layoutTuesday, R.id.layoutWednesday,
			R.id.layoutThursday, R.id.layoutFriday, R.id.layoutSaturday };

	private static final int[] imgCheckTimeIds = { R.id.imgCheckSunday,
			R.id.imgCheckMonday, R.id.imgCheckTuesday, R.id.imgCheckWednesday,
			R.id.imgCheckThursday, R.id.imgCheckFriday, R.id.imgCheckSaturday };

	private static final int[] weekdayStringIds = { R.string.text_sunday,
			R.string.text_monday, R.string.text_tuesday,
			R.string.text_wednesday, R.string.text_thursday,
			R.string.text_friday, R.string.text_saturday };

	@Bean
	PhoneTask phoneTask;

	@Extra
	String phoneId;

	@Extra
	ArrayList<PhoneDetail> phoneList;

	/**
	 * Holds seven flags where 1 means the slot repeats on that weekday; any other value counts as
	 * off.
	 */
	@Extra
	int[] dayTimes;

	Context context;

	/**
	 * enable is set only from a loaded slot; in the add path it stays false and is not read.
	 */
	boolean enable;
	/**
	 * Times are minutes after midnight, so 19:00 is stored as 1140.
	 */
	long startTime;
	long endTime;
	/**
	 * A limit of 0 means no limit is set, and isValid rejects it.
	 */
	int limitNum;

	/**
	 * Pads to two digits, so 9 is shown as 09.
	 */
	DecimalFormat mFormat = new DecimalFormat("00");

	@ViewById
	TextView tvPhoneTimeStart;
	@ViewById
	TextView tvPhoneTimeEnd;
	@ViewById
	TextView tvPhoneLimitNum;
	@ViewById
	TextView tvPhoneRepeat;
	/**
	 * Holds the busy intervals of the other enabled slots as {start, end} pairs in minutes from
	 * Sunday 00:00.
	 */
	private ArrayList<long[]> validTimeDuration = new ArrayList<long[]>();

	@AfterViews
	protected void init() {
		enableBackButton();
		getRightButton().setText(R.string.text_save);
		if (TextUtils.isEmpty(phoneId)) {
			initTitle(R.string.title_add_phone_short);
		} else {
			// The loaded slot arrives later as a PhoneDetailEvent and overwrites the defaults set
			// below.
			phoneTask.getPhoneDetail(phoneId);
			initTitle(R.string.title_edit_phone_short);
		}
		// A new slot starts with no repeat days. The array has to exist before the labels and
		// click listeners below read it.
		if (dayTimes == null) {
			dayTimes = new int[7];
		}
		context = this;
		updateDayRepeatTime();
		setRepeatClickListener();
		// Built once here from the injected phoneList and not rebuilt afterwards.
		updateValidTimeDuration();

		// 默认时间修改，开始及结束时间：19:00 - 22:00
		startTime = 19*60;
		// 1140 minutes splits into hour 19 and minute 0, shown as 19:00.
		tvPhoneTimeStart.setText(mFormat.format(startTime / 60) + ":"
				+ mFormat.format(startTime % 60));
		endTime = 22*60;
		tvPhoneTimeEnd.setText(mFormat.format(endTime / 60) + ":"
				+ mFormat.format(endTime % 60));

		limitNum = 8;
		tvPhoneLimitNum.setText(String.valueOf(limitNum)
				+ getString(R.string.text_phone_limit_num_unit));
	}

	@Click(R.id.btnNavRight)
	protected void onNaviRightClick() {
		// A new slot is always checked for overlap. An edited slot is checked only if it is
		// enabled, because a disabled slot occupies no time.
		if (isValid()) {
			if (TextUtils.isEmpty(phoneId)) {
				if (isDataValid()) {
					phoneTask.addPhone(startTime, endTime, limitNum, dayTimes);
				}
			} else {
				if (enable) {
					if (isDataValid()) {
						phoneTask.editPhone(phoneId, enable, startTime,
								endTime, limitNum, dayTimes);
					}
				} else {
					phoneTask.editPhone(phoneId, enable, startTime, endTime,
							limitNum, dayTimes);
				}
			}
		}
	}

	@Click(R.id.layoutPhoneTimeStart)
	protected void setPhoneTimeStart() {
		// The picker opens at 19:00 when no start is set and otherwise at the stored hour and
		// minute. The choice is stored as hour*60+minute, so 08:30 becomes 510.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				startTime = hourOfDay * 60 + minute;
				tvPhoneTimeStart.setText(mFormat.format(hourOfDay) + ":"
						+ mFormat.format(minute));
			}
		}, startTime == 0 ? 19 : (int) startTime / 60, startTime == 0 ? 0
				: (int) startTime % 60, true).show();
	}

	@Click(R.id.layoutPhoneTimeEnd)
	protected void setPhoneTimeEnd() {
		// Works like the start picker but defaults to 22:00 when no end is set.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				endTime = hourOfDay * 60 + minute;
				tvPhoneTimeEnd.setText(mFormat.format(hourOfDay) + ":"
						+ mFormat.format(minute));
			}
		}, endTime == 0 ? 22 : (int) endTime / 60, endTime == 0 ? 0
				: (int) endTime % 60, true).show();
	}

	@Click(R.id.layoutPhoneLimitNum)
	protected void setPhoneLimitNum() {

		// Picker index i shows and yields the value i+1, so a limit of 8 opens at index 7. The
		// value is stored only when the user confirms.
		final String[] distanceTime = { "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "10" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(getString(R.string.text_phone_limit_num));
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_visit_limit, null);
		final NumberPicker numberPicker = (NumberPicker) view
				.findViewById(R.id.npinterval);
		numberPicker.setDisplayedValues(distanceTime);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(distanceTime.length - 1);
		if (limitNum != 0) {
			numberPicker.setValue(limitNum-1);
		}
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.text_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						limitNum = Integer
								.parseInt(distanceTime[numberPicker.getValue()]);
						tvPhoneLimitNum.setText(String.valueOf(limitNum)
								+ getString(R.string.text_phone_limit_num_unit));

					}
				}
		);
		builder.setNegativeButton(getString(R.string.text_cancel), null);
		builder.create().show();
	}

	@Click(R.id.layoutPhoneRepeat)
	protected void setPhoneRepeat() {
		SelectAccessDayActivity_.intent(this).dayTimes(dayTimes)
				.startForResult(10036);
	}

	/**
	 * Expands the chosen times into one interval per checked weekday by adding day*1440 minutes;
	 * Monday 19:00-22:00 becomes 2580-2760. Two intervals overlap when each starts before the
	 * other ends, so slots that only touch, one ending and the other starting at 19:00, both pass.
	 * The first overlap found shows an alert and returns false.
	 */
	private boolean isDataValid() {
		List<long[]> currentTimeDuration = new ArrayList<long[]>();
		int i;
		for (i = 0; i < dayTimes.length; i++) {
			if (dayTimes[i] == 1) {
				long start = i * 24 * 60 + startTime;
				long end = i * 24 * 60 + endTime;
				long[] timeDuration = { start, end };
				currentTimeDuration.add(timeDuration);
			}
		}

		for (i = 0; i < currentTimeDuration.size(); i++) {
			for (int j = 0; j < validTimeDuration.size(); j++) {
				if (currentTimeDuration.get(i)[0] < validTimeDuration.get(j)[1]
						&& currentTimeDuration.get(i)[1] > validTimeDuration
								.get(j)[0]) {
					DecimalFormat mFormat = new DecimalFormat("00");
					StringBuffer invalidTimeBuffer = new StringBuffer();
					invalidTimeBuffer.append(getString(R.string.tip_time_invalid_repeat) + ":\"");
					// Turns a week minute back into a clock time: modulo 1440 gives the minute of
					// the day, and /60 and %60 give the hour and minute. Dividing the start by
					// 1440 gives the weekday index used for the label.
					invalidTimeBuffer.append(mFormat
							.format(currentTimeDuration.get(i)[0] % (24 * 60)
									/ 60)
							+ ":"
							+ mFormat.format(currentTimeDuration.get(i)[0]
									% (24 * 60) % 60));
					invalidTimeBuffer.append("-");
					invalidTimeBuffer.append(mFormat
							.format(currentTimeDuration.get(i)[1] % (24 * 60)
									/ 60)
							+ ":"
							+ mFormat.format(currentTimeDuration.get(i)[1]
									% (24 * 60) % 60));
					invalidTimeBuffer.append("，");
					invalidTimeBuffer
							.append(getString(weekdayStringIds[(int) currentTimeDuration
									.get(i)[0] / (24 * 60)]) + "\"");

					UIHelper.croutonAlert(this, invalidTimeBuffer.toString());
					return false;
				}
			}
		}
		return true;
	}

	private void updateValidTimeDuration() {
		validTimeDuration.clear();
		for (int i = 0; phoneList != null && i < phoneList.size(); i++) {
			PhoneDetail item = phoneList.get(i);
			// The slot being edited is skipped so it cannot clash with itself, and disabled slots
			// occupy nothing.
			if (item.isEnabled() && !item.getId().equals(phoneId)) {
				for (int j = 0; j < item.getDayTimes().length; j++) {
					if (item.getDayTimes()[j] == 1) {
						long startTime = j * 24 * 60 + item.getStartTime();
						long endTime = j * 24 * 60 + item.getEndTime();
						long[] timeDuration = { startTime, endTime };
						validTimeDuration.add(timeDuration);
					}
				}
			}
		}
	}

	/**
	 * The reply to addPhone or editPhone; it closes the screen with RESULT_OK and no data.
	 */
	public void onEventMainThread(SavePhoneEvent event) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Fills the form from the loaded slot and replaces dayTimes with its array. The repeat click
	 * listeners read the field each time, so they then act on the new array.
	 */
	public void onEventMainThread(PhoneDetailEvent event) {
		PhoneDetail phoneDetail = event.getPhoneDetail();
		enable = phoneDetail.isEnabled();
		startTime = phoneDetail.getStartTime();
		tvPhoneTimeStart.setText(mFormat.format(startTime / 60) + ":"
				+ mFormat.format(startTime % 60));
		endTime = phoneDetail.getEndTime();
		tvPhoneTimeEnd.setText(mFormat.format(endTime / 60) + ":"
				+ mFormat.format(endTime % 60));
		limitNum = phoneDetail.getCallLimit();
		tvPhoneLimitNum.setText(String.valueOf(limitNum)
				+ getString(R.string.text_phone_limit_num_unit));
		dayTimes = phoneDetail.getDayTimes();
		updateDayRepeatTime();
		updateRepeatView();
	}

	@OnActivityResult(10036)
	protected void onSelectDay(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Replaces the flags with the array returned by the day picker, then refreshes both
			// the label and the checkboxes.
			dayTimes = data.getExtras().getIntArray("dayTimes");
			updateDayRepeatTime();
			updateRepeatView();
		}
	}

	/**
	 * Checks the fields in order and alerts only the first problem. A time of 0 counts as unset,
	 * so a slot starting or ending at 00:00 fails. The start must be strictly before the end, and
	 * at least one weekday flag must be 1.
	 */
	private boolean isValid() {
		if (startTime == 0) {
			UIHelper.croutonAlert(this, getString(R.string.tip_phone_no_start_time));
		} else if (endTime == 0) {
			UIHelper.croutonAlert(this, getString(R.string.tip_phone_no_end_time));

		} else if (startTime >= endTime) {
			UIHelper.croutonAlert(this, getString(R.string.tip_phone_time_error));

		} else if (limitNum == 0) {
			UIHelper.croutonAlert(this, getString(R.string.tip_phone_no_limit_num));

		} else {
			for (int i = 0; i < dayTimes.length; i++) {
				if (dayTimes[i] == 1) {
					return true;
				}
			}
			UIHelper.croutonAlert(this, getString(R.string.tip_phone_no_repeat_day));
		}
		return false;
	}

	private void updateDayRepeatTime() {
		// Joins the checked weekday names with an ideographic comma; Monday and Wednesday give
		// 周一、周三.
		StringBuffer dayTimesBuffer = new StringBuffer();
		for (int i = 0; i < dayTimes.length; i++) {
			if (dayTimes[i] == 1) {
				if (!TextUtils.isEmpty(dayTimesBuffer.toString())) {
					dayTimesBuffer.append("、");
				}
				switch (i){
					case 0:dayTimesBuffer.append("周日");break;
					case 1:dayTimesBuffer.append("周一");break;
					case 2:dayTimesBuffer.append("周二");break;
					case 3:dayTimesBuffer.append("周三");break;
					case 4:dayTimesBuffer.append("周四");break;
					case 5:dayTimesBuffer.append("周五");break;
					case 6:dayTimesBuffer.append("周六");break;
				}
			}
		}
		tvPhoneRepeat.setText(dayTimesBuffer.toString());
	}

	private void updateRepeatView() {
		// Sets each weekday's checkbox image from its flag, so the display matches an array that
		// was just replaced.
		for (int i = 0; i < dayTimes.length; i++) {
			if (dayTimes[i] == 1) {
				((ImageView) findViewById(imgCheckTimeIds[i]))
						.setImageResource(R.drawable.icon_checkbox_on);
			} else {
				((ImageView) findViewById(imgCheckTimeIds[i]))
						.setImageResource(R.drawable.icon_checkbox_off);
			}
		}
	}

	private void setRepeatClickListener() {
		// Each row flips its flag between 0 and 1, updates its checkbox and rebuilds the label.
		// position is captured per row for use in the listener.
		for (int i = 0; i < dayTimes.length; i++) {
			final int position = i;
			findViewById(layoutTimeIds[i]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dayTimes[position] == 1) {
								dayTimes[position] = 0;
								((ImageView) findViewById(imgCheckTimeIds[position]))
										.setImageResource(R.drawable.icon_checkbox_off);
							} else {
								dayTimes[position] = 1;
								((ImageView) findViewById(imgCheckTimeIds[position]))
										.setImageResource(R.drawable.icon_checkbox_on);
							}
							updateDayRepeatTime();
						}
					});
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		// Stays registered until onDestroy, which covers the PhoneDetailEvent and SavePhoneEvent
		// replies.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears any pending crouton alerts from UIHelper before the activity goes away.
		UIHelper.clearCrouton();
		EventBus.getDefault().unregister(this);
	}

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
