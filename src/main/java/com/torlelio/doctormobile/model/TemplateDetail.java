/*
 * Holds a template (title, owner and creation time) plus an ordered list of TemplateItem entries,
 * parsed from web JSON. For each item the parser keeps the raw duration code. It also builds a
 * display text by reading the code's last letter as a unit (d, w, m or y) and the rest as the
 * count.
 */
package com.torlelio.doctormobile.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateDetail 
{
	private String templateId;
	private long createTime;
	private int consultantId;
	private String consultantName;
	private String title;
	/**
	 * Null until the first addTemplateList call, so getTemplateList returns null for a template
	 * with no items.
	 */
	private List<TemplateItem> templateItemList;
	
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	
	public String getTemplateId() {
		return templateId;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setConsultantId(int consultantId) {
		this.consultantId = consultantId;
	}
	
	public int getConsultantId() {
		return consultantId;
	}
	
	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}
	
	public String getConsultantName() {
		return consultantName;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void addTemplateList(TemplateItem item) {
		if(templateItemList == null) {
			templateItemList = new ArrayList<TemplateItem>();
		}
		templateItemList.add(item);
	}
	
	public List<TemplateItem> getTemplateList() {
		return templateItemList;
	}
	
	public static TemplateDetail fromWebJson(JSONObject jsonObject) {
		TemplateDetail detail = new TemplateDetail();
		detail.setTemplateId(jsonObject.optString("id"));
		detail.setCreateTime(jsonObject.optLong("createTime"));
		detail.setConsultantId(jsonObject.optInt("consultantId"));
		detail.setConsultantName(jsonObject.optString("consultantName"));
		detail.setTitle(jsonObject.optString("title"));
		
		// A missing items array leaves the item list null.
		JSONArray itemArray = jsonObject.optJSONArray("items");
		if(itemArray != null) {
			for(int i = 0; i < itemArray.length(); i++) {
				JSONObject itemObject = itemArray.optJSONObject(i);
				TemplateItem item = new TemplateItem();
				String distanceTime1 = itemObject.optString("duration");
				item.setDistanceTime1(distanceTime1);
				// An empty duration skips the display text, so distanceTime stays unset while
				// distanceTime1 still holds the raw value.
				if(!TextUtils.isEmpty(distanceTime1)) {
					StringBuffer sb = new StringBuffer();
					sb.append("距上次");
					int length = distanceTime1.length();
					// Example: duration 3w yields 距上次3周; a code ending in any other letter leaves
					// only the 距上次 prefix.
					if(distanceTime1.endsWith("d")) {
						sb.append(String.format("%s天", distanceTime1.substring(0, length - 1)));
					} else if(distanceTime1.endsWith("w")) {
						sb.append(String.format("%s周", distanceTime1.substring(0, length - 1)));
					} else if(distanceTime1.endsWith("m")) {
						sb.append(String.format("%s月", distanceTime1.substring(0, length - 1)));
					} else if(distanceTime1.endsWith("y")) {
						sb.append(String.format("%s年", distanceTime1.substring(0, length - 1)));
					}

					item.setDistanceTime(sb.toString());
				}

				// Each item takes its text from a nested content object.
				item.setTemplateContent(itemObject.optJSONObject("content").optString("text"));
				detail.addTemplateList(item);
			}
		}
		return detail;
	}
}
