/*
 * Lets the user pick pictures or videos from a four-column grid and passes the checked items to a
 * compression screen. The "type" extra chooses the mode: 1 means pictures and any other value
 * means videos. The mode also sets the title used in the top bar, the empty text and the error
 * tip. Media loads in init and again on each onPageResume once MANAGE_EXTERNAL_STORAGE is granted.
 * Each load replaces the adapter's list.
 */
package com.velvelix.zhuo.das.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.adapter.ScreenshotAdapter
import com.velvelix.zhuo.das.ad.AdActivity
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.util.MediaHelper
import kotlinx.android.synthetic.main.activity_picker_media.*
import org.jetbrains.anko.startActivity
import permission.check.core.PermissionHelper
import java.util.ArrayList

class PickerMediaActivity : AdActivity() {

    companion object Launcher {
        /**
         * Stores type under "type", the key init reads back.
         */
        fun launch(context: Context, type: Int) {
            context.startActivity<PickerMediaActivity>("type" to type)
        }
    }

    /**
     * Stays 1 (pictures) when the intent carries no "type" extra.
     */
    private var mediaType: Int = 1  // 文件类型：1 图片，其他 视频

    private var title: String = "图片"

    private lateinit var adapter: ScreenshotAdapter

    override fun getLayoutId() = R.layout.activity_picker_media

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener { proceedToNext() }

        mediaType = intent.getIntExtra("type", mediaType)
        // For example, type 2 sets the title to "视频", so an empty grid shows "暂无视频".
        if (mediaType != 1) {
            title = "视频"
        }
        topBar.setTitle(title)

        adapter = ScreenshotAdapter(ArrayList())
        recycler_picker_media.layoutManager = GridLayoutManager(this, 4)
        recycler_picker_media.adapter = adapter
        (recycler_picker_media.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        if (mediaType == 1) {
            loadPictures()
        } else {
            loadVideos()
        }

        showBanner(loadingContainer)
    }

    override fun onPageResume() {
        super.onPageResume()
        // The "正在加载..." state stays visible until the load callback calls updateEmptyView.
        if (PermissionHelper.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            emptyPickerView.show(true, "正在加载...", null, null, null)
            if (mediaType == 1) {
                loadPictures()
            } else {
                loadVideos()
            }
        }
    }

    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            emptyPickerView.hide()
        } else {
            emptyPickerView.show(false, "暂无$title", null, null, null)
        }
    }

    private fun loadPictures() {
        MediaHelper.loadPictures(
            this,
            object : MediaHelper.MediaCallback {
                override fun onResult(list: ArrayList<MediaModel>) {
                    // setList replaces the adapter's contents. After that, updateEmptyView either
                    // hides the placeholder or shows "暂无" plus the title.
                    adapter.setList(list)
                    updateEmptyView()
                }
            }
        )
    }

    private fun loadVideos() {
        MediaHelper.loadVideos(
            this,
            object : MediaHelper.MediaCallback {
                override fun onResult(list: ArrayList<MediaModel>) {
                    adapter.setList(list)
                    updateEmptyView()
                }
            }
        )
    }

    private fun proceedToNext() {
        // With nothing checked, the user sees "请选择" plus the title and stays on this screen.
        if (adapter.checkModels.isEmpty()) {
            showErrorTip(topBar, "请选择$title")
            return
        }
        if (mediaType == 1) {
            CompressPicActivity.launch(this, adapter.checkModels)
        } else {
            CompressVideoActivity.launch(this, adapter.checkModels)
        }
        // Closes the picker after launching, so going back from the compression screen skips this
        // one.
        finish()
    }
}
