/*
 * Generated subclass that supplies PhoneTask's injected fields. Each getInstance_ call creates a
 * new object, and init_ fills phoneService and context from the given Context.
 */
package com.torlelio.doctormobile.task.background.phone;

import android.content.Context;

import com.torlelio.doctormobile.service.http.PhoneService_;

public final class PhoneTask_ extends PhoneTask {
    private Context context_;

    private PhoneTask_(Context context) {
        context_ = context;
        init_();
    }

    public static PhoneTask_ getInstance_(Context context) {
        return new PhoneTask_(context);
    }

    private void init_() {
        phoneService = PhoneService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the stored Context and re-runs init_, which fetches the service again and reassigns
     * the inherited context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
