/*
 * Shows the result of an image or video compression or format conversion job and lets the user
 * keep the processed files or throw them away. The result list arrives as an intent extra, backs
 * both adapters and previews, and is updated in place by the save thread. Each item's desFilePath
 * then points at its saved copy, so both lists show the saved files. The save button never copies
 * anything itself: it requests an ad, and adCloseCallBack starts saveImages. The saveDone flag
 * decides what the exit flow and the save button do, and the work path is cleared after a save, on
 * destroy and when the user confirms abandoning.
 */
package com.velvelix.zhuo.das.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import com.doris.media.picker.utils.MediaUtils
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.activity.CompressResultActivity.Companion.COMPRESS_IMAGE_SUCCESS
import com.velvelix.zhuo.das.activity.CompressResultActivity.Companion.COMPRESS_VIDEO_SUCCESS
import com.velvelix.zhuo.das.activity.CompressResultActivity.Companion.TRANSFORMER_IMAGE_SUCCESS
import com.velvelix.zhuo.das.activity.CompressResultActivity.Companion.TRANSFORMER_VIDEO_SUCCESS
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.SaveCompressListAdapter
import com.velvelix.zhuo.das.adapter.SaveOriginalListAdapter
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.entity.GridSpaceItemDecoration
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.ViewClickTags
import com.velvelix.zhuo.das.view.CommonTipsDialog
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_save_result.*
import org.jetbrains.anko.startActivity

/**
 * 媒体处理结果页：保存处理结果、预览效果以及清理临时文件。
 */
class SaveResultActivity : AdActivity() {

    companion object {
        /**
         * 跳转到结果页。
         *
         * @param context 上下文
         * @param tempSavePath 临时保存路径
         * @param listResult 处理结果列表
         * @param type 媒体类型
         * @return Unit
         */
        fun start(context: Context, tempSavePath: String, listResult: List<CompressModel>, type: Int) {
            // The extra keys must match those init reads back; type later picks the titles, the
            // column layout, the viewer and the folder the files are saved to.
            context.startActivity<SaveResultActivity>(
                "params_temp_save_path" to tempSavePath,
                "params_type" to type,
                "data" to listResult
            )
        }
    }

    /**
     * Becomes true on the UI thread only after every file is copied. Until then, leaving asks for
     * confirmation and the save button requests an ad.
     */
    private var saveDone = false
    /**
     * Assigned in init before any setup runs. saveImages rewrites desFilePath on these items, and
     * refreshUi then redraws both lists.
     */
    private lateinit var listImg: List<CompressModel>
    /**
     * Codes as used in setupTitles: image compress, image format conversion, video compress, video
     * format conversion (CompressResultActivity's flags). Image compress is also the default.
     */
    private var type = COMPRESS_IMAGE_SUCCESS
    /**
     * Created in setupRecyclerViews, which init skips for an empty list, so refreshUi must not run
     * before setup.
     */
    private lateinit var adapterOriginal: SaveOriginalListAdapter
    private lateinit var adapterCompress: SaveCompressListAdapter

    /**
     * 清理临时目录。
     *
     * @return Unit
     */
    private fun clearTempDir() {
        // Clears the whole app work path, not a folder for this job. It runs after a save, on
        // confirmed abandon and again in onDestroy.
        FileUtils.clearDir(App.getInstance().workPath)
    }

    // 预览原文件（original 为 true）或处理后的文件
    private fun openPreview(original: Boolean, position: Int) {
        when (type) {
            COMPRESS_IMAGE_SUCCESS, TRANSFORMER_IMAGE_SUCCESS -> {
                // Paths are added in listImg order, so the position from an adapter click opens
                // the same item in the preview.
                val list = arrayListOf<String>()
                if (original) {
                    listImg.forEach { item ->
                        if (TextUtils.isEmpty(item.filePath)) {
                            // A null or empty path is replaced by an empty string on the item
                            // itself, so the list holds no null and positions stay aligned.
                            item.filePath = ""
                        }
                        list.add(item.filePath)
                    }
                } else {
                    listImg.forEach { item ->
                        if (TextUtils.isEmpty(item.desFilePath)) {
                            item.desFilePath = ""
                        }
                        list.add(item.desFilePath)
                    }
                }
                val preview = ImagePreview.getInstance()
                preview.setContext(this)
                // The clicked grid position becomes the starting index into the path list built
                // above.
                preview.setIndex(position)
                preview.setImageList(list)
                preview.setShowDownButton(false)
                preview.setShowCloseButton(true)
                preview.start()
            }
            COMPRESS_VIDEO_SUCCESS, TRANSFORMER_VIDEO_SUCCESS -> {
                if (original) {
                    // Video modes always open the first item, whatever position was clicked.
                    startActivity<PlayVideoActivity>("img" to listImg[0].filePath)
                } else {
                    // videoPlayPath wins when set. For example, with an empty videoPlayPath and
                    // desFilePath x, x is played.
                    val url = if (TextUtils.isEmpty(listImg[0].videoPlayPath)) {
                        listImg[0].desFilePath
                    } else {
                        listImg[0].videoPlayPath
                    }
                    startActivity<PlayVideoActivity>("img" to url)
                }
            }
        }
    }

    // 将处理结果从临时目录拷贝到图片/视频目录并刷新媒体库
    private fun saveImages() {
        showLoading("正在保存,请勿退出...")
        // Copying runs off the UI thread. Only the final flag, tip and refresh go back to it
        // through runOnUiThread.
        thread {
            listImg.forEachIndexed { index: Int, compressModel: CompressModel ->
                val desFileName = compressModel.desFilePath.substring(
                    compressModel.desFilePath.lastIndexOf("/"),
                    compressModel.desFilePath.length
                )
                // Video modes save into videoDir, and every other type saves into imageDir.
                val desPath = when (type) {
                    COMPRESS_VIDEO_SUCCESS, TRANSFORMER_VIDEO_SUCCESS -> {
                        App.getInstance().videoDir + "/$desFileName"
                    }
                    else -> {
                        App.getInstance().imageDir + "/$desFileName"
                    }
                }
                FileUtils.copyFile(compressModel.desFilePath, desPath)
                // From here on, the processed list and its preview refer to the saved copy instead
                // of the temporary file.
                listImg[index].desFilePath = desPath
                // Scans the new file so the system media library lists it.
                MediaUtils.scanFile(mContext, desPath)
            }
            // Runs only after the loop has copied every item.
            clearTempDir()
            runOnUiThread {
                saveDone = true
                showSuccessTip(tvSave, "保存成功")
                refreshUi()
            }
        }
    }

    // 保存后刷新两个列表：结果项已指向保存后的文件
    private fun refreshUi() {
        adapterOriginal.notifyDataSetChanged()
        adapterCompress.notifyDataSetChanged()
    }

    private fun setupRecyclerViews() {
        //图片列表
        when (listImg.size) {
            1 -> {
                rvOriginalImage.layoutManager = LinearLayoutManager(this)
                rvCompressImage.layoutManager = LinearLayoutManager(this)
            }

            2, 4 -> {
                rvOriginalImage.layoutManager = GridLayoutManager(this, 2)
                rvCompressImage.layoutManager = GridLayoutManager(this, 2)
                rvOriginalImage.addItemDecoration(GridSpaceItemDecoration(2, 12, 10))
                rvCompressImage.addItemDecoration(GridSpaceItemDecoration(2, 12, 10))
            }

            else -> {
                rvOriginalImage.layoutManager = GridLayoutManager(this, 3)
                rvCompressImage.layoutManager = GridLayoutManager(this, 3)
                rvOriginalImage.addItemDecoration(GridSpaceItemDecoration(3, 12, 10))
                rvCompressImage.addItemDecoration(GridSpaceItemDecoration(3, 12, 10))
            }
        }
        // Both adapters receive the same listImg. A click here opens the original files, and a
        // click in the second adapter opens the processed ones.
        adapterOriginal = SaveOriginalListAdapter()
        rvOriginalImage.adapter = adapterOriginal
        adapterOriginal.replaceData(listImg)
        adapterOriginal.setOnItemClickListener { _, _, position ->
            openPreview(true, position)
        }
        adapterOriginal.setViewMode(type)

        adapterCompress = SaveCompressListAdapter()
        rvCompressImage.adapter = adapterCompress
        adapterCompress.replaceData(listImg)
        adapterCompress.setOnItemClickListener { _, _, position ->
            openPreview(false, position)
        }
        adapterCompress.setViewMode(type)
    }

    private fun setupTitles() {
        when (type) {
            COMPRESS_IMAGE_SUCCESS -> {
                tvTipsResult.text = "压缩完成"
                tvOriginalTitle.text = "原图："
                tvCompressTitle.text = "压缩图："
            }
            TRANSFORMER_IMAGE_SUCCESS -> {
                tvTipsResult.text = "图片格式转换完成"
                tvOriginalTitle.text = "原图："
                tvCompressTitle.text = "转换图："
            }
            COMPRESS_VIDEO_SUCCESS -> {
                tvTipsResult.text = "视频压缩完成"
                tvOriginalTitle.text = "原视频："
                tvCompressTitle.text = "压缩视频："
                // Only video compress recomputes the sizes, from the files on disk and for the
                // first item only. Because setupTitles runs before setupRecyclerViews, the
                // adapters show these values.
                listImg[0].desFileSize = FileUtils.formatFileSize(File(listImg[0].desFilePath))
                listImg[0].fileSize = FileUtils.formatFileSize(File(listImg[0].filePath))
            }
            TRANSFORMER_VIDEO_SUCCESS -> {
                tvTipsResult.text = "视频格式转换完成"
                tvOriginalTitle.text = "原视频："
                tvCompressTitle.text = "转换视频："
            }
            else -> {
                // Any unknown type gets generic texts.
                tvTipsResult.text = "文件处理完成"
                tvOriginalTitle.text = "原文件："
                tvCompressTitle.text = "处理文件："
            }
        }
    }

    private fun bindClickListeners() {
        //添加点击事件
        tvCancelSave.setOnClickListener(
            CancelClickListener(
                tvCancelSave,
                200L,
                this
            )
        )
        // Both buttons ignore repeat clicks within 200 ms.
        tvSave.setOnClickListener(SaveClickListener(tvSave, 200L, this))
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Saving starts once the ad is closed. The save button only triggers it
        // indirectly.
        topBar.post {
            // post runs saveImages on a later pass of the UI message queue, after this callback
            // has returned.
            saveImages()
        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { onExitRequested() }
        // Read under the same "data" key that start writes.
        val intentData = intent.getParcelableArrayListExtra<CompressModel>("data")
        // A missing extra becomes an empty list. Setup is then skipped, so the save button
        // gets no listener and nothing is copied.
        listImg = intentData ?: mutableListOf()
        if (listImg.isEmpty()) {
            Toast.makeText(this, "获取压缩资源失败：01", Toast.LENGTH_SHORT).show()
            return
        }
        // A missing type falls back to image compress.
        type = intent.getIntExtra("params_type", COMPRESS_IMAGE_SUCCESS)
        setupTitles()
        setupRecyclerViews()
        bindClickListeners()
    }

    override fun onDestroy() {
        // Runs on every destroy, whether or not the files were saved.
        clearTempDir()
        super.onDestroy()
    }

    /**
     * 处理返回键与退出提示。
     *
     * @return Unit
     */
    override fun onExitRequested() {
        // After a save, leaving goes straight to the base behaviour. Otherwise the dialog asks
        // first.
        if (saveDone) {
            super.onExitRequested()
        } else {
            CommonTipsDialog.showDialog(
                mContext,
                "放弃保存？",
                "放弃保存后已压缩文件不可恢复",
                "继续保存",
                rightText = "仍然放弃",
                rightColor = R.color.textColorDanger,
                listener = object : CommonTipsDialog.TipListener {
                    override fun doRightEvent(dialog: CommonTipsDialog) {
                        // Abandoning clears the work path before finishing, and onDestroy clears
                        // it again afterwards.
                        clearTempDir()
                        finish()
                    }
                }
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_save_result

    /**
     * 原文件不保存
     */
    class CancelClickListener(
        private val view: View,
        private val delayTime: Long,
        private val mActivity: SaveResultActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // With a delay of 200, a click 150 ms after the last accepted one is dropped and one
            // 250 ms after goes through. Checkable views skip this check.
            val currentTimeMillis = System.currentTimeMillis()
            // 忽略间隔过短的重复点击
            if (currentTimeMillis - ViewClickTags.getLastClickTime(view) > delayTime || view is Checkable) {
                ViewClickTags.setLastClickTime(view, currentTimeMillis)
                // Same path as the back button, so the abandon dialog appears when nothing has
                // been saved.
                mActivity.onExitRequested()
            }
        }
    }

    /**
     * 未保存时开始保存流程，已保存时提示
     */
    class SaveClickListener(
        private val view: View,
        private val delayTime: Long,
        private val mActivity: SaveResultActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // 忽略间隔过短的重复点击
            if (currentTimeMillis - ViewClickTags.getLastClickTime(view) > delayTime || view is Checkable) {
                ViewClickTags.setLastClickTime(view, currentTimeMillis)
                if (mActivity.saveDone) {
                    // Once saved, further presses only show a tip and request no ad.
                    mActivity.showSuccessTip(mActivity.tvSave, "已保存")
                } else {
                    // The save itself starts from adCloseCallBack once the ad is closed.
                    mActivity.showAd()
                }
            }
        }
    }
}
