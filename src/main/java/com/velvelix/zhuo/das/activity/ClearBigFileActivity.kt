/*
 * Lists large pictures and videos from device storage so the user can pick some and delete them,
 * with deletion running only after an ad closes. loadPics scans pictures on a worker thread,
 * loadVideos adds the videos, and the merged list reaches the adapter on the UI thread. The
 * loading flag is shared by the scan and the sort button so the order cannot be flipped mid-scan.
 * onDeleteClick, showAd, adCloseCallBack and runCleanAfterAd must run in that order: the ad is
 * shown first, and files are removed only after it closes.
 */
package com.velvelix.zhuo.das.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.BigSizeFileAdapter
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.MediaHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread

class ClearBigFileActivity : AdActivity() {
    /**
     * True from the start of loadPics until the merged list is applied on the UI thread; while
     * true, sort clicks are ignored.
     */
    private var loading = false
    /**
     * Only read when results arrive: true sorts by lastModifed ascending, false keeps the order
     * MediaUtils returned.
     */
    private var sortDesc: Boolean = false

    private val adapter = BigSizeFileAdapter()
    private lateinit var emptyView: View
    override fun getLayoutId(): Int {
        return R.layout.activity_clear_big_file
    }

    override fun init() {
        initView()
    }

    /**
     * Flips the order, swaps the arrow icon (down for false, up for true) and rescans, since
     * sorting happens only inside loadVideos.
     */
    private fun onSortClick(view: View) {
        if (!loading) {
            sortDesc = !sortDesc
            if (!sortDesc) {
                findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.mipmap.ic_sort_down)
            } else {
                findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.mipmap.ic_sort_up)
            }
            loadPics()
        }
    }

    private fun initView() {
        intent.getIntExtra("count", -1)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择文件")
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            onSortClick(it)
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener(::onBackClick)
        findViewById<QMUIAlphaImageButton>(R.id.ib_next).setOnClickListener(::onDeleteClick)

        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_permision, null)
        findViewById<RecyclerView>(R.id.recycler_list_file).apply {
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            adapter = this@ClearBigFileActivity.adapter
        }
        adapter.setSelectAll(true)
        adapter.setOnItemClickListener(::onItemClick)
        // Without the storage permission the scan is skipped and the list shows emptyView, whose
        // click starts the permission request.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadPics()
        } else {
            adapter.setEmptyView(emptyView)
            emptyView.setOnClickListener(::requestStoragePermission)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The ad is shown only when something is selected; the deletion itself waits for
     * adCloseCallBack.
     */
    private fun onDeleteClick(view: View) {
        val selectedItems = adapter.getSelectedItems()
        if (selectedItems.size > 0) {
            showAd()
        } else {
            Toast.makeText(mContext, "请选择文件", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The counter is refreshed from the adapter after each toggle, so it always equals the current
     * selection size.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        this.adapter.toggleSelection(position)
        findViewById<TextView>(R.id.iv_text_select_num).text =
            this.adapter.getSelectedItems().size.toString()
    }

    /**
     * Rescans on every resume while permission is held, so a grant made in system settings fills
     * the list on return.
     */
    override fun onPageResume() {
        super.onPageResume()
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadPics()
        }
    }

    private fun requestStoragePermission(view: View) {
        PermissionUtils.requestPermission(
            this,
            "用于选择和清理大文件。",
            object : PermissionUtils.Callback {
                override fun onGranted() {
                    loadPics()
                }
            },
            Permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    private fun loadPics() {
        loading = true
        showLoading()
        // The media queries run off the main thread; every view update waits for the runOnUiThread
        // block in loadVideos.
        thread {
            val list = ArrayList<MediaModel>()
            MediaUtils.loadImage(this) { d ->
                d.forEach {
                    // Keeps only pictures larger than 1.5 MiB, the large-picture bar.
                    if (it.size > MediaHelper.LARGE_PICTURE_SIZE) {
                        list.add(it)
                    }
                }
                loadVideos(list)

            }
        }
    }

    /**
     * Runs on the picture callback's thread and owns the UI hand-off. A video must be over 10 *
     * 1024 * 1024 = 10,485,760 bytes: a 12 MiB clip is kept, an 8 MiB one is dropped.
     */
    private fun loadVideos(picList: ArrayList<MediaModel>) {
        MediaUtils.loadVideo(this) {
            val vList = ArrayList<MediaModel>()
            it.forEach {
                if (it.size > 10 * 1024 * 1024L) {
                    vList.add(it)
                }
            }
            // Merging, the no-data layout, sorting and setList all happen here, after both scans
            // have finished.
            runOnUiThread {
                hideLoading()
                loading = false
                if (vList.size > 0) {
                    picList.addAll(vList)
                }
                if (picList.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                }
                // A list of zero or one item needs no sort.
                if (picList.size > 1 && sortDesc) {
                    picList.sortBy { it.lastModifed }
                }
                adapter.setList(picList)
            }

        }
    }


    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting to the top bar's queue runs the cleanup after the current callback has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            runCleanAfterAd()
        }
    }

    /**
     * The selection is read before the worker starts. After every path is deleted, the UI thread
     * rescans and resets the counter and selection, so removed files drop out of the list.
     */
    private fun runCleanAfterAd() {
        val selectedItems = adapter.getSelectedItems()
        thread {
            selectedItems.forEach {
                FileUtils.deleteFile(it.path)

            }
            runOnUiThread {
                loadPics()
                findViewById<TextView>(R.id.iv_text_select_num).text = "0"
                adapter.getSelectedItems().clear()
                Toast.makeText(this, "清理成功~", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
