/*
 * Lists compression results, showing each output's thumbnail and, depending on viewMode, its
 * compressed size or its converted format, plus an optional marker icon.
 */
package com.velvelix.zhuo.das.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.entity.CompressModel

/*
  压缩结果列表 Adapter
 */
class SaveCompressListAdapter : BaseQuickAdapter<CompressModel, BaseViewHolder>(R.layout.item_save_compress, null) {
    //1001、1003 显示压缩大小；1002、1004 显示转换格式
    //1003、1004 显示标识
    private var viewMode = 1001
    override fun convert(holder: BaseViewHolder, item: CompressModel) {
        // A non-empty videoPlayPath wins over desFilePath as the thumbnail source;
        // TextUtils.isEmpty treats null as empty.
        val imagPath = if (TextUtils.isEmpty(item.videoPlayPath)) item.desFilePath else item.videoPlayPath
        Glide.with(context).load(imagPath).into(holder.getView<ImageView>(R.id.idOriginalCompressIv))
        // Any viewMode other than the four listed sets no text.
        when (viewMode) {
            1001 -> {
                holder.setText(R.id.idOriginalCompressTv, "压缩大小:" + item.desFileSize)
            }
            1003-> {
                holder.setText(R.id.idOriginalCompressTv, "压缩大小:" + item.desFileSize)
            }
            1002 -> {
                holder.setText(R.id.idOriginalCompressTv, "转换格式:" + item.resultFormat)
            }
            1004 -> {
                holder.setText(R.id.idOriginalCompressTv, "转换格式:" + item.resultFormat)
            }
        }
        holder.setVisible(R.id.idOriginalCompressIcon, (viewMode == 1003 || viewMode == 1004))//是否显示标识
    }

    /**
     * Does not refresh rows already bound, so set it before data arrives or notify the adapter
     * afterwards.
     */
    fun setViewMode(viewMode:Int){
        this.viewMode = viewMode
    }
}
