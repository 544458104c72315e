/*
 * Base screen for pages that share a navigation bar: a title label, a left image button and a
 * right button, all found by id in the layout the subclass has set. Each helper calls findViewById
 * on every use, so it needs the content view in place and a layout containing the tvNavTitle,
 * btnNavLeft and btnNavRight ids. onCreate logs the concrete subclass's simple name, so each page
 * is logged under its own class name.
 */
package com.torlelio.doctormobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.YiHuLog;

/**
 * There have LeftButton usually. But have RightButton Sometimes.
 */
public class BaseActivity extends Activity {

    /**
     * Set only by initTitle, so it stays null until one of the overloads has run.
     */
    protected TextView titleLabel;

    /**
     * init the title on page.
     */
    protected void initTitle(String title) {
        titleLabel = (TextView) findViewById(R.id.tvNavTitle);
        titleLabel.setText(title);
    }

    /**
     * Takes a string resource id, which TextView.setText(int) resolves, so callers can pass an
     * R.string value.
     */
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
                // Reports RESULT_CANCELED so a caller that started this page for a result sees a
                // cancel, then closes the page directly with finish.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * will return the right button for you to add some Logic.
     *
     * @return button
     */
    protected Button getRightButton() {
        // Makes the button visible on each call but attaches no listener, so the caller must add
        // the click logic.
        Button rightButton = (Button) findViewById(R.id.btnNavRight);
        rightButton.setVisibility(View.VISIBLE);
        return rightButton;
    }

    /**
     * Unlike enableBackButton, this only shows the button and leaves its click behaviour to the
     * caller.
     */
    public ImageButton getLeftButton() {
        ImageButton leftButton = (ImageButton) findViewById(R.id.btnNavLeft);
        leftButton.setVisibility(View.VISIBLE);
        return leftButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YiHuLog.log(getClass().getSimpleName());
    }
}
