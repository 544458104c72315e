/*
 * Subclass of SessionService that keeps a Context and assigns daoManager from
 * GreenDaoManager_.getInstance_ in its constructor and in rebind; getInstance_ returns a new
 * object each time.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;

import com.torlelio.doctormobile.manager.GreenDaoManager_;

public final class SessionService_ extends SessionService {

    private Context context_;

    private SessionService_(Context context) {
        context_ = context;
        init_();
    }

    public static SessionService_ getInstance_(Context context) {
        return new SessionService_(context);
    }

    private void init_() {
        daoManager = GreenDaoManager_.getInstance_(context_);
    }

    /**
     * Takes a new Context and reloads daoManager for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
