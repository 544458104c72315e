/*
 * Signs the doctor in through the chat tab, opens the card screen from the tab's right navigation
 * button, and checks the shown number and the QR drawable once it has loaded. A long press on the
 * card panel then offers a save action; the test clicks the button carrying that text and checks
 * the success toast and that the media store now holds one image.
 */
package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.MyCardActivity_;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The chat tab's "my card" shows the doctor's number and QR card, which a long press saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardTest {

    @Test
    public void cardShowsTheQrCodeAndSavesToTheGallery() throws Exception {
        ChatTab tab = ChatTab.login("13800000001", "123456");
        tab.fragment().getView().findViewById(R.id.btnNavRight).performClick();
        MyCardActivity_ card = ChatTab.follow(tab.main, MyCardActivity_.class);
        assertEquals("YH100001", ((TextView) card.findViewById(R.id.tvYhNumber)).getText().toString());
        final ImageView qr = (ImageView) card.findViewById(R.id.imgQr);
        // The QR drawable is not there right after setup, so the looper is idled until the image
        // view has one.
        StandIns.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return qr.getDrawable() != null;
            }
        });
        // the server draws the card of doctor 100001: 23 cells of 10 px
        assertEquals(230, qr.getDrawable().getIntrinsicWidth());

        // performLongClick returns false when no listener handles the press, so this assert also
        // proves the panel reacts to it.
        assertTrue(card.findViewById(R.id.layoutQr).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains the label, so only the Button
        // matches are clicked and plain labels with the same words are skipped.
        card.getWindow().getDecorView().findViewsWithText(found, "保存到相册", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A null projection, selection and sort order select every image row, so a count of one
        // means the save wrote a single picture.
        Cursor saved = card.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        assertEquals(1, saved.getCount());
        saved.close();
    }
}
