/*
 * Gives support-library fragment screens the same navigation bar helpers as the plain activity
 * base: title, left image button and right button, each looked up by id on every call. These
 * helpers therefore need the content view set first. The back button reports a cancel and then
 * goes through onBackPressed rather than finish, so FragmentActivity pops any fragment back stack
 * entry before it closes the page. onCreate logs the subclass's simple name under the key
 * page_name.
 */
package com.torlelio.doctormobile.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.YiHuLog;

/**
 * There have LeftButton for every page but have RightButton Sometimes.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Assigned only inside initTitle, so it is null before either overload runs.
     */
    protected TextView titleLabel;

    /**
     * init the title on page.
     */
    protected void initTitle(String title) {
        titleLabel = (TextView) findViewById(R.id.tvNavTitle);
        titleLabel.setText(title);
    }

    protected void initTitle(int res) {
        titleLabel = (TextView) findViewById(R.id.tvNavTitle);
        titleLabel.setText(res);
    }

    protected void enableBackButton() {
        ImageButton leftButton = (ImageButton) findViewById(R.id.btnNavLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                // onBackPressed lets FragmentActivity pop a pending fragment transaction first, so
                // a single tap may leave this activity open.
                onBackPressed();
            }
        });
    }

    /**
     * will return the right button for you to add some Logic.
     *
     * @return button
     */
    protected Button getRightButton() {
        // Shows the right button each time it is fetched; any listener is the caller's job.
        Button rightButton = (Button) findViewById(R.id.btnNavRight);
        rightButton.setVisibility(View.VISIBLE);
        return rightButton;
    }

    /**
     * Does not attach a listener, unlike enableBackButton.
     */
    public ImageButton getLeftButton() {
        ImageButton leftButton = (ImageButton) findViewById(R.id.btnNavLeft);
        leftButton.setVisibility(View.VISIBLE);
        return leftButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YiHuLog.log("page_name",getClass().getSimpleName());
    }
}
