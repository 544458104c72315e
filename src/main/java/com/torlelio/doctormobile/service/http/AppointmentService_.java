package com.torlelio.doctormobile.service.http;

import android.content.Context;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.manager.DeviceManager_;

public final class AppointmentService_
    extends AppointmentService
{

    private Context context_;

    private AppointmentService_(Context context) {
        context_ = context;
        init_();
    }

    public static AppointmentService_ getInstance_(Context context) {
        // Each call builds a fresh instance with its own client and response handler.
        return new AppointmentService_(context);
    }

    /**
     * Fills the injected fields of BaseHttpService: the application singleton and a DeviceManager_
     * for context_.
     */
    private void init_() {
        appContext = ApplicationContext_.getInstance();
        deviceManager = DeviceManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
