/*
 * Lets the user choose a compression setting for one video and hands it to CompressResultActivity.
 * The path arrives in the "img" extra and is kept in both sourcePath and compressModel. Cropping
 * through CropVideoActivity replaces sourcePath and the model's destination path with the returned
 * file. Quality items set the model's compress number and index, while the seek bar picks a factor
 * from 0.5 to 0.9 that, multiplied by the value read in initVideoInfo, gives the displayed
 * estimate. When the result screen reports success this screen finishes, and on destroy the app
 * temp path is deleted.
 */
package com.velvelix.zhuo.das.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.ffmpeg.jni.FFmpegCommand
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.BaseCheckPositionAdapter
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.util.ApkUtils
import com.velvelix.zhuo.das.util.FileUtils
import kotlinx.android.synthetic.main.activity_compress_video.*
import java.io.File
import org.jetbrains.anko.internals.AnkoInternals

class CompressVideoActivity : AdActivity(), View.OnClickListener {

    companion object {
        /** Opens this screen for the first picked video, as the Home screen does ("img": its path). */
        fun launch(context: android.content.Context, list: ArrayList<com.doris.media.picker.model.MediaModel>) {
            AnkoInternals.internalStartActivity(context, CompressVideoActivity::class.java, arrayOf("img" to list[0].path))
        }
    }
    /**
     * Value read through FFmpegCommand in initVideoInfo, or 10 when that read returns null;
     * refreshInfo multiplies it by the seek factor.
     */
    private var bitRate = 0
    private val compressModel = CompressModel()
    private var sourcePath = ""
    /**
     * Seek bar range 0..40; getProgressNum adds baseProgress (50) and divides by 100, giving a
     * factor of 0.5..0.9.
     */
    private val maxProgress=40
    private val baseProgress=50
    /**
     * Whether audio is kept; toggled by ib_voice and sent to the result screen as "has_voice".
     */
    private var voice=true
    private lateinit var qualityAdapter:BaseCheckPositionAdapter<String, BaseViewHolder>
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>
    /**
     * Only a RESULT_OK from CompressResultActivity is acted on, by finishing this screen.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>

    override fun getLayoutId(): Int=R.layout.activity_compress_video

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle("视频压缩")
        ib_compress.setOnClickListener {
            ApkUtils.onAction(mContext, 2)
            openCropPreview()
        }

        //剪辑返回
        cropLauncher=registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK){
                val data=result.data
                // Both sourcePath and the destination path take the cropped file, so the next crop
                // and the preview start from it.
                sourcePath= data?.getStringExtra("img").toString()
                compressModel.setDesFilePath(sourcePath)
                // Re-reads the video value before refreshInfo, so the estimate reflects the
                // cropped file rather than the original.
                initVideoInfo()
                refreshInfo()
                Glide.with(this@CompressVideoActivity)
                    .load(sourcePath)
                    .into(img_show)
            }

        }

        launcher=registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK){
                finish()
            }
        }

        val path=intent.getStringExtra("img")
        compressModel.setFilePath(path)
        // Default compress number before any quality item is tapped; taps set 9, 7, 5 or 3
        // instead.
        compressModel.setCompressNum(9)
        sourcePath=path.toString()
        Glide.with(this)
            .load(sourcePath)
            .into(img_show)
        // The max must be set and initVideoInfo must run before the refreshInfo at the end of
        // init, since the estimate reads both.
        mSeekbar.max=maxProgress
        initVideoInfo()
        initQuality()
        mSeekbar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags refresh the estimate; progress set from code does not.
                if (fromUser){
                    refreshInfo()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        ib_crop.setOnClickListener(this)
        ib_voice.setOnClickListener(this)
        img_play.setOnClickListener(this)
        refreshInfo()
    }

    private fun initQuality() {
        val stringList= arrayListOf("超清","高清","标准","流畅")
        val numList= arrayListOf(8,6,4,2)
        qualityAdapter=object : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.compress_level_item,stringList){
            override fun convert(holder: BaseViewHolder, item: String) {
                // The label is found by its value; the four labels are distinct, so pos matches
                // the row being bound.
                val pos=getItemPosition(item)
                holder.getView<TextView>(R.id.tv_name).text=stringList[pos]
                if (selectedPosition==holder.adapterPosition){
                    holder.setImageResource(R.id.img_check,R.drawable.level_checked)
                }else{
                    holder.setImageResource(R.id.img_check,R.drawable.level_check)
                }
            }
        }
        qualityAdapter.setOnItemClickListener{_,_,pos->
            if (qualityAdapter.selectPosition(pos)){
                compressModel.setCompressNum(numList[pos]+1)
                compressModel.setCompressIndex(pos)
                refreshInfo()
            }
        }
        // Four columns lay the four levels out in a single row.
        rv_qlt.layoutManager=GridLayoutManager(this,4)
        rv_qlt.adapter=qualityAdapter
    }


    private fun refreshInfo() {
        val sizeSource=FileUtils.getFileSize(File(sourcePath))
        val compressLevel=8-(compressModel.getCompressIndex()+1)
        tv_bf_size.text= FileUtils.formatFileSize(sizeSource)
        //用用post使控件控制大小之间的关联
        mSeekbar.post {
            // Estimate is the read value times the seek factor, e.g. 2000 with progress 30 gives
            // 2000 × 0.8 = 1600, then formatted by ApkUtils.formatBitRate.
            tv_seek_size.text= ApkUtils.formatBitRate((bitRate*getProgressNum()).toLong())
        }
    }

    private fun toggleVoice(){
        voice=!voice
        if (!voice){
            ib_voice.setImageResource(R.drawable.voice_no)
        }else{
            ib_voice.setImageResource(R.drawable.voice)
        }
    }

    //在手动调节进度的时候，压缩比例在50%-90%之间
    private fun getProgressNum():Float{
        //将数值修改0.5f-0.9f
        return (mSeekbar.progress+baseProgress)*1.0f/100
    }


    private fun initVideoInfo() {
        val bitRate= FFmpegCommand.getMediaInfo(sourcePath,3)
        // The Elvis fallback keeps the estimate non-zero when FFmpegCommand returns null.
        this.bitRate= bitRate?:10
        val timeDuration= FFmpegCommand.getMediaInfo(sourcePath,7)
    }
    /**
     * 开启预览与压缩页面
     */
    private fun openCropPreview() {
        val intent = Intent(this@CompressVideoActivity, CompressResultActivity::class.java)
        // Along with the model, the 0.5..0.9 factor goes out as "bit" and the audio flag as
        // "has_voice".
        intent.putExtra("data", compressModel)
        intent.putExtra("bool", true)//是否从压缩的地方来
        intent.putExtra("bit", getProgressNum())
        intent.putExtra("has_voice", voice)
        launcher.launch(intent)
    }

    override fun onClick(v: View?) {
        if (v==ib_crop){
            val intent1=Intent(this,CropVideoActivity::class.java)
            //剪辑每次加载的视频都是裁剪后的来，避免加载开始的视频
            val path=compressModel.getFilePath()
            val path1=compressModel.getDesFilePath()
            // Uses the original path until a crop has set a non-empty destination path.
            if (TextUtils.isEmpty(path1)){
                intent1.putExtra("img",path)
            }else{
                intent1.putExtra("img",path1)
            }
            cropLauncher.launch(intent1)
        }else if (v==ib_voice){
            toggleVoice()
        }else if (v==img_play){
            // Plays sourcePath, which is the cropped file once a crop has returned.
            AnkoInternals.internalStartActivity(this,PlayVideoActivity::class.java,arrayOf(Pair("img",sourcePath)))
        }
    }

    override fun onDestroy() {
        // Temp files are removed before super.onDestroy() runs.
        FileUtils.deleteFile(App.getContext().getTempPath())
        super.onDestroy()
    }
}
