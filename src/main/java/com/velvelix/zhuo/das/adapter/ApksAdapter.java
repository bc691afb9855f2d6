/*
 * Shows a list of APK file paths as rows with the file name, an icon and info from ApkUtils, the
 * modification time and the file size. The selection is a list of path strings. toggleSelection
 * and setSelectAll change it and request a redraw, and convert reads it on each bind to pick the
 * checked or unchecked mark. getSelectedPaths hands out this same live list, so a caller's changes
 * to it show up on the next bind.
 */
package com.velvelix.zhuo.das.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvelix.zhuo.das.R;
import com.velvelix.zhuo.das.entity.ApkModel;
import com.velvelix.zhuo.das.util.FileUtils;
import com.velvelix.zhuo.das.util.ApkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明：
 * APK列表适配器
 */
public class ApksAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Selected paths, matched with String.equals; contains and remove scan the whole list, so each
     * check costs time in proportion to the number selected.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public ApksAdapter() {
        super(R.layout.item_big_size_file);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        ImageView icon = helper.getView(R.id.img_ico);
        ImageView bs_select = helper.getView(R.id.img_bs_select);
        File file = new File(item);
        helper.setText(R.id.tv_name, file.getName());

        if (selectedPaths.contains(item)) {
            bs_select.setImageResource(R.mipmap.icon_select_s);
        } else {
            bs_select.setImageResource(R.mipmap.icon_select);
        }

        // APK details are read again on every bind, including the rebind that follows each toggle.
        ApkModel apkModel = ApkUtils.getApkModel(item, getContext());

        long apkSize = FileUtils.getFileSize(file);
        // Time, APK info text and formatted size are joined as they are, so any spacing must come
        // from those strings.
        helper.setText(R.id.tv_data, ApkUtils.formatTime(file.lastModified()) + apkModel.getApkInfo() + FileUtils.formatFileSize(apkSize));
        icon.setImageDrawable(apkModel.getAppDrawable());
    }

    /**
     * 切换选择状态
     */
    public void toggleSelection(int position) {
        // The position must index into getData(); otherwise get throws IndexOutOfBoundsException.
        String path = getData().get(position);
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemChanged(position);
    }

    public void setSelectAll(boolean selectAll) {
        selectedPaths.clear();
        if (selectAll) {
            // Copies every path present now; rows added later start unselected.
            selectedPaths.addAll(getData());
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的文件路径
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }
}
