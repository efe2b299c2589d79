/*
 * Lets the user pick a video from the device's media store and returns it to the caller.
 * loadLocalVideoData checks the storage-read permission, then getThumbnail fills localVideoList on
 * a worker thread and signals handler, which shows either the grid or the empty text. loadGridData
 * then appends one page at a time to gridDatas and bitmapCacheMap, for the first page and on each
 * load-more. VideoAdapter renders gridDatas with the cached thumbnails. Tapping an item asks for
 * confirmation and finishes with that video as the result.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.domain.LocalVideo;
import com.welvolio.view.AlertDialog;
import com.yanzhenjie.loadmore.LoadMoreGridView;
import com.yanzhenjie.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 选择本地视频
 */
public class AddVideoLocalActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private TextView tvEmpty;
    private LoadMoreGridView gridView;
    private VideoAdapter videoAdapter;

    /**
     * 本地视频列表
     */
    private List<LocalVideo> localVideoList = new ArrayList<>();
    /**
     * 视频缩略图缓存
     */
    private Map<Integer, Bitmap> bitmapCacheMap = new LinkedHashMap<>();
    /**
     * 显示的视频列表
     */
    private List<LocalVideo> gridDatas = new ArrayList<>();
    /**
     * 页码，从0开始计数
     */
    private int pageNo = 0;
    /**
     * 每页显示数量
     */
    private int pageSize = 40;

    /**
     * 获取本地缩略图
     */
    private void getThumbnail() {

        // Queries the videos in the external media store, newest first by DATE_ADDED; the null
        // projection returns all columns, from which the three getColumnIndex calls below pick.
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        // Clearing first makes a repeated call rebuild the list instead of appending duplicates.
        localVideoList.clear();
        // moveToFirst returns false for an empty result, so the loop is skipped and the list stays
        // empty, which later selects message 1.
        if (cursor.moveToFirst()) {
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);//获取视频路径
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);//获取id
            int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);//获取时长（毫秒）

            do {

                String filePath = cursor.getString(dataColumnIndex);//获取视频路径
                int imageId = cursor.getInt(idColumnIndex);//获取id
                long duration = cursor.getLong(durationColumnIndex);

                LocalVideo localVideo = new LocalVideo();
                localVideo.setFilePath(filePath);
                localVideo.setImageId(imageId);
                localVideo.setDuration(duration);
                localVideoList.add(localVideo);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // This runs on the worker thread started by loadLocalVideoData. The result goes to handler
        // as what 0 when videos were found and 1 when none were, and is not sent if the activity
        // is already finishing.
        if(!isFinishing())
            handler.sendEmptyMessage(localVideoList.size() > 0 ? 0 : 1);
    }

    /**
     * The framework constructs the activity on the main thread, so this field's Handler binds to
     * the main looper and handleMessage may touch views. It closes the progress dialog opened in
     * loadLocalVideoData in both cases.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
               case 0:
                   gridView.setVisibility(View.VISIBLE);
                   tvEmpty.setVisibility(View.GONE);
                   loadGridData();
                   break;
                case 1:
                    gridView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 加载显示数据
     */
    private void loadGridData(){
        // Each call adds one page of pageSize items to gridDatas and caches a thumbnail per item
        // by image id. With pageSize 40, the second call covers indexes 40 to 79, cut short at the
        // list size.
        // pageNo is raised before the bounds are computed, so the first call uses pageNo 1
        // and starts at index 0.
        pageNo++;
        final int start = (pageNo - 1) * pageSize;
        final int end = Math.min(pageNo * pageSize, localVideoList.size());
        // Bitmaps are built off the main thread, and only the Runnable posted through baseHandler
        // changes gridDatas and bitmapCacheMap.
        new Thread(){
            public void run() {
                final List<LocalVideo> pageDatas = new ArrayList<>();
                final Map<Integer, Bitmap> pageBitmaps = new LinkedHashMap<>();
                for (int i = start; i < end; i++) {
                    pageDatas.add(localVideoList.get(i));
                    pageBitmaps.put(localVideoList.get(i).getImageId(), localVideoList.get(i).getBitmap(getApplicationContext()));
                }
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gridDatas.addAll(pageDatas);
                        bitmapCacheMap.putAll(pageBitmaps);
                        // setData keeps a reference to gridDatas rather than a copy, so pages
                        // appended by addAll show after notifyDataSetChanged.
                        videoAdapter.setData(gridDatas);
                        gridView.loadMoreFinish(false,true);
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            };
        }.start();
    }

    /**
     * 加载本地视频数据
     */
    private void loadLocalVideoData(){

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Thumbnails are read only once READ_EXTERNAL_STORAGE is held. Otherwise the request with
        // code 10001 is made, and onPermissionsGranted calls this method again, which then takes
        // this branch.
        if (EasyPermissions.hasPermissions(AddVideoLocalActivity.this, perms)) {
            //已有读取权限，获取本地缩略图
            showProgressDialog("加载中");
            // The media-store query runs on a new thread; getThumbnail reports back through
            // handler, which closes the dialog shown above.
            new Thread() {
                public void run() {
                    getThumbnail();
                }

                ;
            }.start();
        } else {
            //申请权限
            EasyPermissions.requestPermissions(AddVideoLocalActivity.this, "婚语需要申请您的相册权限，以便能够选取本地视频", 10001, perms);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_video);
        setTitleMessage("选择本地视频");
        setBackButton();

        gridView.useDefaultLoadMore();
        gridView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (gridDatas.size() >= localVideoList.size()){
                    gridView.loadMoreFinish(false , true);
                }
                loadGridData();
            }
        });
        videoAdapter = new VideoAdapter();
        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog(AddVideoLocalActivity.this).builder()
                        .setTitle("提示")
                        .setMsg("确认上传该视频？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This indexes localVideoList, not gridDatas, and relies on
                                // gridDatas holding localVideoList's entries from index 0 in the
                                // same order, as loadGridData's page bounds add them.
                                LocalVideo localVideo = localVideoList.get(position);
                                Intent intent = new Intent();
                                intent.putExtra("localVideo",localVideo);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });

        // The first load starts only after the adapter and listeners are set, because handler
        // message 0 calls loadGridData, which uses videoAdapter and gridView.
        loadLocalVideoData();
    }

    /**
     * Runs after the user refuses the request made in loadLocalVideoData; only code 10001 leads to
     * the settings prompt.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if(requestCode == 10001) {
            // 未获取到相册读取权限，提示前往权限管理设置
            showPermissionDialog("未获得相册读取权限，无法从本地选择视频，请前往权限管理设置！",10001);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
        if(requestCode == 10001) {
            // 获得开启相册读取权限
            loadLocalVideoData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 视频列表适配器
     */
    class VideoAdapter extends BaseAdapter{

        /**
         * setData replaces this with the activity's gridDatas, so the adapter shows the list that
         * loadGridData appends to. The initial empty list covers the time before the first page.
         */
        private List<LocalVideo> localVideoList = new ArrayList<>();
        public void setData(List<LocalVideo> localVideoList){
            this.localVideoList = localVideoList;
        }
        @Override
        public int getCount() {
            return localVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            return localVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are recycled: a view is inflated and its ViewHolder stored as the tag only when
            // convertView is null; otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AddVideoLocalActivity.this).inflate(R.layout.item_library_video, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnailImage);
                holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LocalVideo localVideo = localVideoList.get(position);
            Log.e("测试" , "imageId=" + localVideo.getImageId());
            Bitmap bitmap = null;
            if (holder != null) {
                // Thumbnails come from bitmapCacheMap by image id, filled page by page in
                // loadGridData; when no entry exists, setImageBitmap is not called.
                bitmap = bitmapCacheMap.get(localVideo.getImageId());

                if (holder.imageView != null
                        && bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                }
                holder.tvDuration.setText(localVideo.getDurationDesc());
            }else {
                Log.e("测试" , "holder为空了");
            }

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView tvDuration;
        }
    }
}
