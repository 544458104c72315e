/*
 * Holds one instance of each of the six DAOs over a shared database, built from the master's
 * config map. Each config is cloned and given its own identity scope of the requested type, so the
 * entity caches belong to this session and not to other sessions from the same master. The DAOs
 * are then registered by entity class, and clear empties every cache at once.
 */
package com.torlelio.doctormobile.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig talkSessionDaoConfig;
	private final DaoConfig talkDetailDaoConfig;
	private final DaoConfig quickReplyDaoConfig;
	private final DaoConfig customerContactDaoConfig;
	private final DaoConfig customerGroupDaoConfig;
	private final DaoConfig orderMessageDaoConfig;

	private final TalkSessionDao talkSessionDao;
	private final TalkDetailDao talkDetailDao;
	private final QuickReplyDao quickReplyDao;
	private final CustomerContactDao customerContactDao;
	private final CustomerGroupDao customerGroupDao;
	private final OrderMessageDao orderMessageDao;

	public DaoSession(
			SQLiteDatabase db,
			IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The map must hold an entry for this DAO class, or get returns null and the clone call
		// throws; DaoMaster registers all six.
		talkSessionDaoConfig = daoConfigMap.get(TalkSessionDao.class).clone();
		talkSessionDaoConfig.initIdentityScope(type);

		talkDetailDaoConfig = daoConfigMap.get(TalkDetailDao.class).clone();
		talkDetailDaoConfig.initIdentityScope(type);

		quickReplyDaoConfig = daoConfigMap.get(QuickReplyDao.class).clone();
		quickReplyDaoConfig.initIdentityScope(type);

		customerContactDaoConfig = daoConfigMap.get(CustomerContactDao.class)
				.clone();
		customerContactDaoConfig.initIdentityScope(type);

		customerGroupDaoConfig = daoConfigMap.get(CustomerGroupDao.class)
				.clone();
		customerGroupDaoConfig.initIdentityScope(type);

		orderMessageDaoConfig = daoConfigMap.get(OrderMessageDao.class).clone();
		orderMessageDaoConfig.initIdentityScope(type);

		talkSessionDao = new TalkSessionDao(talkSessionDaoConfig, this);
		talkDetailDao = new TalkDetailDao(talkDetailDaoConfig, this);
		quickReplyDao = new QuickReplyDao(quickReplyDaoConfig, this);
		customerContactDao = new CustomerContactDao(customerContactDaoConfig,
				this);
		customerGroupDao = new CustomerGroupDao(customerGroupDaoConfig, this);
		orderMessageDao = new OrderMessageDao(orderMessageDaoConfig, this);

		// This maps entity classes to DAOs, so base-class methods such as insert or load can pick
		// the DAO from an entity's class.
		registerDao(TalkSession.class, talkSessionDao);
		registerDao(TalkDetail.class, talkDetailDao);
		registerDao(QuickReply.class, quickReplyDao);
		registerDao(CustomerContact.class, customerContactDao);
		registerDao(CustomerGroup.class, customerGroupDao);
		registerDao(OrderMessage.class, orderMessageDao);
	}

	/**
	 * Only cached entities are dropped; database rows stay, and later loads build fresh objects
	 * from the database.
	 */
	public void clear() {
		talkSessionDaoConfig.getIdentityScope().clear();
		talkDetailDaoConfig.getIdentityScope().clear();
		quickReplyDaoConfig.getIdentityScope().clear();
		customerContactDaoConfig.getIdentityScope().clear();
		customerGroupDaoConfig.getIdentityScope().clear();
		orderMessageDaoConfig.getIdentityScope().clear();
	}

	/**
	 * Returns the same instance on every call for the life of this session.
	 */
	public TalkSessionDao getTalkSessionDao() {
		return talkSessionDao;
	}

	public TalkDetailDao getTalkDetailDao() {
		return talkDetailDao;
	}

	public QuickReplyDao getQuickReplyDao() {
		return quickReplyDao;
	}

	public CustomerContactDao getCustomerContactDao() {
		return customerContactDao;
	}

	public CustomerGroupDao getCustomerGroupDao() {
		return customerGroupDao;
	}

	public OrderMessageDao getOrderMessageDao() {
		return orderMessageDao;
	}

}
