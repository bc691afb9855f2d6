/*
 * Shows MediaModel files as rows with the file name, a Glide thumbnail, the modification time and
 * the size. Selected items sit in a list of the models themselves. toggleSelection and
 * setSelectAll edit that list and ask for a redraw, and convert checks membership to pick the
 * checked or unchecked mark. getSelectedItems returns the live list, not a copy.
 */
package com.velvelix.zhuo.das.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.velvelix.zhuo.das.R;
import com.velvelix.zhuo.das.util.FileUtils;
import com.velvelix.zhuo.das.util.ApkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明：
 * 文件适配器
 */
public class BigSizeFileAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Membership uses MediaModel.equals through contains and remove, so the selection follows how
     * that class defines equality.
     */
    private ArrayList<MediaModel> selectedItems = new ArrayList<>();

    public BigSizeFileAdapter() {
        super(R.layout.item_big_size_file);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView icon = helper.getView(R.id.img_ico);
        ImageView bs_select = helper.getView(R.id.img_bs_select);

        File file = new File(item.getPath());
        helper.setText(R.id.tv_name, file.getName());

        if (selectedItems.contains(item)) {
            bs_select.setImageResource(R.mipmap.icon_select_s);
        } else {
            bs_select.setImageResource(R.mipmap.icon_select);
        }

        long fileSize = FileUtils.getFileSize(file);
        // Time and size are joined with a hyphen, giving text such as "<time>-<size>".
        helper.setText(R.id.tv_data, ApkUtils.formatTime(file.lastModified()) + "-" + FileUtils.formatFileSize(fileSize));

        // Glide loads straight from the path string into the icon view, which replaces whatever
        // image a recycled row held.
        Glide.with(getContext()).load(item.getPath()).into(icon);
    }

    /**
     * 切换选择状态
     */
    public void toggleSelection(int position) {
        // The position must be valid in getData(), or get throws.
        MediaModel item = getData().get(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        // Only the toggled row rebinds; other rows keep their marks.
        notifyItemChanged(position);
    }

    public void setSelectAll(boolean selectAll) {
        selectedItems.clear();
        if (selectAll) {
            // Adds the current data only, so rows loaded later are not selected.
            selectedItems.addAll(getData());
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的文件
     */
    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }
}
