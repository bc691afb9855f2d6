/*
 * Lets the user pick a target image format for the pictures passed in under the "data" extra, then
 * opens CompressResultActivity to convert them. init turns each MediaModel path into a
 * CompressModel for the horizontal picture list, and initFormat fills a four-column format grid
 * from ApkUtils.getFormatList. The bottom button shows an ad. When the ad closes, adCloseCallBack
 * posts to the top bar, and that leads to startCompress. startCompress writes the selected format
 * and index into every picture and launches the result screen. A RESULT_OK from that screen
 * finishes this one too.
 */
package com.velvelix.zhuo.das.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.BaseCheckPositionAdapter
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.util.ApkUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 格式转换
 */
class TransformPicActivity : AdActivity(), View.OnClickListener {

    //转换结果页面Launcher
    private lateinit var compressLauncher: ActivityResultLauncher<Intent>
    //图片列表适配器
    private lateinit var picAdapter: BaseCheckPositionAdapter<CompressModel, BaseViewHolder>
    //格式列表适配器
    private lateinit var formatTypeAdapter: BaseCheckPositionAdapter<String, BaseViewHolder>


    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers startCompress until the top bar has been laid out, so the conversion
        // screen is launched once the ad is closed.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { onTopbarLayoutListener() }
    }


    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片格式转换")
        findViewById<QMUIAlphaImageButton>(R.id.ib_bottom_btn).setOnClickListener { showAd() }

        //注册Launcher获取资源
        registerForActivityResult(MediaPickerContract()) {
            onPicResultListener(it)
        }

        //处理跳转结果
        compressLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            onCompressResult(it)
        }
        findViewById<RecyclerView>(R.id.rv_pics).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Null when the intent has no "data" list; mList then stays empty and the picture list
        // starts blank.
        val extra: ArrayList<MediaModel>? = intent.getParcelableArrayListExtra("data")
        picAdapter = object : BaseCheckPositionAdapter<CompressModel, BaseViewHolder>(
            R.layout.click_pic_multi_item
        ) {
            // Each row loads the picture cropped to fill the view and labels it with its current
            // format, upper-cased, as ApkUtils.getFormat reads it from the path.
            override fun convert(holder: BaseViewHolder, item: CompressModel) {
                val iv = holder.getView<QMUIRadiusImageView2>(R.id.iv_pic)
                Glide.with(this@TransformPicActivity).load(item.filePath).centerCrop()
                    .into(iv)
                val format = ApkUtils.getFormat(item.filePath)

                holder.setText(R.id.tv_original,
                    "原始格式：${format.toUpperCase()}")
            }
        }
        findViewById<RecyclerView>(R.id.rv_pics).adapter = picAdapter
        val mList: ArrayList<CompressModel> = ArrayList()
        if (extra != null && extra.isNotEmpty()) {
            for (media in extra) {
                val model = CompressModel()
                model.filePath = media.path
                mList.add(model)
            }
        }
        picAdapter.setList(mList)

        initFormat()
    }

    private fun initFormat(){
        val formatList = ApkUtils.getFormatList()
        // The rows draw their marker from the selection that the base adapter keeps.
        formatTypeAdapter =
            FormatTypeAdapter(formatList)

        formatTypeAdapter.setOnItemClickListener { adapter, view, position ->
            onFormatSelected(adapter, view, position)
        }
        // Four columns, so eight formats, for example, take two rows.
        findViewById<RecyclerView>(R.id.rv_qlt).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_qlt).adapter = formatTypeAdapter
    }

    /**
     * 选择转换格式
     */
    private fun onFormatSelected(
        adapter: BaseQuickAdapter<*, *>, view: View,
        position: Int
    ) {
        // Selection goes by position alone; the adapter and view arguments are not used.
        formatTypeAdapter.selectPosition(position)
    }

    /**
     * 页面布局完成监听
     */
    private fun onTopbarLayoutListener() {
        startCompress()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transform_pic
    }

    override fun onClick(v: View?) {
    }


    /**
     * 处理选择的资源
     */
    private fun onPicResultListener(result: MediaPickerResult) {
        if (result.isPicker) {
            val compressModel = CompressModel()
            // Only pictures added through the picker get 9 here; those built from the intent keep
            // whatever CompressModel sets.
            compressModel.compressNum = 9
            compressModel.filePath = result.firstPath
            // Appended after the pictures that came with the intent.
            picAdapter.addData(compressModel)
        }
    }

    /**
     * 处理页面结果
     */
    private fun onCompressResult(result: ActivityResult) {
        // Any other result code keeps this screen open, so another format can be chosen and the
        // conversion started again.
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * 开始转换
     */
    private fun startCompress() {
        val intent = Intent(this, CompressResultActivity::class.java)
        // The CompressModel objects are changed in place, so the adapter's own items also carry
        // the chosen format afterwards.
        val list = picAdapter.data as ArrayList<CompressModel>
        val ss = ArrayList<CompressModel>()
        //把用户选择的格式设置给数据源
        val num = list.size
        for (i in 0 until num) {
            // If the format at position 2 is selected, every picture gets that format name and
            // formatIndex 2.
            list[i].resultFormat = formatTypeAdapter.getSelectedItem()
            list[i].formatIndex = formatTypeAdapter.getSelectedPosition()
            ss.add(list[i])
        }
        // ss holds the same objects in the same order as the adapter data; the selected index is
        // also sent on its own under "trans_index".
        intent.putParcelableArrayListExtra("data", ss)
        intent.putExtra("to_trans", true)
        intent.putExtra("trans_index", formatTypeAdapter.getSelectedPosition())
        compressLauncher.launch(intent)
    }
}
