/*
 * Subclass of RegBaseInfoTask that fills in its injected members by hand. getInstance_ builds an
 * instance, and init_ registers it with OnViewChangedNotifier, loads the string resources, obtains
 * a ConsultantService_ and casts the context to the activity. The view fields stay null until
 * onViewChanged receives a HasViews; that callback looks the views up and hooks the eye click and
 * three text watchers to the parent's handlers. Task methods that touch views must therefore run
 * only after that callback.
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
import com.torlelio.doctormobile.activity.RegBaseInfoActivity;
import com.torlelio.doctormobile.service.http.ConsultantService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegBaseInfoTask_
    extends RegBaseInfoTask
    implements OnViewChangedListener
{

    /**
     * The context passed in; init_ reads resources and the activity from it, and rebind replaces
     * it.
     */
    private Context context_;

    /**
     * Private, so instances come only from getInstance_, which returns a new object on every call.
     */
    private RegBaseInfoTask_(Context context) {
        context_ = context;
        init_();
    }

    public static RegBaseInfoTask_ getInstance_(Context context) {
        return new RegBaseInfoTask_(context);
    }

    private void init_() {
        // Registered before any views exist, so that onViewChanged can later be called with the
        // host's views.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        ERROR_TIP_PWD_BLANK = resources_.getString(R.string.error_password_blank);
        BTN_STY_GET_VALID_CODE = resources_.getString(R.string.btn_get_valid_code);
        ERROR_TIP_MOBILE_INVALID = resources_.getString(R.string.error_mobile_invalid);
        TEXT_RE_FETCH = resources_.getString(R.string.text_re_fetch);
        ERROR_TIP_VALID_CODE_BLANK = resources_.getString(R.string.error_valid_code_blank);
        ERROR_TIP_MOBILE_CHANGED = resources_.getString(R.string.error_mobile_changed);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // Any other context type leaves context as it was, which is null on a new instance, and
        // only logs a warning.
        if (context_ instanceof RegBaseInfoActivity) {
            context = ((RegBaseInfoActivity) context_);
        } else {
            Log.w("RegBaseInfoTask_", ("Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext RegBaseInfoActivity won't be populated"));
        }
    }

    /**
     * Points the task at a new context and reruns init_, which registers again, reloads the
     * strings and fetches a service for that context. Views are not looked up again until the next
     * onViewChanged.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup may return null if the layout lacks the id; only the eye view and the three
        // watched fields are null-checked before listeners are attached.
        imgMobile = ((ImageView) hasViews.findViewById(R.id.imgMobile));
        etPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        imgPassword = ((ImageView) hasViews.findViewById(R.id.imgPassword));
        imgValidCode = ((ImageView) hasViews.findViewById(R.id.imgValidCode));
        etMobile = ((EditText) hasViews.findViewById(R.id.etMobile));
        imgEye = ((ImageView) hasViews.findViewById(R.id.imgEye));
        btnRequestValidCode = ((Button) hasViews.findViewById(R.id.btnRequestValidCode));
        etValidCode = ((EditText) hasViews.findViewById(R.id.etValidCode));
        // 密码控制隐藏显示
        if (imgEye != null) {
            // Mirrors the @Click on passwordEye: each tap toggles password visibility.
            imgEye.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegBaseInfoTask_.this.passwordEye();
                }

            });
        }
        // Looked up again as a TextView under the same id as etPassword, so the watcher can pass
        // it to the handler.
        TextView passwordView = ((TextView) hasViews.findViewById(R.id.etPassword));
        if (passwordView!= null) {
            passwordView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every edit, whether typed or pasted, so the icon tracks whether the
                    // field is empty.
                    RegBaseInfoTask_.this.changePasswordHintIcon(passwordView, s);
                }

            });
        }
        TextView mobileView = ((TextView) hasViews.findViewById(R.id.etMobile));
        if (mobileView!= null) {
            mobileView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    RegBaseInfoTask_.this.changeUserNameHintIcon(mobileView, s);
                }

            });
        }
        TextView validCodeView = ((TextView) hasViews.findViewById(R.id.etValidCode));
        if (validCodeView!= null) {
            validCodeView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The before and after callbacks stay empty in all three watchers because only
                    // the new text decides the icon.
                    RegBaseInfoTask_.this.changeValidCodeHintIcon(validCodeView, s);
                }

            });
        }
    }

}
