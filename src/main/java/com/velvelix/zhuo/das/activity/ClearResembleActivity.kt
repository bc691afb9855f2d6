/*
 * Shows groups of similar photos found by SimilarityUtils and lets the user pick some and delete
 * them after confirming. Photos load only when MANAGE_EXTERNAL_STORAGE is granted: in init, on
 * every page resume, and after the permission is granted from the LoadingView button. Results
 * reach the adapter two ways: a load callback moved onto the UI thread, and a scan-completed
 * LiveData. Deletion starts from the next button or after an ad closes. It removes the selected
 * files, bumps a counter in preferences, then reloads the list and resets the selection count.
 */
package com.velvelix.zhuo.das.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.doris.media.picker.widget.LoadingView
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.ClearResembleAdapter
import com.velvelix.zhuo.das.util.SimilarityUtils
import com.velvelix.zhuo.das.util.SpUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.coroutines.launch

/**
 * 清理相似照片
 */
@SuppressLint("SetTextI18n")
class ClearResembleActivity : AdActivity(), ClearResembleAdapter.Listener {
    /**
     * Built in init with this activity as its listener, so selection changes come back through
     * onSelectedCountChanged.
     */
    private lateinit var clearResembleAdapter: ClearResembleAdapter
    /**
     * Preferences file "RecordCount", which holds the clearResembleCount counter.
     */
    private lateinit var spUtils: SpUtils

    override fun getLayoutId(): Int = R.layout.activity_clear_resemble

    /**
     * runOnUiThread moves the view updates onto the main thread, whatever thread SimilarityUtils
     * calls back on.
     */
    private fun loadSimilarImages() {
        SimilarityUtils.loadSimilarImages {
            runOnUiThread {
                findViewById<LoadingView>(R.id.loading_view).hide()
                // The result is copied into a new ArrayList, so the adapter gets its own list
                // instead of the one SimilarityUtils passed.
                clearResembleAdapter.setList(ArrayList(it))
                clearResembleAdapter.setEmptyView(createEmptyView())
            }
        }
    }

    private fun createEmptyView() = TextView(mContext).apply {
        setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        setTextSize(20f)
        setText("暂无相似图片")
        setTextColor(Color.LTGRAY)
        setGravity(Gravity.CENTER)
        paint.isFakeBoldText = true
    }

    /**
     * Loads again on every resume, so granting the permission elsewhere and coming back fills the
     * list. Nothing happens without the permission.
     */
    override fun onPageResume() {
        super.onPageResume()
        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<LoadingView>(R.id.loading_view).showLoading()
            loadSimilarImages()
        }
    }

    /**
     * post runs showDeleteDialog on a later main-thread pass, not inside the ad-close callback
     * itself.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            showDeleteDialog()
        }
    }


    private fun showDeleteDialog() {
        // With nothing selected, both the button and the ad-close path return without showing
        // anything.
        if (clearResembleAdapter.getSelectedCount() == 0) return

        QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("确定删除选中的${clearResembleAdapter.getSelectedCount()}张图片？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // The coroutine belongs to the activity's lifecycle and is cancelled if the
                // activity is destroyed.
                lifecycleScope.launch {
                    showLoading("")
                    clearResembleAdapter.getSelectedPaths()
                        .forEach {
                            MediaUtils.deleteMedia(mContext, it)
                        }
                    // Counts confirmed batches, not images: deleting 3 images in one batch moves
                    // the value from 0 to 1.
                    spUtils.putInt(
                        "clearResembleCount",
                        spUtils.getInt("clearResembleCount", 0) + 1
                    )

                    // The loading indicator stays up until the reload finishes. The callback then
                    // hides it, clears the selection and shows the new groups.
                    SimilarityUtils.reloadSimilarImages {
                        hideLoading()
                        // Clears the collection the adapter returned in place, so the deleted
                        // paths are no longer listed as selected.
                        clearResembleAdapter.getSelectedPaths().clear()
                        onSelectedCountChanged(0)
                        clearResembleAdapter.setList(ArrayList(it))
                    }
                }
            }
            .show()
    }

    /**
     * The adapter calls this when the selection changes, and the delete flow calls it with 0 after
     * a reload.
     */
    override fun onSelectedCountChanged(count: Int) {
        findViewById<TextView>(R.id.iv_text_select_num).text = count.toString()
    }

    override fun onImageAction(groupPosition: Int, position: Int) {
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("相似照片")
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftBackImageButton()
            .setOnClickListener { finish() }

        // Registered during init because Android requires launchers to be registered before the
        // activity is started. A RESULT_OK return triggers a reload.
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { activityResult ->
            if (activityResult.resultCode == RESULT_OK)
                loadSimilarImages()
        }

        spUtils = SpUtils(mContext, "RecordCount")
        clearResembleAdapter = ClearResembleAdapter(this)

        findViewById<RecyclerView>(R.id.recycler_img).apply {
            layoutManager = LinearLayoutManager(mContext)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = clearResembleAdapter
        }

        findViewById<QMUIAlphaImageButton>(R.id.ib_next).setOnClickListener { showDeleteDialog() }

        SimilarityUtils.getScanCompleted()
            .observe(this) {
                // A false value is ignored. Only a finished scan replaces the list with
                // SimilarityUtils.getSimilarList().
                if (it) {
                    findViewById<LoadingView>(R.id.loading_view).hide()
                    clearResembleAdapter.setEmptyView(createEmptyView())
                    clearResembleAdapter.setList(ArrayList(SimilarityUtils.getSimilarList()))
                }
            }

        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE))
            loadSimilarImages()
        else
            findViewById<LoadingView>(R.id.loading_view).showNoPermission()

        findViewById<LoadingView>(R.id.loading_view).apply {
            setPermissionBtnColor(Color.BLACK)
            setPermissionBtnBorderColor(Color.BLACK)
            // Only onGranted is handled. If the permission is denied, the no-permission state
            // stays on screen.
            setBtnClickListener {
                PermissionUtils.requestPermission(
                    this@ClearResembleActivity,
                    "用于搜索和清理手机本地相似照片。",
                    object : PermissionUtils.Callback {
                        override fun onGranted() {
                            findViewById<LoadingView>(R.id.loading_view).showLoading()
                            loadSimilarImages()
                        }
                    },
                    Permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        }
    }
}
