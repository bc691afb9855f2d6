/*
 * Sets up a video format conversion screen: it previews the chosen video with its duration and
 * original extension, offers target formats in a three-column grid, and lets the user toggle sound
 * or crop the clip first. One CompressModel carries the source path, any cropped path, the chosen
 * format and its index through every step. Pressing the compress button only shows an ad; when the
 * ad closes, adCloseCallBack posts to the top bar, which then opens CompressResultActivity with
 * the model and the sound flag. If that screen returns RESULT_OK this one finishes, while a
 * successful crop result swaps the preview and duration over to the cropped file.
 */
package com.velvelix.zhuo.das.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velvelix.zhuo.das.util.MediaUtils
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.BaseCheckPositionAdapter
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.util.ApkUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer

import java.util.Locale

import org.jetbrains.anko.internals.AnkoInternals

class TransformVideoActivity : AdActivity(), View.OnClickListener {
    private lateinit var mCropLauncher: ActivityResultLauncher<Intent>
    private lateinit var compressLauncher: ActivityResultLauncher<Intent>
    /**
     * Assigned only in initFormat, which init calls; openCompressResult reads it, so init must
     * have run before the ad-close path can reach it.
     */
    private lateinit var formatTypeAdapter: BaseCheckPositionAdapter<String, BaseViewHolder>

    private val compressModel = CompressModel()

    /**
     * Holds the video currently shown: the source path at first, then the path returned by each
     * successful crop.
     */
    private var videoPath = ""
    /**
     * Flipped on every tap of the voice button and sent to the result screen as "has_voice".
     */
    private var mIsVoiceOpen = true

    private fun onTopBarPosted() {
        openCompressResult()
    }

    private fun updateDuration() {
        findViewById<TextView>(R.id.tv_duration).text =
            MediaUtils.formatTime(MediaUtils.getVideoDuration(videoPath))
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Conversion does not start here; it continues only once the ad closes and adCloseCallBack
     * fires.
     */
    private fun onCompressClicked(view: View) {
        showAd()
    }

    private fun onCropResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            // If the result carries no "img" extra, toString on the null value stores the text
            // "null" as the path.
            videoPath = data?.getStringExtra("img").toString()
            // Recording the cropped path makes the next crop start from this output instead of the
            // original file.
            compressModel.desFilePath = videoPath
            Glide.with(this).load(videoPath).into(findViewById<QMUIRadiusImageView2>(R.id.img_show))
            updateDuration()
        }
    }

    private fun onCompressResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun initFormat() {
        val list = ApkUtils.getVideoFormats()
        // The grid's items are the format names from ApkUtils.getVideoFormats, drawn with a
        // selected or unselected icon depending on the checked position.
        formatTypeAdapter = object : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.format_item, list) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.getView<TextView>(R.id.tv_file_name).text = item
                // Mark the currently checked format
                if (selectedPosition == holder.adapterPosition) {
                    holder.setImageResource(R.id.img_share_to, R.drawable.ic_selected)
                } else {
                    holder.setImageResource(R.id.img_share_to, R.drawable.ic_not_select)
                }
            }
        }.also { formatTypeAdapter ->
            formatTypeAdapter.setOnItemClickListener { _, _, position ->
                if (formatTypeAdapter.selectPosition(position)) {
                    compressModel.formatIndex = position
                    compressModel.resultFormat = formatTypeAdapter.getItem(position)
                }
            }
            findViewById<RecyclerView>(R.id.rv_format_type).apply {
                layoutManager = GridLayoutManager(this@TransformVideoActivity, 3)
                adapter = formatTypeAdapter
            }
        }
    }

    private fun openCompressResult() {
        val intent = Intent(this, CompressResultActivity::class.java)
        // The format is read again from the adapter's current selection at launch, so it overrides
        // whatever the click handler last stored.
        compressModel.resultFormat = formatTypeAdapter.getSelectedItem()
        intent.putExtra("data", compressModel)
        intent.putExtra("has_voice", mIsVoiceOpen)
        intent.putExtra("bool", true)
        intent.putExtra("to_trans", true)
        compressLauncher.launch(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transform_video
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers the launch until the top bar's message queue runs it, after the ad-close
        // callback has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { onTopBarPosted() }
    }

    override fun init() {
        findViewById<RecyclerView>(R.id.rv_format_type).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_type).text = "选择视频格式"
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { v -> onBackClicked(v) }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("视频格式转换")
        findViewById<QMUIAlphaImageButton>(R.id.ib_compress).setOnClickListener { v -> onCompressClicked(v) }

        // Both launchers are registered inside init, which the activity result API requires to
        // happen before the activity is started.
        mCropLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onCropResult(result)
        }

        compressLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onCompressResult(result)
        }

        val path = intent.getStringExtra("img")
        compressModel.filePath = path
        compressModel.compressNum = 9
        // A missing "img" extra leaves videoPath as the text "null", which then drives the
        // preview, duration and format label.
        videoPath = path.toString()
        Glide.with(this).load(videoPath).into(findViewById<QMUIRadiusImageView2>(R.id.img_show))
        findViewById<QMUIAlphaImageButton>(R.id.ib_voice).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.ib_crop).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_play).setOnClickListener(this)
        initFormat()
        compressModel.let {
            // The text after the last dot becomes the original format, e.g. "/movies/clip.mp4"
            // gives "MP4"; a path with no dot gives index -1 + 1 = 0, so the whole path is
            // uppercased.
            it.preFormat = videoPath.substring(videoPath.lastIndexOf(".") + 1).uppercase(Locale.getDefault())
            findViewById<TextView>(R.id.tv_format).text = "原始格式: ${it.preFormat}"
        }
        updateDuration()

    }

    override fun onClick(view: View) {
        // Each branch identifies the clicked view by comparing it with the view looked up by id.
        if (view == findViewById<QMUIAlphaImageButton>(R.id.ib_voice)) {
            mIsVoiceOpen = !mIsVoiceOpen
            if (!mIsVoiceOpen) {
                findViewById<QMUIAlphaImageButton>(R.id.ib_voice).setImageResource(R.drawable.ic_voice_close)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ib_voice).setImageResource(R.drawable.ic_voice_open)
            }
        } else if (view == findViewById<QMUIAlphaImageButton>(R.id.ib_crop)) {
            // Clips shorter than 3 * 1000 by MediaUtils.getVideoDuration are refused with a toast
            // and are not cropped.
            if (MediaUtils.getVideoDuration(videoPath) < 3 * 1000) {
                Toast.makeText(this, "视频时长过短，不可再进行裁剪~", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(this@TransformVideoActivity, CropVideoActivity::class.java)
                val filePath = compressModel.filePath
                val desFilePath = compressModel.desFilePath
                // Cropping starts from the last cropped file when there is one, so crops build on
                // each other; otherwise it starts from the original path.
                if (TextUtils.isEmpty(desFilePath)) {
                    intent.putExtra("img", filePath)
                } else {
                    intent.putExtra("img", desFilePath)
                }
                mCropLauncher.launch(intent)
            }
        } else if (view == findViewById<ImageView>(R.id.img_play)) {
            // Playback is passed videoPath, so it shows the cropped version when one exists.
            AnkoInternals.internalStartActivity(
                this,
                PlayVideoActivity::class.java,
                arrayOf(Pair("img", videoPath))
            )
        }

    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen pauses the filter player only if it is currently playing.
        if (findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).isPlaying) {
            findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).pause()
        }
    }
}
