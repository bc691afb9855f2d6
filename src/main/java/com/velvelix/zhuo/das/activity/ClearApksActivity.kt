/*
 * Finds .apk files on shared storage and lets the user choose which of them to delete. The
 * permission check in initView and each page resume lead to loadData, which scans on a worker
 * thread and then sorts the paths by last-modified time and hands them to ApksAdapter on the UI
 * thread. The `loading` flag blocks a second scan and the sort toggle until the results are
 * applied. Deletion only begins once the ad shown by the next button has closed.
 */
package com.velvelix.zhuo.das.activity

import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.ApksAdapter
import com.velvelix.zhuo.das.util.FileUtils
import kotlinx.android.synthetic.main.activity_clear_apks.*
import java.io.File
import kotlin.concurrent.thread

/**
 * 安装包清理页面
 */
class ClearApksActivity : AdActivity() {

    private fun initView() {
        intent.getIntExtra("count", -1)
        topBar.setTitle("选择安装包")

        // Taps are ignored during a scan, because apkPaths is still being filled and is not yet in
        // the adapter.
        ll_sort.setOnClickListener {
            if (loading) {
                return@setOnClickListener
            }
            // The arrow points down when the list is newest first and up when it is oldest first.
            sortAscending = !sortAscending
            if (!sortAscending) {
                img_sort_arr.setImageResource(R.mipmap.ic_sort_down)
            } else {
                img_sort_arr.setImageResource(R.mipmap.ic_sort_up)
            }
            sortList()
        }

        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // There must be at least one selected path; deletion then waits for the ad to close.
        ib_next.setOnClickListener {
            if (adapter.selectedPaths.size <= 0) {
                Toast.makeText(mContext, "请选择需删除的安装包~", Toast.LENGTH_SHORT).show()
            } else {
                showAd()
            }
        }

        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_permision, null)

        recycler_list_file.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        recycler_list_file.adapter = adapter
        adapter.setSelectAll(true)

        // A tap flips that row's selection and updates the count label, e.g. 3 selected, one tap
        // on a selected row gives "2".
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            adapter.toggleSelection(position)
            iv_text_select_num.text = "${adapter.selectedPaths.size}"
        }

        // Without the permission, the list shows emptyView, and tapping it asks for the permission
        // with a reason. If the permission is granted, onGranted loads the list, and a later
        // resume will also reload it.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadData()
        } else {
            adapter.setEmptyView(emptyView)
            emptyView.setOnClickListener {
                PermissionUtils.requestPermission(this, "用于加载文件，进行安装包的选择清理。",
                        object : PermissionUtils.Callback {
                            override fun onGranted() {
                                loadData()
                            }
                        }, Permission.MANAGE_EXTERNAL_STORAGE)
            }
        }

    }

    /**
     * Files are deleted on a worker thread, and the remaining rows are worked out afterwards on
     * the UI thread. With data [a, b, c] and b selected, the new list is [a, c]; if every row was
     * selected, the no-data view appears. selectedPaths is cleared only after both loops have read
     * it.
     */
    private fun deleteSelected() {
        val sourceData = adapter.selectedPaths
        val curAdapterData = adapter.data
        val newData = ArrayList<String>()
        thread {
            for (item in sourceData) {
                FileUtils.deleteFile(item)
            }
            runOnUiThread {
                for (item in curAdapterData) {
                    if (!sourceData.contains(item)) {
                        newData.add(item)
                    }
                }
                if (newData.size == 0) {
                    ll_no_data.visibility = View.VISIBLE
                }

                adapter.setList(newData)
                iv_text_select_num.text = "0"
                adapter.selectedPaths.clear()
                Toast.makeText(this, "清理成功~", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Deletion is posted so that it runs after the ad-close handling has returned.
        topBar.post {
            deleteSelected()
        }
    }

    /**
     * false means newest first, which is the default order.
     */
    private var sortAscending = false
    /**
     * This is true from the start of loadData until its results are applied on the UI thread.
     */
    private var loading = false
    private lateinit var emptyView: View
    private var adapter = ApksAdapter()
    val apkPaths = ArrayList<String>()

    /**
     * Depth-first recursion that skips hidden entries and any entry named exactly "Android" at any
     * depth. A directory whose listFiles returns null is treated as empty. The extension test
     * ignores case, so "Game.APK" is included.
     */
    private fun scanApks(path: String) {
        val file = File(path)
        if (file.isDirectory) {
            for (child in file.listFiles().orEmpty()) {
                if (!child.name.startsWith(".") && !child.name.equals("Android")) {
                    val childPath = child.absolutePath
                    scanApks(childPath)
                }
            }
        } else {
            if (path.endsWith(".apk", true)) {
                apkPaths.add(path)
            }
        }
    }

    /**
     * Returns at once if a scan is already running, so resumes that overlap do not start a second
     * scan.
     */
    private fun loadData() {
        if (loading) {
            return
        }
        apkPaths.clear()
        loading = true
        showLoading()
        // Root of the shared storage, i.e. the parent of the Movies directory
        val parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).parent
        thread {
            scanApks(parent)
            runOnUiThread {
                hideLoading()
                // The chosen order is applied as sortList does: oldest first when ascending, else
                // newest first.
                if (sortAscending) {
                    apkPaths.sortWith { s1, s2 -> File(s1).lastModified().compareTo(File(s2).lastModified()) }
                } else {
                    apkPaths.sortWith { s1, s2 -> File(s2).lastModified().compareTo(File(s1).lastModified()) }
                }
                loading = false

                if (apkPaths.size == 0) {
                    ll_no_data.visibility = View.VISIBLE
                } else {
                    ll_no_data.visibility = View.GONE
                }
                adapter.setList(apkPaths)
            }
        }

    }

    /**
     * Sorts the adapter's own list in place; lists of 0 or 1 items are left as they are. For times
     * 100, 300, 200: ascending gives 100, 200, 300 and descending gives 300, 200, 100.
     */
    private fun sortList() {
        val data = adapter.data
        if (data.size > 1) {
            data.sortWith { s1, s2 -> if (sortAscending) File(s1).lastModified().compareTo(File(s2).lastModified()) else File(s2).lastModified().compareTo(File(s1).lastModified()) }
            adapter.replaceData(data)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clear_apks
    }
    override fun init() {
        initView()
    }

    /**
     * Rescans on every resume while the permission is held, so files added or removed outside the
     * app show up.
     */
    override fun onPageResume() {
        super.onPageResume()
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadData()
        }
    }
}
