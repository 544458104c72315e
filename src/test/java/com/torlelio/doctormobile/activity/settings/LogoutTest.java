/*
 * Signs in to the main tab screen, switches to the me tab, opens Settings from its basic-settings
 * item and taps logout. The test then checks that Settings and the main screen both finish and
 * that the login screen is started next. It also checks that the stored token now reads as an
 * empty string and that XmppConnection has no current connection left.
 */
package com.torlelio.doctormobile.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.LoginActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.activity.Screens;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.maintab.MainScreen;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out from Settings, reached from the me-tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsReturnsToLoginAndForgetsTheAccount() throws Exception {
        MainScreen.freshProcess();
        final MainTabActivity_ main = MainScreen.signIn("13800000001", "123456").get();
        main.findViewById(R.id.rbTabMy).performClick();
        // The me tab's content is added only after the tab switch is processed. The looper is
        // therefore idled until the settings item exists; before that, findViewById returns null
        // and the click would fail.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.item_basic_settings) != null;
            }
        });
        main.findViewById(R.id.item_basic_settings).performClick();
        Activity settings = Screens.open(shadowOf(main).getNextStartedActivity());
        assertTrue(settings instanceof SettingActivity_);

        settings.findViewById(R.id.btn_logout).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("", YihuSharedPrefrence.getToken(settings));
        assertNull(XmppConnection.getCurrentConnection());
    }
}
