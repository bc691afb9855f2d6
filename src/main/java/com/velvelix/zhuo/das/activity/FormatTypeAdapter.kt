/*
 * Binds each format name to a row and shows the selected or unselected marker by comparing the
 * row's adapter position with the inherited selectedPosition.
 */
package com.velvelix.zhuo.das.activity

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.adapter.BaseCheckPositionAdapter

class FormatTypeAdapter(list: ArrayList<String>) : BaseCheckPositionAdapter<String, BaseViewHolder>(
        R.layout.build_in_format_item,
        list
    ) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv_format).text = item
        // Both branches set the image, so a recycled holder never keeps the marker from the row it
        // showed before.
        if (selectedPosition == holder.adapterPosition) {
            holder.setImageResource(R.id.iv_selected, R.mipmap.ic_select_bg)
        }else{
            holder.setImageResource(R.id.iv_selected, R.mipmap.ic_unselect_bg)
        }
    }
}
