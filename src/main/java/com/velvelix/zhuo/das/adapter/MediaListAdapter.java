/*
 * Shows picked media files in a grid and lets the user select them by tapping the icon, in single
 * or multi mode. selectedModels keeps the selection in tap order, and each selected row shows its
 * 1-based place in that order. Each tap edits the list, redraws the affected rows and then passes
 * the live list to the SelectionListener. The setters for mode, limit, multi-select and listener
 * change only fields, so they take effect on the next bind.
 */
package com.velvelix.zhuo.das.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.velvelix.zhuo.das.R;
import com.velvelix.zhuo.das.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Display mode 2 shows a thumbnail plus duration and size, 1 shows a thumbnail only, and any
     * other value shows a generic file icon.
     */
    private int displayMode = 1;
    /**
     * Order of insertion matters: index plus one is the number drawn on each row.
     */
    private ArrayList<MediaModel> selectedModels = new ArrayList<>();
    // 最大选择数量限制，-1 表示不限制
    private int maxSelectCount = -1;
    // 选择变化监听器
    private SelectionListener listener;
    /**
     * When false, each tap replaces the whole selection with the tapped item.
     */
    private boolean multiSelect = false;

    /**
     * Keeps only the earliest pick, so [a, b, c] becomes [a]; neither the adapter nor the listener
     * is notified, so the caller must refresh.
     */
    public void clearExtraSelection() {
        if (selectedModels.size() > 1) {
            MediaModel first = selectedModels.get(0);
            selectedModels.clear();
            selectedModels.add(first);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<MediaModel> selectedModels);
    }


    public MediaListAdapter() {
        super(R.layout.item_select_file_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView icon = helper.getView(R.id.img_ico);
        ImageView mSelectIv = helper.getView(R.id.iv_select);

        // Single choice with a limit of one shows the check mark instead of the order number.
        if (!multiSelect && maxSelectCount == 1) {
            helper.setVisible(R.id.iv_select,true);
            helper.setGone(R.id.order_iv,true);
        }

        File file = new File(item.getPath());

        long fileSize = FileUtils.getFileSize(file);

        if (displayMode == 2) {
            Glide.with(icon.getContext()).load(Uri.fromFile(new File(item.getPath()))).into(icon);
            helper.setText(R.id.tv_file_info, item.getDurationTransform() + " " + FileUtils.formatFileSize(fileSize));
        } else if (displayMode == 1) {
            Glide.with(icon.getContext()).load(Uri.fromFile(new File(item.getPath()))).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_file_other);
        }

        // The video info block appears only in mode 2, and the plain size label is hidden in that
        // mode.
        helper.setGone(R.id.ll_video_info, displayMode != 2);
        helper.setGone(R.id.tv_duration, displayMode == 2);

        TextView order_iv = helper.getView(R.id.order_iv);
        if (selectedModels.contains(item)) {
            order_iv.setBackgroundResource(R.drawable.shape_bg_circle_select);
            // indexOf is 0-based, so the third pick shows "3".
            int order = selectedModels.indexOf(item) + 1;
            order_iv.setText(order + "");

            mSelectIv.setImageResource(R.mipmap.icon_select_s);
        } else {
            order_iv.setBackgroundResource(R.drawable.shape_bg_circle_normal);
            order_iv.setText("");

            mSelectIv.setImageResource(R.mipmap.ic_unselected);
        }
        helper.setText(R.id.tv_duration, FileUtils.formatFileSize(fileSize));

        // The listener is set again on every bind and captures this row's item, so a recycled view
        // always acts on the item it now shows.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("aaa", "str : " + item);
                if (!multiSelect) {//单选
                    {
                        // The list is cleared, then the tap is added, and every row is redrawn,
                        // because the old selection may be on any row.
                        selectedModels.clear();
                        selectedModels.add(item);
                        notifyDataSetChanged();

                        // 通知监听器
                        if (listener != null) {
                            listener.onSelectionChanged(selectedModels);
                        }
                    }

                } else {
                    if (selectedModels.contains(item)) {
                        selectedModels.remove(item);
                        // Removing an item shifts the numbers of all later picks, so every row
                        // must be redrawn.
                        notifyDataSetChanged();

                        // 通知监听器
                        if (listener != null) {
                            listener.onSelectionChanged(selectedModels);
                        }
                    } else {
                        // A limit of -1 means no limit. With a limit of 3 and 3 already picked,
                        // nothing is added and a toast names the limit, calling the item a picture
                        // when its type is 1 and a video otherwise.
                        if (maxSelectCount == -1 || selectedModels.size() < maxSelectCount) {
                            selectedModels.add(item);
                            int index = getItemPosition(item);
                            // A new pick goes to the end, so only this row's number changes and
                            // only it rebinds.
                            notifyItemChanged(index);

                            // 通知监听器
                            if (listener != null) {
                                listener.onSelectionChanged(selectedModels);
                            }
                        } else {
                            // 显示提示信息
                            Toast.makeText(icon.getContext(),
                                    (item.getType() == 1 ? "图片" : "视频") + "最多选择数为" + maxSelectCount, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取选中的文件
     */
    public ArrayList<MediaModel> getSelectedModels() {
        // Returns the live list, which later taps keep changing.
        return selectedModels;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedModels(ArrayList<MediaModel> selectedModels) {
        // Uses the caller's list as the selection itself, so both sides share one list; no redraw
        // is requested.
        this.selectedModels = selectedModels;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
}
