/*
 * Backs a list of editable template rows, each showing a 1-based number, text written back into
 * its TemplateItem as it is typed, a delete icon and a time button. Row 0 is handled apart from
 * the rest: it cannot be deleted, and its button opens a date-and-hour picker that stores a
 * timestamp in seconds. Every other row opens an interval dialog that stores a count plus a day,
 * week, month or year unit. Each row's current position is kept in the tag of its number TextView,
 * so listeners attached once per inflated view always read the row they now show. Deleting a row
 * and confirming either dialog both report the row's position through
 * OnAdapterChangeListener.listRemove.
 */
package com.torlelio.doctormobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.model.TemplateItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TemplateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TemplateItem> templateList;

	/**
	 * Used both to display row 0's stored time and to parse the time picked in the date dialog;
	 * the "yyyy-MM-dd HH" pattern keeps only hour precision, so minutes and seconds are lost on
	 * the round trip.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Assigned each time showDistanceDIalog builds a dialog and read by that dialog's confirm
	 * handler when it is clicked.
	 */
	private NumberPicker numberPicker;
	private EditText editDate;
	/**
	 * Unit codes parallel to the unit names built in showDistanceDIalog; the interval picker's
	 * value (0 to 3) indexes both arrays.
	 */
	private String[] distanceTime1 = { "d", "w", "m", "y" };// 时长单位
	private Context context;

	private OnAdapterChangeListener listener;
	private long timeStamp;

	/**
	 * Called after a row is removed and also after a row's time is confirmed, with that row's
	 * position, so the host can refresh.
	 */
	public interface OnAdapterChangeListener {
		void listRemove(int position);
	}

	/**
	 * The list is kept by reference, so every edit made here is visible to the caller's list and
	 * through getList.
	 */
	public TemplateAdapter(Context context, List<TemplateItem> templateList) {
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH");
		this.context = context;
		this.templateList = templateList;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return templateList.size();
	}

	@Override
	public Object getItem(int position) {
		return templateList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Listeners are attached only when a view is first inflated; on reuse only the position
		// tag is refreshed, which is why each listener reads the position from flupNumber's tag
		// instead of capturing the position parameter.
		ViewHolder viewHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_addtemplate, null);
			viewHolder = new ViewHolder();
			viewHolder.coverButton = (Button) view.findViewById(R.id.coverButton);
			viewHolder.flupNumber = (TextView) view.findViewById(R.id.flupnumber);
			viewHolder.flupEditContent = (EditText) view.findViewById(R.id.flupedit);
			viewHolder.flupDelte = (ImageView) view.findViewById(R.id.flupdelte);
			viewHolder.flupDistanceTime = (Button) view.findViewById(R.id.flupinterval);

			viewHolder.flupNumber.setTag(position);
			viewHolder.flupDelte.setOnClickListener(new TemplateOnClickListener(viewHolder)
			{
				@Override
				public void onClick(View v, ViewHolder holder) {
					int position = (Integer) holder.flupNumber.getTag();
					// The first row carries the send time and cannot be removed, so only a toast
					// is shown.
					if (position == 0) {
						Toast.makeText(context, context.getString(R.string.tip_template_first_item_un_deleteable), Toast.LENGTH_SHORT).show();
					} else {
						// The adapter does not call notifyDataSetChanged here; the listRemove
						// callback is the only signal that the list shrank.
						templateList.remove(position);
						if (listener != null) {
							listener.listRemove(position);
						}
					}
				}
			});

			viewHolder.flupEditContent.addTextChangedListener(new TemplateTextWatcher(viewHolder)
			{
				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					// This watcher also fires when getView calls setText, which writes the row's
					// own content back into its item; the tag is updated before that setText, so
					// the write lands on the right item.
					int position = (Integer) holder.flupNumber.getTag();
					TemplateItem item = templateList.get(position);
					item.setTemplateContent(s.toString());
					templateList.set(position, item);
				}
			});

			viewHolder.flupDistanceTime.setOnClickListener(new TemplateOnClickListener(viewHolder) {
				@Override
				public void onClick(View v, ViewHolder holder) {
					int position=(Integer)holder.flupNumber.getTag();
					// Row 0 picks an absolute date and hour, while the other rows pick an interval
					// relative to the previous item.
					if(position==0)
					{
						DateTimePickDialogUtil dateDialog=new DateTimePickDialogUtil(context);
						dateDialog.dateTimePicKDialog(holder.flupDistanceTime,position);
					}
					else{
						showDistanceDIalog(position);
					}
				}
				
			});
		

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			viewHolder.flupNumber.setTag(position);
		}

		// A send status of 2 shows the cover button over the row; any other value hides it.
		if(templateList.get(position).getSendStatus()== 2)
		{
			viewHolder.coverButton.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.coverButton.setVisibility(View.GONE);
		}
		viewHolder.flupEditContent.setText(templateList.get(position).getTemplateContent());
		viewHolder.flupNumber.setText((position + 1) + ". ");
		// For row 0 a stored timestamp of 0 means unset and shows a prompt instead of a time.
		if ((Integer)viewHolder.flupNumber.getTag() == 0) {
			long itemTimeStamp = templateList.get(position).getTimeStamp();
			if(itemTimeStamp==0) {
				viewHolder.flupDistanceTime.setText(context.getString(R.string.tip_template_first_item_send_time));
			}else {

				// The item stores seconds, and SimpleDateFormat needs milliseconds: a stored 3600
				// becomes 3600000.
				Long timeMillis = itemTimeStamp * 1000;
				String  format = sdf.format(timeMillis);
				viewHolder.flupDistanceTime.setText(format+context.getString(R.string.text_hour));
			}
		} else {
			viewHolder.flupDistanceTime.setText(templateList.get(position).getDistanceTime());
		}
		return view;
	}
	  class ViewHolder {
		private TextView flupNumber;
		private EditText flupEditContent;
		private Button flupDistanceTime;
		private Button coverButton;
		private ImageView flupDelte;
	}

	/**
	 * Keeps the holder it was created with, so the subclass's two-argument onClick gets the row it
	 * belongs to.
	 */
	private abstract class TemplateOnClickListener implements View.OnClickListener
	{
		private ViewHolder mViewHolder;
		public TemplateOnClickListener(ViewHolder viewHolder)
		{
			mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			onClick(v, mViewHolder);
		}

		public abstract void onClick(View v, ViewHolder holder);
	}


	/**
	 * Only afterTextChanged is forwarded, together with the bound holder; the other two callbacks
	 * do nothing.
	 */
	private abstract class TemplateTextWatcher implements TextWatcher
	{
		private ViewHolder holder;

		public TemplateTextWatcher(ViewHolder holder){
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, holder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}

	/**
	 * dateTimePicKDialog inflates the date and hour pickers, calls init, shows the dialog and then
	 * calls onDateChanged to fill dateTime and the title. Every later date or hour change calls
	 * onDateChanged again. The confirm button parses dateTime back into seconds for the chosen
	 * row.
	 */
	public class DateTimePickDialogUtil implements
			DatePicker.OnDateChangedListener , NumberPicker.OnValueChangeListener{

			private NumberPicker numberpicker;

		private DatePicker datePicker;
		private AlertDialog ad;
		private String dateTime;
		private String initDateTime; 
		
		private Context context;

		/**
		 * 日期时间弹出选择框构造函数
		 * 
		 * @param context
		 *            ：调用的父activity
		 */
		public DateTimePickDialogUtil(Context context) {
			this.context=context;
		}
		
		
		
		
		public void init(DatePicker datePicker,NumberPicker numberpicker) {
			// Builds the first title from the current time, then presets the date picker to the
			// current date with the day plus one, and the hour picker to 8.
			Calendar calendar = Calendar.getInstance();

				initDateTime=calendar.get(Calendar.YEAR)+context.getString(R.string.text_year)+calendar.get(Calendar.MONTH)+context.getString(R.string.text_month)
						+calendar.get(Calendar.DAY_OF_MONTH)+context.getString(R.string.text_day)+" "+calendar.get(Calendar.HOUR_OF_DAY)+context.getString(R.string.text_hour);
			
			datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+1, this);
			numberpicker.setValue(8);
		}

		/**
		 * 弹出日期时间选择框方法
		 *
		 * @param inputDate
		 *            :为需要设置的日期时间按钮
		 * @return 弹出的对话框
		 */
		public AlertDialog dateTimePicKDialog(Button inputDate,final int position) {

			LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.dialog_timepicker, null);
			datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
			numberpicker = (NumberPicker) dateTimeLayout.findViewById(R.id.numberpicker);
			// The hour picker covers 0 to 23, which maps directly onto HOUR_OF_DAY in
			// onDateChanged.
			numberpicker.setMinValue(0);
			numberpicker.setMaxValue(23);
			init(datePicker,numberpicker);
			numberpicker.setOnValueChangedListener(this);
			ad = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(initDateTime)
					.setView(dateTimeLayout)
					.setPositiveButton(context.getString(R.string.title_setting),
							new DialogInterface.OnClickListener() {
							   private long time;

							@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// The button text is updated before parsing, so it changes
									// even if parsing then fails.
									inputDate.setText(dateTime+context.getString(R.string.text_hour));
									try {
										// Parsing the "yyyy-MM-dd HH" text gives milliseconds,
										// which are divided by 1000 to get the seconds format that
										// the items store.
										Date date = sdf.parse(dateTime);
										 time = date.getTime()/1000;
										 timeStamp  = time;
										TemplateItem item=templateList.get(position);
										item.setTimeStamp(time);

										templateList.set(position,item);
										// Reuses the removal callback so the host refreshes after
										// the timestamp changes.
										listener.listRemove(position);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
								}
							})
			        .show();
			
			// Fills dateTime and the title from the preset picker values right after showing;
			// without it, dateTime stays unset until the user touches a picker.
			onDateChanged(null, 0, 0, 0);
			
			return ad;
		}


		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			onDateChanged(null, 0, 0, 0);
			
		}

		/**
		 * The arguments are ignored and the current picker values are read directly, which is why
		 * callers can pass null and zeros; the minutes are set to 0.
		 */
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
		

			Calendar calendar=Calendar.getInstance();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),numberpicker.getValue(), 0);
		
				dateTime = sdf.format(calendar.getTime());
			ad.setTitle(dateTime+context.getString(R.string.text_hour));
		}
		/**
		 * 截取子串
		 * @param srcStr	源串
		 * @param pattern	匹配模式
		 * @param indexOrLast
		 * @param frontOrBack
		 * @return
		 */
		public  String spliteString(String srcStr, String pattern, String indexOrLast, String frontOrBack){
			// Cuts around the first ("index") or last occurrence of pattern and returns the part
			// before ("front") or after it; for example "a-b-c" with "-", "last", "back" gives
			// "c". When the pattern is absent the result is empty. Only one character after the
			// match is skipped, so single-character patterns are assumed.
			String result="";
			int loc=-1;
			if(indexOrLast.equalsIgnoreCase("index")){
				loc=srcStr.indexOf(pattern); //取得字符串第一次出现的位置
			}else{
				loc=srcStr.lastIndexOf(pattern); //取得字符串最后一次出现的位置
			}
			if(frontOrBack.equalsIgnoreCase("front")){
				if(loc!=-1){result=srcStr.substring(0,loc); } //截取子串
			}else{
				if(loc!=-1){result=srcStr.substring(loc+1,srcStr.length()); }//截取子串
			}
			return result;
		}
	}
	// 添加列表项
	public void addItem(TemplateItem item) {
		// Appends to the shared list and redraws.
		templateList.add(item);
		this.notifyDataSetChanged();
	}

	public void addItem(List<TemplateItem> models) {
		templateList.addAll(models);
		this.notifyDataSetChanged();
	}

	// 获取模版清单列表
	public List<TemplateItem> getList() {
		// Returns the live list, including every edit made through the rows, not a copy.
		return templateList;
	}
	private void showDistanceDIalog(final int position) {
		// Display names in the same order as the distanceTime1 codes.
		final String[] distanceTime = { context.getString(R.string.text_day), context.getString(R.string.text_week),
				context.getString(R.string.text_month), context.getString(R.string.text_year) };
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(context.getString(R.string.title_template_set_time));
		View view = inflater.inflate(R.layout.dialog_interval, null);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.title_setting), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty count leaves the item unchanged. Otherwise it stores a display string
				// (prefix, count and unit name) and a code such as "3w" for count 3 with picker
				// value 1.
				if (!(editDate.getText().toString().equals(""))) {
					TemplateItem item = templateList.get(position);
					item.setDistanceTime(context.getString(R.string.text_template_item_apart_last_time)+ editDate.getText().toString()
							 + distanceTime[numberPicker.getValue()]);
					item.setDistanceTime1(editDate.getText().toString()
							+ distanceTime1[numberPicker.getValue()]);
					templateList.set(position, item);
					listener.listRemove(position);
				}
			}
		});
		// The views are looked up after the confirm handler is set but before the dialog shows;
		// the handler reads these fields only when it is clicked.
		editDate = (EditText) view.findViewById(R.id.et_date);
		numberPicker = (NumberPicker) view.findViewById(R.id.npinterval);
		numberPicker.setDisplayedValues(distanceTime);// 设置显示的数据
		numberPicker.setMinValue(0);// 起始值
		// A range of 0 to 3 keeps the picker value a valid index into both unit arrays.
		numberPicker.setMaxValue(3);// 最大值
		builder.create().show();
	}
}
