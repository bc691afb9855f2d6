/*
 * Lists the source files beside the compressed results, loading each original from filePath and
 * showing its original size or format depending on viewMode. The marker icon follows the same rule
 * as the result list.
 */
package com.velvelix.zhuo.das.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.entity.CompressModel

/*
  原始文件列表 Adapter
 */
class SaveOriginalListAdapter : BaseQuickAdapter<CompressModel, BaseViewHolder>(R.layout.item_save_compress, null) {
    //1001、1003 显示原始大小；1002、1004 显示原始格式
    //1003、1004 显示标识
    private var viewMode = 1001
    override fun convert(holder: BaseViewHolder, item: CompressModel) {
        Glide.with(context).load(item.filePath).into(holder.getView<ImageView>(R.id.idOriginalCompressIv))
        when (viewMode) {
            1001 -> {
                holder.setText(R.id.idOriginalCompressTv, "原始大小:" +item.fileSize)
            }
            1003-> {
                holder.setText(R.id.idOriginalCompressTv, "原始大小:" +item.fileSize)
            }
            1002 -> {
                holder.setText(R.id.idOriginalCompressTv, "原始格式:"+item.preFormat)
            }
            1004 -> {
                holder.setText(R.id.idOriginalCompressTv, "原始格式:"+item.preFormat)
            }
        }
        // setVisible toggles between visible and invisible, so the row keeps the icon's space when
        // it is hidden.
        holder.setVisible(R.id.idOriginalCompressIcon, (viewMode == 1003 || viewMode == 1004))//是否显示标识
    }

    /**
     * Takes effect on each row only at its next bind.
     */
    fun setViewMode(viewMode:Int){
        this.viewMode = viewMode
    }
}
