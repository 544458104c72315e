/*
 * Shows one appointment order's details to the doctor and lets them reject it or, for a phone
 * order, start a call to the customer. On setup it asks AppointmentTask for the detail by orderId,
 * and the answer arrives later as an OrderNoticeDetailModel event on the main thread. That handler
 * stores the item and price and decides which bottom section, name, time and case-book content are
 * shown. Rejecting goes through a confirmation dialog and then RejectAppointmentActivity under
 * request code 10039, and a successful result closes this screen with RESULT_OK. Calling is
 * allowed only from the scheduled start onward, and the CallCustomerEvent reply opens
 * CallCustomerActivity.
 */
package com.torlelio.doctormobile.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.event.CallCustomerEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.OrderNoticeDetailModel;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.DateDisplay;
import com.torlelio.doctormobile.util.DisplayUtil;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.doctormobile.views.AutoLineFeedLayout;
import com.torlelio.plugin.photoselector.model.PhotoModel;
import com.torlelio.plugin.photoselector.ui.PhotoPreviewActivity;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_notice_detail)
public class OrderNoticeDetailActivity extends BaseFragmentActivity implements ISimpleDialogListener {
    /**
     * Bottom sections and content blocks whose visibility is switched by the order's status, type
     * and case-book contents.
     */
    @ViewById
    LinearLayout layoutPhoneOrderBottom, layoutContent, layoutRejectInfo,
            layoutVisitReject, layoutCaseBook;
    @ViewById
    TextView tvName, tvTime, tvContent, tvRejectInfo;
    @ViewById(R.id.img_layout)
    AutoLineFeedLayout mAutoLayout;

    @Bean
    AppointmentTask appointmentTask;

    @Extra
    String orderId;
    @Extra
    int type;
    @Extra
    boolean isFromHistory;

    /**
     * Order type value that marks a phone order; every other type value is laid out as a visit
     * order.
     */
    private static final int ORDER_TYPE_PHONE = 2;
    /**
     * Stays null until the first detail event arrives. isPhoneCallValid reads it directly, so the
     * call button is meant to be used after the detail has loaded.
     */
    private OrderNoticeDetailModel.OrderNoticeDetailItem orderNoticeDetail;
    private ImageLoaderManager imageLoaderManager;

    /**
     * Copied from the loaded detail so it can be handed to RejectAppointmentActivity.
     */
    int price;

    /**
     * Loading is asynchronous: the views keep their layout defaults until
     * onEventMainThread(OrderNoticeDetailModel) fills them.
     */
    @AfterViews
    protected void init() {
        enableBackButton();
        if (isFromHistory) {
            initTitle(R.string.title_appointment_order_detail);
        } else {
            initTitle(R.string.title_order_notice_detail);
        }

        imageLoaderManager = new ImageLoaderManager();
        appointmentTask.getOrderNoticeDetail(orderId);
    }

    /**
     * Both reject buttons show the same confirmation. This activity implements
     * ISimpleDialogListener, so the confirm button ends in onPositiveButtonClicked.
     */
    @Click(R.id.btn_reject)
    public void onVisitRejectClick() {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_appointment_reject_check)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    @Click(R.id.btn_phone_reject)
    public void onPhoneRejectClick() {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_appointment_reject_check)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    /**
     * The call request's reply comes back as a CallCustomerEvent handled below.
     */
    @Click(R.id.btn_call)
    public void onPhoneCallClick() {
        if (isPhoneCallValid()) {
            appointmentTask.requestCallCustomer(orderId);
        }
    }

    /**
     * Compares dates as yyyyMMdd integers, which sort in calendar order. An earlier day blocks the
     * call, a later day allows it, and on the same day the current minutes since midnight are
     * compared with startTime. For example, at 09:05 the time is 545, so a startTime of 540 allows
     * the call and 600 blocks it.
     */
    private boolean isPhoneCallValid() {
        String currentDateline = DateDisplay.formatDate2String(new Date(), "yyyyMMdd");
        String scheduleDateline = DateDisplay.formatDate2String
                (new Date(orderNoticeDetail.scheduleTime * 1000L), "yyyyMMdd");
        int currentDate = Integer.parseInt(currentDateline), scheduleDate=Integer.parseInt(scheduleDateline);
        if (currentDate<scheduleDate) {
            UIHelper.croutonAlert(this, getString(R.string.tip_call_invalid_time));
            return false;
        } else if (currentDate > scheduleDate) {
            return true;
        } else {
            // Converts the current HH:mm into minutes since midnight, the same unit as startTime.
            String str[] = DateDisplay.formatDate2String(new Date(), "HH:mm").split(":");
            long time = Long.parseLong(str[0]) * 60 + Long.parseLong(str[1]);
            if (time >= orderNoticeDetail.startTime) {
                return true;
            } else {
                UIHelper.croutonAlert(this, getString(R.string.tip_call_invalid_time));
                return false;
            }
        }
    }

    /**
     * Rebuilds the whole photo list from the model on each tap and opens the preview at the tapped
     * index. If the case or its images are missing, nothing opens.
     */
    private void clickImageItem(int position) {
        ArrayList<PhotoModel> models = new ArrayList<>();
        if (orderNoticeDetail != null && orderNoticeDetail.caseItem != null &&
                orderNoticeDetail.caseItem.images != null) {
            for (int i = 0; i < orderNoticeDetail.caseItem.images.size(); i++) {
                models.add(new PhotoModel(orderNoticeDetail.caseItem.images.get(i)));
            }
            openImageGallery(models, position, false);
        }
    }

    /**
     * The deletable key is added only when the flag is true. The only caller passes false, so it
     * is never set here.
     */
    private void openImageGallery(ArrayList<PhotoModel> models, int position, boolean deletable) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        bundle.putSerializable("photos", models);
        bundle.putInt("position", position);
        if (deletable) {
            bundle.putInt("deletable", 1);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Forwards the callSid from the call request, together with this order's id, to the call
     * screen.
     */
    public void onEventMainThread(CallCustomerEvent event) {
        String callSid = event.getCallSid();
        CallCustomerActivity_.intent(this).orderId(orderId).callSid(callSid).start();
    }

    /**
     * Status 4 and status 2 both show the reject-info block and hide both action areas. Only
     * status 2 overwrites its text with the finished message. Any other status shows the visit
     * reject button, or the phone bottom bar when the type is ORDER_TYPE_PHONE.
     */
    public void onEventMainThread(final OrderNoticeDetailModel model) {
        orderNoticeDetail = model.mItem;
        price = orderNoticeDetail.price;

        if (orderNoticeDetail.status == 4) {
            layoutRejectInfo.setVisibility(View.VISIBLE);
            layoutVisitReject.setVisibility(View.GONE);
            layoutPhoneOrderBottom.setVisibility(View.GONE);
        } else if (orderNoticeDetail.status == 2) {
            layoutRejectInfo.setVisibility(View.VISIBLE);
            layoutVisitReject.setVisibility(View.GONE);
            layoutPhoneOrderBottom.setVisibility(View.GONE);
            tvRejectInfo.setText(R.string.text_appointment_order_finish);
        } else {
            if (orderNoticeDetail.type != ORDER_TYPE_PHONE) {
                layoutRejectInfo.setVisibility(View.GONE);
                layoutVisitReject.setVisibility(View.VISIBLE);
                layoutPhoneOrderBottom.setVisibility(View.GONE);
            } else if (orderNoticeDetail.type == ORDER_TYPE_PHONE) {
                layoutRejectInfo.setVisibility(View.GONE);
                layoutVisitReject.setVisibility(View.GONE);
                layoutPhoneOrderBottom.setVisibility(View.VISIBLE);
            }
        }

        // The time line starts with the scheduled day from displayDay, and a part of the day or a
        // time range is appended after it.
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(DateDisplay.displayDay(new Date(orderNoticeDetail.scheduleTime * 1000L)));
        if (orderNoticeDetail.type != ORDER_TYPE_PHONE) {
            tvName.setText(String.format(getString(R.string.text_order_notice_detail_name),
                    String.format(getString(R.string.text_visit_order_item_name), orderNoticeDetail.customerName)));
            // The 24-hour scheduled hour picks the label. Hours up to 12 count as morning, 13 to
            // 17 as afternoon, and 18 and later as night. For example, 12:30 gives hour 12, which
            // is morning.
            int hour = Integer.parseInt(DateDisplay.formatDate2String(new Date(orderNoticeDetail.scheduleTime * 1000L), "HH"));
            if (hour <= 12) {
                timeBuffer.append(" " + getString(R.string.text_morning));
            } else if (hour > 12 && hour < 18) {
                timeBuffer.append(" " + getString(R.string.text_afternoon));
            } else {
                timeBuffer.append(" " + getString(R.string.text_night));
            }
        } else {
            tvName.setText(String.format(getString(R.string.text_order_notice_detail_name),
                    String.format(getString(R.string.text_phone_order_item_name), orderNoticeDetail.customerName)));

            // startTime and endTime are minutes since midnight, split into two-digit hours and
            // minutes. For example, 570 and 630 become " 09:30-10:30".
            DecimalFormat mFormat = new DecimalFormat("00");
            timeBuffer.append(String.format(" %s:%s-%s:%s",
                    mFormat.format(orderNoticeDetail.startTime / 60), mFormat.format(orderNoticeDetail.startTime % 60),
                    mFormat.format(orderNoticeDetail.endTime / 60), mFormat.format(orderNoticeDetail.endTime % 60)));
        }

        tvTime.setText(String.format(getString(R.string.text_order_notice_detail_time), timeBuffer.toString()));

        // When caseItem is null, the case-book visibility is left as the layout sets it.
        if (orderNoticeDetail.caseItem != null) {
            if (TextUtils.isEmpty(orderNoticeDetail.caseItem.text)
                    && (orderNoticeDetail.caseItem.images == null || orderNoticeDetail.caseItem.images.size() == 0)) {
                layoutCaseBook.setVisibility(View.GONE);
            } else {
                layoutCaseBook.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(orderNoticeDetail.caseItem.text)) {
                    layoutContent.setVisibility(View.GONE);
                } else {
                    layoutContent.setVisibility(View.VISIBLE);
                }
                // The text is set even when it is empty, in which case its block has just been
                // hidden.
                tvContent.setText(orderNoticeDetail.caseItem.text);

                if (orderNoticeDetail.caseItem.images == null || orderNoticeDetail.caseItem.images.isEmpty()) {
                    mAutoLayout.setVisibility(View.GONE);
                } else {
                    showImages(orderNoticeDetail.caseItem.images);
                }
            }
        }
    }

    /**
     * Sizes square thumbnails so four fit across the screen after 31 dp of margins. For example,
     * on a 1080 px screen where 31 dp is 93 px, (1080 − 93) / 4 gives 246 px.
     */
    private void showImages(List<String> images) {
        // Clears earlier thumbnails so a repeated detail event does not add duplicates.
        mAutoLayout.removeAllViews();
        int width = (AppUtils.getScreenWidthHeightPixels(this)[0] - DisplayUtil.dipToPixels(this, 31)) / 4;
        int count = images.size();
        for (int i = 0; i < count; i++) {
            // Final copy of the index for the click listener, so each thumbnail opens the preview
            // at its own position.
            final int position = i;
            String url = images.get(position);
            ImageView img = getImage(width);
            imageLoaderManager.getImageLoader(this).displayImage(url,img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickImageItem(position);
                }
            });
            mAutoLayout.addView(img);
        }
    }

    private ImageView getImage(int width) {
        ImageView img = new ImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        img.setLayoutParams(params);
        return img;
    }

    /**
     * Answers the reject screen opened with code 10039. On success it passes RESULT_OK up, so the
     * list screen that opened this one with the same code reloads, and then it closes.
     */
    @OnActivityResult(10039)
    public void onRejectResult(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            appointmentTask.getOrderNoticeDetail(orderId);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The dialog id is ignored because both reject dialogs lead to the same reject screen.
     */
    @Override
    public void onPositiveButtonClicked(int which) {
        RejectAppointmentActivity_.intent(this).orderId(orderId).price(price)
                .startForResult(10039);
    }

    @Override
    public void onNegativeButtonClicked(int which) {

    }

    @Override
    public void onNeutralButtonClicked(int which) {

    }

    /**
     * A non-sticky EventBus event posted while the screen is not registered is not delivered.
     * Registration therefore has to be in place before the detail request started in init is
     * answered.
     */
    @Override
    public void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Drops any crouton alerts still pending from isPhoneCallValid and stops event delivery to the
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Paired with onPause so Umeng analytics can track how long this page is in use.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
