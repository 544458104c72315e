/*
 * Presents a grid of images and lets the user tick some of them up to a limit, then returns the
 * ticked ones. onCreate fills photos from the extras or from the device's media store; a tap
 * toggles the tapped PhotoModel in selected, which drives both the checkboxes drawn by
 * PhotoAdapter and the count on the done button. displayImage is shared with PhotoPreviewActivity
 * and loads any image through Universal-Image-Loader.
 */
package com.torlelio.plugin.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torlelio.doctormobile.R;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick up to extra "key_max" images and returns them as extra "photos"
 * (ArrayList&lt;PhotoModel&gt;, in ticking order) with RESULT_OK. The images offered are the
 * extra "chat_photo_model_list" when given, otherwise the device's images (MediaStore, newest
 * first).
 */
public class PhotoSelectorActivity extends Activity {

    public static final String KEY_MAX = "key_max";
    public static final String KEY_PHOTOS = "photos";
    public static final String KEY_CHAT_PHOTOS = "chat_photo_model_list";

    private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
    /**
     * Kept in ticking order; an ArrayList so it can go into the result Intent as Serializable.
     */
    private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
    private int max;
    private Button btnDone;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_photo_selector);
        // Without the extra, a single image can be chosen.
        max = getIntent().getIntExtra(KEY_MAX, 1);

        List<PhotoModel> chatPhotos = (List<PhotoModel>) getIntent().getSerializableExtra(KEY_CHAT_PHOTOS);
        // An empty list given in the extras counts as none, and the device's images are shown
        // instead.
        if (chatPhotos != null && !chatPhotos.isEmpty()) {
            photos.addAll(chatPhotos);
        } else {
            photos.addAll(queryDeviceImages());
        }

        GridView gvPhotos = (GridView) findViewById(R.id.gvPhotos);
        // Shows the empty-state text when neither source yielded any image.
        findViewById(R.id.tvPhotoEmpty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new PhotoAdapter();
        gvPhotos.setAdapter(adapter);
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match indices in photos because the adapter reads that list
                // directly.
                toggle(photos.get(position));
            }
        });

        btnDone = (Button) findViewById(R.id.btnPhotoDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Sent even when nothing is ticked, as an empty list.
                data.putExtra(KEY_PHOTOS, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDoneButton();
    }

    private List<PhotoModel> queryDeviceImages() {
        List<PhotoModel> list = new ArrayList<PhotoModel>();
        Cursor cursor = null;
        try {
            // Asks only for the file path column, newest first; the query can return null, which
            // yields an empty list.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped so every PhotoModel has a path.
                if (path != null) {
                    list.add(new PhotoModel(path));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void toggle(PhotoModel photo) {
        // PhotoModel has no equals, so this matches the exact object from photos; taps always pass
        // those objects, so a second tap unticks.
        if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (selected.size() >= max) {
            Toast.makeText(this, getString(R.string.plugin_photo_max, max), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(photo);
        }
        // Redraws the grid so every checkbox reflects selected.
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Shows the count against the limit, e.g. 2 of 9.
        btnDone.setText(getString(R.string.plugin_photo_done, selected.size(), max));
    }

    /**
     * Shows a local path or an image URL through Universal-Image-Loader (set up with its defaults
     * if the app has not set it up yet).
     */
    static void displayImage(Context context, String path, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        // Initialises the loader on first use so the plugin works without the app having set it
        // up.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        String uri = path != null && path.startsWith("/") ? "file://" + path : path;
        loader.displayImage(uri, imageView);
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public PhotoModel getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The parent is given only for layout parameters; the adapter view adds the row
                // itself.
                view = getLayoutInflater().inflate(R.layout.plugin_item_photo, parent, false);
            }
            PhotoModel photo = getItem(position);
            ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            // The tag holds the path last requested for this ImageView, so a recycled row reloads
            // only when its image changes.
            if (!photo.getOriginalPath().equals(ivPhoto.getTag())) {
                ivPhoto.setTag(photo.getOriginalPath());
                displayImage(PhotoSelectorActivity.this, photo.getOriginalPath(), ivPhoto);
            }
            ((CheckBox) view.findViewById(R.id.cbPhoto)).setChecked(selected.contains(photo));
            // The checkbox is set on every bind because recycled rows still carry an earlier row's
            // state.
            return view;
        }
    }
}
