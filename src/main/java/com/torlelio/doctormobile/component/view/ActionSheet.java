package com.torlelio.doctormobile.component.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torlelio.doctormobile.R;

/**
 * Sheet of buttons over the bottom of the activity: the "other" buttons in the given
 * order, then a cancel button. A tap on an other button reports its index (0 for the first) and
 * closes the sheet; cancel, the back key or (if allowed) a tap on the dimmed area above closes it
 * as cancelled. Either way onDismiss follows.
 *
 * <pre>
 * ActionSheet.createBuilder(activity, getSupportFragmentManager())
 *         .setCancelButtonTitle(R.string.text_cancel)
 *         .setOtherButtonTitles("A", "B")
 *         .setCancelableOnTouchOutside(true).setListener(listener).show();
 * </pre>
 *
 * The sheet is a view-less Fragment that lays its own view over the activity's content; it sits
 * on the back stack, so the back key pops it.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";
    private static final String TAG = "actionSheet";
    /** Button tag of the cancel button; other buttons carry their index. */
    private static final int CANCEL_INDEX = -1;

    public interface ActionSheetListener {
        /**
         * @param isCancel true unless the sheet closed because an other button was tapped
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener listener;
    private boolean dismissed = true;
    private boolean isCancel = true;
    private View sheetView;
    private ViewGroup parentView;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        if (!dismissed) {
            return;
        }
        dismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Popping the entry removes the fragment, which takes the view away in onDestroyView.
        getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        sheetView = inflater.inflate(R.layout.view_action_sheet, null);
        LinearLayout panel = (LinearLayout) sheetView.findViewById(R.id.actionSheetPanel);

        String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                panel.addView(createButton(inflater, panel, titles[i], i));
            }
        }
        Button cancelButton = createButton(inflater, panel, args.getString(ARG_CANCEL_BUTTON_TITLE), CANCEL_INDEX);
        cancelButton.setTextColor(getResources().getColor(android.R.color.black));
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin =
                (int) (8 * getResources().getDisplayMetrics().density);
        panel.addView(cancelButton);

        final boolean cancelableOnTouchOutside = args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true);
        sheetView.findViewById(R.id.actionSheetBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });

        parentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        parentView.addView(sheetView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Button createButton(LayoutInflater inflater, ViewGroup panel, String title, int index) {
        Button button = (Button) inflater.inflate(R.layout.view_action_sheet_button, panel, false);
        button.setText(title);
        button.setTag(index);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index != CANCEL_INDEX) {
            isCancel = false;
        }
        dismiss();
        if (index != CANCEL_INDEX && listener != null) {
            listener.onOtherButtonClick(this, index);
        }
    }

    @Override
    public void onDestroyView() {
        parentView.removeView(sheetView);
        super.onDestroyView();
        // Also reached by the back key, which pops the entry without dismiss().
        dismissed = true;
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {

        private Context context;
        private FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int strId) {
            cancelButtonTitle = context.getString(strId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_BUTTON_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_BUTTON_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            actionSheet.listener = listener;
            actionSheet.show(fragmentManager, TAG);
            return actionSheet;
        }
    }
}
