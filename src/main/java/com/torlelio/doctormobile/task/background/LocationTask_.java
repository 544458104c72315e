/*
 * Subclass of LocationTask that fills the inherited fields first from a Context and later from the
 * inflated view tree. Construction through getInstance_ loads the city and GPS-location strings
 * and looks up the application context and the base-data service. It also registers with
 * OnViewChangedNotifier, so onViewChanged runs once views exist. That callback binds the five
 * views, routes clicks on the location row to gpsLocationSelected, and only then calls init().
 * rebind repeats the whole setup against a new Context.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.HospitalListActivity;
import com.torlelio.doctormobile.service.http.BaseDataService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationTask_ extends LocationTask implements OnViewChangedListener {

    private Context context_;

    /**
     * Private, so instances come only from getInstance_; init_ runs inside the constructor, so the
     * notifier registration exists before any view callback can reach this object.
     */
    private LocationTask_(Context context) {
        context_ = context;
        init_();
    }

    public static LocationTask_ getInstance_(Context context) {
        return new LocationTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        TEXT_CITY = resources_.getString(R.string.text_city);
        TEXT_GPS_LOCATION = resources_.getString(R.string.text_label_gps_location);
        appContext = ApplicationContext_.getInstance();
        httpBaseDataService = BaseDataService_.getInstance_(context_);
        // context stays null unless the Context is a HospitalListActivity; any other Context only
        // logs a warning, so inherited code that uses context must run under that activity.
        if (context_ instanceof HospitalListActivity) {
            this.context = ((HospitalListActivity) context_);
        } else {
            Log.w("LocationTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext HospitalListActivity won't be populated");
        }
    }

    /**
     * Swaps the Context and reruns init_, which registers this listener again and reloads strings
     * and services from the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pbLoading = (ProgressBar) hasViews.findViewById(R.id.pbLoading);
        tvItemCount = (TextView) hasViews.findViewById(R.id.tvItemCount);
        layoutLocation = (RelativeLayout) hasViews.findViewById(R.id.layoutLocation);
        tvLocation = (TextView) hasViews.findViewById(R.id.tvLocation);
        imgArrow = (ImageView) hasViews.findViewById(R.id.imgArrow);
        // findViewById gives null when the layout has no layoutLocation, and then no click handler
        // is attached.
        if (layoutLocation != null) {
            layoutLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LocationTask_.this.gpsLocationSelected();
                }

            });
        }
        // Runs last so the inherited setup sees every view field already assigned.
        init();
    }

}
