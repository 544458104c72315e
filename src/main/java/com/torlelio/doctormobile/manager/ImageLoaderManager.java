/*
 * Wraps Universal Image Loader. It configures the process-wide ImageLoader once, on first use, and
 * supplies display-option presets. One preset is for rounded avatars with a default drawable per
 * user or customer kind. The other is for chat and general images with loading and failure
 * placeholders. Every display method calls getImageLoader first, so the loader is initialised
 * before displayImage runs.
 */
package com.torlelio.doctormobile.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.util.AppUtils;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ImageLoaderManager {

    private ImageLoader imageLoader;

    private static ImageLoaderManager instance = null;

    /**
     * Creates a plain instance on first call. It is separate from any bean-scoped instance, but
     * all of them share the library's single ImageLoader.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader(Context context) {
        if (this.imageLoader == null) {
            // These become the default options. Caching is on in memory and on disk, views are
            // cleared before loading so a recycled view does not show its old image, and RGB_565
            // stores 2 bytes per pixel instead of the 4 of ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            this.imageLoader = ImageLoader.getInstance();
            // Configuration is applied only if nobody has initialised the shared loader yet.
            // Otherwise the existing configuration stays in force.
            if (!this.imageLoader.isInited()) {
                // Memory-cached decodes are limited to 400x400. The memory cache holds 2*1024*1024
                // = 2,097,152 bytes and the disk cache 50*1024*1024 = 52,428,800 bytes. LIFO order
                // loads the most recently requested images first. The second
                // defaultDisplayImageOptions call replaces the first, so the options built above
                // are the defaults.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)

                        .memoryCacheExtraOptions(400, 400)
                        .diskCacheExtraOptions(400, 400, null)
                        .threadPoolSize(5)
                        .threadPriority(Thread.NORM_PRIORITY)
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                        .memoryCacheSize(2 * 1024 * 1024)
                        .memoryCacheSizePercentage(13)
                        .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context, true)))
                        .diskCacheSize(50 * 1024 * 1024)
                        .diskCacheFileCount(100)
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .imageDownloader(new BaseImageDownloader(context))
                        .imageDecoder(new BaseImageDecoder(false))
                        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                        .defaultDisplayImageOptions(options)
                        .build();

                this.imageLoader.init(config);
            }
        }
        return this.imageLoader;
    }

    /**
     * Round图片大小
     */
    public DisplayImageOptions getRoundOption(Context context, int radius) {
        return getRoundOption(context, radius, false);
    }

    /**
     * The radius is given in dp, converted by AppUtils and truncated to int. showImageOnLoading is
     * set twice and the later call wins, so loading shows the user or customer default avatar
     * rather than transparent.
     */
    public DisplayImageOptions getRoundOption(Context context, int radius, boolean isCustomer) {
        return new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer((int) AppUtils.getPixelFromDP(context, radius)))
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(isCustomer ? R.drawable.avatar_customer_default : R.drawable.avatar_user_default)
                .showImageOnFail(isCustomer ? R.drawable.avatar_customer_default : R.drawable.avatar_user_default)
                .showImageOnLoading(!isCustomer ? R.drawable.avatar_user_default : R.drawable.avatar_customer_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 默认图片
     */
    public DisplayImageOptions getDefaultOption(Context context) {
        // IN_SAMPLE_POWER_OF_2 downsamples by powers of two while decoding. Empty URIs and
        // failures both show the chat failure image.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_chat_loading)
                .showImageForEmptyUri(R.drawable.image_chat_fail)
                .showImageOnFail(R.drawable.image_chat_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    public void displayRoundImage(Context context, ImageView imageView, String uri, int radius) {
        displayRoundImage(context, imageView, uri, radius, false);
    }
    /**
     * 显示圆角图片
     */
    public void displayRoundImage(Context context, ImageView imageView, String uri, int radius, boolean isCustomer) {
        // Called for its side effect of setting the field; the return value is not needed.
        getImageLoader(context);
        imageLoader.displayImage(uri, imageView, getRoundOption(context, radius, isCustomer));
    }

    public void displayRoundAvatar(Context context, ImageView imageView, String uri, int radius) {
        displayRoundAvatar(context, imageView, uri, radius, false);
    }

    /**
     * 显示用户头像
     */
    public void displayRoundAvatar(Context context, ImageView imageView, String uri, int radius, boolean isCustomer) {
        getImageLoader(context);
        String realUri = uri;
        // 判空
        if ("".equals(uri)) {
            realUri = "drawable://" + (isCustomer ? R.drawable.avatar_customer_default : R.drawable.avatar_user_default);
        }
        imageLoader.displayImage(realUri, imageView, getRoundOption(context, radius, isCustomer));
    }

    /**
     * Uses the same default options as displayImage.
     */
    public void displayChatImage(Context context, ImageView imageView, String uri) {
        getImageLoader(context);
        imageLoader.displayImage(uri, imageView, getDefaultOption(context));
    }

    /**
     * 显示图片
     */
    public void displayImage(Context context, ImageView imageView, String uri) {
        getImageLoader(context);
        imageLoader.displayImage(uri, imageView, getDefaultOption(context));
    }
}
