/*
 * Binds one group's remaining images as thumbnails, each with a size label and a numbered check
 * badge. The badges come from a private copy of the selected paths. The owning row keeps that copy
 * current through addSelected and removeSelected whenever it changes its own list.
 */
package com.velvelix.zhuo.das.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.util.FileUtils
import java.io.File

class ClearResembleImgAdapter(
    data: MutableList<String>,
    private val checkVisible: Boolean,
    private val showBadge: Boolean,
    pickerData: ArrayList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_similar_img2, data) {

    /** 选中的图片路径，顺序即编号顺序 */
    private val selectedPaths = ArrayList<String>()

    /**
     * Copies pickerData once; later changes to the caller's list reach this adapter only through
     * addSelected and removeSelected.
     */
    init {
        selectedPaths.addAll(pickerData)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.ivImg))
        holder.setVisible(R.id.idItemImgCheckedIv, checkVisible)
        holder.setBackgroundResource(R.id.idItemImgCheckedIv, if (selectedPaths.contains(item)) R.drawable.shape_compress_page_checked else R.drawable.shape_compress_page_uncheckd)
        holder.setGone(R.id.idItemImgTagTv, !showBadge)

        // Under the parent's horizontal two-row grid, even positions are the top row and show
        // idItemImgCheckedIv1, and odd positions show idItemImgCheckedIv2.
        holder.setGone(R.id.idItemImgCheckedIv2, getItemPosition(item) % 2 != 1)
        holder.setGone(R.id.idItemImgCheckedIv1, getItemPosition(item) % 2 == 1)
        if (selectedPaths.contains(item)) {
            holder.setText(R.id.idItemImgCheckedIv, (selectedPaths.indexOf(item)+1).toString() + " ")
        }else{
            holder.setText(R.id.idItemImgCheckedIv, "")
        }
        holder.setText(R.id.idItemImgSizeTv, FileUtils.formatFileSize(FileUtils.getFileSize(File(item))))
    }

    fun addSelected(path: String) {
        selectedPaths += path
    }
    /**
     * Returns true only when the path was absent and nothing was removed.
     */
    fun removeSelected(path: String):Boolean {
       return !selectedPaths.remove(path)
    }
}
