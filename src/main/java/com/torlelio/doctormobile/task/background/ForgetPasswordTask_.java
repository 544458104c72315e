/*
 * Builds a ForgetPasswordTask for a context and wires it to the screen. init_ registers for
 * view-change notification, reads the six string fields from resources and creates the consultant
 * service. It sets the root context only when the context is a ForgetPasswordActivity; otherwise
 * it logs a warning and leaves the field unset. onViewChanged looks up the eight views by id and
 * attaches the eye click handler. It also adds text watchers on the code, password and mobile
 * fields that pass each change to the matching hint-icon method. rebind repeats init_ with a new
 * context.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.ForgetPasswordActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgetPasswordTask_
    extends ForgetPasswordTask
    implements OnViewChangedListener
{

    private Context context_;

    /**
     * The constructor is private, so getInstance_ is the only way in, and each call returns a new
     * instance.
     */
    private ForgetPasswordTask_(Context context) {
        context_ = context;
        init_();
    }

    public static ForgetPasswordTask_ getInstance_(Context context) {
        return new ForgetPasswordTask_(context);
    }

    private void init_() {
        // Registering makes this instance receive onViewChanged once the hosting views are ready.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fields marked @StringRes in the base class are filled here from the context's
        // resources.
        Resources resources_ = context_.getResources();
        ERROR_TIP_MOBILE_CHANGED = resources_.getString(R.string.error_mobile_changed);
        ERROR_TIP_MOBILE_INVALID = resources_.getString(R.string.error_mobile_invalid);
        ERROR_TIP_PWD_BLANK = resources_.getString(R.string.error_password_blank);
        ERROR_TIP_VALID_CODE_BLANK = resources_.getString(R.string.error_valid_code_blank);
        TEXT_RE_FETCH = resources_.getString(R.string.text_re_fetch);
        BTN_STY_GET_VALID_CODE = resources_.getString(R.string.btn_get_valid_code);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // With any other Context subclass the field keeps its earlier value, which is null on
        // first setup, and only a warning is logged.
        if (context_ instanceof ForgetPasswordActivity) {
            context = ((ForgetPasswordActivity) context_);
        } else {
            Log.w("ForgetPasswordTask_", (("Due to Context class "+ context_.getClass().getSimpleName()) + ", the @RootContext ForgetPasswordActivity won't be populated"));
        }
    }

    /**
     * Setup runs again against the new context, including registration, string lookups and the
     * service instance.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // View fields are assigned before any listener is attached, so the handlers find them set.
        imgValidCode = ((ImageView) hasViews.findViewById(R.id.imgValidCode));
        etMobile = ((EditText) hasViews.findViewById(R.id.etMobile));
        etPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        btnRequestValidCode = ((Button) hasViews.findViewById(R.id.btnRequestValidCode));
        imgMobile = ((ImageView) hasViews.findViewById(R.id.imgMobile));
        imgPassword = ((ImageView) hasViews.findViewById(R.id.imgPassword));
        etValidCode = ((EditText) hasViews.findViewById(R.id.etValidCode));
        imgEye = ((ImageView) hasViews.findViewById(R.id.imgEye));

        {
            View view = hasViews.findViewById(R.id.imgEye);
            // The listener is attached only when the layout contains the view; otherwise it is
            // skipped without error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap forwards to passwordEye, which toggles between masked and
                        // visible input.
                        passwordEye();
                    }
                });
            }
        }

        {
            TextView view = ((TextView) hasViews.findViewById(R.id.etValidCode));
            if (view!= null) {
                // Copied into a final local so the anonymous watcher can refer to it.
                final TextView validCodeView = view;
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only onTextChanged is used, so the hint icon follows the new text on
                        // every edit.
                        changeValidCodeHintIcon(validCodeView, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }

        {
            TextView view = ((TextView) hasViews.findViewById(R.id.etPassword));
            // Same pattern for the password field, feeding changePasswordHintIcon.
            if (view!= null) {
                final TextView passwordView = view;
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changePasswordHintIcon(passwordView, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }

        {
            TextView view = ((TextView) hasViews.findViewById(R.id.etMobile));
            // Same pattern for the mobile field, feeding changeUserNameHintIcon.
            if (view!= null) {
                final TextView mobileView = view;
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changeUserNameHintIcon(mobileView, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }
}
