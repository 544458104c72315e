/*
 * Shows a GPS row above the hospital list and fills it with the area that matches the device's
 * city. When GPS is enabled, init shows the row and starts a Baidu location client. The first
 * network-based fix has its city name trimmed of the city suffix and sent to findArea, and then
 * the client is stopped. A successful match is stored in area, shown with a label, and makes the
 * row clickable. A click on the row posts GPSLocationSelectedTaskEvent with the area id.
 */
package com.torlelio.doctormobile.task.background;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.basedata.HospitalListActivity;
import com.torlelio.doctormobile.model.Area;
import com.torlelio.doctormobile.service.http.BaseDataService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.util.SystemSettingUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EBean
public class LocationTask {
    @StringRes(R.string.text_label_gps_location)
    protected String TEXT_GPS_LOCATION;

    @StringRes(R.string.text_city)
    protected String TEXT_CITY;

    @RootContext
    protected HospitalListActivity context;

    @Bean
    protected BaseDataService httpBaseDataService;

    @ViewById
    protected RelativeLayout layoutLocation;

    @ViewById
    protected ImageView imgArrow;

    @ViewById
    protected TextView tvLocation;

    @ViewById
    protected TextView tvItemCount;

    @ViewById
    protected ProgressBar pbLoading;

    @App
    protected ApplicationContext appContext;

    /**
     * Created only when GPS was enabled at init, so otherwise it stays null; the listener also
     * uses it to stop after the first network fix.
     */
    private LocationClient locationClient;

    /**
     * Null until findArea returns a matching item; clicks on the row do nothing while it is null.
     */
    protected Area area;

    @AfterViews
    protected void init() {
        if (SystemSettingUtils.isGPSEnabled(context)) {
            show();
            initBDLocation();
        } else {
            hide();
        }
    }

    public void hide () {
        layoutLocation.setVisibility(View.GONE);
        // The item-count bar turns white when the row is hidden and light gray when it is shown.
        tvItemCount.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    public void show () {
        layoutLocation.setVisibility(View.VISIBLE);
        tvItemCount.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
    }

    private void initBDLocation () {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new YHLocationListener());
        locationClient.setLocOption(getLocationOption());
        locationClient.start();
    }

    /**
     * Stops the fixes when the screen is destroyed; with GPS off no client was started.
     */
    public void stopLocation () {
        if (locationClient != null)
            locationClient.stop();
    }

    private LocationClientOption getLocationOption () {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // With a scan span of 1000 the client keeps reporting fixes until the listener stops it;
        // the address is requested because the listener reads getCity().
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        return option;
    }

    /**
     * 百度得到的城市名称返回类似石河子市；提取市前名称。
     */
    protected String cleanCityName (String city) {
        city = city.trim();
        // Example: with TEXT_CITY "City", " FooCity " trims to "FooCity", the suffix sits at index
        // 3 and "Foo" is returned. Index 0 (the name is only the suffix) or -1 (no suffix) returns
        // the trimmed name unchanged. city must not be null.
        int index = city.lastIndexOf(TEXT_CITY);
        if (index > 0)
            return city.substring(0, index);
        return city;
    }

    protected void findLocation(final String name) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // A response without success true, or without an item, leaves the row in its
                // loading state and not clickable.
                boolean success = json.optBoolean("success");
                if (success) {
                    JSONObject item = json.optJSONObject("item");
                    if (item != null) {
                        area = Area.fromJson(item);
                        tvLocation.setText(name + TEXT_GPS_LOCATION);
                        pbLoading.setVisibility(View.GONE);
                        imgArrow.setVisibility(View.VISIBLE);
                        layoutLocation.setClickable(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String failDesc, JSONObject response) {
                // On error the failure text replaces the label and the spinner stops, but the
                // arrow is not shown and area stays null.
                tvLocation.setText(failDesc);
                pbLoading.setVisibility(View.GONE);
            }
        };
        httpBaseDataService.setResponseHandler(handler);
        httpBaseDataService.findArea(name);
    }

    @Click(R.id.layoutLocation)
    protected void gpsLocationSelected () {
        if (area != null)
            EventBus.getDefault().post(context.new GPSLocationSelectedTaskEvent(area.getId()));
    }

    /**
     * These handlers follow EventBus's onEventMainThread naming, so once this object is registered
     * they run on the main thread. They pair with the events ListHospitalTask posts, hiding the
     * row for hospitals and showing it again on back.
     */
    public void onEventMainThread (HospitalListActivity.HospitalListedTaskEvent event) {
        hide();
    }

    public void onEventMainThread (HospitalListActivity.BackTaskEvent event) {
        show();
    }

    /* 监听百度定位 */
    public class YHLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only network-based fixes are used; any other fix type is ignored and the client
            // keeps running.
            if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                String city = cleanCityName(location.getCity());
                findLocation(city);
                // Stopping after the first network fix keeps findArea from being requested again
                // on each later fix.
                locationClient.stop();
            }
        }
    }
}
