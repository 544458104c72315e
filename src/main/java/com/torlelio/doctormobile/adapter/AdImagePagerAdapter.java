/*
 * Pages through a list of ad items, showing each one's image and opening its URL in the in-app
 * browser when tapped. In infinite-loop mode the pager is told there are Integer.MAX_VALUE pages
 * and each page position is folded back onto the list with a modulo, so paging can continue past
 * the end. Each recycled page keeps its position in the view id, which the click handler reads to
 * find its ad.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.WebBrowserActivity_;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.model.ActivityInfoModel;

import java.util.HashMap;
import java.util.List;

/**
 * 广告adapter
 */
public class AdImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<ActivityInfoModel.ActivityItem> adImages ;

    private int size;
    private boolean isInfiniteLoop;
    private ImageLoaderManager imageLoaderManager;

    public AdImagePagerAdapter(Context context, List<ActivityInfoModel.ActivityItem> adList) {
        this.context = context;
        this.adImages = adList;
        this.size = adList.size();
        isInfiniteLoop = false;
        imageLoaderManager = new ImageLoaderManager();
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : adImages.size();
    }

    /**
     * get real position
     */
    private int getPosition(int position) {
        // In loop mode, size is the list length taken at construction; with 3 ads, page 7 maps to
        // 7 % 3 = 1, the second ad; otherwise the page index is used as is.
        return isInfiniteLoop ? position % size : position;
    }

    public ActivityInfoModel.ActivityItem getItem(int pos) {
        return adImages.get(getPosition(pos));
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ad_viewpager, container, false);
            holder.imageView = (ImageView) view;
            // The listener is attached once per inflated page, so it cannot capture a position; it
            // reads the position stored in the view id instead.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v;
                    int p = getPosition(Integer.valueOf(imageView.getId()));
                    ActivityInfoModel.ActivityItem ad = adImages.get(p);

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("ClickAction", "AdImagePagerView");
                    // Records a tap on the ad pager as an analytics event before the browser is
                    // opened.
                    MobclickAgent.onEvent(context, "ChatTabViewClickEvent", hashMap);

                    // The share image stays an empty string when the ad has no image URL.
                    String img = "";
                    if(!TextUtils.isEmpty(ad.images)){
                        img = ad.images;
                    }
                    WebBrowserActivity_.intent(context).hasMore(true).shareImageUrl(img).shareTitle(ad.title).url(ad.url).shareContent(ad.title).start();
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Stores this page's position in the view id for the click handler above; it is rewritten
        // on every bind so a recycled page points at its new ad.
        holder.imageView.setId(position);
        if(!TextUtils.isEmpty(adImages.get(getPosition(position)).images)){
            String img = adImages.get(getPosition(position)).images;
            imageLoaderManager.displayImage(context, holder.imageView, img);
        } else {
            // With no image URL, any pending load for this view is cancelled and the drawable
            // cleared, so a recycled page neither keeps nor later receives the previous ad's
            // picture.
            imageLoaderManager.getImageLoader(context).cancelDisplayTask(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public AdImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {

        ImageView imageView;
    }
}
