/*
 * Builds a LoadUserInfoTask with its dependencies filled in from a Context. Each getInstance_ call
 * makes a new object, registers it for view-change notices, and looks up the user manager and
 * consultant service. It sets the root context only when the given Context is an Activity. When
 * views are reported, it binds layoutCert. rebind repeats the whole setup with a new Context.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.http.ConsultantService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadUserInfoTask_
    extends LoadUserInfoTask
    implements OnViewChangedListener
{

    private Context context_;

    private LoadUserInfoTask_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadUserInfoTask_ getInstance_(Context context) {
        return new LoadUserInfoTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userManager = LoginUserManager_.getInstance_(context_);
        consultantService = ConsultantService_.getInstance_(context_);
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            // For any other Context type, only a warning is logged and context keeps its earlier
            // value, which is null on first construction.
            Log.w(LoadUserInfoTask_.class.getSimpleName(), ("Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext Activity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast expects the view with this id to be a RelativeLayout.
        layoutCert = ((RelativeLayout) hasViews.findViewById(R.id.layoutCert));
    }
}
