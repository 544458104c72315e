/*
 * Shows a list of images one per page and lets the user delete them one at a time. onCreate copies
 * the list from the extras into photos, which both PreviewAdapter and the page counter read;
 * deleting removes from that list, posts the path on the default EventBus, then refreshes the
 * pager. PreviewAdapter tags each page with its PhotoModel so that after a deletion the pager can
 * tell which pages are gone and where the others moved.
 */
package com.torlelio.plugin.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.plugin.event.RemoveImageEvent;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Pages through the extras' "photos" (ArrayList&lt;PhotoModel&gt;), starting at "position". When
 * "deletable" is present a delete button removes the shown image and posts a RemoveImageEvent with
 * its path; the screen closes when no image is left.
 */
public class PhotoPreviewActivity extends Activity {

    public static final String KEY_PHOTOS = "photos";
    public static final String KEY_POSITION = "position";
    public static final String KEY_DELETABLE = "deletable";

    /**
     * The activity's own list: removing from it does not change the list held in the extras.
     */
    private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
    private ViewPager vpPhotos;
    private TextView tvPhotoIndex;
    private PreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_photo_preview);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing list both leave photos empty, which closes the screen below.
        List<PhotoModel> given = extras == null ? null : (List<PhotoModel>) extras.getSerializable(KEY_PHOTOS);
        if (given != null) {
            photos.addAll(given);
        }
        if (photos.isEmpty()) {
            // Returns so no views are looked up or adapters set for a screen that is closing.
            finish();
            return;
        }

        tvPhotoIndex = (TextView) findViewById(R.id.tvPhotoIndex);
        vpPhotos = (ViewPager) findViewById(R.id.vpPhotos);
        adapter = new PreviewAdapter();
        vpPhotos.setAdapter(adapter);
        vpPhotos.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // Clamped into range: position 7 with 3 photos opens the last page (index 2), and a
        // negative one opens the first.
        int position = extras.getInt(KEY_POSITION, 0);
        // False jumps straight to the page without a scroll animation.
        vpPhotos.setCurrentItem(Math.max(0, Math.min(position, photos.size() - 1)), false);
        updateIndex();

        View btnDelete = findViewById(R.id.btnPhotoDelete);
        // Only the key's presence counts; its value is never read.
        if (extras.containsKey(KEY_DELETABLE)) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        }
    }

    private void deleteCurrent() {
        // Removes the page being shown; the event is posted before any finish() so listeners hear
        // about the last image too.
        PhotoModel photo = photos.remove(vpPhotos.getCurrentItem());
        EventBus.getDefault().post(new RemoveImageEvent(photo.getOriginalPath()));
        if (photos.isEmpty()) {
            finish();
            return;
        }
        // Makes the pager call getItemPosition for each live page and drop or move it.
        adapter.notifyDataSetChanged();
        updateIndex();
    }

    private void updateIndex() {
        // The index is shown counting from 1, e.g. "2" for the second page, followed by the total
        // left.
        tvPhotoIndex.setText(getString(R.string.plugin_photo_index, vpPhotos.getCurrentItem() + 1, photos.size()));
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The tag is the list's own PhotoModel object, and getItemPosition looks it up again;
            // PhotoModel has no equals, so the lookup matches by identity.
            imageView.setTag(photos.get(position));
            PhotoSelectorActivity.displayImage(PhotoPreviewActivity.this, photos.get(position).getOriginalPath(), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the views themselves, which is also what isViewFromObject relies on.
            container.removeView((View) object);
        }

        /**
         * Pages whose image was deleted are dropped; the others are moved to their new place.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = photos.indexOf(((View) object).getTag());
            // Deleting index 1 of three: the deleted page gets POSITION_NONE, and the page that
            // was at index 2 reports 1.
            return index < 0 ? POSITION_NONE : index;
        }
    }
}
