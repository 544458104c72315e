/*
 * Lets the user choose a hospital by drilling down through areas, or type a custom hospital name,
 * and returns the result to the caller. Search text, back presses and area taps are forwarded to
 * ListHospitalTask, which decides what the list shows next. Tapping a hospital, or submitting a
 * custom name, finishes the screen with "id" and "name" extras. LocationTask and ListHospitalTask
 * are EventBus subscribers only between onStart and onStop, and location updates are stopped in
 * onDestroy.
 */
package com.torlelio.doctormobile.activity.basedata;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.BGTaskEvent;
import com.torlelio.doctormobile.model.Area;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.model.Hospital;
import com.torlelio.doctormobile.task.background.ListHospitalTask;
import com.torlelio.doctormobile.task.background.LocationTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_list_hospital)
public class HospitalListActivity extends BaseActivity {
    @ViewById
    protected ListView listView;
    @ViewById
    protected EditText etCustomHospital;
    @ViewById
    protected Button btnSubmit;
    @ViewById
    protected EditText etSearch;

    @Bean
    protected LocationTask locationTask;

    @Bean
    protected ListHospitalTask listHospitalTask;

    @TextChange(R.id.etSearch)
    protected void search(TextView tv, CharSequence text) {
        listHospitalTask.search(text.toString());
    }

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.text_title_area_list);
    }

    @Click(R.id.btnBack)
    protected void backClick(){
        // The on-screen back button does not finish the activity itself; it asks the task to go
        // back.
        listHospitalTask.back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is also forwarded to the task. The method returns false for every key
        // without calling super, so it never reports a key as consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            listHospitalTask.back();
        }
        return false;
    }

    @ItemClick
    void listViewItemClicked(BaseData baseData) {
        // An area with selectable 1 lists its hospitals. Any other value lists the areas under it.
        if(baseData instanceof Area){
            final Area area = (Area) baseData;
            if (1 == area.getSelectable()) {
                listHospitalTask.listHospital(area.getId());
            } else {
                listHospitalTask.listArea(area.getId());
            }
        }

        if(baseData instanceof Hospital){
            final Hospital hospital = (Hospital)baseData;
            // Picking a listed hospital ends the screen with that hospital's id and name.
            setActivityResult(hospital.getId(),hospital.getName());
        }
    }


    @TextChange(R.id.etCustomHospital)
    public void onCustomHospitalTextChanged(TextView tv, CharSequence text){
        // Submit is usable only while the custom name is non-empty; typing "A" enables it and
        // deleting it disables it again.
        if(text.length()>0){
            btnSubmit.setEnabled(true);
            btnSubmit.setClickable(true);
        }else{
            btnSubmit.setEnabled(false);
            btnSubmit.setClickable(false);
        }

    }

    @Click(R.id.btnSubmit)
    public void submitCustomHospital(){
        // A typed hospital is returned with id -1, since it has no list entry.
        setActivityResult(-1,etCustomHospital.getText().toString());
    }

    /**
     * Shared by list selection and custom submission, so both produce the same "id" (int) and
     * "name" extras with RESULT_OK.
     */
    private void setActivityResult(int id,String name){
        Intent intent = new Intent();

        intent.putExtra("id",id);
        intent.putExtra("name",name);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Public, which lets the title be replaced with a plain String after init.
     */
    public void setTitle(String title) {
        initTitle(title);
    }


    private void registerEvent() {
        // Both task beans subscribe to the default bus directly, so they receive events while this
        // activity is started.
        EventBus.getDefault().register(locationTask);
        EventBus.getDefault().register(listHospitalTask);
    }

    private void unregisterEvent() {
        EventBus.getDefault().unregister(locationTask);
        EventBus.getDefault().unregister(listHospitalTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps one subscription per start, so
        // subscriptions don't pile up across restarts.
        registerEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onStop only stops events; location updates themselves are stopped here.
        locationTask.stopLocation();
    }


    /**
     * Event carrying an area id as an int that can be read and changed.
     */
    public class GPSLocationSelectedTaskEvent extends BGTaskEvent {
        private int areaId;

        public GPSLocationSelectedTaskEvent(int areaId) {
            this.areaId = areaId;
        }

        public int getAreaId() {
            return areaId;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }
    }

    /**
     * Carries no data; its type alone is the signal.
     */
    public class HospitalListedTaskEvent extends BGTaskEvent {
    }

    /**
     * Carries no data; its type alone is the signal.
     */
    public class BackTaskEvent extends BGTaskEvent {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session start, matched by MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
