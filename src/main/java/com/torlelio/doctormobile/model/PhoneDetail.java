/*
 * Holds one phone availability setting (enabled flag, call limit, start and end time, weekdays)
 * and parses it from web JSON. The object parser turns the days array into a seven-slot int array.
 * In the same pass it builds a readable string of the selected weekday names joined by 、, stored
 * as repeatTime. Instances are Serializable.
 */
package com.torlelio.doctormobile.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneDetail implements Serializable
{
	private static final long serialVersionUID = -6470058750973900913L;
	private String id;
	private boolean enabled;
	private int callLimit;
	private long startTime;
	private long endTime;
	/**
	 * Seven slots, index 0 for 周日 through index 6 for 周六; a slot counts as selected when its value
	 * is 1.
	 */
	private int[] dayTimes;
	private int position;
	private String repeatTime;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setCallLimit(int callLimit) {
		this.callLimit = callLimit;
	}
	
	public int getCallLimit() {
		return callLimit;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setDayTimes(int[] dayTimes) {
		this.dayTimes = dayTimes;
	}
	
	public int[] getDayTimes() {
		return dayTimes;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}
	
	public String getRepeatTime() {
		return repeatTime;
	}
	
	public static ArrayList<PhoneDetail> fromWebJson(JSONArray jsonArray) {
		ArrayList<PhoneDetail> phoneList = new ArrayList<PhoneDetail>();
		// The null check in the loop condition makes a null array produce an empty list instead of
		// throwing.
		for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			phoneList.add(PhoneDetail.fromWebJson(jsonArray.optJSONObject(i)));
		}
		return phoneList;
	}
	
	public static PhoneDetail fromWebJson(JSONObject jsonObject) {
		PhoneDetail phoneDetail = new PhoneDetail();
		phoneDetail.setId(jsonObject.optString("id"));
		phoneDetail.setEnabled(jsonObject.optBoolean("enabled"));
		phoneDetail.setCallLimit(jsonObject.optInt("callLimit"));
		phoneDetail.setStartTime(jsonObject.optLong("startTime"));
		phoneDetail.setEndTime(jsonObject.optLong("endTime"));
		// Always seven slots; days the JSON leaves out stay 0.
		int[] dayTimes = new int[7];
		StringBuffer dayTimesBuffer = new StringBuffer();
		JSONArray dayTimeArray = jsonObject.optJSONArray("days");
		if(dayTimeArray != null) {
			for(int i = 0; i < dayTimeArray.length(); i++) {
				dayTimes[i] = dayTimeArray.optInt(i);
				if(dayTimes[i] == 1) {
					// The separator is written only once a name is already present, so names are
					// joined with no leading or trailing 、.
					if(!TextUtils.isEmpty(dayTimesBuffer.toString())) {
						dayTimesBuffer.append("、");
					}
					
					// Example: days [0,1,0,1] sets dayTimes to [0,1,0,1,0,0,0] and repeatTime to
					// 周一、周三.
					switch(i) {
					case 0:
						dayTimesBuffer.append("周日");
						break;
						
					case 1:
						dayTimesBuffer.append("周一");
						break;
						
					case 2:
						dayTimesBuffer.append("周二");
						break;
						
					case 3:
						dayTimesBuffer.append("周三");
						break;
						
					case 4:
						dayTimesBuffer.append("周四");
						break;
						
					case 5:
						dayTimesBuffer.append("周五");
						break;
						
					case 6:
						dayTimesBuffer.append("周六");
						break;
					}
				}
			}
		}
		
		phoneDetail.setDayTimes(dayTimes);
		// When no day is 1, or days is absent, repeatTime is an empty string.
		phoneDetail.setRepeatTime(dayTimesBuffer.toString());
		return phoneDetail;
	}
}
