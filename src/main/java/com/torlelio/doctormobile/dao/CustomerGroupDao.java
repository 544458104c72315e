/*
 * Maps CustomerGroup objects to the three-column CUSTOMER_GROUP table (_id, NAME, SORT_NO).
 * Properties, createTable, bindValues and both readEntity methods must keep the same column order.
 * The selected flag has no column, so a group built by readEntity(cursor, offset) always has it
 * false.
 */
package com.torlelio.doctormobile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CUSTOMER_GROUP.
 */
public class CustomerGroupDao extends AbstractDao<CustomerGroup, Long> {

	public static final String TABLENAME = "CUSTOMER_GROUP";

	/**
	 * Properties of entity CustomerGroup.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property SortNo = new Property(2, int.class, "sortNo", false, "SORT_NO");
	};

	public CustomerGroupDao(DaoConfig config) {
		super(config);
	}

	public CustomerGroupDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// SORT_NO is NOT NULL because sortNo is a primitive int; NAME can be NULL.
		db.execSQL("CREATE TABLE " + constraint + "'CUSTOMER_GROUP' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'SORT_NO' INTEGER NOT NULL );"); // 2: sortNo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER_GROUP'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, CustomerGroup entity) {
		// Clearing leaves a null name unbound, so it is stored as NULL rather than the previous
		// group's name. Statement indexes run one above the ordinals, so sortNo (ordinal 2) is
		// bound at 3.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
		stmt.bindLong(3, entity.getSortNo());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CustomerGroup readEntity(Cursor cursor, int offset) {
		// Columns are read from offset on; with offset 0, the name comes from column 1 and becomes
		// null when the column is NULL.
		CustomerGroup entity = new CustomerGroup( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.getInt(offset + 2) // sortNo
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CustomerGroup entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setSortNo(cursor.getInt(offset + 2));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CustomerGroup entity, long rowId) {
		// The rowid SQLite gave the inserted row becomes the entity's id.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CustomerGroup entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
