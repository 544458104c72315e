/*
 * Subclass of OrderMessageService that keeps a Context and fills the inherited daoManager from
 * GreenDaoManager_.getInstance_ in its constructor and in rebind; getInstance_ builds a new object
 * on every call.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;

import com.torlelio.doctormobile.manager.GreenDaoManager_;

public final class OrderMessageService_ extends OrderMessageService {

    private Context context_;

    private OrderMessageService_(Context context) {
        context_ = context;
        init_();
    }

    public static OrderMessageService_ getInstance_(Context context) {
        return new OrderMessageService_(context);
    }

    private void init_() {
        daoManager = GreenDaoManager_.getInstance_(context_);
    }

    /**
     * Swaps in a new Context and fetches daoManager again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
