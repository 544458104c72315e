/*
 * Singleton that owns the greenDAO DaoMaster and DaoSession for the current user's database, whose
 * name is derived from the user id. Both objects are created on first use and then reused.
 * reloadDaoManager closes the open database and reopens for whichever user LoginUserManager
 * returns at that moment, replacing both master and session.
 */
package com.torlelio.doctormobile.manager;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.dao.DaoMaster;
import com.torlelio.doctormobile.dao.DaoSession;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * GreenDao 管理类
 */
@EBean(scope = EBean.Scope.Singleton)
public class GreenDaoManager {

    @App
    ApplicationContext applicationContext;

    @Bean
    LoginUserManager loginUserManager;

    private DaoSession daoSession;
    private DaoMaster daoMaster;

    /**
     * 获取DaoMaster
     */
    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(applicationContext, getDatabaseName(), null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * 同一系统，不同用户数据库分开存储
     */
    private String getDatabaseName() {
        // For user id 42 the name is "yihu_42". This needs getUser to return a user; if none is
        // stored, getUser returns null and this line throws.
        return "yihu_" + loginUserManager.getUser().getId();
    }

    /**
     * 获取DaoSession
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public void reloadDaoManager() {
        if (daoMaster != null) {
            // The previous database is closed before the new helper opens. Sessions obtained
            // earlier still refer to that closed database, so callers must fetch the session
            // again.
            daoMaster.getDatabase().close();
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(applicationContext, getDatabaseName(), null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }
}
