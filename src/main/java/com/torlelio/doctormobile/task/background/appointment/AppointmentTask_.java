/*
 * Builds an AppointmentTask by creating its appointment service from a Context and storing that
 * Context. rebind repeats this for another Context. getInstance_ returns a new object on every
 * call.
 */
package com.torlelio.doctormobile.task.background.appointment;

import android.content.Context;

import com.torlelio.doctormobile.service.http.AppointmentService_;

public final class AppointmentTask_ extends AppointmentTask {
    private Context context_;

    private AppointmentTask_(Context context) {
        context_ = context;
        init_();
    }

    public static AppointmentTask_ getInstance_(Context context) {
        return new AppointmentTask_(context);
    }

    private void init_() {
        appointmentService = AppointmentService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
