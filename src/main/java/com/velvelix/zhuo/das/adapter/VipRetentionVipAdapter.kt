/*
 * Lists purchasable options with name and price, marking the one at selectedPosition with a check
 * icon and a gold name. The other options get an unchecked icon and a grey name. An option's
 * non-empty zPaperWork text is shown and animated; otherwise the tip view is removed from layout.
 */
package com.velvelix.zhuo.das.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.inc_vip_retention_priceling_item) {

    init {
        // Makes the first option selected before any user choice.
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        if (getItemPosition(item) == selectedPosition) {
            holder.setImageResource(R.id.zPayCheckIv, R.mipmap.ic_check)
            holder.setTextColor(R.id.zPayAccNameTv, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.zPayCheckIv, R.mipmap.ic_uncheck)
            holder.setTextColor(R.id.zPayAccNameTv, Color.parseColor("#505050"))
        }
        holder.setText(R.id.zPayAccNameTv, item.accName)
        holder.setText(R.id.zPayPriceTv, item.zPrice)

        val tipTV=holder.getView<TextView>(R.id.idVipRetentionTipTv)
        // TextUtils.isEmpty is true for null as well as an empty string, so both hide the tip.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            tipTV.visibility = View.VISIBLE
            tipTV.text = item.zPaperWork
            // The animation is reloaded and restarted every time the row binds, including when it
            // scrolls back into view.
            val alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            tipTV.animation = alphaAnimation
            tipTV.animation.start()
        } else {
            tipTV.visibility = View.GONE
        }
    }
}
