/*
 * Lists small pictures from MediaHelper in a four-column grid, lets the user check them, and
 * deletes the checked files after an ad has been shown. init builds the adapter and its check
 * listener, then loadSmallPictures fills the adapter. onBtnClick either toggles select-all or
 * calls showAd, and adCloseCallBack then queues a confirm dialog whose confirm action deletes
 * files on a worker thread. Each removal goes back to the UI thread. The check listener and
 * updateButtonStates keep the select-all button, the delete button and the empty view in step with
 * the adapter, and every view lookup goes through findViewCached.
 */
package com.velvelix.zhuo.das.activity

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ViewIds
import com.velvelix.zhuo.das.adapter.ScreenshotAdapter
import com.velvelix.zhuo.das.ad.AdActivity
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.MediaHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class SmallPicClearActivity : AdActivity() {
    private lateinit var adapter: ScreenshotAdapter
    /**
     * Created lazily by findViewCached on its first call. It maps a view id to the view that
     * findViewById returned for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are set
     * to the drawable's minimum size first. A missing resource gives null, which leaves that side
     * of the button without an icon.
     */
    private fun loadBoundedDrawable(resId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(this, resId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        }
        return drawable
    }

    /**
     * With items, it hides the empty view and enables both buttons but leaves the delete label
     * alone, so a count written by the check listener stays. With no items, it shows the empty
     * message, resets the delete label and disables both buttons.
     */
    private fun updateButtonStates() {
        val hasItems = adapter.getItemCount() > 0
        if (hasItems) {
            (findViewCached(ViewIds.empty_view) as QMUIEmptyView).hide()
            val applyButton = findViewCached(ViewIds.qtv_all_check) as QMUIAlphaTextView
            applyButton.isEnabled = true
            val deleteButton = findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView
            deleteButton.isEnabled = true
            return
        }
        (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(false, "暂无小图", null, null, null)
        val applyButton = findViewCached(ViewIds.qtv_all_check) as QMUIAlphaTextView
        applyButton.isEnabled = false
        val deleteButton = findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView
        deleteButton.text = "删除"
        deleteButton.isEnabled = false
    }

    override fun getLayoutId(): Int = R.layout.activity_screenshot_cleanup

    @SuppressLint("SetTextI18n")
    override fun init() {
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).setTitle("小图清理")
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val allCheckId = ViewIds.qtv_all_check
        adapter = ScreenshotAdapter(ArrayList())
        adapter.setCheckListener(object : ScreenshotAdapter.CheckListener {
            // The adapter reports the select-all state, the checked count and their total size.
            // For example, count 3 gives the delete label followed by 3 and the size from
            // FileUtils.formatFileSize in parentheses. A count of 0 restores the plain label and
            // disables the button.
            override fun onCheckChanged(checked: Boolean, count: Int, totalSize: Long) {
                val allCheckButton = findViewCached(allCheckId) as QMUIAlphaTextView
                allCheckButton.setSelected(checked)
                // The icon is picked from the selected state set on the previous line, so icon and
                // state match.
                val iconRes = if ((findViewCached(allCheckId) as QMUIAlphaTextView).isSelected()) R.mipmap.ic_all_check_t else R.mipmap.ic_all_check_f
                (findViewCached(allCheckId) as QMUIAlphaTextView).setCompoundDrawables(null, loadBoundedDrawable(iconRes), null, null)
                if (count > 0) {
                    val deleteButton = findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView
                    deleteButton.text = "删除" + count + "张(" + FileUtils.formatFileSize(totalSize) + ")"
                    (findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView).isEnabled = true
                    return
                }
                val deleteButton = findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView
                deleteButton.text = "删除"
                (findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView).isEnabled = false
            }
        })
        val recyclerId = ViewIds.recycler_screenshot
        (findViewCached(recyclerId) as RecyclerView).setLayoutManager(GridLayoutManager(this, 4))
        (findViewCached(recyclerId) as RecyclerView).setAdapter(adapter)
        ((findViewCached(recyclerId) as RecyclerView).getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        loadSmallPictures()
        // The banner goes into fl_container after the grid is set up. Picture loading does not
        // wait for it.
        showBanner(findViewCached(ViewIds.fl_container) as FrameLayout)
    }

    /**
     * Posting to the top bar queues the dialog on the UI thread's message queue instead of showing
     * it inside the ad callback.
     */
    override fun adCloseCallBack() {
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).post(DeleteConfirmRunnable())
    }

    /**
     * A cache miss calls findViewById once and stores the result, so later lookups for the same id
     * skip the view-tree search.
     */
    fun findViewCached(viewId: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[viewId] ?: findViewById<View>(viewId).also { cache[viewId] = it }
    }

    private fun loadSmallPictures() {
        // This list is local to one load call. If onResult fires more than once, each call appends
        // to it and hands the whole list to the adapter again.
        val smallPictures = ArrayList<MediaModel>()
        MediaHelper.loadSmallPictures(this, object : MediaHelper.MediaCallback {
            override fun onResult(list: ArrayList<MediaModel>) {
                smallPictures.addAll(list)
                adapter.setList(smallPictures)
                updateButtonStates()
            }
        })
    }

    /**
     * Cancel only dismisses the dialog and leaves the selection untouched.
     */
    private object DismissCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: com.qmuiteam.qmui.widget.dialog.QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private inner class DeleteConfirmRunnable : Runnable {
        override fun run() {
            val dialog = com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this@SmallPicClearActivity)
            dialog.setMessage("确定删除吗？")
            dialog.addAction("取消", SmallPicClearActivity.DismissCancelListener)
            dialog.addAction("确定", ConfirmDeleteListener())
            dialog.show()
        }

        private inner class ConfirmDeleteListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: com.qmuiteam.qmui.widget.dialog.QMUIDialog, index: Int) {
                // The dialog closes before the loading indicator appears. The worker thread then
                // runs while that indicator is showing.
                dialog.dismiss()
                showLoading("正在删除...")
                Thread(DeleteWorker()).start()
            }

            // Deletes the checked files off the main thread and removes them from the list on the UI thread.
            private inner class DeleteWorker : Runnable {
                override fun run() {
                    // Each checked file is deleted, and its list removal is posted to the UI
                    // thread. Removals posted from this thread run in the order they were posted.
                    val iterator: Iterator<MediaModel> = adapter.checkModels.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        MediaHelper.deleteFile(this@SmallPicClearActivity, item.path)
                        this@SmallPicClearActivity.runOnUiThread(RemoveItemRunnable(item))
                    }
                    // Clearing the selection means a later delete click finds nothing checked and
                    // shows the error tip.
                    adapter.checkModels.clear()
                    // This is posted after every removal, so it runs once the adapter has dropped
                    // all the deleted items.
                    this@SmallPicClearActivity.runOnUiThread(DeleteDoneRunnable())
                }

                private inner class RemoveItemRunnable(private val model: MediaModel) : Runnable {
                    override fun run() {
                        this@SmallPicClearActivity.adapter.remove(model)
                    }
                }

                private inner class DeleteDoneRunnable : Runnable {
                    override fun run() {
                        hideLoading()
                        showSuccessTip(findViewCached(ViewIds.top_bar) as QMUITopBarLayout, "删除成功~")
                        val applyButton = findViewCached(ViewIds.qtv_all_check) as QMUIAlphaTextView
                        // The select-all icon is reset to unchecked and the delete label is reset
                        // to plain. updateButtonStates then decides from the items that remain
                        // whether to show the empty view.
                        applyButton.setCompoundDrawables(null, loadBoundedDrawable(R.mipmap.ic_all_check_f), null, null)
                        (findViewCached(ViewIds.qtv_delete) as QMUIAlphaTextView).text = "删除"
                        updateButtonStates()
                    }
                }
            }
        }
    }

    /**
     * The clicked view is matched against the cached buttons. Deletion with a selection goes on
     * only through showAd and then adCloseCallBack.
     */
    fun onBtnClick(v: View) {
        val allCheckId = ViewIds.qtv_all_check
        when (v) {
            findViewCached(allCheckId) -> {
                val allCheckButton = findViewCached(allCheckId) as QMUIAlphaTextView
                // The selected state is flipped first, and the new state is then passed to
                // checkAll to check or uncheck every item.
                allCheckButton.setSelected(!allCheckButton.isSelected())
                adapter.checkAll((findViewCached(allCheckId) as QMUIAlphaTextView).isSelected())
            }
            findViewCached(ViewIds.qtv_delete) -> {
                if (adapter.checkModels.isEmpty()) {
                    showErrorTip(findViewCached(ViewIds.top_bar) as QMUITopBarLayout, "未选择图片！")
                } else {
                    showAd()
                }
            }
        }
    }
}
