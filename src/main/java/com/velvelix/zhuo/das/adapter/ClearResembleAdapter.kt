/*
 * Shows groups of similar images, each row with its first image as a header and the rest in a
 * horizontal two-row grid, and keeps one ordered list of selected paths across all groups. Each
 * bind builds a new ClearResembleImgAdapter seeded with selectedPaths. The row's click handlers
 * then update both lists together. Header check clicks go through toggleSelection and grid clicks
 * through onItemChildClick, and both report the new count to the Listener.
 */
package com.velvelix.zhuo.das.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.entity.ClearResembleModel
import com.velvelix.zhuo.das.util.FileUtils
import java.io.File

class ClearResembleAdapter(private val listener: Listener) : BaseQuickAdapter<ClearResembleModel, BaseViewHolder>(R.layout.item_similar_img, null) {

    /** 选中的图片路径，顺序即编号顺序 */
    private val selectedPaths = ArrayList<String>()

    /** 返回选中的路径 */
    fun getSelectedPaths(): ArrayList<String> = selectedPaths

    /** 选中数量 */
    fun getSelectedCount(): Int = selectedPaths.size

    /** 传给子列表，控制标记的显示 */
    private var selectMode = false

    /** 事件监听：选中数量变化、点击某张图片 */
    interface Listener {
        fun onSelectedCountChanged(count: Int)
        /** 点击子列表中的某张图片 */
        fun onImageAction(position: Int, childPosition: Int)
    }

    /**
     * position is the parent row, captured when the row was bound; childPosition indexes the child
     * list, which starts at the group's second image.
     */
    private fun onItemChildClick(imgAdapter: ClearResembleImgAdapter, position: Int, adapter: BaseQuickAdapter<*, *>, view: View, childPosition: Int) {
        when (view.id) {
            R.id.ivImg -> {
                listener.onImageAction(position, childPosition)
            }
            R.id.idItemImgCheckedIv -> {
                val item = imgAdapter.getItem(childPosition)
                // If the parent did not hold the path, it is added to both lists. If it did,
                // removeSelected decides: true (the child lacked it) re-adds it at the end, and
                // false leaves it deselected in both. Because of short-circuiting, removeSelected
                // runs only when the parent removal succeeded.
                if (!selectedPaths.remove(item) || imgAdapter.removeSelected(item)) {
                    selectedPaths.add(item)
                    imgAdapter.addSelected(item)
                }
                imgAdapter.notifyItemChanged(childPosition)
                listener.onSelectedCountChanged(selectedPaths.size)
                // Rebinding the row rebuilds its child adapter from selectedPaths, which renumbers
                // the header badge and the grid.
                notifyItemChanged(position)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: ClearResembleModel) {
        val position = getItemPosition(item)
        holder.setText(R.id.idItemTitleTv,"相似图片" + (position + 1))
        val cv = holder.getView<RecyclerView>(R.id.idItemImgVp)
        // The first image fills the header and the rest go to the grid, so a one-image group gives
        // an empty grid.
        val list = item.imgs.subList(1, item.imgs.size)
        val imgAdapter = ClearResembleImgAdapter(list, true, selectMode, selectedPaths)
        if (item.imgs.size > 0) {
            val first = item.imgs[0]
            Glide.with(context).load(first).into(holder.getView<ImageView>(R.id.idItemImgIv))
            holder.setText(R.id.idItemImgSizeTv, FileUtils.formatFileSize(FileUtils.getFileSize(File(first))))
            val checkedItemTv = holder.getView<TextView>(R.id.idItemImgCheckedIv)
            if (selectedPaths.contains(first)) {
                checkedItemTv.text = (selectedPaths.indexOf(first) + 1).toString()
                checkedItemTv.setBackgroundResource(R.drawable.shape_compress_page_checked)
            } else {
                checkedItemTv.text = ""
                checkedItemTv.setBackgroundResource(R.drawable.shape_compress_page_uncheckd)
            }
            checkedItemTv.setOnClickListener { toggleSelection(first, imgAdapter, checkedItemTv, it) }
        }
        imgAdapter.addChildClickViewIds(R.id.idItemImgCheckedIv, R.id.ivImg)
        imgAdapter.setOnItemChildClickListener { adapter, view, p -> onItemChildClick(imgAdapter, position,
            adapter = adapter,
            view = view,
            childPosition = p
        ) }
        //横向两行
        cv.layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        (cv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        cv.adapter = imgAdapter
    }

    /**
     * Toggles only the header image and sets its badge TextView directly instead of rebinding the
     * row. A path re-added after removeSelected returns true moves to the end: toggling a in [a,
     * b] gives [b, a] and shows 2.
     */
    private fun toggleSelection(path: String, imgAdapter: ClearResembleImgAdapter, checkedTv: TextView, anchor: View) {
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path)
            imgAdapter.addSelected(path)
            checkedTv.text = (selectedPaths.indexOf(path) + 1).toString()
            checkedTv.setBackgroundResource(R.drawable.shape_compress_page_checked)
        }else{
            if(imgAdapter.removeSelected(path)){
                selectedPaths.add(path)
                imgAdapter.addSelected(path)
                checkedTv.text = (selectedPaths.indexOf(path) + 1).toString()
                checkedTv.setBackgroundResource(R.drawable.shape_compress_page_checked)
            }else{
                checkedTv.text = ""
                checkedTv.setBackgroundResource(R.drawable.shape_compress_page_uncheckd)
            }
        }
        listener.onSelectedCountChanged(selectedPaths.size)

    }
}
