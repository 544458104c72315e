/*
 * Subclass of LoginTask that fills its strings, services and activity reference from a Context,
 * binds its views, and moves the two result methods onto the main thread. Construction registers
 * with OnViewChangedNotifier. onViewChanged then binds the four views and adds text watchers that
 * call the icon-switching methods on every edit. failUpdateUi and successUpdateUi are overridden
 * to post the parent logic through a main-looper Handler, so the HTTP response callback can call
 * them from any thread.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.LoginActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;
import com.torlelio.doctormobile.service.logic.DeviceService_;
import com.torlelio.doctormobile.service.logic.UserService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginTask_ extends LoginTask implements OnViewChangedListener {

    /**
     * Tied to the main looper when the object is created, so posted work runs on the UI thread
     * whichever thread builds the task.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private LoginTask_(Context context) {
        context_ = context;
        init_();
    }

    public static LoginTask_ getInstance_(Context context) {
        return new LoginTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        ERROR_TIP_PWD_BLANK = resources_.getString(R.string.error_password_blank);
        ERROR_TIP_USER_BLANK = resources_.getString(R.string.error_username_blank);
        logicUserService = UserService_.getInstance_(context_);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        deviceService = DeviceService_.getInstance_(context_);
        // Only a LoginActivity fills context; for any other Context it stays null and a warning is
        // logged.
        if (context_ instanceof LoginActivity) {
            this.context = ((LoginActivity) context_);
        } else {
            Log.w("LoginTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext LoginActivity won't be populated");
        }
    }

    /**
     * Replaces the Context and reruns init_, which registers the listener again and reloads
     * strings and services.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgUserName = (ImageView) hasViews.findViewById(R.id.imgUserName);
        imgPassword = (ImageView) hasViews.findViewById(R.id.imgPassword);
        etPassword = (EditText) hasViews.findViewById(R.id.etPassword);
        etUserName = (EditText) hasViews.findViewById(R.id.etUserName);
        {
            // The same field is looked up again as a TextView for the watcher; a null result means
            // the layout lacks it, and no watcher is added.
            final TextView view = ((TextView) hasViews.findViewById(R.id.etUserName));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, int start, int before, int count) {
                        changeUserNameHintIcon(view, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        {
            // The password field gets the same treatment as the user-name field above.
            final TextView view = ((TextView) hasViews.findViewById(R.id.etPassword));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, int start, int before, int count) {
                        changePasswordHintIcon(view, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }

    @Override
    public void failUpdateUi(final String failDesc) {
        // post returns at once; the parent method runs later on the main thread, after the current
        // callback has returned.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LoginTask_.super.failUpdateUi(failDesc);
            }
        });
    }

    @Override
    public void successUpdateUi(final int userID) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // Runs the parent sequence on the UI thread: save the auth code, start the XMPP
                // login, then open the main screen.
                LoginTask_.super.successUpdateUi(userID);
            }
        });
    }

}
