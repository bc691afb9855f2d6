/*
 * Shows the device's screenshots in a three-column grid where several can be selected, and deletes
 * the chosen files. initView wires the buttons and seeds the selection from the DATA extra. It
 * then either loads images or, without all-files access, shows a permission prompt. loadData reads
 * two screenshot folders on a worker thread, merges them and updates the grid and footer on the UI
 * thread. The shared loading flag keeps only one load running at a time. Deletion runs only after
 * onDeleteClick calls showAd and adCloseCallBack then posts it; it ends by reloading and resetting
 * the selection.
 */
package com.velvelix.zhuo.das.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.MediaListAdapter
import com.velvelix.zhuo.das.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread

class ClearScreenshotsActivity : AdActivity() {

    /**
     * When true, each load sorts the merged list by lastModifed, oldest first. When false, the
     * list keeps load order, with folder 1 items before folder 2 items.
     */
    private var sortDescending = false  // false: 倒序, true: 正序
    private lateinit var emptyView: View
    /**
     * Set before a load starts and cleared on the UI thread once both folders have returned. While
     * it is set, loadData and onSortClick return early, so overlapping calls from resume, sort or
     * deletion are dropped, not queued.
     */
    private var loading = false
    private var adapter = MediaListAdapter()
    /**
     * Selection limit given to the adapter in setupAdapter. initView overwrites it from the count
     * extra, which yields -1 when that extra is missing.
     */
    private var count = 1

    private fun onSortClick(view: View) {
        // Returning while a load runs keeps the flag and icon from changing under a list that is
        // still being built.
        if (loading) return

        // 切换排序状态
        sortDescending = !sortDescending

        // 更新图标
        if (!sortDescending) {
            findViewById<ImageView>(R.id.img_sort_arr).setImageResource(
                R.mipmap.ic_sort_up
            )
        } else {
            findViewById<ImageView>(R.id.img_sort_arr).setImageResource(
                R.mipmap.ic_sort_down
            )
        }

        // The reload applies the new order. Toggling twice goes back to plain load order rather
        // than reversing the sort.
        loadData()

    }

    private fun initView() {
        count = intent.getIntExtra("count", -1)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("我的截图")
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener { onSortClick(it) }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        findViewById<QMUIAlphaImageButton>(R.id.ib_next).setOnClickListener { onDeleteClick(it) }
        emptyView = LayoutInflater.from(mContext).inflate(
            R.layout.layout_no_permision,
            null
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_list_file)
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        recyclerView.adapter = adapter
        // The first entry of the passed list is dropped and the rest become the preselected
        // models.
        val data = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        if (data != null) {
            data.removeAt(0)
            adapter.selectedModels = data
        }
        // With all-files access the grid loads at once. Otherwise the adapter shows the permission
        // view, whose click requests access and loads once it is granted.
        if (XXPermissions.isGranted(
                this,
                Permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            loadData()
        } else {
            adapter.setEmptyView(emptyView)
            emptyView.setOnClickListener { onPermissionClick(it) }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onDeleteClick(view: View) {
        val models = adapter.selectedModels
        // An empty selection only shows a toast. Otherwise deletion waits for the ad flow, see
        // adCloseCallBack.
        if (models.size <= 0) {
            Toast.makeText(mContext, "请选择文件", Toast.LENGTH_SHORT).show()
            return
        }
        showAd()
    }

    private fun onPermissionClick(view: View) {
        PermissionUtils.requestPermission(
            this,
            "用于加载图片，以及选择清理图片。",
            object : PermissionUtils.Callback {
                override fun onGranted() {
                    loadData()
                }
            },
            Permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    private fun loadData() {
        if (loading) return
        val mediaModels = ArrayList<MediaModel>()
        loading = true
        showLoading()
        // Folder 2 is read inside folder 1's callback, so both results are in one list before the
        // UI sees it. For example, 3 images in folder 1 and 2 in folder 2 give a 5-item list.
        thread {
            val path = App.getContext().getSystemScreenshotPath(1)
            MediaUtils.loadImage(this, path = path) { list: ArrayList<MediaModel> ->
                mediaModels.addAll(list)
                val path = App.getContext().getSystemScreenshotPath(2)
                MediaUtils.loadImage(this, path = path) { list2: ArrayList<MediaModel> ->
                    runOnUiThread {
                        hideLoading()
                        loading = false
                        mediaModels.addAll(list2)

                        // Only lists with at least two items are sorted. The comparator puts
                        // smaller lastModifed values first.
                        if (sortDescending && mediaModels.size > 1) {
                            mediaModels.sortWith(Comparator { o1, o2 ->
                                o1.lastModifed.compareTo(o2.lastModifed)
                            })
                        }
                        adapter.setList(mediaModels)
                        // An empty result shows the no-data view and hides the footer, selection
                        // bar and sort control. Sort and delete stay out of reach until a later
                        // load finds images.
                        if (mediaModels.size == 0) {
                            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.img_footer).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.layout_sel_data).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_sort).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                            findViewById<ImageView>(R.id.img_footer).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.layout_sel_data).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_sort).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun setupAdapter() {
        adapter.setSelectionListener { selectedList: ArrayList<MediaModel?>? ->
            updateSelectNum(
                selectedList!!
            )
        }
        // Uses the count that initView read, which holds because init calls initView first.
        adapter.setMaxSelectCount(count)
        adapter.setMultiSelect(true)
    }

    private fun updateSelectNum(data: ArrayList<MediaModel?>) {
        findViewById<TextView>(R.id.iv_text_select_num).text = data.size.toString()
    }

    private fun deleteSelectedData() {
        // Files are deleted on a worker thread. The UI thread reloads, zeroes the counter and
        // clears the selection only after every path has been processed, so the list is not
        // cleared while it is still being iterated.
        val selectedImages = adapter.selectedModels
        thread {
            for (img in selectedImages) {
                FileUtils.deleteFile(img.path)
            }
            runOnUiThread {
                loadData()
                findViewById<TextView>(R.id.iv_text_select_num).text = "0"
                adapter.selectedModels.clear()
                Toast.makeText(this, "清理成功~", Toast.LENGTH_SHORT).show()
            }
        }
    }



    override fun init() {
        initView()
        setupAdapter()
    }

    override fun getLayoutId(): Int { return R.layout.activity_clear_screenshots
    }


    // 广告关闭后删除所选图片
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers the deletion until the top bar's queued work runs, after this callback
        // has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { this.onTopBarReady() }
    }

    private fun onTopBarReady() {
        deleteSelectedData()
    }

    override fun onPageResume() {
        super.onPageResume()
        // Reloads on every return to the page while access is granted. If a load is already
        // running, the loading guard drops this call.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) loadData()
    }
}
