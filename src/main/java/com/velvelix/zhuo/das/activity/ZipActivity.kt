/*
 * Lets the user pick files from the device in a three-column grid and compresses the picked ones
 * into one zip archive in the app's save directory. The files come from a background load via
 * MediaUtils, which runs only once the storage-manage permission is granted. Picking in the grid
 * fills a horizontal strip of chosen items, and removing an item from the strip clears it in the
 * grid too. The next button goes through the ad flow, after which a name dialog builds a 7z
 * command that runs on a single worker thread. The result is posted back to the UI thread.
 */
package com.velvelix.zhuo.das.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hzy.libp7zip.P7ZipApi
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.MediaListAdapter
import com.velvelix.zhuo.das.adapter.SelectListAdapter
import com.velvelix.zhuo.das.util.CommandBuilder
import com.velvelix.zhuo.das.view.InputDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class ZipActivity : AdActivity() {

    /**
     * Replaced by the intent's "count" extra, or -1 when that extra is absent, and passed to the
     * grid adapter in initEvent.
     */
    private var maxSelectCount: Int = 1
    /**
     * True from the start of a load until its callback runs on the UI thread, so sort taps and
     * resumes cannot start overlapping loads.
     */
    private var loading = false
    private lateinit var emptyView: View
    /**
     * False keeps the loader's order and shows the down arrow, while true sorts by lastModifed
     * ascending and shows the up arrow.
     */
    private var sort = false
    private val mediaAdapter = MediaListAdapter()
    private val selectAdapter = SelectListAdapter()
    /**
     * Single worker, so archive commands run one after another and never at the same time.
     */
    private lateinit var mExecutor: ExecutorService

    override fun getLayoutId() = R.layout.activity_zip

    override fun init() {
        // initView must run first because it sets maxSelectCount, which initEvent hands to the
        // adapter.
        initView()
        initEvent()
    }

    private fun initView() {
        maxSelectCount = intent.getIntExtra("count", -1)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择文件")
        findViewById<ImageView>(R.id.img_tips).setImageResource(R.mipmap.ic_tip_zip)
        mediaAdapter.setMultiSelect(true)
        mExecutor = Executors.newSingleThreadExecutor()
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            if (!loading) {
                sort = !sort
                if (!sort) {
                    findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.mipmap.ic_sort_down)
                } else {
                    findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.mipmap.ic_sort_up)
                }
                loadData()
            }
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUIAlphaImageButton>(R.id.ib_next).setOnClickListener {
            if (selectAdapter.data.size > 0) {
                showAd()
            } else {
                Toast.makeText(mContext, "请选择文件", Toast.LENGTH_SHORT).show()
            }
        }
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_permision, null)
        findViewById<RecyclerView>(R.id.recycler_list_file).layoutManager =
            GridLayoutManager(mActivity, 3)
        findViewById<RecyclerView>(R.id.recycler_list_file).adapter = mediaAdapter
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.iv_select_pic_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.iv_select_pic_list).adapter = selectAdapter
        val datas: ArrayList<MediaModel>? = intent.getParcelableArrayListExtra("DATA")
        if (null != datas) {
            // The first entry of the passed list is dropped, and only the remaining entries are
            // marked as selected.
            datas.removeAt(0)
            mediaAdapter.setSelectedModels(datas)
        }
        // Without the permission the grid shows a tappable empty view, and tapping it asks for
        // permission and loads the files once it is granted.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadData()
        } else {
            mediaAdapter.setEmptyView(emptyView)
            emptyView.setOnClickListener {
                PermissionUtils.requestPermission(
                    this@ZipActivity,
                    "用于加载选择本地文件，进行归档压缩。",
                    object : PermissionUtils.Callback {
                        override fun onGranted() {
                            loadData()
                        }
                    },
                    Permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        }
    }

    private fun loadData() {
        if (loading) {
            return
        }
        loading = true
        loadImage()
    }

    override fun onPageResume() {
        super.onPageResume()
        // Also reloads after the user returns from granting access elsewhere, and the loading
        // guard skips this while a load is still running.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadData()
        }
    }

    private fun initEvent() {
        mediaAdapter.setSelectionListener { selectedList ->
            findViewById<TextView>(R.id.iv_text_select_num).text = selectedList.size.toString()
            selectAdapter.setList(selectedList)
            selectAdapter.notifyDataSetChanged()
        }
        mediaAdapter.setMaxSelectCount(maxSelectCount)
        selectAdapter.addChildClickViewIds(R.id.img_close)
        selectAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.getId() == R.id.img_close) {
                // The strip's own backing list is edited in place and then given to both adapters,
                // so the grid's checked items and the counter match the strip.
                val list: ArrayList<MediaModel> = adapter.data as ArrayList<MediaModel>
                list.removeAt(position)
                selectAdapter.setList(list)
                selectAdapter.notifyDataSetChanged()
                mediaAdapter.setSelectedModels(list)
                mediaAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.iv_text_select_num).text = list.size.toString()
            }
        }
    }

    private fun loadImage() {
        showLoading("加载中...")
        thread {
            // The loader runs on a plain thread, and its result is handled on the UI thread
            // because it touches views and adapters.
            MediaUtils.loadImage(this@ZipActivity) {
                runOnUiThread {
                    hideLoading()
                    loading = false
                    // Lists of one or zero items are left as they are, and the sort is stable and
                    // ascending, so older files come first.
                    if (sort && it.size > 1) {
                        it.sortWith { left, right ->
                            compareValues(
                                left.lastModifed,
                                right.lastModifed
                            )
                        }
                    }
                    if (it.size == 0) {
                        findViewById<LinearLayout>(R.id.ll_no_data).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_data).setVisibility(View.GONE)
                    }
                    mediaAdapter.setList(it)
                    mediaAdapter.setEmptyView(emptyView)
                }
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers the dialog until the top bar's queue runs, after the ad has closed.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { showNameDialog() }
    }

    private fun showNameDialog() {
        val mDialog = InputDialog(this, "输入文件名称", "输入文件名称", "")
        mDialog.setListener {
            val saveDir = App.getContext().getSavePath()
            // This checks the same name that startCompress writes to: for the name "doc" it checks
            // saveDir/doc.zip, and an existing file keeps the dialog open.
            if (File(saveDir, "$it.zip").exists()) {
                Toast.makeText(this@ZipActivity, "已存在相同名称文件~", Toast.LENGTH_SHORT).show()
            } else {
                // Selected paths joined with quote separators for the 7z command line
                var paths = ""
                for (media in selectAdapter.data) {
                    // For two paths /a and /b this gives "' '/a' '/b", which CommandBuilder
                    // receives as one string.
                    paths += "' '" + media.path
                }
                startCompress(mExecutor, paths, saveDir, it, "zip")
                mDialog.dismiss()
            }
        }
        mDialog.show()
    }

    private fun startCompress(executor: ExecutorService, dirs: String, destDir: String, srcFile: String, ext: String) {
        showLoading("压缩中...")
        // The target is destDir + "/" + name + "." + ext, so saveDir "/s", name "doc" and ext
        // "zip" give "/s/doc.zip".
        val cmd = CommandBuilder.build(dirs, destDir + "/" + srcFile + "." + ext, ext)
        runCommand(executor, cmd, ext, srcFile, destDir)
    }

    private fun runCommand(executor: ExecutorService, cmd: String, ext: String, srcFile: String, destDir: String) {
        executor.submit(Runnable { executeZip(cmd) })
    }

    override fun onDestroy() {
        // The worker ends once a running archive is done.
        mExecutor.shutdown()
        super.onDestroy()
    }

    private fun executeZip(cmd: String) {
        // This blocks the worker thread until 7z finishes, and a return code of 0 counts as
        // success.
        val executeCode = P7ZipApi.executeCommand(cmd)
        findViewById<View>(R.id.topbar_footer).post { onZipFinished(executeCode) }
    }

    private fun onZipFinished(executeCode: Int) {
        // On success the screen closes, and on any other code it stays open so the user can change
        // the selection. In both cases the loading indicator is hidden.
        if (executeCode == 0) {
            Toast.makeText(this@ZipActivity, "压缩成功", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Toast.makeText(this@ZipActivity, "压缩文件中有不支持压缩文件", Toast.LENGTH_SHORT)
                .show()
        }
        hideLoading()
    }
}
