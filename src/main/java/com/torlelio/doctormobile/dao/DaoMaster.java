/*
 * Entry point to the greenDAO schema: it creates or drops the six entity tables, registers their
 * DAO classes, and opens sessions over one SQLiteDatabase. OpenHelper creates every table on first
 * open at SCHEMA_VERSION, and DevOpenHelper handles upgrades. A DaoMaster built on the opened
 * database then hands out DaoSession instances built from its registered configs.
 */
package com.torlelio.doctormobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper, so raising it makes Android call onUpgrade with the old number
	 * on the next open.
	 */
	public static final int SCHEMA_VERSION = 11;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		TalkSessionDao.createTable(db, ifNotExists);
		TalkDetailDao.createTable(db, ifNotExists);
		QuickReplyDao.createTable(db, ifNotExists);
		CustomerContactDao.createTable(db, ifNotExists);
		CustomerGroupDao.createTable(db, ifNotExists);
		OrderMessageDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		TalkSessionDao.dropTable(db, ifExists);
		TalkDetailDao.dropTable(db, ifExists);
		QuickReplyDao.dropTable(db, ifExists);
		CustomerContactDao.dropTable(db, ifExists);
		CustomerGroupDao.dropTable(db, ifExists);
		OrderMessageDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// ifNotExists is false because onCreate runs on a database that has no tables yet.
			createAllTables(db, false);
		}
	}

	/**
	 * On upgrade from version 10 only the order message table is recreated;
	 * any other upgrade drops and recreates all tables.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by dropping all tables");
			// An upgrade from 10 keeps the talk, reply, contact and group rows; from 9, for
			// example, every table's data is lost.
			if (oldVersion == 10) {
				OrderMessageDao.dropTable(db, true);
				OrderMessageDao.createTable(db, false);
			} else {
				dropAllTables(db, true);
				onCreate(db);

			}
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Each registered class gets a DaoConfig in daoConfigMap, which DaoSession looks up by
		// class, so every DAO used there must be registered here.
		registerDaoClass(TalkSessionDao.class);
		registerDaoClass(TalkDetailDao.class);
		registerDaoClass(QuickReplyDao.class);
		registerDaoClass(CustomerContactDao.class);
		registerDaoClass(CustomerGroupDao.class);
		registerDaoClass(OrderMessageDao.class);
	}

	public DaoSession newSession() {
		// Defaults to a session-wide identity scope, so the same row loaded twice in one session
		// gives one object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
