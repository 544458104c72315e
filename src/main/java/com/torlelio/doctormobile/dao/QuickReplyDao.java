/*
 * Maps QuickReply objects to rows of the QUICK_REPLY table through greenDAO's AbstractDao, which
 * drives the hooks below. bindValues fills an insert or update statement from an object, and
 * readKey and readEntity turn a cursor row back into a key or an object. updateKeyAfterInsert
 * writes the new row id into the object. One column order is shared by the Properties ordinals,
 * the CREATE TABLE list, the bind indexes (ordinal + 1) and the cursor reads (offset + ordinal),
 * so they must change together.
 */
package com.torlelio.doctormobile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table QUICK_REPLY.
 */
public class QuickReplyDao extends AbstractDao<QuickReply, Long> {

	public static final String TABLENAME = "QUICK_REPLY";

	/**
	 * Properties of entity QuickReply.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal n is bind index n + 1 and cursor column offset + n, so SortNo at ordinal 2 is
		 * bound at index 3 and read at offset + 2. true marks the key, and the last argument is
		 * the SQL column name.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Reply = new Property(1, String.class, "reply", false, "REPLY");
		public final static Property SortNo = new Property(2, int.class, "sortNo", false, "SORT_NO");
	};

	public QuickReplyDao(DaoConfig config) {
		super(config);
	}

	public QuickReplyDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'QUICK_REPLY' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'REPLY' TEXT," + // 1: reply
				"'SORT_NO' INTEGER NOT NULL );"); // 2: sortNo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUICK_REPLY'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, QuickReply entity) {
		// Drops earlier bindings, so a null reply here goes in as NULL instead of a value left
		// over on a reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id stays unbound, and as _id is an INTEGER PRIMARY KEY, SQLite then assigns the
		// next row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String reply = entity.getReply();
		if (reply != null) {
			stmt.bindString(2, reply);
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
	public QuickReply readEntity(Cursor cursor, int offset) {
		QuickReply entity = new QuickReply( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reply
				cursor.getInt(offset + 2) // sortNo
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, QuickReply entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setReply(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setSortNo(cursor.getInt(offset + 2));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(QuickReply entity, long rowId) {
		// Puts the assigned row id into the object, so later updates and deletes of it find its
		// row.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(QuickReply entity) {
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
