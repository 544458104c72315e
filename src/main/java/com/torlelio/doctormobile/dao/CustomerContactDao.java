/*
 * Maps CustomerContact objects to rows of the CUSTOMER_CONTACT table for the greenDAO base class.
 * bindValues writes an entity into an insert or update statement, readKey and the two readEntity
 * methods read cursor rows back, and updateKeyAfterInsert and getKey tie the entity's id to the
 * row's _id. All of them depend on one column order, the ordinals in Properties, so adding or
 * moving a column means changing every one of them together.
 */
package com.torlelio.doctormobile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CUSTOMER_CONTACT.
 */
public class CustomerContactDao extends AbstractDao<CustomerContact, Long> {

	public static final String TABLENAME = "CUSTOMER_CONTACT";

	/**
	 * Properties of entity CustomerContact.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column's position in createTable and its offset in the cursor row;
		 * Id is the primary key, mapped to _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property CustomerId = new Property(1, int.class, "customerId", false, "CUSTOMER_ID");
		public final static Property PatientId = new Property(2, String.class, "patientId", false, "PATIENT_ID");
		public final static Property Name = new Property(3, String.class, "name", false, "NAME");
		public final static Property NoteName = new Property(4, String.class, "noteName", false, "NOTE_NAME");
		public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
		public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
		public final static Property GroupId = new Property(7, int.class, "groupId", false, "GROUP_ID");
	};

	public CustomerContactDao(DaoConfig config) {
		super(config);
	}

	public CustomerContactDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true an existing table is left as it is; with false, execSQL throws if
		// the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'CUSTOMER_CONTACT' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'CUSTOMER_ID' INTEGER NOT NULL ," + // 1: customerId
				"'PATIENT_ID' TEXT," + // 2: patientId
				"'NAME' TEXT," + // 3: name
				"'NOTE_NAME' TEXT," + // 4: noteName
				"'AVATAR' TEXT," + // 5: avatar
				"'DESCRIPTION' TEXT," + // 6: description
				"'GROUP_ID' INTEGER NOT NULL );"); // 7: groupId
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER_CONTACT'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, CustomerContact entity) {
		// A reused statement keeps its bindings, so they are cleared first; a null field then
		// stays unbound and is stored as NULL rather than the previous entity's value. The
		// statement index is the ordinal plus one, so groupId (ordinal 7) is bound at 8.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves the INTEGER PRIMARY KEY unbound, and SQLite assigns a new rowid.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getCustomerId());

		String patientId = entity.getPatientId();
		if (patientId != null) {
			stmt.bindString(3, patientId);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(4, name);
		}

		String noteName = entity.getNoteName();
		if (noteName != null) {
			stmt.bindString(5, noteName);
		}

		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(6, avatar);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(7, description);
		}
		stmt.bindLong(8, entity.getGroupId());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CustomerContact readEntity(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the row: 0 for a plain query, or 3 when
		// three other columns come first, so customerId is read at 4. The NOT NULL int columns
		// skip the isNull check, and selected stays false.
		CustomerContact entity = new CustomerContact( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getInt(offset + 1), // customerId
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // patientId
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // noteName
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
				cursor.getInt(offset + 7) // groupId
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CustomerContact entity, int offset) {
		// Refills an existing object in place, using the same column order; selected is left
		// unchanged.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCustomerId(cursor.getInt(offset + 1));
		entity.setPatientId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setNoteName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setGroupId(cursor.getInt(offset + 7));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CustomerContact entity, long rowId) {
		// Writes the rowid of the new row back into the entity, so getKey finds it later.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CustomerContact entity) {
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
