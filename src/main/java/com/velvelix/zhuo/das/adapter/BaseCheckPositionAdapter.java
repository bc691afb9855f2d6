/*
 * Base for single-choice lists: it keeps one selected index, starting at the first row, and
 * subclasses read selectedPosition in convert to style each row. selectPosition moves the index
 * and rebinds the old and new rows.
 */
package com.velvelix.zhuo.das.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int selectedPosition = 0;

    public BaseCheckPositionAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Nullable
    public T getSelectedItem() {
        // An index that is negative or past the data gives null instead of an exception.
        if (selectedPosition >= 0 && selectedPosition < getDefItemCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public boolean selectPosition(int position) {
        if (this.selectedPosition == position) {
            return false;
        }
        // Only the upper bound is checked here; with 3 items, position 3 is refused and 2 is
        // accepted.
        if (position > getItemCount() - 1) {
            return false;
        }
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound so the old one drops its highlight and the new one gains it;
        // moving from 0 to 2 rebinds rows 0 and 2.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
