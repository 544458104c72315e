/*
 * Shows the referral screen: a header with the total referral amount, a share button, and a
 * two-tab ViewPager listing activated and unactivated referred users. init asks loadTask for the
 * total, and the amount arrives as an UpdateCommendAccountEvent on the EventBus. The lists are
 * requested page by page through loadTask. updateActivatedUserList and updateUnactivatedUserList
 * take each page, append it to the rows already loaded and redraw that tab. The activated tab is
 * built and loaded in init, while the unactivated tab is built and loaded only the first time its
 * page is selected. A cursor image under the tab labels slides between the two halves of the
 * screen when the page changes.
 */
package com.torlelio.doctormobile.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.adapter.CommendUserListAdapter;
import com.torlelio.doctormobile.adapter.MyViewPagerAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.custom.view.CommonRefreshableListView;
import com.torlelio.doctormobile.custom.view.RefreshableListView;
import com.torlelio.doctormobile.event.UpdateCommendAccountEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.CommendUser;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.task.background.settings.LoadCommendUserTask;
import com.torlelio.doctormobile.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_commend)
public class CommendActivity extends BaseActivity {
    @Bean
    LoginUserManager userManager;
    @Bean
    LoadCommendUserTask loadTask;

    @ViewById
    RelativeLayout layoutHeader;
    @ViewById
    TextView tvAccount;
    @ViewById
    TextView tvActivated;
    @ViewById
    TextView tvUnactivated;
    @ViewById
    ImageView imgCursor;
    @ViewById
    ViewPager viewPager;

    /**
     * Holds both inflated pages, activated at index 0 and unactivated at index 1. These match the
     * ViewPager positions used by the tab click handlers and onPageSelected.
     */
    private ArrayList<View> pageListViews;
    private int screenW;
    private int offset = 0;// 动画图片偏移量
    private int cursorWidth;// 动画图片宽度
    private int currIndex = 0;// 当前页卡编号
    /**
     * Distance the cursor moves between tabs. It is computed in MyOnPageChangeListener's
     * constructor from offset and cursorWidth, so initCursorView must run before that listener is
     * created.
     */
    private int translation;// 页卡1 -> 页卡2 偏移量
    private View activatedView;         // 已激活user ViewPage
    private View unactivatedView;   // 未激活user的ViewPage
    private boolean isActivatedViewInitialed; // 已激活页面是否初始化
    private boolean isUnactivatedViewInitialed = false; // 未激活页面是否初始化

    private CommonRefreshableListView activatedListView;
    private CommonRefreshableListView unactivatedListView;

    private CommendUserListAdapter activatedAdapter;
    private CommendUserListAdapter unactivatedAdapter;

    /**
     * Current page of the activated list, counted from 1. A fresh load resets it to 1 and each
     * load-more increments it.
     */
    private int activatedPage;
    /**
     * Stays null until the first page arrives. It then holds that first list, and later pages are
     * appended to it.
     */
    private List<CommendUser> activatedUserList;

    /**
     * Page size requested from loadTask; any page shorter than this turns load-more off.
     */
    private static final int PAGE_SIZE = 20;
    private int unactivatedPage = 1;
    private List<CommendUser> unactivatedUserList = new ArrayList<>();

    @AfterViews
    protected void init() {
        initTitle(R.string.title_commend);
        enableBackButton();

        int[] wh = AppUtils.getScreenWidthHeightPixels(this);
        screenW = wh[0];

        // 根据头部宽高比例计算头部高度
        int height = screenW * 467 / 828;
        // For example, a screenW of 1080 gives 1080 * 467 / 828 = 609 px after integer division.
        ViewGroup.LayoutParams lp = layoutHeader.getLayoutParams();
        lp.height = height;
        layoutHeader.setLayoutParams(lp);

        // 异步加载总推荐金额
        loadTask.getCommendAccount();

        // Order matters here. initCursorView sets offset and cursorWidth, which the listener
        // created in initViewPager uses for translation, and initActivatedView needs the
        // activatedView that initViewPager inflates.
        initCursorView();
        initViewPager();
        initActivatedView();
        loadActivatedData(false, false);
        // Marks the activated tab as ready so onPageSelected does not build it a second time when
        // page 0 is selected.
        isActivatedViewInitialed = true;
    }

    @Click(R.id.btn_commend)
    protected void onCommendClick() {
        // Builds the same text as the about screen's share: the share content string followed by
        // the url formatted with the user's nickname.
        User user = userManager.getUser();

        // 请求分享内容
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResources().getString(R.string.text_share_content));
        String url = String.format(getResources().getString(R.string.text_share_url), user.getNickName());
        buffer.append(url);

        // 推荐给好友
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Sent as plain text through a chooser, so the user picks the app that receives it.
        intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.title_commend_friend)));
    }

    @Click(R.id.layout_activated)
    protected void onActivatedLayoutClick() {
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.layout_unactivated)
    protected void onUnactivatedLayoutClick() {
        viewPager.setCurrentItem(1);
    }

    private void initCursorView() {
        // 加载图片资源
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cursor_line);
        cursorWidth = bitmap.getWidth();
        // Centres the cursor in the left half of the screen. For example, screenW 1080 and
        // cursorWidth 100 give offset (540 - 100) / 2 = 220.
        offset = (screenW / 2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // The matrix shifts the drawn cursor by offset inside the image view; the tab animations
        // then move the whole view.
        matrix.postTranslate(offset, 0);
        imgCursor.setImageMatrix(matrix);
    }

    private void initViewPager() {
        pageListViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        // Both pages use the same refreshable list layout, and each is wrapped in its own
        // CommonRefreshableListView later.
        activatedView = inflater.inflate(R.layout.refreshable_listview, null);
        unactivatedView = inflater.inflate(R.layout.refreshable_listview, null);
        pageListViews.add(activatedView);
        pageListViews.add(unactivatedView);
        // 填充ViewPager的数据适配器
        viewPager.setAdapter(new MyViewPagerAdapter(pageListViews));
        viewPager.setCurrentItem(currIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Wraps the activated page: retry reloads from page 1, pull-to-refresh is turned off and its
     * callback does nothing, and load-more fetches the next page.
     */
    private void initActivatedView() {
        activatedListView = new CommonRefreshableListView(activatedView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadActivatedData(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadActivatedData(true,false);
            }
        });
        activatedListView.getListView().setRefreshEnabled(false);
        activatedListView.getListView().setLoadMoreEnabled(true);
        activatedListView.getListView().setDividerHeight(0);
        activatedAdapter = new CommendUserListAdapter(this);
        activatedListView.getListView().setAdapter(activatedAdapter);
    }

    /**
     * Same wiring as initActivatedView, applied to the unactivated page. onPageSelected calls it
     * the first time tab 1 is shown, so unactivatedListView and unactivatedAdapter stay null until
     * then.
     */
    private void initUnactivatedView() {
        unactivatedListView = new CommonRefreshableListView(unactivatedView,
                new CommonListView.OnRetryLoadingListListener() {
                    @Override
                    public void retryLoadingList() {
                        loadUnactivatedData(false, false);
                    }
                }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadUnactivatedData(true, false);
            }
        });
        unactivatedListView.getListView().setRefreshEnabled(false);
        unactivatedListView.getListView().setLoadMoreEnabled(true);
        unactivatedListView.getListView().setDividerHeight(0);
        unactivatedAdapter = new CommendUserListAdapter(this);
        unactivatedListView.getListView().setAdapter(unactivatedAdapter);
    }

    /**
     * With isLoadingMore false, this re-enables load-more, resets to page 1 and clears the list.
     * With true, it advances unactivatedPage and requests that next page.
     */
    private void loadUnactivatedData(boolean isLoadingMore, boolean isRefreshing){
        // A fresh load turns load-more back on, since an earlier short page may have turned it
        // off, and resets the list status.
        if (!isLoadingMore) {
            unactivatedListView.getListView().setLoadMoreEnabled(true);
            unactivatedListView.setStatus(CommonListView.ListStatus.NOTHING);
        }

        // Skips the request entirely while the adapter reports a load in progress, so repeated
        // load-more triggers cannot advance unactivatedPage twice for one page.
        if (!unactivatedAdapter.isLoadingMore()) {
            unactivatedAdapter.setLoadingMore(true);
            if (!isLoadingMore) {
                unactivatedPage = 1;
                if(unactivatedUserList != null) {
                    unactivatedUserList.clear();
                }
            } else {
                unactivatedPage++;
            }
            loadTask.getUnactivatedUserList(unactivatedPage, PAGE_SIZE);
        }
    }
    /**
     * Works like loadUnactivatedData, for the activated tab. The adapter's loading flag blocks a
     * second request while one is outstanding, and updateActivatedUserList clears that flag. A
     * fresh load resets activatedPage to 1 and empties the list, while load-more requests
     * activatedPage + 1.
     */
    private void loadActivatedData(boolean isLoadingMore, boolean isRefreshing){
        if (!isLoadingMore) {
            activatedListView.getListView().setLoadMoreEnabled(true);
            activatedListView.setStatus(CommonListView.ListStatus.NOTHING);
        }

        if (!activatedAdapter.isLoadingMore()) {
            activatedAdapter.setLoadingMore(true);
            if (!isLoadingMore) {
                activatedPage = 1;
                if(activatedUserList != null) {
                    activatedUserList.clear();
                }
            } else {
                activatedPage++;
            }
            loadTask.getActivatedUserList(activatedPage, PAGE_SIZE);
        }
    }

    /**
     * 已激活用户数据更新
     */
    public void updateActivatedUserList(List<CommendUser> list) {
        // The first page becomes the backing list itself and later pages are appended to it, so
        // the adapter always receives every row loaded so far.
        if(activatedUserList == null) {
            activatedUserList = list;
        } else {
            activatedUserList.addAll(list);
        }

        // The adapter is rebuilt from the whole accumulated list, as one group with an empty
        // title, rather than from the new page alone.
        activatedAdapter.clear();
        activatedAdapter.addGroup("", activatedUserList);
        activatedAdapter.setLoadingMore(false);
        // Load-more stays on only after a full page. For example, 20 rows keep it on, while 13
        // rows turn it off until the next fresh load.
        activatedListView.getListView().setLoadMoreEnabled(list.size() >= PAGE_SIZE);
        activatedListView.getListView().onRefreshComplete();
        activatedListView.getListView().onLoadMoreComplete();
        activatedListView.getListView().requestLayout();
        // The tab label shows the accumulated count, so two full pages give 40. With no rows, the
        // list shows the empty tip and the label uses the string without a number.
        if (activatedListView.getListView().getAdapter().getCount() > 0) {
            activatedListView.setStatus(CommonListView.ListStatus.IDLE);
            tvActivated.setText(String.format(getString(R.string.text_activated_tab_with_num), activatedUserList.size()));
        } else {
            activatedListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.tip_no_commend);
            tvActivated.setText(getString(R.string.text_activated_tab));
        }
    }

    /**
     * 未激活用户数据更新
     */
    public void updateUnactivatedUserList(List<CommendUser> list) {
        // Same merge and redraw as updateActivatedUserList, applied to the unactivated tab's list,
        // adapter and label.
        if(unactivatedUserList == null) {
            unactivatedUserList = list;
        } else {
            unactivatedUserList.addAll(list);
        }

        unactivatedAdapter.clear();
        unactivatedAdapter.addGroup("", unactivatedUserList);
        unactivatedAdapter.setLoadingMore(false);
        unactivatedListView.getListView().setLoadMoreEnabled(list.size() >= PAGE_SIZE);
        unactivatedListView.getListView().onRefreshComplete();
        unactivatedListView.getListView().onLoadMoreComplete();
        unactivatedListView.getListView().requestLayout();
        if (unactivatedListView.getListView().getAdapter().getCount() > 0) {
            unactivatedListView.setStatus(CommonListView.ListStatus.IDLE);
            tvUnactivated.setText(String.format(getString(R.string.text_unactivated_tab_with_num), unactivatedUserList.size()));
        } else {
            unactivatedListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.tip_no_commend);
            tvUnactivated.setText(getString(R.string.text_unactivated_tab));
        }
    }

    /**
     * 头页卡切换监听
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public MyOnPageChangeListener() {
            // translation = 2 * offset + cursorWidth. With offset 220 and cursorWidth 100 this
            // gives 540, half of a 1080 px screen, so the cursor lands at the matching spot in the
            // right half.
            translation = offset * 2 + cursorWidth;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    // Animates from the right-half position back to 0, the view's own resting
                    // position on the left.
                    animation = new TranslateAnimation(translation, 0, 0, 0);
                    tvActivated.setTextColor(getResources().getColor(R.color.black));
                    tvUnactivated.setTextColor(getResources().getColor(R.color.black_fifty));
                    break;
                case 1:
                    animation = new TranslateAnimation(0, translation, 0, 0);
                    tvActivated.setTextColor(getResources().getColor(R.color.black_fifty));
                    tvUnactivated.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
            currIndex = arg0;
            // Fill-after keeps the cursor at its end position once the 300 ms animation finishes,
            // because TranslateAnimation does not move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(300);
            imgCursor.startAnimation(animation);

            // 按需加载数据
            if(!isActivatedViewInitialed && (currIndex == 0)) {
                activatedPage = 1;
                activatedUserList.clear();
                isActivatedViewInitialed = true;
                initActivatedView();
                loadActivatedData(false, false);
            } else if(!isUnactivatedViewInitialed && (currIndex == 1)) {
                unactivatedPage = 1;
                unactivatedUserList.clear();
                isUnactivatedViewInitialed = true;
                initUnactivatedView();
                loadUnactivatedData(false,false);
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered here and unregistered in onDestroy, so account events reach only a live
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the method's name, so the TextView can be
     * updated directly. The amount is shown with a ¥ prefix.
     */
    public void onEventMainThread(UpdateCommendAccountEvent event) {
        tvAccount.setText(String.format("¥%s", event.getItem()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session statistics hook, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
