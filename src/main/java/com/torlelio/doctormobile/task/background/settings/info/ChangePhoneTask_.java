/*
 * Generated subclass that fills in ChangePhoneTask's injected members. Construction stores the
 * context, loads the string resources, gets a ConsultantService instance and, if possible, sets
 * the activity context. It also registers itself as a view-change listener, so onViewChanged later
 * looks up the view fields and attaches text watchers once the host's views exist. rebind repeats
 * the whole init with a new context.
 */
package com.torlelio.doctormobile.task.background.settings.info;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.settings.info.UserPhoneSettingActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePhoneTask_ extends ChangePhoneTask implements OnViewChangedListener
{
    private Context context_;

    private ChangePhoneTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ChangePhoneTask_ getInstance_(Context context) {
        return new ChangePhoneTask_(context);
    }

    private void init_() {
        // Registration means onViewChanged runs when the host binds its views; until then every
        // view field is null.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        ERROR_TIP_MOBILE_CHANGED = resources_.getString(R.string.error_mobile_changed);
        BTN_STY_GET_VALID_CODE = resources_.getString(R.string.btn_get_valid_code);
        ERROR_TIP_MOBILE_INVALID = resources_.getString(R.string.error_mobile_invalid);
        ERROR_TIP_VALID_CODE_BLANK = resources_.getString(R.string.error_valid_code_blank);
        TEXT_RE_FETCH = resources_.getString(R.string.text_re_fetch);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // If the context is not a UserPhoneSettingActivity, the context field stays null and only
        // a warning is logged.
        if (context_ instanceof UserPhoneSettingActivity) {
            context = ((UserPhoneSettingActivity) context_);
        } else {
            Log.w("ChangePhoneTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext UserPhoneSettingActivity won't be populated");
        }
    }

    /**
     * Swaps the context and reruns init, which reloads the strings, gets the service again and
     * registers again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void onViewChanged(HasViews hasViews) {
        etValidCode = ((EditText) hasViews.findViewById(R.id.etValidCode));
        btnRequestValidCode = ((Button) hasViews.findViewById(R.id.btnRequestValidCode));
        imgMobile = ((ImageView) hasViews.findViewById(R.id.imgMobile));
        imgValidCode = ((ImageView) hasViews.findViewById(R.id.imgValidCode));
        etMobile = ((EditText) hasViews.findViewById(R.id.etMobile));
        {
            // The mobile field is looked up again as a TextView so that a watcher can be attached.
            // If it is absent, no watcher is added.
            final TextView view = ((TextView) hasViews.findViewById(R.id.etMobile));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit passes the full new text to the hint-icon method, which bases
                        // its choice on empty versus non-empty.
                        changeUserNameHintIcon(view, s);
                    }

                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.etValidCode));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same wiring for the code field, driving its own hint icon.
                        changeValidCodeHintIcon(view, s);
                    }

                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        }
    }

}
