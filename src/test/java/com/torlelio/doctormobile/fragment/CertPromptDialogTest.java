/*
 * Checks that the me tab's consult-settings item, for the third seeded account, opens an alert
 * whose buttons have an effect. Cancel starts no activity, and confirm starts the attestation
 * screen. prompt taps the item and waits for a showing alert, so each call gets a newly shown
 * dialog. The test calls it twice because the negative button closes the first dialog.
 */
package com.torlelio.doctormobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.AttestationActivity_;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.maintab.MainScreen;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The SimpleDialogFragment stand-in: the me-tab asks a doctor who is not certified before consult
 * settings; its buttons reach MyFragment, the dialog's listener (cancel stays, confirm opens
 * certification).
 */
@RunWith(RobolectricTestRunner.class)
public class CertPromptDialogTest {

    private AlertDialog prompt(final MainTabActivity_ main) throws Exception {
        main.findViewById(R.id.item_consult_settings).performClick();
        // Requiring isShowing, not just a non-null dialog, stops the second call from returning
        // the dialog that the first call's cancel already closed.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buttonsReachTheListener() throws Exception {
        MainScreen.freshProcess();
        final MainTabActivity_ main = MainScreen.signIn("13800000003", "123456").get();
        main.findViewById(R.id.rbTabMy).performClick();
        // The consult-settings item is looked up only after it exists following the switch to the
        // me tab.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.item_consult_settings) != null;
            }
        });
        prompt(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work posted by the click before the test checks that no activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        AlertDialog dialog = prompt(main);
        // The second dialog's message must be the no-permission text for consult settings.
        assertEquals(main.getString(R.string.text_no_auth_to_set_consult1), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AttestationActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
