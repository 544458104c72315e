/*
 * Maps OrderMessage objects to the nine-column ORDER_MESSAGE table. bindValues writes an entity
 * into a statement, and the readEntity methods read a cursor row back, either as a new object or
 * into an existing one. Properties, createTable, bindValues and both readers share one column
 * order, so a new field needs the same change in every one of them. Only type and customerName may
 * be NULL; every other field is a primitive stored in a NOT NULL INTEGER column.
 */
package com.torlelio.doctormobile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ORDER_MESSAGE.
 */
public class OrderMessageDao extends AbstractDao<OrderMessage, Long> {

	public static final String TABLENAME = "ORDER_MESSAGE";

	/**
	 * Properties of entity OrderMessage.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
		/**
		 * The long properties START_TIME, SCHEDULE_TIME and CREATE_TIME are stored as INTEGER, and
		 * getLong reads them back.
		 */
		public final static Property OrderType = new Property(2, int.class, "orderType", false, "ORDER_TYPE");
		public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
		public final static Property Price = new Property(4, int.class, "price", false, "PRICE");
		public final static Property ScheduleTime = new Property(5, long.class, "scheduleTime", false, "SCHEDULE_TIME");
		public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
		public final static Property CustomerName = new Property(7, String.class, "customerName", false, "CUSTOMER_NAME");
		public final static Property IsRead = new Property(8, int.class, "isRead", false, "IS_READ");
	};

	public OrderMessageDao(DaoConfig config) {
		super(config);
	}

	public OrderMessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// With ifNotExists true an existing table is kept; with false, execSQL throws when the
		// table already exists.
		db.execSQL("CREATE TABLE " + constraint + "'ORDER_MESSAGE' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'TYPE' TEXT," + // 1: type
				"'ORDER_TYPE' INTEGER NOT NULL ," + // 2: orderType
				"'START_TIME' INTEGER NOT NULL ," + // 3: startTime
				"'PRICE' INTEGER NOT NULL ," + // 4: price
				"'SCHEDULE_TIME' INTEGER NOT NULL ," + // 5: scheduleTime
				"'CREATE_TIME' INTEGER NOT NULL ," + // 6: createTime
				"'CUSTOMER_NAME' TEXT," + // 7: customerName
				"'IS_READ' INTEGER NOT NULL );"); // 8: isRead
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDER_MESSAGE'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, OrderMessage entity) {
		// The reused statement is cleared first, so a null type or customerName is stored as NULL
		// instead of the previous message's value. Statement indexes are the ordinals plus one, so
		// isRead (ordinal 8) is bound at 9.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String type = entity.getType();
		if (type != null) {
			stmt.bindString(2, type);
		}
		// The primitive fields are bound without a null check, because they can never be null and
		// their columns forbid NULL.
		stmt.bindLong(3, entity.getOrderType());
		stmt.bindLong(4, entity.getStartTime());
		stmt.bindLong(5, entity.getPrice());
		stmt.bindLong(6, entity.getScheduleTime());
		stmt.bindLong(7, entity.getCreateTime());

		String customerName = entity.getCustomerName();
		if (customerName != null) {
			stmt.bindString(8, customerName);
		}
		stmt.bindLong(9, entity.getIsRead());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public OrderMessage readEntity(Cursor cursor, int offset) {
		// Columns are read from offset on in ordinal order; for example, with offset 2, startTime
		// comes from column 5. Only the two text columns are checked with isNull.
		OrderMessage entity = new OrderMessage( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
				cursor.getInt(offset + 2), // orderType
				cursor.getLong(offset + 3), // startTime
				cursor.getInt(offset + 4), // price
				cursor.getLong(offset + 5), // scheduleTime
				cursor.getLong(offset + 6), // createTime
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // customerName
				cursor.getInt(offset + 8) // isRead
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, OrderMessage entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setOrderType(cursor.getInt(offset + 2));
		entity.setStartTime(cursor.getLong(offset + 3));
		entity.setPrice(cursor.getInt(offset + 4));
		entity.setScheduleTime(cursor.getLong(offset + 5));
		entity.setCreateTime(cursor.getLong(offset + 6));
		entity.setCustomerName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setIsRead(cursor.getInt(offset + 8));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(OrderMessage entity, long rowId) {
		// Stores the new rowid as the entity's id, so getKey returns it afterwards.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(OrderMessage entity) {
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
