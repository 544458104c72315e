/*
 * Maps TalkDetail chat messages to TALK_DETAIL rows through greenDAO's AbstractDao. bindValues
 * writes an object into an insert or update statement, readKey and readEntity read a cursor row
 * back, and updateKeyAfterInsert stores the row id SQLite assigned. The key is a primitive long,
 * so an unsaved message is marked by 0 instead of null, and getKey returns a value for any
 * non-null object. The Properties ordinals, the column order of createTable, the bind indexes
 * (ordinal + 1) and the cursor reads (offset + ordinal) follow one order and must change together.
 */
package com.torlelio.doctormobile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TALK_DETAIL.
 */
public class TalkDetailDao extends AbstractDao<TalkDetail, Long> {

	public static final String TABLENAME = "TALK_DETAIL";

	/**
	 * Properties of entity TalkDetail.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each property's ordinal n is bind index n + 1 and cursor column offset + n, so Duration
		 * at ordinal 10 is bound at index 11.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "_id");
		public final static Property Cid = new Property(1, int.class, "cid", false, "CID");
		public final static Property Sid = new Property(2, int.class, "sid", false, "SID");
		public final static Property Mid = new Property(3, String.class, "mid", false, "MID");
		public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
		public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
		public final static Property Own = new Property(6, int.class, "own", false, "OWN");
		/**
		 * Kept as milliseconds since the epoch in an INTEGER column, or as NULL when the date is
		 * null.
		 */
		public final static Property Dateline = new Property(7, java.util.Date.class, "dateline", false, "DATELINE");
		public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
		public final static Property Cached = new Property(9, int.class, "cached", false, "CACHED");
		public final static Property Duration = new Property(10, int.class, "duration", false, "DURATION");
	};

	public TalkDetailDao(DaoConfig config) {
		super(config);
	}

	public TalkDetailDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The NOT NULL columns match the primitive fields, which bindValues always binds; only
		// MID, CONTENT and DATELINE can hold NULL.
		db.execSQL("CREATE TABLE " + constraint + "'TALK_DETAIL' (" + //
				"'_id' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
				"'CID' INTEGER NOT NULL ," + // 1: cid
				"'SID' INTEGER NOT NULL ," + // 2: sid
				"'MID' TEXT," + // 3: mid
				"'CONTENT' TEXT," + // 4: content
				"'TYPE' INTEGER NOT NULL ," + // 5: type
				"'OWN' INTEGER NOT NULL ," + // 6: own
				"'DATELINE' INTEGER," + // 7: dateline
				"'STATUS' INTEGER NOT NULL ," + // 8: status
				"'CACHED' INTEGER NOT NULL ," + // 9: cached
				"'DURATION' INTEGER NOT NULL );"); // 10: duration
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Deletes the table and every stored message; with ifExists false, execSQL throws when the
		// table is missing.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TALK_DETAIL'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, TalkDetail entity) {
		// Drops earlier bindings, so a skipped null field is written as NULL rather than a value
		// left from a previous message on a reused statement.
		stmt.clearBindings();
		// Id 0 is a message not stored yet: leaving it unbound (NULL) lets SQLite pick the row id.
		long id = entity.getId();
		if (id != 0) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getCid());
		stmt.bindLong(3, entity.getSid());

		String mid = entity.getMid();
		if (mid != null) {
			stmt.bindString(4, mid);
		}

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(5, content);
		}
		stmt.bindLong(6, entity.getType());
		stmt.bindLong(7, entity.getOwn());

		java.util.Date dateline = entity.getDateline();
		if (dateline != null) {
			// A dateline 1,500 ms after the epoch is stored as 1500, and readEntity rebuilds it as
			// new Date(1500).
			stmt.bindLong(8, dateline.getTime());
		}
		stmt.bindLong(9, entity.getStatus());
		stmt.bindLong(10, entity.getCached());
		stmt.bindLong(11, entity.getDuration());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// _id is NOT NULL in this table, so no isNull check is made.
		return cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public TalkDetail readEntity(Cursor cursor, int offset) {
		// offset is where this table's columns begin in the cursor row; each field reads offset
		// plus its property ordinal.
		TalkDetail entity = new TalkDetail( //
				cursor.getLong(offset + 0), // id
				cursor.getInt(offset + 1), // cid
				cursor.getInt(offset + 2), // sid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mid
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
				cursor.getInt(offset + 5), // type
				cursor.getInt(offset + 6), // own
				cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // dateline
				cursor.getInt(offset + 8), // status
				cursor.getInt(offset + 9), // cached
				cursor.getInt(offset + 10) // duration
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, TalkDetail entity, int offset) {
		// Fills an existing object in place; its column mapping mirrors the constructor call above
		// and must change with it.
		entity.setId(cursor.getLong(offset + 0));
		entity.setCid(cursor.getInt(offset + 1));
		entity.setSid(cursor.getInt(offset + 2));
		entity.setMid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setType(cursor.getInt(offset + 5));
		entity.setOwn(cursor.getInt(offset + 6));
		entity.setDateline(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
		entity.setStatus(cursor.getInt(offset + 8));
		entity.setCached(cursor.getInt(offset + 9));
		entity.setDuration(cursor.getInt(offset + 10));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(TalkDetail entity, long rowId) {
		// Replaces the 0 of a new message with the real row id, so a later update or delete of the
		// same object hits its row.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(TalkDetail entity) {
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
