/*
 * Shows a row of drawable resource IDs, one image per item. The row whose ID is the phone-notice
 * icon also carries a badge that shows badgeCount. setBadgeCount changes the count and rebinds
 * only that row.
 */
package com.velvelix.zhuo.das.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvelix.zhuo.das.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Unread count for the notice badge; zero or below hides the badge.
     */
    private int badgeCount = 0;
    public LoginMineAdapter(List<Integer> list) {
        super(R.layout.adapter_login_mine_layout,list);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_img,item);
        TextView tvBadge = holder.getView(R.id.tv_badge_count);
        if (item == R.mipmap.icon_mine_phone_notice) {
            if (badgeCount > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                // Counts over 99 are capped in the text: 120 shows "99+" and 42 shows "42".
                String badgeText = badgeCount > 99 ? "99+" : (badgeCount + "");
                tvBadge.setText(badgeText);
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        } else {
            // Other rows always hide the badge, because a recycled view may still show it from the
            // notice row.
            tvBadge.setVisibility(View.GONE);
        }
    }

    public void setBadgeCount(int count) {
        // An unchanged count returns early and skips a needless rebind.
        if (badgeCount == count) {
            return;
        }
        badgeCount = count;
        // The notice row is found by its resource ID, so this assumes that ID appears in the list.
        notifyItemChanged(getItemPosition(R.mipmap.icon_mine_phone_notice));
    }
}
