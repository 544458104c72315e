/*
 * Contact screen whose three rows place a call to the support number, open the support web page in
 * the in-app browser, or start an email to the support address through a chooser.
 */
package com.torlelio.doctormobile.activity.settings;

import android.content.Intent;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.activity.WebBrowserActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_contact_us)
public class ContactUsActivity extends BaseActivity {

    @AfterViews
    public void init() {
        enableBackButton();
        initTitle(R.string.title_connect);
    }

    @Click(R.id.layout_call_center)
    public void requestConnectPhone() {
        String connectPhone = getResources().getString(R.string.text_connect_phone);
        // Dashes are removed before the tel: URI is built, so 12-34 becomes 1234.
        if (connectPhone.contains("-")) {
            connectPhone = connectPhone.replace("-", "");
        }
        // ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + connectPhone));
        startActivity(intent);
    }

    @Click(R.id.layout_online_web)
    public void requestConntectWeb() {
        WebBrowserActivity_.intent(ContactUsActivity.this).url(getString(R.string.text_connect_web)).start();
    }

    @Click(R.id.layout_connect_email)
    public void requestConnectEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes a String array of recipients, so the single address is wrapped in a
        // one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getResources().getString(R.string.text_connect_email)});
        startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session statistics hook, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
