/*
 * Holds one mass message record (its text, first image, sender, counts and recipients) and parses
 * it from two JSON shapes. The list parser reads a summary in which content and customers are both
 * plain strings. The detail parser reads content as an object with text and images, and customers
 * as an array of id/name objects that become CustomerContact entries. The contacts list is created
 * lazily by addContact or getContacts.
 */
package com.torlelio.doctormobile.model;

import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MassDetail 
{
	private String id;
	private int consultantId;
	private String consultantName;
	private long createTime;
	private String text;
	private String imageUrl;
	private String customers;
	/**
	 * Stays null until addContact or getContacts first creates it, so getContacts never hands back
	 * null.
	 */
	private ArrayList<CustomerContact> contacts;
	private int successCount;
	private int sendCount;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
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
	
	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}
	
	public int getSendCount() {
		return sendCount;
	}
	
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
	
	public int getSuccessCount() {
		return successCount;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setCustomers(String customers) {
		this.customers = customers;
	}
	
	public String getCustomers() {
		return customers;
	}
	
	public void addContact(CustomerContact contact) {
		if(contacts == null) {
			contacts = new ArrayList<CustomerContact>();
		}
		contacts.add(contact);
	}
	
	/**
	 * Creates the list on demand, so a caller gets an empty list rather than null when no contacts
	 * were added; later additions go into that same list.
	 */
	public ArrayList<CustomerContact> getContacts() {
		if(contacts == null) {
			contacts = new ArrayList<CustomerContact>();
		}
		return contacts;
	}
	
	public static ArrayList<MassDetail> fromListWebJson(JSONArray jsonArray) {
		ArrayList<MassDetail> massList = new ArrayList<MassDetail>();
		for(int i = 0; i < jsonArray.length(); i++) {
			massList.add(fromListWebJson(jsonArray.optJSONObject(i)));
		}
		return massList;
	}
	
	/**
	 * Summary form: reads content as a string into text and keeps customers as a string.
	 * successCount, the consultant fields and contacts are left unset.
	 */
	private static MassDetail fromListWebJson(JSONObject jsonObject) {
		MassDetail mass = new MassDetail();
		mass.setId(jsonObject.optString("id"));
		mass.setCustomers(jsonObject.optString("customers"));
		mass.setCreateTime(jsonObject.optLong("createTime"));
		mass.setText(jsonObject.optString("content"));
		mass.setSendCount(jsonObject.optInt("sendCount"));
		return mass;
	}
	
	public static MassDetail fromDetailWebJson(JSONObject jsonObject) {
		MassDetail massDetail = new MassDetail();
		massDetail.setId(jsonObject.optString("id"));
		massDetail.setCreateTime(jsonObject.optLong("createTime"));
		massDetail.setSendCount(jsonObject.optInt("sendCount"));
		massDetail.setSuccessCount(jsonObject.optInt("successCount"));
		massDetail.setConsultantId(jsonObject.optInt("consultantId"));
		massDetail.setConsultantName(jsonObject.optString("consultantName"));
		
		// Here content is an object, not the string read by the list parser; its text becomes the
		// message text and only its first image is kept.
		JSONObject contentObject = jsonObject.optJSONObject("content");		
		massDetail.setText(contentObject.optString("text"));
		JSONArray imageArray = contentObject.optJSONArray("images");
		if(imageArray != null && imageArray.length() > 0) {
			massDetail.setImageUrl(imageArray.optString(0));
		}
		
		// Each customers element becomes a CustomerContact holding its id and name, added in array
		// order.
		JSONArray contactArray = jsonObject.optJSONArray("customers");
		for(int i = 0; i < contactArray.length(); i++) {
			CustomerContact contact = new CustomerContact();
			JSONObject itemObject = contactArray.optJSONObject(i);
			contact.setCustomerId(itemObject.optInt("id"));
			contact.setName(itemObject.optString("name"));
			massDetail.addContact(contact);
		}
		
		return massDetail;
	}
}
