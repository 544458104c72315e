package com.torlelio.doctormobile.dao;

import java.io.Serializable;

/**
 * A patient in the doctor's contact book, stored through CustomerContactDao. customerId is the
 * registered user and patientId the member (patient) under that user, so one customer can have
 * several rows. groupId 0 is the default group. selected is a screen-only flag and is not a
 * column; it still travels when the contact is passed in an Intent.
 */
public class CustomerContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private int customerId;
	private String patientId;
	private String name;
	private String noteName;
	private String avatar;
	private String description;
	private int groupId;

	private boolean selected;

	public CustomerContact() {
	}

	public CustomerContact(Long id, int customerId, String patientId,
			String name, String noteName, String avatar, String description,
			int groupId) {
		this.id = id;
		this.customerId = customerId;
		this.patientId = patientId;
		this.name = name;
		this.noteName = noteName;
		this.avatar = avatar;
		this.description = description;
		this.groupId = groupId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** The doctor's memo about the patient. */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
