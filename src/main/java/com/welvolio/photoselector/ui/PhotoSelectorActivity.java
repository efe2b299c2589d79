/*
 * Shows every image the media store lists in a grid and keeps a list of picked ones, matched by
 * file path. onCreate reads the limit and the already-picked models, loads the images, then wires
 * the grid; each tap goes through toggle, which edits the selection and refreshes the grid and the
 * done button. Done returns the selection list itself; back finishes without a result.
 */
package com.welvolio.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvolio.R;
import com.welvolio.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: the device's photos, newest first, to check up to "key_max" of them. The ones already
 * chosen come in as "photos" (ArrayList of PhotoModel); 完成 returns the checked ones under
 * "photos" with RESULT_OK.
 */
public class PhotoSelectorActivity extends Activity {
    public static final String KEY_MAX = "key_max";
    public static final String KEY_PHOTOS = "photos";

    /**
     * Every image path found, newest first; grid positions index straight into this list.
     */
    private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
    /**
     * Kept as an ArrayList because it is put in the result bundle as a Serializable; its order is
     * the picking order, with the passed-in models first.
     */
    private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
    /**
     * Used when the intent carries no "key_max".
     */
    private int max = 9;
    private TextView tvDone;
    private BaseAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoselector__photoselector);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The current value, 9, is the default when the extra is absent.
            max = extras.getInt(KEY_MAX, max);
            Object chosen = extras.getSerializable(KEY_PHOTOS);
            // Entries that are null or have no path are dropped, so every selected entry has a
            // path to compare against.
            if (chosen instanceof List) {
                for (PhotoModel p : (List<PhotoModel>) chosen) {
                    if (p != null && p.getOriginalPath() != null) {
                        selected.add(p);
                    }
                }
            }
        }
        tvDone = (TextView) findViewById(R.id.tv_photo_done);
        findViewById(R.id.tv_photo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_PHOTOS, selected);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Must run before the adapter and the empty check, since both read photos.
        loadPhotos();
        GridView gridView = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photos.get(position));
            }
        });
        // The empty message shows when the query found nothing or could not run.
        findViewById(R.id.tv_photo_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        updateCount();
    }

    private void loadPhotos() {
        Cursor cursor = null;
        try {
            // Only the file path column is read, ordered by date added, newest first; the query
            // may return null, which the loop handles.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    // A photo that was already picked starts out checked.
                    photos.add(new PhotoModel(path, indexOf(path) >= 0));
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches by path, not by object, so models handed in by the caller match the grid's freshly
     * built ones.
     */
    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).getOriginalPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With max 9 and 9 picked, tapping an unchecked photo only shows the limit toast and changes
     * nothing; tapping a checked one always unchecks it.
     */
    private void toggle(PhotoModel photo) {
        int index = indexOf(photo.getOriginalPath());
        if (index >= 0) {
            // Removes the entry with the same path, which may be the caller's model rather than
            // this grid's one.
            selected.remove(index);
            photo.setChecked(false);
        } else if (selected.size() >= max) {
            Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            photo.setChecked(true);
            selected.add(photo);
        }
        // Redraws the grid so the checkbox follows the new selection.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        // Shows plain "完成" with nothing picked, else e.g. "完成(3/9)".
        tvDone.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + "/" + max + ")");
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoSelectorActivity.this)
                        .inflate(R.layout.photoselector_layout_photoitem, parent, false);
            }
            PhotoModel photo = photos.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo);
            // Glide loads the image from the file path into the recycled ImageView.
            Glide.with(PhotoSelectorActivity.this).load(new File(photo.getOriginalPath())).into(image);
            ((CheckBox) convertView.findViewById(R.id.cb_photo)).setChecked(indexOf(photo.getOriginalPath()) >= 0);
            return convertView;
        }
    }
}
