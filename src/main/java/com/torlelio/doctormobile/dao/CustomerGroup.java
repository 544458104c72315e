package com.torlelio.doctormobile.dao;

/**
 * A patient group, stored through CustomerGroupDao and listed by ascending sortNo. Contacts point
 * at it through their groupId; the default group has id 0 and is not stored. selected is a
 * screen-only flag and is not a column.
 */
public class CustomerGroup {

	private Long id;
	private String name;
	private int sortNo;

	private boolean selected;

	public CustomerGroup() {
	}

	public CustomerGroup(Long id, String name, int sortNo) {
		this.id = id;
		this.name = name;
		this.sortNo = sortNo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
