/*
 * Maps TalkSession conversation objects to TALK_SESSION rows through greenDAO's AbstractDao.
 * bindValues fills an insert or update statement from an object, readKey and readEntity rebuild
 * the key or the object from a cursor row, and updateKeyAfterInsert copies the assigned row id
 * back. The key is a nullable Long, so null marks a session not yet stored. Text and date fields
 * may be null and pass through as NULL, while the int fields are NOT NULL and always bound. One
 * column order is shared by the Properties ordinals, createTable, the bind indexes (ordinal + 1)
 * and the cursor reads (offset + ordinal).
 */
package com.torlelio.doctormobile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TALK_SESSION.
 */
public class TalkSessionDao extends AbstractDao<TalkSession, Long> {

	public static final String TABLENAME = "TALK_SESSION";

	/**
	 * Properties of entity TalkSession.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal n is bind index n + 1 and cursor column offset + n, so Endtime at ordinal 9 is
		 * bound at index 10 and read at offset + 9.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Cid = new Property(1, int.class, "cid", false, "CID");
		public final static Property Sid = new Property(2, int.class, "sid", false, "SID");
		public final static Property Cname = new Property(3, String.class, "cname", false, "CNAME");
		public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
		public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
		public final static Property Lasttalk = new Property(6, String.class, "lasttalk", false, "LASTTALK");
		public final static Property Unread = new Property(7, int.class, "unread", false, "UNREAD");
		public final static Property Dateline = new Property(8, java.util.Date.class, "dateline", false, "DATELINE");
		public final static Property Endtime = new Property(9, java.util.Date.class, "endtime", false, "ENDTIME");
	};

	public TalkSessionDao(DaoConfig config) {
		super(config);
	}

	public TalkSessionDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is an INTEGER PRIMARY KEY, so an insert with a NULL id gets the next row id.
		db.execSQL("CREATE TABLE " + constraint + "'TALK_SESSION' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'CID' INTEGER NOT NULL ," + // 1: cid
				"'SID' INTEGER NOT NULL ," + // 2: sid
				"'CNAME' TEXT," + // 3: cname
				"'AVATAR' TEXT," + // 4: avatar
				"'TYPE' INTEGER NOT NULL ," + // 5: type
				"'LASTTALK' TEXT," + // 6: lasttalk
				"'UNREAD' INTEGER NOT NULL ," + // 7: unread
				"'DATELINE' INTEGER," + // 8: dateline
				"'ENDTIME' INTEGER);"); // 9: endtime
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Deletes the table and all stored sessions; with ifExists false, execSQL throws when the
		// table is missing.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TALK_SESSION'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, TalkSession entity) {
		// Drops earlier bindings, so a skipped null field is written as NULL rather than a value
		// left from a previous session on a reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// Only a stored session has an id; for a new one the parameter stays NULL and SQLite picks
		// the row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getCid());
		stmt.bindLong(3, entity.getSid());

		String cname = entity.getCname();
		if (cname != null) {
			stmt.bindString(4, cname);
		}

		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(5, avatar);
		}
		stmt.bindLong(6, entity.getType());

		String lasttalk = entity.getLasttalk();
		if (lasttalk != null) {
			stmt.bindString(7, lasttalk);
		}
		stmt.bindLong(8, entity.getUnread());

		java.util.Date dateline = entity.getDateline();
		// getTime turns the date into epoch milliseconds, so a dateline 2,000 ms after the epoch
		// is stored as 2000.
		if (dateline != null) {
			stmt.bindLong(9, dateline.getTime());
		}

		// endtime is checked on its own, so either date may be null while the other is set.
		java.util.Date endtime = entity.getEndtime();
		if (endtime != null) {
			stmt.bindLong(10, endtime.getTime());
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Matches the nullable Long key: a NULL in column offset + 0 yields null rather than a
		// number.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public TalkSession readEntity(Cursor cursor, int offset) {
		TalkSession entity = new TalkSession( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getInt(offset + 1), // cid
				cursor.getInt(offset + 2), // sid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cname
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
				cursor.getInt(offset + 5), // type
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lasttalk
				cursor.getInt(offset + 7), // unread
				cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // dateline
				cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // endtime
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, TalkSession entity, int offset) {
		// Fills an existing object in place; its column mapping mirrors the constructor call above
		// and must change with it.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCid(cursor.getInt(offset + 1));
		entity.setSid(cursor.getInt(offset + 2));
		entity.setCname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setType(cursor.getInt(offset + 5));
		entity.setLasttalk(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setUnread(cursor.getInt(offset + 7));
		entity.setDateline(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
		entity.setEndtime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(TalkSession entity, long rowId) {
		// Sets the Long id that was null before the insert, so later updates and deletes of this
		// object find its row.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(TalkSession entity) {
		// Null for a null object and for a session not yet inserted.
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
