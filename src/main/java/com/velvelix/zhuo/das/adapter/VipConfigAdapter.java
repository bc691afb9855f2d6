/*
 * Lists membership plans as a single-choice list on top of BaseCheckPositionAdapter. Each row
 * shows the discount note, name and price, plus a struck-through original price when one is given.
 * The row at selectedPosition marks its title, description, unit and price views as selected, so
 * the layout's state drawables can style it.
 */
package com.velvelix.zhuo.das.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvelix.zhuo.das.R;
import com.velvelix.zhuo.das.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {
    public VipConfigAdapter() {
        super(R.layout.item_vip_layout);
        // The first plan starts selected.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, VipGoodsModel item) {
        // The discount label shows only when the paperwork text is non-empty.
        helper.setVisible(R.id.tv_discount, !TextUtils.isEmpty(item.getPaperWork()));
        helper.setText(R.id.tv_discount, item.getPaperWork());
        helper.setText(R.id.tv_vip_desc, item.getAccName());
        helper.setText(R.id.tv_vip_price, item.getProductPrice());
        // An original price is prefixed with "¥" and struck through; without one, the label is
        // cleared.
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            helper.setText(R.id.tv_vip_old_price, "¥" + item.getProductOriginalPrice());
            TextView old = helper.getView(R.id.tv_vip_old_price);
            old.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            helper.setText(R.id.tv_vip_old_price, "");
        }
        // The item's position in the data is compared with selectedPosition, so selectPosition
        // changes which row is highlighted.
        boolean isSelect = selectedPosition == getItemPosition(item);
        helper.getView(R.id.vip_item_title).setSelected(isSelect);
        helper.getView(R.id.tv_vip_desc).setSelected(isSelect);
        helper.getView(R.id.tv_vip_unit).setSelected(isSelect);
        helper.getView(R.id.tv_vip_price).setSelected(isSelect);
    }
}
