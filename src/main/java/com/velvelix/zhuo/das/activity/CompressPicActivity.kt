/*
 * Lets the user choose a quality and a seekbar step for a set of picked images, shows the size
 * before and after compression for the image in view, previews the compressed result while a
 * button is held, then opens a result screen. The picked MediaModels arrive under "data", are
 * wrapped into CompressModels and shown in a horizontal pager that snaps to one image at a time. A
 * settled scroll, a seekbar drag or a quality change each recompute the size estimate. The
 * estimate, the preview and the result screen all use the same level: compressNumList at the
 * checked quality times (seekbar progress + 1). Background threads report back through
 * runOnUiThread, and sizeRequest, isPreviewing and isLoadingPreview decide whether their results
 * are still wanted.
 */
package com.velvelix.zhuo.das.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.BaseCheckPositionAdapter
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.util.ApkUtils
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.ImageCompressUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.activity_compress_pic.*
import java.io.File
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity

class CompressPicActivity : AdActivity(), View.OnClickListener {

    companion object {
        /** Opens this screen for the picked images. */
        fun launch(context: Context, list: ArrayList<MediaModel>) {
            // The list is put in the intent under "data", the key init reads back with
            // getParcelableArrayListExtra.
            context.startActivity<CompressPicActivity>("data" to list)
        }
    }

    /**
     * True only while a finger is down on ib_preview, so a preview that finishes after release is
     * not shown.
     */
    private var isPreviewing = false// 是否正在预览
    /**
     * Stops a new preview compression from starting while one is still running, since every touch
     * move calls showCompressPreview.
     */
    private var isLoadingPreview: Boolean = false//当前是否正在加载预览
    /**
     * Grows by one for each estimate so a background result can tell whether it is still the
     * latest.
     */
    private var sizeRequest = 0// the latest size estimate asked for
    /**
     * Indexed by the checked quality row: 低等 gives 1, 中等 4, 高等 7 and 无损 9.
     */
    private val compressNumList = arrayListOf(1, 4, 7, 9)//压缩级别
    private lateinit var qualityAdapter: BaseCheckPositionAdapter<String, BaseViewHolder>
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    private lateinit var picAdapter: BaseCheckPositionAdapter<CompressModel, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_pic
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers the launch to a later pass of the UI thread's queue instead of running it
        // inside the callback.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            startResultActivity()
        }
    }

    //更新当前图片压缩前后的大小信息
    private fun updateCompressInfo() {
        val layoutManager: LinearLayoutManager =
            rv_pics.layoutManager as LinearLayoutManager
        // PagerSnapHelper keeps one image per page, so the first visible item is the image the
        // user is looking at.
        val findFirstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
        val compressModel = picAdapter.getItem(findFirstVisibleItemPosition)
        val picFilePath = compressModel.filePath
        val index = compressNumList[qualityAdapter.getSelectedPosition()]
        // The +1 keeps progress 0 from making the level zero, so the level is never below
        // the checked quality's.
        val progress = mSeekbar.progress + 1

        //统计压缩前的尺寸
        val beforeSize = FileUtils.getFileSize(File(picFilePath))
        // The before size is read on the main thread; only the compressed size is worked out in
        // the background.
        val beforeSizeText = FileUtils.formatFileSize(beforeSize)
        tv_bf_size.text = beforeSizeText

        //统计压缩后的尺寸，放在异步线程中进行
        val request = ++sizeRequest
        // Example: quality 中等 (4) with seekbar progress 2 gives progress 3 and level 12.
        thread {
            // The output format follows the file extension, ignoring case, and anything not png or
            // webp is treated as JPEG.
            val suffixCompressFormat: Bitmap.CompressFormat = when {
                picFilePath.endsWith(".png", true) -> Bitmap.CompressFormat.PNG
                picFilePath.endsWith(".webp", true) -> Bitmap.CompressFormat.WEBP
                else -> Bitmap.CompressFormat.JPEG
            }
            // The level is the checked quality's times (progress + 1), the level that 压缩 then
            // uses.
            val compressLength: Int = ImageCompressUtil.getCompressSize(
                picFilePath, suffixCompressFormat, index * progress
            )
            runOnUiThread {
                // An estimate that finishes after a newer one was asked for is dropped.
                if (request == sizeRequest) tv_after_size.text = FileUtils.formatFileSize(compressLength.toLong())
            }
        }
        // Progress 0 shows "10%", and each seekbar step adds 10.
        tv_seek_size.text = "${progress * 10}%"
    }

    private fun startResultActivity() {
        val intent = Intent(this, CompressResultActivity::class.java)
        // The result screen gets the whole image list, not just the one in view.
        intent.putParcelableArrayListExtra(
            "data",
            picAdapter.data as ArrayList<out Parcelable>?
        )
        // Same level as the estimate and the preview, so the result matches what the user saw.
        intent.putExtra(
            "compress_index",
            compressNumList[qualityAdapter.getSelectedPosition()].times(mSeekbar.progress + 1)
        )

        resultLauncher.launch(intent)
    }

    //加载首页预览图的压缩效果
    private fun showCompressPreview() {
        // The flag is cleared only in the compression callback, so a press during a running
        // compression just waits for it.
        if (isLoadingPreview) return//如果当前正在加载预览图，直接返回
        isLoadingPreview = true
        val layoutManager: LinearLayoutManager =
            rv_pics.layoutManager as LinearLayoutManager
        val findFirstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
        val compressModel = picAdapter.getItem(findFirstVisibleItemPosition)
        val path = compressModel.filePath
        val suffixCompressFormat: Bitmap.CompressFormat = when {
            path.endsWith(".png", true) -> Bitmap.CompressFormat.PNG
            path.endsWith(".webp", true) -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }

        val compressTimes = compressNumList[qualityAdapter.getSelectedPosition()]
        val level = compressTimes * (mSeekbar.progress + 1)

        // With no dot in the path, lastIndexOf returns -1 and the whole path is used as the
        // suffix.
        val indexOf = path.lastIndexOf(".")
        val suffix: String = path.substring(indexOf + 1)
        // Each preview writes a new randomly named file in the app cache.
        val savePath = App.getContext().getCachePath() + "/" + FileUtils.getRandomFileName() + "." + suffix

        // The compression runs off the main thread, and its callback switches back to the UI
        // thread before touching views.
        thread {
            ImageCompressUtil.compressToFile(
                path,
                suffixCompressFormat,
                level,
                savePath
            ) { file, exception ->
                runOnUiThread {
                    isLoadingPreview = false
                    // The user may have lifted the finger before compression finished. In that
                    // case the overlay stays hidden and the callback only clears the flag. A failed
                    // compression is told instead of showing an empty preview.
                    if (exception != null) {
                        showErrorTip(topBar, "预览失败~")
                    } else if (isPreviewing) {
                        view.visibility = View.VISIBLE
                        img_preview.visibility = View.VISIBLE
                        Log.i("aaa", "toPreviewCompress savePath =  $savePath")
                        Glide.with(this@CompressPicActivity)
                            .load(savePath)
                            .into(img_preview)
                    }
                }
            }
        }
    }

    /**
     * Sets up the top bar, the result launcher, the preview buttons, the image pager, then the
     * quality list and seekbar, which the first estimate needs.
     */
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle("图片压缩")
        ib_compress.setOnClickListener(this)
        //注册resultLauncher
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // An OK result from the result screen closes this screen as well.
                if (it.resultCode == RESULT_OK) {
                    finish()
                }

            }

        ib_on_off.setOnClickListener {
            // ib_preview is hidden with GONE and ll2 with INVISIBLE, so only ll2 keeps its space
            // in the layout.
            if (ib_preview.visibility == View.VISIBLE) {
                ib_preview.visibility = View.GONE
                ll2.visibility = View.INVISIBLE
            } else {
                ib_preview.visibility = View.VISIBLE
                ll2.visibility = View.VISIBLE
            }
        }

        this.ib_preview.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                isPreviewing = false
                view.visibility = View.INVISIBLE
                img_preview.visibility = View.INVISIBLE
            } else {
                isPreviewing = true
                view.visibility = View.VISIBLE
                img_preview.visibility = View.VISIBLE
                showCompressPreview()
            }
            // Returning true consumes the events, so ib_preview receives the whole gesture.
            true
        }

        //显示选中的多张图片
        rv_pics.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val data: ArrayList<MediaModel>? =
            intent.getParcelableArrayListExtra<MediaModel>("data")
        picAdapter = object :
            BaseCheckPositionAdapter<CompressModel, BaseViewHolder>(R.layout.item_compress_pic) {
            override fun convert(holder: BaseViewHolder, item: CompressModel) {
                val imageView = holder.getView<QMUIRadiusImageView2>(R.id.img)
                // A compressed output path, when set, is shown instead of the original file.
                if (item.desFilePath.isNullOrEmpty()) {
                    Glide.with(this@CompressPicActivity)
                        .load(item.filePath)
                        .into(imageView)
                } else {
                    Glide.with(this@CompressPicActivity)
                        .load(item.desFilePath)
                        .into(imageView)
                }
            }
        }
        rv_pics.adapter = picAdapter
        //添加Scroll监听器，监听滚动完毕
        PagerSnapHelper().attachToRecyclerView(rv_pics)
        rv_pics.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs only once scrolling stops, not on every scrolled pixel.
                    updateCompressInfo()

                }
            }
        })
        //加载图片数据
        val list = ArrayList<CompressModel>()
        // A missing or empty extra leaves the pager empty.
        if (!data.isNullOrEmpty()) {
            for (model in data) {
                val compressModel = CompressModel()
                compressModel.filePath = model.path
                // The estimate, the preview and 压缩 read the checked quality, not this.
                compressModel.compressNum = 9
                list.add(compressModel)
            }
        }
        picAdapter.setList(list)
        // Posted so the pager is laid out before its first visible position is read.
        rv_pics.post {
            updateCompressInfo()
        }
        initQualityList()
        initSeekBar()
    }

    override fun onClick(v: View?) {
        // The compress button goes through adCloseCallBack, which opens the result screen.
        if (v == ib_compress) {//开始压缩
            ApkUtils.onAction(mActivity, 1)
            adCloseCallBack()
        }
    }

    //初始化seekbar
    private fun initSeekBar() {
        mSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only user drags update the estimate; setting progress in code does not.
                if (fromUser) {
                    updateCompressInfo()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    //初始化质量列表
    private fun initQualityList() {

        val arrayList: ArrayList<String> = arrayListOf("低等", "中等", "高等", "无损")
        qualityAdapter = object : BaseCheckPositionAdapter<String, BaseViewHolder>(
            R.layout.item_qlt,
            arrayList
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.getView<TextView>(R.id.tv_quality).text = item
                // The checkbox image is chosen by comparing the adapter's selected row with this
                // holder's position.
                if (selectedPosition == holder.adapterPosition) {
                    holder.setImageResource(R.id.iv_cb, R.mipmap.ic_button_select)
                } else {
                    holder.setImageResource(R.id.iv_cb, R.mipmap.ic_button_unselect)
                }
            }

        }
        qualityAdapter.setOnItemClickListener { _, _, position ->
            val selectSuccess = qualityAdapter.selectPosition(position)
            //选择状态改变才更新压缩级别和大小信息
            if (selectSuccess) {
                val level = compressNumList[position]
                // Stores the level on the image in view as well, next to the new estimate.
                picAdapter.getItem((rv_pics.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()).compressNum = level
                updateCompressInfo()
            }
        }
        // Four columns put the four quality rows in one line.
        rv_qlt.layoutManager = GridLayoutManager(this, 4)
        rv_qlt.adapter = qualityAdapter
    }
}
