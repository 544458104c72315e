/*
 * Builds a RecordVoiceTask with its resources and context filled in. Each getInstance_ call makes
 * a new object, registers it for view-change notices, loads both button drawables, sets the
 * context and runs init, which creates the SoundRecorder. When the views are reported,
 * onViewChanged binds the four views and routes touches on btnRecordVoice to onRecordButtonTouch.
 * rebind reruns the full setup with a new Context: it reloads the drawables, registers again and
 * creates a new SoundRecorder.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordVoiceTask_
    extends RecordVoiceTask
    implements OnViewChangedListener
{

    private Context context_;

    private RecordVoiceTask_(Context context) {
        context_ = context;
        init_();
    }

    public static RecordVoiceTask_ getInstance_(Context context) {
        return new RecordVoiceTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        DRAWABLE_BTN_RECORD_VOICE = resources_.getDrawable(R.drawable.umeng_fb_record_voice);
        DRAWABLE_BTN_RECORD_VOICE_PRESSED = resources_.getDrawable(R.drawable.bg_btn_record_voice_pressed);
        // context is set before init(), because init builds the SoundRecorder from it.
        context = context_;
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutRecordSignal = ((RelativeLayout) hasViews.findViewById(R.id.layoutRecordSignal));
        imgSignal = ((ImageView) hasViews.findViewById(R.id.imgSignal));
        btnRecordVoice = ((Button) hasViews.findViewById(R.id.btnRecordVoice));
        layoutCancelRecord = ((RelativeLayout) hasViews.findViewById(R.id.layoutCancelRecord));
        // The touch listener is attached only when the layout contains the record button.
        if (btnRecordVoice != null) {
            btnRecordVoice.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    RecordVoiceTask_.this.onRecordButtonTouch(event);
                    // Returning true consumes every event. This keeps the MOVE, UP and CANCEL
                    // events of the same gesture coming to this listener after ACTION_DOWN.
                    return true;
                }
            });
        }
    }

}
