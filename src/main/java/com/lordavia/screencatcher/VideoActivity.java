/*
 * Lists the recorded MP4 videos newest first. An AsyncTask loads them off the main thread and
 * makes any missing thumbnails, then hands the list to the adapter with an ad view at position 0
 * when one is available. Swipe-open rows are closed when the list is dragged or the activity
 * pauses, and a rename scrolls the list to the renamed position. Starting the screen adds to the
 * interstitial counter shared with other screens, and destroying it shows an interstitial once the
 * counter passes 2.
 */
package com.lordavia.screencatcher;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.ad.api.AdViewFactory;
import com.lordavia.ad.api.analytics.AnalyticsTracker;
import com.lordavia.screencatcher.adapter.VideoListAdapter;
import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.BannerAdManager;
import com.lordavia.screencatcher.services.CatcherService;
import com.lordavia.screencatcher.services.InterstitialAdManager;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.ImageLoader;
import com.lordavia.screencatcher.util.StorageUtils;
import com.lordavia.screencatcher.widget.SwipeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    private ListView videoList;
    private TextView tipsText;				// 没有视频时的提示文字
    private VideoListAdapter videoAdapter;	// 视频列表的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        setupActionBar();

        // 初始化控件
        tipsText = (TextView) findViewById(R.id.tv_tips);
        videoList = (ListView) findViewById(R.id.video_list);
        videoAdapter = new VideoListAdapter(this);
        videoList.setAdapter(videoAdapter);
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An open row is closed as soon as the user starts dragging the list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    SwipeManager.getInstance().closeCurrent();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        videoAdapter.setRenameListener(new VideoListAdapter.OnRenameListener() {
            @Override
            public void onRenamed(final int position) {
                videoList.setSelection(position);
            }

        });
        // Runs on the shared thread pool rather than AsyncTask's serial default executor.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);	// 异步加载视频列表
    }

    @Override
    protected void onPause() {
        // Closes any open swipe row before pausing so it is not still open on return.
        SwipeManager.getInstance().closeCurrent();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.getInstance().trackPage("视频列表界面");
        // Counted on each start together with the other screens; onDestroy checks the total.
        MainActivity.adShowCount++;
    }

    /**
     * 初始化ActionBar
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(AppUtils.getString(R.string.main_videos)); //设置标题
        ab.setDisplayHomeAsUpEnabled(true); // 显示返回箭头
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回箭头被点击
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 异步加载视频文件
     *
     */
    public class LoadVideosTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is a raw AsyncTask, so params arrive as Object[]. The cast holds because
            // onCreate passes a String[] as the whole varargs array.
            return loadVideoFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so updating views in showVideos is allowed.
            showVideos((List) result);
        }

        /**
         * 读取视频目录中的所有视频文件，为没有缩略图的视频生成缩略图，并按修改时间倒序排列。
         *
         * @param paths
         */
        protected List<File> loadVideoFiles(String... paths) {
            // listFiles returns null when the directory is missing or unreadable, which gives an
            // empty list.
            File videosDir = StorageUtils.getVideoDir(MyApplication.getAppContext());
            ImageLoader thumbnailLoader = new ImageLoader();
            File[] files = videosDir.listFiles();
            List<File> fileList = new ArrayList<File>();
            if (files != null) {
                for (File file : files) {
                    // Matches names containing ".mp4" anywhere, not only as a suffix; for example,
                    // clip.mp4.tmp is kept.
                    if (file.isFile() && file.getName().contains(".mp4")) {
                        // 跳过正在录制的视频
                        if (AppUtils.isServiceRunning(CatcherService.class.getName())
                                && file.getName().contains(CatcherService.lastVideoName)){
                            continue;
                        }
                        // The cache name is derived from the full path, and whether that file
                        // exists in CACHE_DIR decides if a thumbnail is made.
                        String key = AppUtils.toFileName(file.getAbsolutePath());
                        File f = new File(DirectoryPaths.CACHE_DIR, key);
                        // 缩略图文件是否存在
                        if (!f.exists()) {
                            // Each video missing from the cache is decoded and scaled to 512x384
                            // on this background thread, so a first load of many videos takes
                            // longer.
                            thumbnailLoader.getDiskCache().saveBitmap(file.getAbsolutePath(), createThumbnail(file.getAbsolutePath(), 512, 384, MediaStore.Video.Thumbnails.MINI_KIND));
                        }
                        fileList.add(file);
                    }
                }
            }
            //文件排序
            Collections.sort(fileList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }

                public int compareByModified(File file1, File file2) {
                    // Newer files sort first because a larger lastModified returns -1. Equal times
                    // return 0, and Collections.sort is stable, so those keep their listFiles
                    // order.
                    return file1.lastModified() > file2.lastModified() ? -1 :
                            file1.lastModified() == file2.lastModified() ? 0 :
                                    1;
                }
            });
            return fileList;
        }

        protected void showVideos(List<File> fileList) {
            // With no videos the tip shows, but the list stays visible so an ad row can still
            // appear.
            tipsText.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
            videoList.setVisibility(View.VISIBLE);
            List items = new ArrayList();
            //在文件列表第0行增加一条广告
            View adView = BannerAdManager.getInstance().createView(BannerAdManager.placementResult,
                    new AdViewFactory.ViewOptions() {
                    });
            // When an ad view exists, adapter position 0 is the ad and video i sits at i+1.
            // Without one, positions match fileList.
            if (adView != null) items.add(adView);
            items.addAll(fileList);
            videoAdapter.setItems(items);
        }
    }

    private Bitmap createThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy is made. A null
        // frame gives a null result.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When leaving, an interstitial is shown if the shared counter exceeds 2, and the counter
        // is then reset to 0.
        if (MainActivity.adShowCount > 2) {
            InterstitialAdManager.getInstance().showAd(this);
            MainActivity.adShowCount = 0;
        }
    }

}
