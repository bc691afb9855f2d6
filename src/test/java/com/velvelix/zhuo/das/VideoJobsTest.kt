/*
 * Runs the video compression, format conversion, crop and playback flows on real clips. The clips
 * are made by running ffmpeg on the host and are inspected with ffprobe, so both must be on the
 * PATH. They are written to DCIM/Camera on the external storage, where the media picker lists
 * them. A typical flow goes Home, picker, feature screen, progress screen, then result screen.
 * runProgress drives the progress screen until it starts the result screen, and stores that intent
 * in lastSave for later use. Main-looper time is advanced with idleFor, so player and progress
 * updates that depend on time actually move.
 */
package com.velvelix.zhuo.das

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvelix.zhuo.das.activity.CompressResultActivity
import com.velvelix.zhuo.das.activity.CompressVideoActivity
import com.velvelix.zhuo.das.activity.CropVideoActivity
import com.velvelix.zhuo.das.activity.MainActivity
import com.velvelix.zhuo.das.activity.PlayVideoActivity
import com.velvelix.zhuo.das.activity.SaveResultActivity
import com.velvelix.zhuo.das.activity.SelectMediaActivity
import com.velvelix.zhuo.das.activity.TransformVideoActivity
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.util.ApkUtils
import com.velvelix.zhuo.das.view.VideoCropSeekBar
import com.velvelix.zhuo.das.view.WaveView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J7 video compression, J8 video format conversion, J9 crop and J10 play, with real videos made by ffmpeg. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class VideoJobsTest {
    /**
     * Set in setUp before each test; every generated video is written here.
     */
    private lateinit var camera: File
    /**
     * Written only by runProgress, so it must be read after a runProgress call.
     */
    private lateinit var lastSave: Intent

    @Before
    fun setUp() {
        // Granted before each test so the app's storage access is not blocked by a permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
    }

    /**
     * Generates an H.264 clip from ffmpeg's testsrc2 pattern at 15 frames per second. A 440 Hz
     * sine tone is added as the audio input when audio is true. The two lavfi sources are endless,
     * so -t sets the length; for example, 5 seconds gives 75 frames. A non-zero exit code fails
     * the test, and inheritIO shows ffmpeg's errors in the test output.
     */
    private fun video(name: String, seconds: Int, audio: Boolean, size: String = "160x120"): File {
        val file = File(camera, name)
        val cmd = mutableListOf("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc2=size=$size:rate=15")
        if (audio) cmd += listOf("-f", "lavfi", "-i", "sine=frequency=440")
        cmd += listOf("-t", "$seconds", "-c:v", "libx264", "-preset", "ultrafast", "-crf", "18", "-pix_fmt", "yuv420p", file.path)
        assertEquals(0, ProcessBuilder(cmd).inheritIO().start().waitFor())
        return file
    }

    private fun probe(file: File, vararg args: String): String {
        // -of default=nw=1:nk=1 prints bare values with no section wrappers or keys, so the output
        // is just the values asked for.
        val p = ProcessBuilder(listOf("ffprobe", "-v", "error") + args + listOf("-of", "default=nw=1:nk=1", file.path)).start()
        // Standard output is read to the end before waitFor, so a full pipe cannot stall ffprobe.
        return p.inputStream.bufferedReader().readText().trim().also { p.waitFor() }
    }

    /**
     * ffprobe prints nothing when no audio stream exists, so an empty result means no audio.
     */
    private fun hasAudio(file: File) = probe(file, "-select_streams", "a", "-show_entries", "stream=codec_type").isNotEmpty()

    /**
     * Throws NumberFormatException if ffprobe prints no duration.
     */
    private fun seconds(file: File) = probe(file, "-show_entries", "format=duration").toDouble()

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; with 0 it
     * only runs the tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // The limit is 60 seconds of wall-clock time, because ffmpeg work runs on real threads.
        // Each poll also moves simulated time forward by 50 ms.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            idle(50)
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun tapRow(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Home button → picker (one video) → 下一步; returns the screen Home opens with the picked video. */
    private fun pickVideoFromHome(homeButton: Int): Intent {
        // The main screen starts the picker for a result, with data_type 2. The picker's list
        // loads asynchronously, so the first row is awaited before its icon is tapped. Next sets
        // the picker's result. Robolectric does not pass it back between activities built
        // separately, so it is handed to the main screen with receiveResult. The main screen then
        // starts the feature screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(homeButton).performClick()
        idle()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(2, pick.getIntExtra("data_type", 0))
        val select = Robolectric.buildActivity(SelectMediaActivity::class.java, pick).setup().get()
        val grid = select.findViewById<RecyclerView>(R.id.recycler_list_file)
        waitUntil("video list") { (grid.adapter?.itemCount ?: 0) > 0 }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_ico).performClick()
        idle()
        select.findViewById<View>(R.id.ib_next).performClick()
        shadowOf(main).receiveResult(pick, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idle()
        return shadowOf(main).nextStartedActivity
    }

    /** Runs the progress screen until it opens the result screen; returns the processed model and the flag. */
    private fun runProgress(intent: Intent, percents: MutableList<Float>? = null): Pair<CompressModel, Int> {
        // Started intents are recorded for the whole application. Clearing them stops an intent
        // left from an earlier step from passing the wait below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val progress = Robolectric.buildActivity(CompressResultActivity::class.java, intent).setup().get()
        val wave = progress.findViewById<WaveView>(R.id.waveView)
        waitUntil("result screen") {
            // Samples the wave's percent on every poll, so the caller can check how progress moved
            // over time.
            percents?.add(wave.getPercent())
            shadowOf(progress).peekNextStartedActivity() != null
        }
        val save = shadowOf(progress).nextStartedActivity
        lastSave = save
        assertEquals(SaveResultActivity::class.java.name, save.component!!.className)
        val list = save.getParcelableArrayListExtra<CompressModel>("data")!!
        // params_type tells the result screen which job produced the file: 1003 for compression
        // and 1004 for conversion in these tests.
        return list[0] to save.getIntExtra("params_type", 0)
    }

    /** Compress screen: tap a quality, optionally mute, 开始压缩; returns the progress screen's intent. */
    private fun compressIntent(start: Intent, quality: Int, mute: Boolean): Intent {
        // quality is a row position in the quality list. The for-result intent returned is the one
        // the progress screen is built from.
        val screen = Robolectric.buildActivity(CompressVideoActivity::class.java, start).setup().get()
        tapRow(screen.findViewById(R.id.rv_qlt), quality)
        if (mute) screen.findViewById<View>(R.id.ib_voice).performClick()
        screen.findViewById<View>(R.id.ib_compress).performClick()
        return shadowOf(screen).nextStartedActivityForResult.intent
    }

    @Test
    fun j7_compressAtTwoQualitiesAndMuted() {
        val source = video("clip.mp4", 5, true)
        val start = pickVideoFromHome(R.id.ib_video_compress)
        assertEquals(CompressVideoActivity::class.java.name, start.component!!.className)
        assertEquals(source.path, start.getStringExtra("img"))

        for (quality in listOf(0, 3)) {
            val (model, flag) = runProgress(compressIntent(start, quality, false))
            val out = File(model.desFilePath)
            assertEquals(1003, flag)
            assertTrue("quality $quality: ${out.length()} < ${source.length()}", out.length() in 1 until source.length())
            assertTrue(hasAudio(out))
        }

        // mute: audio is stripped first (0..50 on the wave), the compressor's progress maps onto 50..100
        val percents = mutableListOf<Float>()
        val (muted, _) = runProgress(compressIntent(start, 1, true), percents)
        val out = File(muted.desFilePath)
        assertTrue(out.length() in 1 until source.length())
        assertFalse(hasAudio(out))
        // Once the percent reaches 50, it never falls back below it.
        val afterHalf = percents.dropWhile { it < 50f }
        assertTrue(afterHalf.isNotEmpty() && afterHalf.all { it >= 50f })
        assertEquals(100f, percents.last(), 0.01f)

        // the result screen saves the compressed video into the app's video folder
        val save = Robolectric.buildActivity(SaveResultActivity::class.java, lastSave).setup().get()
        assertEquals("视频压缩完成", save.findViewById<TextView>(R.id.tvTipsResult).text.toString())
        save.findViewById<View>(R.id.tvSave).performClick()
        // The saved copy keeps the output's file name.
        waitUntil("saved video") { File(App.getInstance().videoDir, out.name).isFile }
    }

    @Test
    fun j7_levelAndBitRateArithmetic() {
        val source = video("rate.mp4", 5, true)
        val screen = Robolectric.buildActivity(CompressVideoActivity::class.java,
            Intent(App.getInstance(), CompressVideoActivity::class.java).putExtra("img", source.path)).setup().get()
        // This is the source's video stream bit rate, as reported by ffprobe.
        val bitRate = probe(source, "-select_streams", "v:0", "-show_entries", "stream=bit_rate").toLong()
        // the bar starts at 0: half the source's bit rate is shown
        assertEquals(ApkUtils.formatBitRate((bitRate * 0.5f).toLong()), screen.findViewById<TextView>(R.id.tv_seek_size).text.toString())
        assertEquals(40, screen.findViewById<SeekBar>(R.id.mSeekbar).max)
        screen.findViewById<SeekBar>(R.id.mSeekbar).progress = 40
        tapRow(screen.findViewById(R.id.rv_qlt), 2)
        screen.findViewById<View>(R.id.ib_compress).performClick()
        val sent = shadowOf(screen).nextStartedActivityForResult.intent
        val model = sent.getParcelableExtra<CompressModel>("data")!!
        assertEquals(5, model.compressNum) // 标准: 4 + 1
        assertEquals(2, model.compressIndex)
        // The factor is 0.5 with the bar at 0 and 0.9 with it at 40.
        assertEquals(0.9f, sent.getFloatExtra("bit", 0f), 0.0001f)
        assertTrue(sent.getBooleanExtra("has_voice", false))
        // formatBitRate divides by 1000 per unit step and keeps two decimals: 1800000 gives
        // "1.80Mbps" and 720000 gives "720.00Kbps".
        assertEquals("1.80Mbps", ApkUtils.formatBitRate(1_800_000))
        assertEquals("720.00Kbps", ApkUtils.formatBitRate(720_000))
    }

    @Test
    fun j7_shortClipIsCopiedAndCancelRemovesPartialOutput() {
        // under 4 s with sound: copied as it is
        val short = video("short.mp4", 2, true)
        val shortIntent = Intent(App.getInstance(), CompressResultActivity::class.java)
            .putExtra("data", CompressModel().apply { filePath = short.path }).putExtra("bool", true).putExtra("bit", 0.5f)
        assertTrue(File(runProgress(shortIntent).first.desFilePath).readBytes().contentEquals(short.readBytes()))

        // A 40-second clip at 640x480 is still being compressed when the test cancels it.
        val long = video("long.mp4", 40, true, "640x480")
        val intent = Intent(App.getInstance(), CompressResultActivity::class.java)
            .putExtra("data", CompressModel().apply { filePath = long.path }).putExtra("bool", true).putExtra("bit", 0.5f)
        val work = File(App.getInstance().workPath)
        // Files already in the work folder are noted, so outputs() lists only files made by this
        // run.
        val earlier = work.walk().toSet()
        fun outputs() = work.walk().filter { it.isFile && it.name.startsWith("VID_COMPRESS_") && it !in earlier }.toList()
        val progress = Robolectric.buildActivity(CompressResultActivity::class.java, intent).setup().get()
        // Cancelling only after some output has bytes shows that a file truly being written gets
        // removed.
        waitUntil("compression running") { outputs().any { it.length() > 0 } }
        progress.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(progress.isFinishing)
        waitUntil("partial output removed") { outputs().isEmpty() }
        // The extra real and looper time gives any late callback a chance to recreate a file or
        // open the result screen before the final checks.
        Thread.sleep(500)
        idle(500)
        assertTrue(outputs().isEmpty())
        assertNull(shadowOf(progress).peekNextStartedActivity())
    }

    @Test
    fun j8_convertToEachOfferedContainer() {
        val source = video("conv.mp4", 5, true)
        val start = pickVideoFromHome(R.id.ib_format_video)
        assertEquals(TransformVideoActivity::class.java.name, start.component!!.className)
        // Maps each format to a word that ffprobe's format_name or major_brand must contain. For
        // example, mov files report the brand qt.
        val expected = mapOf("mp4" to "isom", "mkv" to "matroska", "avi" to "avi", "mov" to "qt", "flv" to "flv", "3gp" to "3gp")
        ApkUtils.getVideoFormats().forEachIndexed { index, format ->
            val screen = Robolectric.buildActivity(TransformVideoActivity::class.java, start).setup().get()
            val rows = screen.findViewById<RecyclerView>(R.id.rv_format_type)
            val row = rows.findViewHolderForAdapterPosition(index)!!.itemView
            assertEquals(format, row.findViewById<TextView>(R.id.tv_file_name).text.toString())
            tapRow(rows, index)
            // mkv muted: the converted file has no audio stream; the others keep theirs
            if (format == "mkv") screen.findViewById<View>(R.id.ib_voice).performClick()
            screen.findViewById<View>(R.id.ib_compress).performClick()
            idle()
            val (model, flag) = runProgress(shadowOf(screen).nextStartedActivityForResult.intent)
            val out = File(model.desFilePath)
            assertEquals(1004, flag)
            assertEquals(format, out.extension)
            assertEquals(format, model.resultFormat)
            assertEquals(format != "mkv", hasAudio(out))
            // Joins the container name and the major brand, because some formats are identified
            // only by the brand.
            val name = probe(out, "-show_entries", "format=format_name") + " " + probe(out, "-show_entries", "format_tags=major_brand")
            assertTrue("$format: $name", name.contains(expected.getValue(format)))
            assertEquals(seconds(source), seconds(out), 0.2)
        }
        assertEquals(listOf("mp4", "mkv", "avi", "mov", "flv", "3gp"), ApkUtils.getVideoFormats())

        // a space in the file's path: it stays one argument of the remux
        val spaced = video("my clip.mp4", 2, true)
        // The progress screen is built directly with to_trans set. formatIndex 1 is mkv in the
        // offered list's order.
        val (model, _) = runProgress(Intent(App.getInstance(), CompressResultActivity::class.java).putExtra("bool", true)
            .putExtra("to_trans", true).putExtra("data", CompressModel().apply { filePath = spaced.path; formatIndex = 1 }))
        assertEquals(seconds(spaced), seconds(File(model.desFilePath)), 0.2)
    }

    @Test
    fun j8_unreadableVideoShowsError() {
        val bad = File(camera, "bad.mp4").apply { writeText("not a video") }
        val intent = Intent(App.getInstance(), CompressResultActivity::class.java).putExtra("bool", true)
            .putExtra("to_trans", true).putExtra("data", CompressModel().apply { filePath = bad.path })
        val progress = Robolectric.buildActivity(CompressResultActivity::class.java, intent).setup().get()
        waitUntil("error") { progress.isFinishing }
        assertEquals("转码失败，该视频格式不支持转码", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Sends down, move and up events at the same timestamp and a fixed height of 10. A handle is
     * moved from fromX to toX in one step.
     */
    private fun drag(bar: VideoCropSeekBar, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 10f, 0))
    }

    @Test
    fun j9_cropChosenRangeReturnsClip() {
        val source = video("crop.mp4", 5, true)
        // The controllers are kept, not just the activities, so the crop screen can be destroyed
        // and results delivered by hand.
        val compress = Robolectric.buildActivity(CompressVideoActivity::class.java,
            Intent(App.getInstance(), CompressVideoActivity::class.java).putExtra("img", source.path)).setup()
        compress.get().findViewById<View>(R.id.ib_crop).performClick()
        val cropIntent = shadowOf(compress.get()).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropVideoActivity::class.java, cropIntent).setup()
        // while the clip plays, its seek bar follows the player
        idle(1000)
        assertEquals(1000f, crop.get().findViewById<SeekBar>(R.id.seek_play_video).progress.toFloat(), 150f)
        val bar = crop.get().findViewById<VideoCropSeekBar>(R.id.video_crop_seek_bar)
        // h is 12 dp in pixels, taken as the width at each end of the bar outside the track.
        val h = 12 * bar.resources.displayMetrics.density
        val track = bar.width - 2 * h
        assertTrue(track > 0)
        assertEquals(6, crop.get().findViewById<android.widget.LinearLayout>(R.id.ll_time).childCount + 1)
        drag(bar, h, h + track * 0.2f)
        drag(bar, bar.width - h, h + track * 0.7f)
        // 20% of 5 s is 1 s, shown as "00:01".
        assertEquals("00:01", crop.get().findViewById<TextView>(R.id.tv_start_time).text.toString())
        // 70% of 5 s is 3.5 s, shown as "00:03", so the seconds are cut off rather than rounded.
        assertEquals("00:03", crop.get().findViewById<TextView>(R.id.tv_end_time).text.toString())
        // The chosen length is read from the bar in milliseconds, because the labels drop the
        // fraction.
        val chosen = (bar.getRightSlideMs() - bar.getLeftSlideMs()) / 1000.0
        crop.get().findViewById<View>(R.id.ib_sure).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).resultCode)
        val clip = shadowOf(crop.get()).resultIntent.getStringExtra("img")!!
        crop.pause().stop().destroy()
        // The crop screen's result is handed to the compress screen by hand, as with the picker.
        shadowOf(compress.get()).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop.get()).resultIntent)
        idle()
        assertTrue(File(clip).isFile)
        assertEquals(chosen, seconds(File(clip)), 0.3)
        // the next compression starts from the clip
        compress.get().findViewById<View>(R.id.ib_compress).performClick()
        val sent = shadowOf(compress.get()).nextStartedActivityForResult.intent
        // The clip's path travels as desFilePath of the model the compress screen sends.
        assertEquals(clip, sent.getParcelableExtra<CompressModel>("data")!!.desFilePath)
        // 保存 leaves no output in the work folder; the clip stays for a second 开始压缩 from the same screen
        val out = File(runProgress(sent).first.desFilePath)
        assertTrue(out.path.startsWith(App.getInstance().workPath))
        Robolectric.buildActivity(SaveResultActivity::class.java, lastSave).setup().get().findViewById<View>(R.id.tvSave).performClick()
        // Saving moves the output out of the work folder into the video folder, while the clip
        // itself stays in place.
        waitUntil("output removed from the work folder") { !out.exists() }
        assertTrue(File(App.getInstance().videoDir, out.name).isFile)
        assertTrue(File(clip).isFile)
        compress.get().findViewById<View>(R.id.ib_compress).performClick()
        assertTrue(File(runProgress(shadowOf(compress.get()).nextStartedActivityForResult.intent).first.desFilePath).length() > 0)

        // the whole video chosen: no clip is made, nothing returned
        val whole = Robolectric.buildActivity(CropVideoActivity::class.java, cropIntent).setup().get()
        whole.findViewById<View>(R.id.ib_sure).performClick()
        idle()
        assertTrue(whole.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(whole).resultCode)
    }

    @Test
    fun j9_tooShortToCrop() {
        val short = video("tiny.mp4", 2, false)
        val screen = Robolectric.buildActivity(TransformVideoActivity::class.java,
            Intent(App.getInstance(), TransformVideoActivity::class.java).putExtra("img", short.path)).setup().get()
        assertEquals("00:02", screen.findViewById<TextView>(R.id.tv_duration).text.toString())
        screen.findViewById<View>(R.id.ib_crop).performClick()
        assertEquals("视频时长过短，不可再进行裁剪~", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun j10_playScreenFollowsPlayer() {
        val source = video("play.mp4", 5, true)
        val compress = Robolectric.buildActivity(CompressVideoActivity::class.java,
            Intent(App.getInstance(), CompressVideoActivity::class.java).putExtra("img", source.path)).setup().get()
        compress.findViewById<View>(R.id.img_play).performClick()
        val playIntent = shadowOf(compress).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, playIntent.component!!.className)
        val play = Robolectric.buildActivity(PlayVideoActivity::class.java, playIntent).setup().get()
        val time = play.findViewById<TextView>(R.id.tv_time)
        val seek = play.findViewById<SeekBar>(R.id.seek_play_video)
        assertEquals("00:00/00:05", time.text.toString())
        // The bar's maximum is the clip's length in milliseconds, within 2 ms of ffprobe's
        // duration.
        assertEquals(seconds(source) * 1000, seek.max.toDouble(), 2.0)
        idle(2000)
        assertEquals("00:02/00:05", time.text.toString())
        assertEquals(2000f, seek.progress.toFloat(), 150f)

        play.findViewById<View>(R.id.qib_play).performClick() // pause
        idle(2000)
        // While paused, the label stays at two seconds even though 2 seconds of looper time pass.
        assertEquals("00:02/00:05", time.text.toString())
        play.findViewById<View>(R.id.qib_play).performClick() // play on
        idle(2000)
        assertEquals("00:03/00:05", time.text.toString())
        assertEquals(4000f, seek.progress.toFloat(), 150f)
    }
}
