/*
 * Builds the launcher activity from the package's launch intent and checks which screen it starts
 * next, depending on what is stored in preferences. With nothing stored it expects the login
 * screen. There, a filled user name with an empty password leaves the login button disabled, and
 * pressing done on the password field shows the blank-password toast. With both a user and an auth
 * code stored it expects the main tab screen.
 */
package com.torlelio.doctormobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher routes by the stored login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs the splash screen through setup with the intent the system would launch it with. It
     * asserts the splash has already finished itself and returns the activity it started, so
     * callers only compare the target class name.
     */
    private Intent launch(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutLoginOpensLoginWhereABlankPasswordIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = launch(app);
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800000001");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        ((EditText) login.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.error_password_blank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLoginOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId(1);
        YihuSharedPrefrence.setUser(app, user);
        YihuSharedPrefrence.setAuthCode(app, "code");
        assertEquals(MainTabActivity_.class.getName(), launch(app).getComponent().getClassName());
    }
}
