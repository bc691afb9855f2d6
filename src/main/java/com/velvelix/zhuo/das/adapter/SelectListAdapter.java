/*
 * Shows the already chosen media as Glide thumbnails loaded from each path. Items of type 3 also
 * show their name and duration, and other types hide that block.
 */
package com.velvelix.zhuo.das.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.velvelix.zhuo.das.R;

/**
 * 类说明：
 * 已选媒体列表适配器
 */
public class SelectListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public SelectListAdapter() {
        super(R.layout.item_select_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView icon = helper.getView(R.id.img_ico);
        Glide.with(icon.getContext()).load(item.getPath()).into(icon);

        LinearLayout durationLl = helper.getView(R.id.ll_duration);
        // Type 3 gets the name and duration block. Every other type hides it, which also clears
        // the block on a recycled view.
        if (item.getType() == 3) {
            durationLl.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_video_name, item.getName());
            helper.setText(R.id.tv_video_duration, item.getDurationTransform());
        } else {
            durationLl.setVisibility(View.GONE);
        }
    }

}
