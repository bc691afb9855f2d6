package com.velvelix.zhuo.das.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.R

/**
 * Grid of pictures or videos with a tick each; tapping a cell checks or unchecks it. The listener
 * hears whether all are checked, how many are checked and their total size.
 */
class ScreenshotAdapter(data: MutableList<MediaModel>) :
    BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_screenshot, data) {

    /** The checked items, in the order they were checked. */
    val checkModels = ArrayList<MediaModel>()

    private var checkListener: CheckListener? = null

    interface CheckListener {
        fun onCheckChanged(isAllSelected: Boolean, checkCount: Int, checkSize: Long)
    }

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            if (!checkModels.remove(item)) checkModels.add(item)
            notifyItemChanged(position)
            notifyCheckChanged()
        }
    }

    fun setCheckListener(listener: CheckListener) {
        checkListener = listener
    }

    /** Checks every item, or none. */
    fun checkAll(check: Boolean) {
        checkModels.clear()
        if (check) checkModels.addAll(data)
        notifyDataSetChanged()
        notifyCheckChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_image))
        holder.setImageResource(
            R.id.iv_check,
            if (checkModels.contains(item)) R.mipmap.ic_all_check_t else R.mipmap.ic_all_check_f
        )
    }

    private fun notifyCheckChanged() {
        checkListener?.onCheckChanged(
            data.isNotEmpty() && checkModels.size == data.size,
            checkModels.size,
            checkModels.sumOf { it.size }
        )
    }
}
