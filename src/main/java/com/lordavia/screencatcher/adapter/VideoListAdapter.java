/*
 * Backs a list that mixes recorded video files with ad views: each File item becomes a swipeable
 * row, and any other item is treated as a ready-made View placed inside an ad row. getView keeps
 * one holder per row kind in the row's tag, keyed by layout id, so a recycled row of the wrong
 * kind is inflated afresh. Row actions close the open swipe row through SwipeManager. Rename and
 * delete edit the items list in place, fix up the cached thumbnail and preferences, and call
 * notifyDataSetChanged. The first play tap shows a one-time tips popup instead of playing.
 */
package com.lordavia.screencatcher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.VideoPlayActivity;
import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.ImageLoader;
import com.lordavia.screencatcher.util.StorageUtils;
import com.lordavia.screencatcher.widget.SwipeLayout;
import com.lordavia.screencatcher.widget.SwipeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * Holder of the most recently inflated video row, not of the row last bound; showTipsPopup
     * uses it only to find an anchor view, and it is always set by then because the popup is
     * reached only from a video row's click.
     */
    private VideoViewHolder lastVideoHolder;
    private Context context;
    /**
     * The adapter's own list: setItems copies the given elements into it, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    private List<Object> items = new ArrayList<Object>();
    private OnRenameListener renameListener;
    private final ImageLoader thumbnailLoader;


    public VideoListAdapter(Context context) {
        this.context = context;
        thumbnailLoader = new ImageLoader();
    }

    public void setRenameListener(OnRenameListener renameListener) {
        this.renameListener = renameListener;
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getViewTypeCount: 0 for File rows, 1 for every other item.
        return items.get(position) instanceof File ? 0 : 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself, so ids shift after a delete removes an earlier item.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class VideoViewHolder {
        SwipeLayout swipeLayout;
        ImageView imageView;
        TextView nameText;
        TextView sizeText;
        TextView pathText;
        TextView renameButton;
        TextView deleteButton;
        TextView shareButton;
    }


    public static class AdViewHolder {
        LinearLayout adContainer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        Object holder = null;

        // The tag key is the layout id for this item's kind, so a recycled view that was built for
        // the other kind has no tag under this key and is replaced by a fresh inflation. setTag
        // with an int key requires a resource id, which a layout id is.
        if (convertView == null || convertView.getTag(getLayoutId(item)) == null) {
            if (item instanceof File) {
                convertView = LayoutInflater.from(context).inflate(getLayoutId(item), null);
                lastVideoHolder = new VideoViewHolder();
                lastVideoHolder.imageView = (ImageView) convertView.findViewById(R.id.video_image);
                lastVideoHolder.nameText = (TextView) convertView.findViewById(R.id.video_name);
                lastVideoHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
                lastVideoHolder.pathText = (TextView) convertView.findViewById(R.id.tv_file_path);
                lastVideoHolder.renameButton = (TextView) convertView.findViewById(R.id.tv_rename);
                lastVideoHolder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
                lastVideoHolder.shareButton = (TextView) convertView.findViewById(R.id.tv_share);
                lastVideoHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipeLayout);
                holder = lastVideoHolder;

                convertView.setTag(getLayoutId(item), holder);
            } else {
                convertView = LayoutInflater.from(context).inflate(getLayoutId(item), null);
                holder = new AdViewHolder();
                ((AdViewHolder) holder).adContainer = (LinearLayout) convertView.findViewById(R.id.root);
                convertView.setTag(getLayoutId(item), holder);
            }
        } else {
            // Reused view of the matching kind: its holder is read back, and lastVideoHolder is
            // left unchanged.
            holder = convertView.getTag(getLayoutId(item));
        }
        if (item instanceof File) {
            final File file = (File) item;
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.nameText.setText(file.getName());
            // Shows the value from StorageUtils as is, with no unit formatting here.
            videoViewHolder.sizeText.setText(String.valueOf(StorageUtils.getFileSize(file.getAbsolutePath())));
            videoViewHolder.pathText.setText(file.getAbsolutePath());

            thumbnailLoader.displayImage(videoViewHolder.imageView, file.getAbsolutePath());

            videoViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tips flag is read on each tap: until it has been set, a tap opens the
                    // tips popup and does not start playback.
                    boolean tipsShown = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PrefKeys.KEY_TIPS_SHOWN, false);
                    if(!tipsShown) {
                        showTipsPopup();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, VideoPlayActivity.class);
                        intent.putExtra("filePath", file.getAbsolutePath());
                        context.startActivity(intent);
                        SwipeManager.getInstance().closeCurrent();
                    }
                }
            });

            videoViewHolder.renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeManager.getInstance().closeCurrent();
                    final EditText et = new EditText(context);
                    new AlertDialog.Builder(context).setTitle(file.getName()).setView(et)
                            .setPositiveButton(AppUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String newName = et.getText().toString();
                                    if (TextUtils.isEmpty(newName)) {
                                        AppUtils.showToast(context, AppUtils.getString(R.string.input_without_none));
                                    } else {
                                        StringBuffer sb = new StringBuffer();
                                        // The typed name gets .mp4 appended in the old file's
                                        // folder; for example, renaming /v/a.mp4 with input b
                                        // gives /v/b.mp4, and input b.mp4 gives /v/b.mp4.mp4.
                                        sb.append(file.getParent()).append(File.separator).append(newName).append(".mp4");
                                        String newPath = sb.toString();

                                        // A taken or unusable name renames nothing.
                                        if (!StorageUtils.renameFile(file.getAbsolutePath(), newPath)) {
                                            AppUtils.showToast(context, AppUtils.getString(R.string.rename_fail));
                                            return;
                                        }

                                        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
                                        // The orientation flag is keyed by the path's file
                                        // name, so it is copied to the key for the new path.
                                        boolean isVertical = prefs.getBoolean(AppUtils.toFileName(file.getAbsolutePath()), false);
                                        // Only a true flag is copied; the entry under the old name
                                        // stays as it was.
                                        if (isVertical) {
                                            prefs.edit().putBoolean(AppUtils.toFileName(newPath), true).apply();
                                        }

                                        //删除失效的缩略图
                                        String thumbName = AppUtils.toFileName(file.getAbsolutePath());
                                        // The cache file is named from the old path, so it no
                                        // longer matches once the video has moved.
                                        File thumbFile = new File(DirectoryPaths.CACHE_DIR, thumbName);
                                        if (thumbFile.exists()) {
                                            thumbFile.delete();
                                        }
                                        //新路径保存缩略图
                                        Bitmap bitmap = createThumbnail(newPath, 512, 384, MediaStore.Video.Thumbnails.MINI_KIND);
                                        // Saves a 512x384 thumbnail of the renamed video keyed by
                                        // the new path, the same string displayImage receives when
                                        // this row is rebound; createVideoThumbnail returns null
                                        // when no frame can be read, and extractThumbnail then
                                        // returns null too.
                                        thumbnailLoader.getDiskCache().saveBitmap(newPath, bitmap);

                                        // position is the value captured when this row was bound.
                                        items.set(position, new File(newPath));
                                        notifyDataSetChanged();
                                        AppUtils.showToast(context, AppUtils.getString(R.string.execute_success));
                                        // A successful rename, delete or share each adds one to
                                        // MainActivity's static adShowCount.
                                        MainActivity.adShowCount++;
                                        if (renameListener != null) {
                                            // Called after the list and the view are updated, with
                                            // the row's bound position.
                                            renameListener.onRenamed(position);
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(AppUtils.getString(R.string.cancel), null)
                            .show();
                }
            });

            videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SwipeManager.getInstance().closeCurrent();
                    new AlertDialog.Builder(context).setTitle(AppUtils.getString(R.string.delete)).setMessage(file.getName())
                            .setPositiveButton(AppUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SwipeManager.getInstance().clearCurrent();
                                    //文件删除失败，无需删除封面
                                    String thumbName = AppUtils.toFileName(file.getAbsolutePath());
                                    // A failed delete leaves the list, the cache and the screen
                                    // unchanged, with no message.
                                    if (file.delete()) {
                                        //删除失效的缩略图
                                        File thumbFile = new File(DirectoryPaths.CACHE_DIR, thumbName);
                                        if (thumbFile.exists()) {
                                            thumbFile.delete();
                                        }

                                        // notifyDataSetChanged then rebinds the visible rows,
                                        // which gives their listeners the shifted positions.
                                        items.remove(position);
                                        notifyDataSetChanged();
                                        AppUtils.showToast(context, AppUtils.getString(R.string.execute_success));
                                        MainActivity.adShowCount++;
                                    }
                                }
                            })
                            .setNegativeButton(AppUtils.getString(R.string.cancel), null)
                            .show();

                }

            });

            videoViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeManager.getInstance().closeCurrent();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The MIME type comes from the file path, and the stream is a file: Uri of the
                    // video; the chooser title is the file name.
                    shareIntent.setType(AppUtils.getMimeType(file.getAbsolutePath()));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                    context.startActivity(Intent.createChooser(shareIntent, file.getName()));
                    MainActivity.adShowCount++;
                }
            });

        } else {
            ((AdViewHolder)holder).adContainer.removeAllViews();
            // The ad may still sit in the container of a row it was bound to before.
            if (((View) item).getParent() != null) {
                ((ViewGroup) ((View) item).getParent()).removeView((View) item);
            }
            ((AdViewHolder)holder).adContainer.addView((View) item);
        }
        return convertView;
    }

    private PopupWindow popupWindow;

    private void showTipsPopup() {
        // The flag is saved before the popup is built, so the popup shows only once even if the
        // user closes it at once.
        context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PrefKeys.KEY_TIPS_SHOWN, true).apply();
        View contentView = View.inflate(context, R.layout.layout_video_tips, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned below before any click can reach this listener.
                popupWindow.dismiss();
            }
        });
        // Created once and reused; only the content view is inflated anew on each call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popwindow_bottom_menu);
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(contentView);

        View rootView;
        // The anchor only supplies a window token: it climbs from the swipe layout up to two
        // parents, falling back to the swipe layout itself when it is detached.
        if(lastVideoHolder.swipeLayout.getParent() != null) {
            rootView = (View) lastVideoHolder.swipeLayout.getParent();
            if(rootView.getParent() != null) {
                rootView = (View) rootView.getParent();
            }
        } else {
            rootView = lastVideoHolder.swipeLayout;
        }
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);


        popupWindow.update();
    }

    private int getLayoutId(Object item) {
        // Also serves as the tag key in getView, so each row kind keeps its holder under its own
        // key.
        return (item instanceof File) ? R.layout.layout_swipe_item : R.layout.express_ad_view_item;
    }

    private Bitmap createThumbnail(String srcPath, int width, int height, int kind) {
        // OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled copy is made.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(srcPath, kind);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public interface OnRenameListener {
        /**
         * position is the row's index at bind time, and the list already holds the renamed file
         * when this is called.
         */
        void onRenamed(int position);
    }
}
