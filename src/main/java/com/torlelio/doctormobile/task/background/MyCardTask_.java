/*
 * Subclass of MyCardTask that fills the save-to-gallery string, the image, user and consultant
 * services, and the activity reference from a Context. Construction registers with
 * OnViewChangedNotifier, and onViewChanged binds the four views once the layout exists. A long
 * press on layoutQr goes to showSaveCardDialog, which itself checks isLoaded.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MyCardActivity;
import com.torlelio.doctormobile.manager.ImageLoaderManager_;
import com.torlelio.doctormobile.manager.LoginUserManager_;
import com.torlelio.doctormobile.service.http.ConsultantService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCardTask_ extends MyCardTask implements OnViewChangedListener {

    private Context context_;

    /**
     * Private, so instances come only from getInstance_; init_ runs inside the constructor, so the
     * notifier registration comes before any view callback.
     */
    private MyCardTask_(Context context) {
        context_ = context;
        init_();
    }

    public static MyCardTask_ getInstance_(Context context) {
        return new MyCardTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        TEXT_SAVE_TO_GALLERY = resources_.getString(R.string.text_save_to_gallery);
        imageLoaderManager = ImageLoaderManager_.getInstance_(context_);
        userManager = LoginUserManager_.getInstance_(context_);
        httpConsultantService = ConsultantService_.getInstance_(context_);
        // Only a MyCardActivity fills context; any other Context leaves it null and logs a
        // warning.
        if (context_ instanceof MyCardActivity) {
            this.context = ((MyCardActivity) context_);
        } else {
            Log.w("MyCardTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext MyCardActivity won't be populated");
        }
    }

    /**
     * Swaps the Context and reruns init_, registering the listener again and reloading the string
     * and services.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgAvatar = (ImageView) hasViews.findViewById(R.id.imgAvatar);
        tvYhNumber = (TextView) hasViews.findViewById(R.id.tvYhNumber);
        layoutQr = (RelativeLayout) hasViews.findViewById(R.id.layoutQr);
        imgQr = (ImageView) hasViews.findViewById(R.id.imgQr);
        {
            // Looked up again for the listener; a null result means the layout has no layoutQr,
            // and no long-press handler is set.
            View view = hasViews.findViewById(R.id.layoutQr);
            if (view != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        MyCardTask_.this.showSaveCardDialog();
                        // Returns true in every case, so the long press is consumed and no normal
                        // click follows, even when isLoaded is false and no sheet opens.
                        return true;
                    }
                });
            }
        }
    }

}
