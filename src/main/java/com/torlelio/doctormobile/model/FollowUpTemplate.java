/*
 * Holds one follow-up template (a text body, at most one image URL and one audio URL, plus
 * sharing, owner and timing fields) and builds lists of them from web JSON. The public list parser
 * walks a JSONArray and hands each element to the private per-object parser. That parser fills a
 * fresh instance through its setters. The class is Serializable, so instances can be passed whole
 * wherever Java serialization is used.
 */
package com.torlelio.doctormobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUpTemplate implements Serializable
{
	/**
	 * Fixed serialization version; changing the fields without care can break reading of instances
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 4029042702406853728L;
	
	protected String id;
	protected String imageUrl;
	protected String audioUrl;
	protected String text;
	protected boolean shared;
	protected int consultantId;
	protected long createTime;
	protected long recheckTime;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setShared(boolean shared) {
		this.shared = shared;
	}
	
	public boolean getShared() {
		return shared;
	}
	
	public void setConsultantId(int consultantId) {
		this.consultantId = consultantId;
	}
	
	public int getConsultantId() {
		return consultantId;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setRecheckTime(long recheckTime) {
		this.recheckTime = recheckTime;
	}
	
	public long getRecheckTime() {
		return recheckTime;
	}
	
	/**
	 * Returns a new list with one template per element, in array order; an empty array yields an
	 * empty list.
	 */
	public static List<FollowUpTemplate> fromWebJson(JSONArray jsonArray) {
		List<FollowUpTemplate> list = new ArrayList<FollowUpTemplate>();
		
		for(int i = 0; i < jsonArray.length(); i++) {
			list.add(FollowUpTemplate.fromWebJson(jsonArray.optJSONObject(i)));
		}
		
		return list;
	}
	
	private static FollowUpTemplate fromWebJson(JSONObject jsonObject) {
		FollowUpTemplate followUpModule = new FollowUpTemplate();
		followUpModule.setId(jsonObject.optString("id"));
		// Only the first entry of the images array is kept; a missing or empty array leaves
		// imageUrl null.
		JSONArray imageArray = jsonObject.optJSONArray("images");
		if(imageArray != null && imageArray.length() > 0) {
			followUpModule.setImageUrl(imageArray.optString(0));
		}
		
		// Same rule as images: only the first voices entry becomes audioUrl.
		JSONArray audioArray = jsonObject.optJSONArray("voices");
		if(audioArray != null && audioArray.length() > 0) {
			followUpModule.setAudioUrl(audioArray.optString(0));
		}
		
		followUpModule.setText(jsonObject.optString("text"));
		// The opt getters fall back to false, 0 or 0L when a key is absent, so a missing time
		// reads as 0.
		followUpModule.setShared(jsonObject.optBoolean("shared"));
		followUpModule.setConsultantId(jsonObject.optInt("consultantId"));
		followUpModule.setCreateTime(jsonObject.optLong("createTime"));
		followUpModule.setRecheckTime(jsonObject.optLong("recheckTime"));
		return followUpModule;
	}
}
