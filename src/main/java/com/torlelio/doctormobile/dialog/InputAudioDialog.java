/*
 * Alert dialog subclass with no added behaviour; both protected constructors just pass their
 * arguments to the base class.
 */
package com.torlelio.doctormobile.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class InputAudioDialog extends AlertDialog {

    protected InputAudioDialog(Context context) {
        super(context);
    }

    protected InputAudioDialog(Context context, int theme) {
        super(context, theme);
    }
}
