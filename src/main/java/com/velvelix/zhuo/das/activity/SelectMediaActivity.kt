/*
 * Lets the user pick images, videos or audio files from local storage in a three-column grid and
 * either returns them to the caller or, in image clean mode, deletes them after an ad. The grid
 * adapter owns the selection, and its listener mirrors it into a horizontal strip and a counter.
 * Removing an item from the strip pushes the shortened list back into the grid. The two header
 * buttons set pendingAction and then show an ad, and adCloseCallBack runs whichever action was
 * pending. Loading runs on a worker thread and is guarded by the loading flag, which is cleared
 * only in the UI-thread callback.
 */
package com.velvelix.zhuo.das.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.XXPermissions
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.MediaListAdapter
import com.velvelix.zhuo.das.adapter.SelectListAdapter
import com.velvelix.zhuo.das.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.util.ArrayList
import kotlin.concurrent.thread

class SelectMediaActivity : AdActivity() {
    /**
     * True from the start of a load until its result is applied on the UI thread; loadMedia and
     * the sort toggle do nothing while it is set.
     */
    private var loading = false
    private lateinit var emptyView: View
    /**
     * When true, results are sorted ascending by lastModifed; when false, the order MediaUtils
     * returns is kept.
     */
    private var sortReversed = false
    private var mediaAdapter = MediaListAdapter()
    private var selectAdapter = SelectListAdapter()
    /**
     * 2 selects video, 3 audio, and any other value images, both for loading and for the adapter's
     * display mode.
     */
    private var dataType = 1
    private var multiSelectMode = false

    /**
     * Replaced in initView by the "count" extra, which defaults to -1 when absent.
     */
    private var maxCount = 1

    // 一键清理相关变量
    private var clearType = -1

    // 广告触发类型：1=一键清理, 2=多选/全选
    private var pendingAction = -1

    override fun getLayoutId(): Int = R.layout.activity_select_media

    override fun init() {
        // initView must run first, because setupAdapters passes on the maxCount and dataType that
        // initView reads from the intent.
        initView()
        setupAdapters()
    }

    private fun loadMedia() {
        // A repeated call from init, onPageResume or a sort tap during a running load is dropped
        // rather than starting a second thread.
        if (loading) return
        loading = true
        when (dataType) {
            2 -> loadVideo()
            3 -> loadAudio()
            else -> loadImage()
        }
    }

    private fun setupAdapters() {
        // Fires with the grid's full current selection, so the counter and strip are rebuilt from
        // it rather than updated item by item.
        mediaAdapter.setSelectionListener { selected ->
            findViewById<TextView>(R.id.iv_text_select_num).text = selected.size.toString()
            selectAdapter.setList(selected)
            selectAdapter.notifyDataSetChanged()
        }
        mediaAdapter.setMaxSelectCount(maxCount)
        mediaAdapter.setDisplayMode(dataType)
        selectAdapter.apply {
            addChildClickViewIds(R.id.img_close)
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.img_close) {
                    // Cast to ArrayList so the element can be removed in place before the same
                    // list is handed back to both adapters.
                    val currentList = adapter.data as ArrayList<MediaModel>
                    currentList.removeAt(position)
                    setList(currentList)
                    notifyDataSetChanged()
                    // Pushing the shortened list into the grid unmarks the removed item there too,
                    // keeping grid, strip and counter in step.
                    mediaAdapter.setSelectedModels(currentList)
                    mediaAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.iv_text_select_num).text = currentList.size.toString()
                }
            }
        }
    }

    /**
     * Both directions use a 200 ms slide, sliding up to show the strip and down to hide it.
     */
    private fun animateSelectList(isShow: Boolean) {
        if (isShow) {
            QMUIViewHelper.slideIn(
                findViewById<RecyclerView>(R.id.iv_select_pic_list),
                200,
                null,
                true,
                QMUIDirection.BOTTOM_TO_TOP
            )
        } else {
            QMUIViewHelper.slideOut(
                findViewById<RecyclerView>(R.id.iv_select_pic_list),
                200,
                null,
                true,
                QMUIDirection.TOP_TO_BOTTOM
            )
        }
    }

    private fun initView() {
        val data = intent
        dataType = data.getIntExtra("data_type", 1)
        // With the -1 default, the multi-select button stays visible; only an explicit count of 1
        // hides it below.
        maxCount = data.getIntExtra("count", -1)
        val iconResId = data.getIntExtra("icon_res_id", R.drawable.ic_clean_blue)
        findViewById<ImageView>(R.id.img_tips).setImageResource(iconResId)
        when (dataType) {
            2 -> findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择视频")
            3 -> findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择音频")
            else -> {
                // 图片清理
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择图片")
                // 获取清理类型
                clearType = data.getIntExtra("clear_type", -1)
                // 如果是一键清理模式，修改完成按钮图标
                if (clearType == 1) {
                    findViewById<QMUIAlphaImageButton>(R.id.ib_next)
                        .setImageResource(R.drawable.ic_clean1)
                }
            }
        }
        // With a limit of one item, multi-select has no use, so its button is removed from the
        // layout.
        if (maxCount == 1) {
            findViewById<QMUIAlphaImageButton>(R.id.ib_slt_more).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            if (!loading) {
                // The icon shows the new state: an up arrow when sorting by lastModifed, a down
                // arrow for the default order. The list then reloads.
                sortReversed = !sortReversed
                if (!sortReversed) {
                    findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.drawable.ic_arr_down)
                } else {
                    findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.drawable.ic_arr_up)
                }
                loadMedia()
            }
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUIAlphaImageButton>(R.id.ib_next).setOnClickListener {
            // Cast to ArrayList because putParcelableArrayListExtra needs that type. An empty
            // strip stops here with a toast.
            val result = selectAdapter.data as ArrayList<MediaModel>
            if (result.size <= 0) {
                Toast.makeText(mContext, "请选择文件", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 一键清理模式：触发广告并执行清理
            if (clearType == 1) {
                // The deletion waits for adCloseCallBack, which reads this value once the ad is
                // closed.
                pendingAction = 1

                showAd()
            } else {
                // 常规选择模式：返回结果
                val intent = Intent()
                intent.putParcelableArrayListExtra("data", result)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_permision, null)
        findViewById<RecyclerView>(R.id.recycler_list_file).layoutManager = GridLayoutManager(mActivity, 3)
        (findViewById<RecyclerView>(R.id.recycler_list_file).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_list_file).adapter = mediaAdapter
        val linear = LinearLayoutManager(this)
        linear.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.iv_select_pic_list).layoutManager = linear
        findViewById<RecyclerView>(R.id.iv_select_pic_list).adapter = selectAdapter
        // Items passed in under "DATA" are marked as already selected after their first entry is
        // removed.
        val selectedItems = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        if (selectedItems != null) {
            selectedItems.removeAt(0)
            mediaAdapter.setSelectedModels(selectedItems)
        }
        // With MANAGE_EXTERNAL_STORAGE already granted, loading starts at once. Otherwise the grid
        // shows the no-permission view, and tapping it requests the permission and loads on grant.
        if (XXPermissions.isGranted(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            loadMedia()
        } else {
            mediaAdapter.setEmptyView(emptyView)
            emptyView.setOnClickListener {
                PermissionUtils.requestPermission(
                    this,
                    "用于加载本地文件。",
                    object : PermissionUtils.Callback {
                        override fun onGranted() {
                            loadMedia()
                        }
                    },
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.ib_slt_more).setOnClickListener {
            pendingAction = 2
            showAd()
        }
    }

    private fun loadAudio() {
        // The loading indicator is shown here and hidden in the UI-thread callback, so it spans
        // the worker thread's whole query.
        showLoading("加载中...")
        thread {
            MediaUtils.loadAudio(this@SelectMediaActivity) { result ->
                runOnUiThread {
                    hideLoading()
                    loading = false
                    if (sortReversed) {
                        // sortBy sorts the returned list in place before it reaches the adapter;
                        // for example, lastModifed values 30, 10, 20 become 10, 20, 30.
                        result.sortBy { it.lastModifed }
                    }
                    mediaAdapter.setList(result)
                    // Set again after every load so an empty result still shows the empty view.
                    mediaAdapter.setEmptyView(emptyView)
                }
            }
        }
    }

    private fun loadImage() {
        showLoading("加载中...")
        thread {
            MediaUtils.loadImage(this@SelectMediaActivity) { result ->
                runOnUiThread {
                    hideLoading()
                    loading = false
                    if (sortReversed) {
                        result.sortBy { it.lastModifed }
                    }
                    mediaAdapter.setList(result)
                    mediaAdapter.setEmptyView(emptyView)
                }
            }
        }
    }

    private fun loadVideo() {
        showLoading("加载中...")
        thread {
            MediaUtils.loadVideo(this@SelectMediaActivity) { result ->
                runOnUiThread {
                    hideLoading()
                    loading = false
                    if (sortReversed) {
                        result.sortBy { it.lastModifed }
                    }
                    mediaAdapter.setList(result)
                    mediaAdapter.setEmptyView(emptyView)
                }
            }
        }
    }

    /**
     * Reloads on every resume while the permission is held, so files changed elsewhere show up. It
     * also picks up a permission granted in system settings.
     */
    override fun onPageResume() {
        super.onPageResume()
        if (XXPermissions.isGranted(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            loadMedia()
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted to the top bar so the pending action runs on the UI thread after the ad-close
        // handling has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            when (pendingAction) {
                1 -> {
                    // 一键清理
                    // A copy, since the strip's own list may still be edited while the files go.
                    val selectedData = ArrayList(selectAdapter.data)
                    // Files are deleted off the UI thread, one path at a time, and the UI is
                    // touched only after every deletion call has finished.
                    thread {
                        // 执行删除
                        selectedData.forEach { media ->
                            FileUtils.deleteFile(media.path)
                        }

                        runOnUiThread {
                            // Reloading drops the deleted files from the grid; the clearing below
                            // then removes the old selection from every view.
                            loadMedia()

                            // 显示成功信息
                            selectAdapter.setList(ArrayList())
                            // The strip, the counter and the grid's own selection are cleared
                            // here.
                            findViewById<TextView>(R.id.iv_text_select_num).text = "0"
                            mediaAdapter.getSelectedModels().clear()

                            Toast.makeText(this@SelectMediaActivity, "清理成功~", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }

                2 -> {
                    // 多选/全选
                    if (!multiSelectMode) {
                        findViewById<QMUIAlphaImageButton>(R.id.ib_slt_more).setImageResource(R.drawable.ic_all_hook)
                        animateSelectList(true)
                    } else {
                        // On leaving multi-select, extra selections are dropped first, and the
                        // strip and counter are rebuilt from what the adapter still holds.
                        mediaAdapter.clearExtraSelection()
                        val list = mediaAdapter.getSelectedModels()
                        selectAdapter.setList(list)
                        findViewById<TextView>(R.id.iv_text_select_num).text = list.size.toString()
                        mediaAdapter.notifyDataSetChanged()
                        findViewById<QMUIAlphaImageButton>(R.id.ib_slt_more).setImageResource(R.drawable.ic_all)
                        animateSelectList(false)
                    }
                    // Flipped after the branch so the branch always sees the mode being left, not
                    // the mode being entered.
                    multiSelectMode = !multiSelectMode
                    mediaAdapter.setMultiSelect(multiSelectMode)
                }
            }

            // 重置pendingAction
            pendingAction = -1
        }
    }
}
