/*
 * Generated subclass for AddPlusTask. Every getInstance_ call builds a fresh object whose
 * plusService and context come from the supplied Context through init_.
 */
package com.torlelio.doctormobile.task.background.plus;

import android.content.Context;

import com.torlelio.doctormobile.service.http.PlusService_;

public final class AddPlusTask_ extends AddPlusTask {
    private Context context_;

    private AddPlusTask_(Context context) {
        context_ = context;
        init_();
    }

    public static AddPlusTask_ getInstance_(Context context) {
        return new AddPlusTask_(context);
    }

    private void init_() {
        plusService = PlusService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps in a new Context and repeats init_, so both the service and the inherited context
     * follow the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
