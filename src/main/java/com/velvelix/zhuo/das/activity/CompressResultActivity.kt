/*
 * Compresses or converts media picked on an earlier screen and shows the progress on a wave view.
 * init reads intent flags to choose a path. A single video goes through startProcessing after a
 * delay: it is either remuxed with FFmpeg (transformVideo) or compressed with VideoCompress
 * (startCompress), and its audio can first be stripped through EpEditor. Images go through
 * compressImage or transformImage strictly one at a time. Each finished item advances cPosition or
 * fPosition, and animateProgress moves the wave across that item's share. Its end callback then
 * starts the next item, or hands the list to SaveResultActivity through openResultPage once the
 * counter reaches the list size.
 */
package com.velvelix.zhuo.das.activity

import VideoHandle.EpEditor
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.doris.media.picker.utils.MediaUtils
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.ImageCompressUtil
import com.velvelix.zhuo.das.util.ApkUtils
import com.velvelix.zhuo.das.view.WaveView
import com.vincent.videocompressor.VideoCompress
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Text is set by string concatenation throughout, so the lint warning about that is suppressed for
 * the whole class.
 */
@SuppressLint("SetTextI18n")
class CompressResultActivity : AdActivity() {

    companion object {
        private const val COMPRESS_ERROR_FORMAT = "转码失败，该视频格式不支持转码"
        private const val HTML_TEXT_STATUS_PROCESSING = "转换中···"
        private const val HTML_TEXT_TRANSFORM = "格式转换"
        private const val HTML_TEXT_MSG_TRANSFORM_PROCESSING =
            "正在转换视频，这可能需要一段时间，请耐性等待。"
        private const val HTML_TEXT_MSG_COMPRESS_PROCESSING =
            "正在压缩视频，这可能需要一段时间，请耐性等待。"
        /**
         * Result flags passed to SaveResultActivity through openResultPage, one for each kind of
         * job.
         */
        const val TRANSFORMER_IMAGE_SUCCESS = 1002
        const val COMPRESS_IMAGE_SUCCESS = 1001
        const val COMPRESS_VIDEO_SUCCESS = 1003
        const val TRANSFORMER_VIDEO_SUCCESS = 1004
        /**
         * File name prefix used only for the output of startCompress; remuxVideo and removeAudio
         * name their files without it.
         */
        private const val COMPRESS_VIDEO = "VID_COMPRESS_"
    }

    /**
     * Holds the interval ticker from startProgressTicker; it is disposed once real FFmpeg progress
     * passes progressLimit, and in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Index of the next image to compress and also the count already finished; it advances inside
     * the ImageCompressUtil.compress callback.
     */
    private var cPosition = 0
    /**
     * Same role as cPosition but for the format conversion chain in transformImage.
     */
    private var fPosition = 0
    /**
     * Set by cancelCompress; compressImage, transformImage and openResultPage return early when it
     * is true, so a running chain stops at its next step.
     */
    private var canceled = false
    private var isVideo = false
    private var formatToFormat = false
    private var audio = false
    /**
     * Kept so cancelCompressTask can stop a running compression before a new one starts or when
     * the user cancels.
     */
    private var mVideoCompressTask: VideoCompress.VideoCompressTask? = null
    private val list = ArrayList<CompressModel>()
    /**
     * Output folder for this run, created in init; every result and temp file is written under it.
     */
    private var path = ""
    /**
     * The fake ticker stops climbing at this percent, and FFmpeg progress is only drawn once it
     * exceeds this value.
     */
    private val progressLimit = 45f
    private val coroutineScope = MainScope()
    /**
     * Video extension looked up by formatIndex in startCompress and remuxVideo; removeAudio names
     * its temp file with whatever value is current, so it is still "mp4" when transformVideo
     * strips audio before remuxVideo runs.
     */
    private var target = "mp4"
    /**
     * Final video output path; the save button writes this file to the album.
     */
    private var vp = ""
    /**
     * Intent extras: "bool" selects video, "to_trans" selects format conversion, and "has_voice"
     * (default true) keeps the audio track.
     */
    override fun init() {
        isVideo = intent.getBooleanExtra("bool", false)
        formatToFormat = intent.getBooleanExtra("to_trans", false)
        audio = intent.getBooleanExtra("has_voice", true)
        intent.getFloatExtra("bit", 0.1f)
        findViewById<WaveView>(R.id.waveView).setTextColor(ContextCompat.getColor(mContext, R.color.cPrimary))
        findViewById<WaveView>(R.id.waveView).setOuterStrokeWidth(40f)
        lifecycle.addObserver(findViewById<WaveView>(R.id.waveView))
        // A folder named by the current millis gives each run its own output directory.
        path = App.getInstance().getWorkPath() + "/" + System.currentTimeMillis()
        FileUtils.createDir(path)
        if (isVideo) {
            val compressModel = intent.getParcelableExtra<CompressModel>("data")
            if (formatToFormat) {
                // On the conversion path the ticker starts at once, so the wave moves before
                // FFmpeg reports any progress.
                startProgressTicker()
                // The play path prefers desFilePath, the output of an earlier step, over the
                // source filePath; startCompress and transformVideo use the same preference.
                if (compressModel?.desFilePath.isNullOrEmpty()) {
                    compressModel?.videoPlayPath = compressModel?.filePath
                } else {
                    compressModel?.videoPlayPath = compressModel?.desFilePath
                }
                findViewById<TextView>(R.id.tv_status).text = HTML_TEXT_STATUS_PROCESSING
                findViewById<TextView>(R.id.tv_1).text = HTML_TEXT_TRANSFORM
                findViewById<TextView>(R.id.tv_showText).text = "一共转换1个视频"
                findViewById<TextView>(R.id.tv_txt).text = HTML_TEXT_MSG_TRANSFORM_PROCESSING
                findViewById<ConstraintLayout>(R.id.cl1).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tv_txt).text =
                    HTML_TEXT_MSG_COMPRESS_PROCESSING
                findViewById<TextView>(R.id.tv_showText).text = "一共压缩1个视频"
            }

            // Processing is scheduled only when the parcel is present; startProcessing runs on the
            // main thread 1.5 s later.
            if (compressModel != null) {
                list.add(compressModel)
                findViewById<WaveView>(R.id.waveView).postDelayed({ startProcessing() }, 1500)
            }
        } else {
            findViewById<TextView>(R.id.tv_1).text = "图片压缩"
            val listResult = intent.getParcelableArrayListExtra<CompressModel>("data")
            if (!listResult.isNullOrEmpty()) {
                list.addAll(listResult)
                findViewById<TextView>(R.id.tv_showText).text = "一共压缩" + listResult.size + "张图片"
            }
            // post defers the image work until the view's message queue runs it, after init has
            // finished setting up the page.
            findViewById<WaveView>(R.id.waveView).post {
                if (formatToFormat) {
                    // 转换文件格式
                    findViewById<TextView>(R.id.tv_1).text = HTML_TEXT_TRANSFORM
                    findViewById<TextView>(R.id.tv_status).text = HTML_TEXT_STATUS_PROCESSING
                    findViewById<TextView>(R.id.tv_showText).text = "一共转换" + list.size + "张图片"
                    // The conversion chain starts with the first item; the rest of this block only
                    // fills in the format labels.
                    transformImage(list[0])
                    // trans_index selects the target format name from ApkUtils.getFormatList for
                    // the labels.
                    val index = intent.getIntExtra("trans_index", 0)
                    val type = ApkUtils.getFormat(list[0].filePath)
                    var fail = false
                    // fail is set when any later image's extension differs from the first one,
                    // ignoring case. For example [a.jpg, b.PNG] gives type jpg, and b differs, so
                    // only the target format is shown.
                    for ((index, value) in list.withIndex()) {
                        if (index > 0) {
                            if (!type.equals(ApkUtils.getFormat(list[index].filePath), ignoreCase = true)) {
                                fail = true
                            }
                        }
                    }
                    if (fail) {
                        findViewById<TextView>(R.id.tv_bf_size).text =
                            "转换后格式:" + ApkUtils.getFormatList()[index].uppercase(Locale.getDefault())
                        findViewById<TextView>(R.id.tv_after_size).text = ""
                    } else {
                        findViewById<TextView>(R.id.tv_bf_size).text =
                            "转换前格式:" + (type).uppercase(Locale.getDefault())
                        findViewById<TextView>(R.id.tv_after_size).text =
                            "转换后格式:" + ApkUtils.getFormatList()[index].uppercase(Locale.getDefault())
                    }
                } else {
                    compressImage(list[0])
                }
            }
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            cancelCompress()
        }
        // Video saves vp, while images save each item's desFilePath; the page then returns
        // RESULT_OK and finishes.
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            if (isVideo) {
                MediaUtils.saveToAlbum(mActivity, vp)
            } else {
                for (model in list) {
                    MediaUtils.saveToAlbum(this@CompressResultActivity, model.desFilePath)
                }
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * 1.获取图片压缩质量
     * 2.根据图片类型(PNG或JPG)将图片转换
     */
    private fun compressImage(model: CompressModel) {
        // Checked on every recursive call, so cancelling stops the chain before the next image.
        if (canceled) {
            return
        }
        // 获得压缩的程度
        val level = intent.getIntExtra("compress_index", 10)
        val filePath = model.filePath
        // The extension is the text after the last dot, so "photo.JPG" gives "JPG". The output
        // keeps the source extension.
        val index = filePath.lastIndexOf(".")
        val ext = filePath.substring(index + 1)
        // The suffix is matched case-insensitively; anything other than png or webp is encoded as
        // JPEG.
        val format = if (filePath.endsWith(".png", true)) {
            Bitmap.CompressFormat.PNG
        } else if (filePath.endsWith(".webp", true)) {
            Bitmap.CompressFormat.WEBP
        } else {
            Bitmap.CompressFormat.JPEG
        }
        // The encoding runs on the IO dispatcher. Its callback stores the result in
        // list[cPosition] and advances cPosition before the main-thread step below reads it.
        coroutineScope.launch(Dispatchers.IO) {
            val desPath = "$path/Img_c_${FileUtils.getRandomFileName()}.$ext"
            ImageCompressUtil.compress(filePath, format, level, desPath) { f1, f2 ->
                updateResultModel(cPosition, f1, model.filePath)
                cPosition++
            }
            withContext(Dispatchers.Main) {
                // cPosition has already been incremented, so the first image animates with pos 1.
                // The end callback either opens the result page or recurses for the next image.
                animateProgress(cPosition, list.size) {
                    if (cPosition == list.size) {
                        openResultPage(COMPRESS_IMAGE_SUCCESS)
                    } else {
                        // 压缩下一张图片
                        compressImage(list[cPosition])
                    }
                }
            }
        }
    }

    /**
     * 更新数据
     */
    private fun updateResultModel(i: Int, desPath: String, srcPath: String) {
        // Writes the output path and its formatted size into item i. The source size and preFormat
        // (the text after the last dot) are set only when srcPath is non-empty.
        list[i].desFilePath = desPath
        list[i].desFileSize = FileUtils.formatFileSize(File(desPath))
        if (!TextUtils.isEmpty(srcPath)) {
            list[i].fileSize = FileUtils.formatFileSize(File(srcPath))
            list[i].preFormat =
                srcPath.substring(srcPath.lastIndexOf(".") + 1)
        }
    }

    /**
     * 转换图片格式
     * 1.如果转换的格式等于原格式则不转换
     * 2.如果转换格式为其他,则执行格式转换
     */
    private fun transformImage(model: CompressModel) {
        if (canceled) {
            return
        }
        // resultFormat is both the output extension and the value compared against the source
        // name.
        val ext = model.resultFormat
        val filePath = model.filePath
        // 目标文件路径
        val desPath = "$path/Img_f_${FileUtils.getRandomFileName()}.${ext}"
        // The match ignores case, so "a.PNG" with ext "png" is only copied, not re-encoded.
        if (filePath.endsWith(ext, true)) {
            // 如果转换的格式等于原格式则直接复制
            FileUtils.copyFile(filePath, desPath)
            updateResultModel(fPosition, desPath, filePath)
            // fPosition is pre-incremented, so pos counts finished items, as animateProgress
            // expects.
            animateProgress(++fPosition, list.size) {
                if (fPosition == list.size) {
                    updateResultModel(fPosition - 1, desPath, filePath)
                    openResultPage(TRANSFORMER_IMAGE_SUCCESS)
                } else {
                    transformImage(list[fPosition])
                }
            }
        } else {
            // Re-encoding runs on a plain background thread; UI updates go back through
            // runOnUiThread.
            thread {
                var cFormat = Bitmap.CompressFormat.PNG
                // formatIndex maps 0 and 2 to JPEG, 1 to PNG and 4 to WEBP. Index 3 uses
                // ImageCompressUtil.convert instead, and any other value keeps the PNG default.
                when (model.formatIndex) {
                    0 -> {
                        cFormat = Bitmap.CompressFormat.JPEG
                    }
                    1 -> {
                        cFormat = Bitmap.CompressFormat.PNG
                    }
                    4 -> {
                        cFormat = Bitmap.CompressFormat.WEBP
                    }
                    3 -> {
                        ImageCompressUtil.convert(model.filePath, desPath) { first, second ->
                            updateResultModel(fPosition, first, filePath)
                            fPosition++
                        }
                        // In this branch the UI step runs after convert returns, rather than
                        // inside its callback as in the convertFormat branch.
                        runOnUiThread {
                            animateProgress(fPosition, list.size) {
                                if (fPosition == list.size) {
                                    openResultPage(TRANSFORMER_IMAGE_SUCCESS)
                                } else {
                                    transformImage(list[fPosition])
                                }
                            }
                        }
                        // Leaves the thread so the convertFormat call below is skipped for index
                        // 3.
                        return@thread
                    }
                    2 -> {
                        cFormat = Bitmap.CompressFormat.JPEG
                    }
                }
                ImageCompressUtil.convertFormat(model.filePath, desPath, cFormat) { first, second ->
                    updateResultModel(fPosition, first, filePath)
                    fPosition++
                    runOnUiThread {
                        animateProgress(fPosition, list.size) {
                            if (fPosition == list.size) {
                                openResultPage(TRANSFORMER_IMAGE_SUCCESS)
                            } else {
                                transformImage(list[fPosition])
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 压缩视频
     * 设置默认路径
     */
    private fun startCompress() {
        // The video path always works on list[0], the single model added in init.
        val model = list[0]
        val path = if (model.desFilePath.isNullOrEmpty()) {
            model.filePath
        } else {
            model.desFilePath
        }
        target = ApkUtils.getVideoFormats()[model.formatIndex]

        // For example folder/VID_COMPRESS_<random>.mp4 when formatIndex selects mp4.
        vp = this.path + "/" + COMPRESS_VIDEO + FileUtils.getRandomFileName() + "." + target
        // The duration in ms is cut to whole seconds, so 3999 ms gives 3 and takes the short-clip
        // branch.
        val durationSeconds = com.velvelix.zhuo.das.util.MediaUtils.getVideoDuration(path) / 1000
        // A short clip with audio is just copied to vp and finished with one full animation
        // (animateProgress(1, 1) runs 0 to 100). Without audio it is still stripped and then
        // compressed.
        if (durationSeconds < 4) {
            thread {
                if (audio) {
                    FileUtils.copyFile(path, vp)
                    runOnUiThread {
                        animateProgress(1, 1) {
                            list[0].desFilePath = vp
                            openResultPage(COMPRESS_VIDEO_SUCCESS)
                        }
                    }
                } else {
                    removeAudio(path) { f ->
                        compressVideoSdk(f)
                    }
                }
            }
        } else {
            // Longer clips are compressed directly, or stripped of audio first when audio is
            // false.
            if (audio) {
                compressVideoSdk(path)
            } else {
                removeAudio(path) { f ->
                    compressVideoSdk(f)
                }
            }
        }
    }

    private fun transformVideo() {
        // The work runs off the main thread; when audio is dropped, the stripped file is what gets
        // remuxed.
        thread {
            val model = list[0]
            val path = if (model.desFilePath.isNullOrEmpty()) {
                model.filePath
            } else {
                model.desFilePath
            }
            if (audio) {
                remuxVideo(path)
            } else {
                removeAudio(path) { f ->
                    remuxVideo(f)
                }
            }
        }
    }

    private fun remuxVideo(path: String) {
        target = ApkUtils.getVideoFormats()[list[0].formatIndex]
        vp = this.path + "/" + FileUtils.getRandomFileName() + "." + target
        // "-c copy" copies the streams without re-encoding, so only the container changes to the
        // target extension.
        val command = arrayOf("ffmpeg", "-i", path, "-c", "copy", vp)
        FFmpegCommand.runCmd(command, createFfmpegCallback(path))
    }

    private fun removeAudio(path: String, event: (input: String) -> Unit) {
        // The temp file sits in the same run folder, so cancelAndExit does not track it through
        // desFilePath.
        val desPath = this.path + "/" + FileUtils.getRandomFileName() + "." + target
        // The duration from Jni.VideoUitls is passed to EpEditor.execCmd together with the
        // command.
        val p = Jni.VideoUitls.getDuration(path)
        val callback = object : VideoHandle.OnEditorListener {
            // On failure only a toast is shown; event is not called, so the chain stops here.
            override fun onFailure() {
                runOnUiThread {
                    Toast.makeText(
                        this@CompressResultActivity,
                        "视频已被处理过~",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // On success the wave animates 0 to 50 (pos 1 of 2) before event runs. The next step
            // therefore maps its own progress into 50 to 100.
            override fun onSuccess() {
                runOnUiThread {
                    animateProgress(1, 2) {
                        event.invoke(desPath)
                    }
                }
            }

            override fun onProgress(f: Float) {
            }
        }
        // "-vcodec copy" keeps the video stream as is, and "-an" drops the audio.
        val command = "-i $path -vcodec copy -an $desPath"
        EpEditor.execCmd(command, p, callback)
    }

    private fun animateProgress(pos: Int, length: Int, event: () -> Unit) {
        // Each item gets an equal slice of 100. For pos 2 of 4, pp is 25 and totalDur is 25, so
        // the wave goes from 25 to 50. Integer division means 3 items end at 66 + 33 = 99.
        val pp = (pos - 1) * 100 / length
        val totalDur = 100 / length
        // A plain int animator from 0 to 10 with no target; its values act as tenths of the slice.
        val mAnim = ObjectAnimator.ofInt(0, 10)
        //动画时长
        mAnim.duration = 500
        //更新监听
        mAnim.addUpdateListener {
            val dur = it.animatedValue as Int
            val p = pp + (totalDur * dur / 10)
            findViewById<WaveView>(R.id.waveView).setPercent(p)
            // event fires only on the final value, after the wave has reached the slice end.
            if (dur == 10) {
                event()
            }
        }
        mAnim.start()
    }

    private fun compressVideoSdk(path: String) {
        val c = list[0]
        // The level comes from the model, and vbr from the "bit" extra with a default of 1.0.
        val level = c.compressIndex
        val vbr = intent.getFloatExtra("bit", 1.0f)
        // Stops any running task first, so only one compression writes to vp at a time.
        cancelCompressTask()
        mVideoCompressTask = VideoCompress.compressVideo(
            path,
            vp,
            level,
            vbr,
            object : VideoCompress.CompressListener {
                override fun onStart() {

                }

                override fun onSuccess() {
                    list[0].desFilePath = vp
                    openResultPage(COMPRESS_VIDEO_SUCCESS)
                }

                override fun onFail() {
                    Toast.makeText(
                        this@CompressResultActivity,
                        "视频压缩失败",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }

                // When audio was stripped, the first half of the wave is already used, so 40
                // percent maps to 70. Otherwise the percent is drawn as is.
                override fun onProgress(percent: Float) {
                    runOnUiThread {
                        if (!audio) {
                            findViewById<WaveView>(R.id.waveView).setPercent(percent / 2 + 50)
                        } else {
                            findViewById<WaveView>(R.id.waveView).setPercent(percent)
                        }
                    }
                }
            })
    }

    private fun cancelCompress() {
        canceled = true
        // For video, both FFmpeg wrappers are told to stop before the compress task is cancelled.
        if (isVideo) {
            RxFFmpegInvoke.getInstance().exit()
            FFmpegCommand.cancel()
        }
        cancelCompressTask()
        cancelAndExit()
    }

    private fun cancelCompressTask() {
        // Only a task that is still RUNNING is cancelled, with interruption allowed.
        if (mVideoCompressTask != null && mVideoCompressTask?.status != null && mVideoCompressTask?.status == AsyncTask.Status.RUNNING) {
            mVideoCompressTask?.cancel(true)
        }
    }

    /**
     * 取消并退出当前页面,删除没有压缩成功的转换后的文件
     */
    private fun cancelAndExit() {
        // Deletion runs on a background thread while the page finishes at once; each item's
        // desFilePath is removed.
        thread {
            for (i in list) {
                val path = i.desFilePath
                FileUtils.deleteFile(path)
            }
        }
        finish()
    }

    private fun startProgressTicker() {
        var percent = 3f
        // Ticks every 50 ms, raising percent by 1 from 4 to 45. After 42 ticks (about 2.1 s) the
        // wave stops changing, though ticks continue until disposed.
        disposable = Observable.interval(50, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { progress ->
                if (percent < progressLimit) {
                    findViewById<WaveView>(R.id.waveView).setPercent(++percent)
                }
            }
    }

    override fun onDestroy() {
        // Stops the ticker and the image work so they no longer update the page after it is gone.
        disposable?.dispose()
        coroutineScope.cancel()
        super.onDestroy()
    }

    /**
     * Leaving the page goes through the same cancel path, so output files are cleaned up.
     */
    override fun onExitRequested() {
        cancelCompress()
    }

    /**
     * videoPath is the input file; onComplete records it as the source in list[0].
     */
    private fun createFfmpegCallback(videoPath: String) = object : CommonCallBack {
        override fun onStart() {
            runOnUiThread {
            }
        }

        override fun onProgress(progress: Int, l: Long) {
            runOnUiThread {
                Log.i(
                    "testXX",
                    "-------toFormatVideo--------------" + progress + "--------------------"
                )
                // Only progress above 45 stops the ticker and takes over the wave, so the wave
                // never drops below the ticker's value. Without audio, 91 maps to 91 / 2 + 50 =
                // 95.
                if (progress.toFloat() > getMaxProgress()) {
                    disposable?.dispose()
                    // 从0-45%显示转换格式进度,45%-100%显示转码进度
                    if (!audio) {
                        findViewById<WaveView>(R.id.waveView).setPercent(progress / 2 + 50f)
                    } else {
                        findViewById<WaveView>(R.id.waveView).setPercent(progress.toFloat())
                    }
                }
            }
        }

        // Logs the message, then hides loading, shows a toast and finishes; files already written
        // are left in place.
        override fun onError(i: Int, s: String?) {
            if (s != null) {
                Log.d("FFmpegCmd", s)
            }
            runOnUiThread {
                hideLoading()
                Toast.makeText(this@CompressResultActivity, COMPRESS_ERROR_FORMAT, Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        override fun onCancel() {
            runOnUiThread {
                hideLoading()
                // A cancelled remux deletes its partial output at vp.
                FileUtils.deleteFile(vp)
            }
        }

        // Sets the wave to full, stores vp and the source in list[0], then opens the result page.
        override fun onComplete() {
            runOnUiThread {
                findViewById<WaveView>(R.id.waveView).setPercent(100f)
                updateResultModel(0, vp, videoPath)
                openResultPage(TRANSFORMER_VIDEO_SUCCESS)
            }
        }
    }

    fun getMaxProgress(): Float {
        return progressLimit
    }

    /**
     * Late callbacks after a cancel return here, so no result page opens. Otherwise the folder,
     * the list and the flag are passed on, and this page finishes.
     */
    private fun openResultPage(flag: Int) {
        if (canceled) {
            return
        }
        SaveResultActivity.start(mContext, path, list, flag)
        finish()
    }

    /**
     * 开始处理数据
     */
    private fun startProcessing() {
        // formatToFormat chooses between remuxing and compressing the single video.
        if (formatToFormat) {
            // 转换视频格式
            transformVideo()
        } else {
            // 开始压缩
            startCompress()
        }
    }

    /**
     * Returns false to the AdActivity hook, so this page shows no ad.
     */
    override fun shouldShowAd(): Boolean {
        return false
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_compress_res
    }
}
