/*
 * Lists large pictures in a four-column grid so the user can select and delete them. MediaHelper
 * fills the ScreenshotAdapter, and the adapter's check listener keeps the select-all toggle and
 * the delete button label in step with the selection. Pressing delete with a selection calls
 * showAd. The confirm dialog and the actual deletion run in adCloseCallBack. Deletion happens on a
 * worker thread, and every adapter and view change is posted back to the UI thread.
 */
package com.velvelix.zhuo.das.activity

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.adapter.ScreenshotAdapter
import com.velvelix.zhuo.das.ad.AdActivity
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.MediaHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_screenshot_cleanup.*
import java.util.ArrayList

class LargePicClearActivity : AdActivity() {
    /**
     * Assigned in init before loading starts; the check listener, the loader and the delete flow
     * all read it.
     */
    private lateinit var adapter: ScreenshotAdapter

    override fun getLayoutId() = R.layout.activity_screenshot_cleanup

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("大图清理")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        adapter = ScreenshotAdapter(ArrayList())
        adapter.setCheckListener(object : ScreenshotAdapter.CheckListener {
            /**
             * 1、设置“全选”开关状态
             * 2、设置是否启用 '操作 按钮'
             */
            override fun onCheckChanged(isAllSelected: Boolean, checkCount: Int, checkSize: Long) {
                // 1
                qtv_all_check.isSelected = isAllSelected
                // setCompoundDrawables draws a drawable only within its bounds, so the icon comes
                // from iconDrawableOf, which sets them.
                qtv_all_check.setCompoundDrawables(
                    null,
                    if (qtv_all_check.isSelected) iconDrawableOf(R.mipmap.ic_all_check_t) else iconDrawableOf(R.mipmap.ic_all_check_f),
                    null,
                    null
                )

                // 2
                if (checkCount > 0) {
                    // For example, 3 checked items give "删除3张(" followed by the size from
                    // FileUtils.formatFileSize and ")".
                    qtv_delete.text = "删除$checkCount" + "张(${FileUtils.formatFileSize(checkSize)})"
                    qtv_delete.isEnabled = true
                } else {
                    qtv_delete.text = "删除"
                    qtv_delete.isEnabled = false
                }
            }
        })
        recycler_screenshot.layoutManager = GridLayoutManager(this, 4)
        recycler_screenshot.adapter = adapter
        (recycler_screenshot.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        loadMediaList()

        showBanner(loadingContainer)
    }

    private fun loadMediaList() {
        // The callback's list is copied into this local list before it is handed to the adapter.
        val items = ArrayList<MediaModel>()
        MediaHelper.loadLargePictures(this, object : MediaHelper.MediaCallback {
            override fun onResult(list: ArrayList<MediaModel>) {
                items.addAll(list)
                adapter.setList(items)
                refreshButtonState()
            }
        })
    }

    private fun refreshButtonState() {
        // Delete is enabled whenever items exist, even with nothing checked; onBtnClick then shows
        // the "nothing selected" tip instead of deleting.
        if (adapter.itemCount > 0) {
            emptyView.hide()
            qtv_all_check.isEnabled = true
            qtv_delete.isEnabled = true
        } else {
            emptyView.show(false, "暂无大图", null, null, null)
            qtv_all_check.isEnabled = false
            qtv_delete.text = "删除"
            qtv_delete.isEnabled = false
        }
    }

    /**
     * Posting to topBar builds the dialog from the main-thread queue rather than inside the ad
     * callback.
     */
    override fun adCloseCallBack() {
        topBar.post {
            val deleteConfirmDialog = QMUIDialog.MessageDialogBuilder(this)
            deleteConfirmDialog.setMessage("确定删除吗？")

            deleteConfirmDialog.addAction("取消") { dialog, _ -> dialog.dismiss() }
            deleteConfirmDialog.addAction("确定") { dialog, _ ->
                dialog.dismiss()
                showLoading("正在删除...")
                // File deletion runs off the main thread. Each adapter.remove is posted back with
                // runOnUiThread because the adapter drives the RecyclerView.
                Thread {
                    val loop = adapter.checkModels
                    for (mediaItem in loop) {
                        MediaHelper.deleteFile(this, mediaItem.path)
                        runOnUiThread { adapter.remove(mediaItem) }
                    }
                    // The selection is cleared only after every file in the loop has been handed
                    // to MediaHelper.deleteFile.
                    adapter.checkModels.clear()
                    runOnUiThread {
                        hideLoading()
                        showSuccessTip(topBar, "删除成功~")
                        // The icon is reset directly because no further check callback is relied
                        // on after the bulk removal.
                        qtv_all_check.setCompoundDrawables(
                            null,
                            iconDrawableOf(R.mipmap.ic_all_check_f),
                            null,
                            null
                        )
                        qtv_delete.text = "删除"
                        // Runs last, so an emptied list shows "暂无大图" and disables both buttons.
                        refreshButtonState()
                    }
                }.start()
            }
            deleteConfirmDialog.show()
        }
    }

    /**
     * Sets the bounds to the drawable's minimum size; without bounds, setCompoundDrawables would
     * show nothing. Returns null when the resource cannot be loaded.
     */
    private fun iconDrawableOf(resId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(this, resId)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    /**
     * 按钮点击事件
     */
    fun onBtnClick(v: View) {
        if (v == qtv_all_check) {
            // 全选 按钮
            qtv_all_check.isSelected = !qtv_all_check.isSelected
            adapter.checkAll(qtv_all_check.isSelected)
        } else if (v == qtv_delete) {
            // 删除 按钮
            if (adapter.checkModels.isNotEmpty()) {
                // Deletion continues only through adCloseCallBack, which shows the confirm dialog.
                showAd()
            } else {
                showErrorTip(topBar, "未选择图片！")
            }
        }
    }
}
