/*
 * Edits which weekdays are selected, as an int array from the dayTimes extra where 1 means
 * selected and index 0 is Sunday. Tapping a day's row toggles the value in place and swaps its
 * checkbox icon. The save button returns the whole array under "dayTimes" with RESULT_OK; it is
 * the only path here that sets a result.
 */
package com.torlelio.doctormobile.activity.phone;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.task.background.phone.PhoneTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_select_access_day)
public class SelectAccessDayActivity extends BaseActivity {

    /**
     * Both id arrays follow the dayTimes order, Sunday to Saturday. A dayTimes longer than seven
     * would index past them.
     */
    private static final int[] layoutTimeIds = { R.id.layoutSunday, R.id.layoutMonday, R.id.layoutTuesday,R.id.layoutWednesday,R.id.layoutThursday,R.id.layoutFriday,R.id.layoutSaturday};
    private static final int[] imgCheckTimeIds = {R.id.imgCheckSunday,R.id.imgCheckMonday, R.id.imgCheckTuesday,R.id.imgCheckWednesday,R.id.imgCheckThursday,R.id.imgCheckFriday,R.id.imgCheckSaturday};

    @Extra
    int[] dayTimes;

    @Bean
    PhoneTask phoneTask;

    @AfterViews
    protected void init(){
        enableBackButton();
        // getRightButton() is made into the save button, and its clicks arrive in onNaviRightClick
        // via the btnNavRight id.
        getRightButton().setText(R.string.text_save);
        initTitle(R.string.title_select_day);
        updateView();
        setClickListener();
    }

    /**
     * Returns the same array instance that the row clicks have been editing.
     */
    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        Intent intent = new Intent();
        intent.putExtra("dayTimes", dayTimes);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void setClickListener() {
        for (int i = 0 ; i< dayTimes.length; i++) {
            // A final copy of the index is needed for the anonymous listener. Each click flips
            // between 1 and any other value: 1 becomes 0, and anything else becomes 1.
            final int position = i;
            findViewById(layoutTimeIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dayTimes[position] == 1) {
                        dayTimes[position] = 0;
                        ((ImageView)findViewById(imgCheckTimeIds[position])).setImageResource(R.drawable.icon_checkbox_off);
                    } else {
                        dayTimes[position] = 1;
                        ((ImageView)findViewById(imgCheckTimeIds[position])).setImageResource(R.drawable.icon_checkbox_on);
                    }
                }
            });
        }
    }

    /**
     * Sets each checkbox to match the incoming array before any taps, treating any value other
     * than 1 as unchecked.
     */
    private void updateView() {
        for (int i = 0 ; i< dayTimes.length; i++) {
            if (dayTimes[i] == 1) {
                ((ImageView)findViewById(imgCheckTimeIds[i])).setImageResource(R.drawable.icon_checkbox_on);
            } else {
                ((ImageView)findViewById(imgCheckTimeIds[i])).setImageResource(R.drawable.icon_checkbox_off);
            }
        }

    }
    @Override
    public void onResume() {
        // Starts the analytics session for this screen, paired with onPause.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
