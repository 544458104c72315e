package com.torlelio.doctormobile.activity;

import android.app.Activity;

import com.torlelio.doctormobile.service.logic.UserService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * The launcher: a stored login goes to the main screen, anyone else to Login.
 */
@EActivity
public class SplashActivity extends Activity {

    @Bean
    protected UserService userService;

    @AfterInject
    protected void route() {
        if (userService.isLogin()) {
            MainTabActivity_.intent(this).start();
        } else {
            LoginActivity_.intent(this).start();
        }
        finish();
    }
}
