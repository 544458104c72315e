/*
 * Supplies the dependencies that FollowUpRecordVoiceTask expects and wires its views. Construction
 * stores the context, loads the two drawables, sets the inherited context and then calls init, so
 * the SoundRecorder is built from a non-null context. The object registers itself through
 * OnViewChangedNotifier. When views are reported ready, onViewChanged looks each one up by id and
 * attaches click and touch listeners that forward to the parent's handlers. Instances are created
 * only through getInstance_, because the constructor is private.
 */
package com.torlelio.doctormobile.task.background.followup;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FollowUpRecordVoiceTask_
    extends FollowUpRecordVoiceTask
    implements OnViewChangedListener
{

    /**
     * Kept so init_ can reload resources and rerun init from whichever context was set last.
     */
    private Context context_;

    private FollowUpRecordVoiceTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a separate instance; nothing is shared between callers.
     */
    public static FollowUpRecordVoiceTask_ getInstance_(Context context) {
        return new FollowUpRecordVoiceTask_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = context_.getResources();
        DRAWABLE_BTN_RECORD_VOICE_PRESSED = resources_.getDrawable(R.drawable.bg_btn_record_voice_pressed);
        DRAWABLE_BTN_RECORD_VOICE = resources_.getDrawable(R.drawable.umeng_fb_record_voice);
        // context must be set before init(), since init builds the SoundRecorder from it.
        context = context_;
        init();
    }

    /**
     * Repeats the full setup with the new context, so drawables are reloaded and init creates a
     * fresh SoundRecorder.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the hierarchy come back null; the fields are assigned regardless,
        // while listeners below are attached only to non-null views.
        imgRightSignal = ((ImageView) hasViews.findViewById(R.id.imgRightSignal));
        layoutPopupRecordSignal = ((LinearLayout) hasViews.findViewById(R.id.layoutPopupRecordSignal));
        layoutPopupBkg = ((LinearLayout) hasViews.findViewById(R.id.layoutPopupBkg));
        imgLeftSignal = ((ImageView) hasViews.findViewById(R.id.imgLeftSignal));
        tvRecordTime = ((TextView) hasViews.findViewById(R.id.tvRecordTime));
        layoutPopupAudio = ((RelativeLayout) hasViews.findViewById(R.id.layoutPopupAudio));
        imgAddAudio = ((ImageView) hasViews.findViewById(R.id.imgAddAudio));
        tvRecordTip = ((TextView) hasViews.findViewById(R.id.tvRecordTip));
        // imgHidePopup has no field of its own, so it is looked up into a local that is later
        // reused for imgAddAudioPopup.
        View view = hasViews.findViewById(R.id.imgHidePopup);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FollowUpRecordVoiceTask_.this.onHidePopupView();
                }

            });
        }
        if (layoutPopupBkg!= null) {
            layoutPopupBkg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FollowUpRecordVoiceTask_.this.onBackViewPressed();
                }

            });
        }
        if (layoutPopupRecordSignal!= null) {
            layoutPopupRecordSignal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FollowUpRecordVoiceTask_.this.onRecordViewClick();
                }

            });
        }
        if (imgAddAudio!= null) {
            imgAddAudio.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FollowUpRecordVoiceTask_.this.showPopupView();
                }

            });
        }
        view = hasViews.findViewById(R.id.imgAddAudioPopup);
        if (view!= null) {
            view.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view,android.view.MotionEvent motionEvent) {
                    FollowUpRecordVoiceTask_.this.onRecordButtonTouch(motionEvent);
                    // Returning true consumes each event, which is what lets the MOVE and UP of
                    // the same gesture reach onRecordButtonTouch after the DOWN.
                    return true;
                }

            });
        }
    }

}
