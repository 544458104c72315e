// Stand-in for android-styled-dialogs' SimpleDialogFragment (eu.inmite.android.lib.dialogs): a
// support-v4 DialogFragment showing an AlertDialog with title, message and positive/negative
// buttons. A button calls the ISimpleDialogListener (the target fragment if it is one, otherwise
// the activity if it is one) with the request code: the target's request code, else the one set
// with setRequestCode, else DEFAULT_REQUEST_CODE.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {

    public static final String TAG = "simple_dialog";
    public static final int DEFAULT_REQUEST_CODE = -42;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive_button";
    private static final String ARG_NEGATIVE = "negative_button";
    private static final String ARG_REQUEST_CODE = "request_code";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        if (args.getCharSequence(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode());
                    }
                }
            });
        }
        if (args.getCharSequence(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode());
                    }
                }
            });
        }
        // No neutral button is added, and the builder has no way to set one, so
        // onNeutralButtonClicked is never called in this stub, whereas the library's builder
        // offers setNeutralButtonText and its dialog reports that button to the listener.
        return builder.create();
    }

    private ISimpleDialogListener getDialogListener() {
        Fragment target = getTargetFragment();
        if (target instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) target;
        }
        if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }

    private int getRequestCode() {
        if (getTargetFragment() != null) {
            return getTargetRequestCode();
        }
        return getArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
    }

    public static class SimpleDialogBuilder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private Fragment targetFragment;
        private int requestCode = DEFAULT_REQUEST_CODE;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(int titleResId) {
            args.putCharSequence(ARG_TITLE, context.getText(titleResId));
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResId) {
            args.putCharSequence(ARG_MESSAGE, context.getText(messageResId));
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResId) {
            args.putCharSequence(ARG_POSITIVE, context.getText(textResId));
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResId) {
            args.putCharSequence(ARG_NEGATIVE, context.getText(textResId));
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            this.targetFragment = fragment;
            this.requestCode = requestCode;
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            args.putInt(ARG_REQUEST_CODE, requestCode);
            fragment.setArguments(args);
            if (targetFragment != null) {
                fragment.setTargetFragment(targetFragment, requestCode);
            }
            fragment.show(fragmentManager, TAG);
            return fragment;
        }
    }
}
