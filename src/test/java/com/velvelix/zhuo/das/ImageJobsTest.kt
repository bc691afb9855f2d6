package com.velvelix.zhuo.das

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvelix.zhuo.das.activity.CompressPicActivity
import com.velvelix.zhuo.das.activity.CompressResultActivity
import com.velvelix.zhuo.das.activity.MainActivity
import com.velvelix.zhuo.das.activity.SaveResultActivity
import com.velvelix.zhuo.das.activity.SelectMediaActivity
import com.velvelix.zhuo.das.activity.TransformPicActivity
import com.velvelix.zhuo.das.config.AppConfig
import com.velvelix.zhuo.das.entity.CompressModel
import com.velvelix.zhuo.das.server.AppServerStub
import com.velvelix.zhuo.das.util.ApkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Random

/** J5 image compression and J6 image format conversion, from the Home buttons to the saved files. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
class ImageJobsTest {
    private lateinit var camera: File
    private val server = AppServerStub()

    @After
    fun stopServer() = server.stop()

    @Before
    fun setUp() {
        AppConfig.baseUrl = server.start(0)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
    }

    /** A noisy photo-like picture, written the way a camera app would. */
    private fun photo(name: String, format: Bitmap.CompressFormat, minutesAgo: Long, folder: File = camera): File {
        val random = Random(name.hashCode().toLong())
        val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)
        for (x in 0 until 120) for (y in 0 until 90) {
            bitmap.setPixel(x, y, Color.rgb(x * 2 + random.nextInt(20), y * 2 + random.nextInt(20), random.nextInt(255)))
        }
        val file = File(folder.apply { mkdirs() }, name)
        file.outputStream().use { bitmap.compress(format, 100, it) }
        file.setLastModified(1_700_000_000_000L - minutesAgo * 60_000)
        return file
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun grid(select: Activity) = select.findViewById<RecyclerView>(R.id.recycler_list_file)

    private fun tapGridItem(select: Activity, position: Int) {
        grid(select).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.img_ico).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Home button → picker screen (as HomeFragment launches it); returns main and picker. */
    private fun openPicker(homeButton: Int): Pair<MainActivity, Pair<Intent, SelectMediaActivity>> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(homeButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        val select = Robolectric.buildActivity(SelectMediaActivity::class.java, pick).setup().get()
        waitUntil("media list") { (grid(select).adapter?.itemCount ?: 0) > 0 }
        return main to (pick to select)
    }

    /** Multi-select, tap the first [count] pictures, 下一步, and hand the result back to Home. */
    private fun pickAndReturn(homeButton: Int, count: Int): Intent {
        val (main, p) = openPicker(homeButton)
        val (pick, select) = p
        select.findViewById<View>(R.id.ib_slt_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 0 until count) tapGridItem(select, i)
        select.findViewById<View>(R.id.ib_next).performClick()
        shadowOf(main).receiveResult(pick, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    /** Runs the progress screen, titled [title], to its end and returns the result screen it opens. */
    private fun runToSaveScreen(progressIntent: Intent, title: String): SaveResultActivity {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val progress = Robolectric.buildActivity(CompressResultActivity::class.java, progressIntent).setup().get()
        waitUntil("result screen") { shadowOf(progress).peekNextStartedActivity() != null }
        assertEquals(title, progress.findViewById<TextView>(R.id.tv_1).text.toString())
        val saveIntent = shadowOf(progress).nextStartedActivity
        return Robolectric.buildActivity(SaveResultActivity::class.java, saveIntent).setup().get()
    }

    private fun saveAll(save: SaveResultActivity): List<File> {
        val folder = File(App.getInstance().imageDir)
        save.findViewById<View>(R.id.tvSave).performClick()
        waitUntil("saved files") {
            ShadowDialog.getShownDialogs().any { d -> ArrayList<View>().also { d.window!!.decorView.findViewsWithText(it, "保存成功", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        }
        return folder.listFiles()!!.sortedBy { it.name }
    }

    private fun rowText(save: SaveResultActivity, list: Int, position: Int = 0): String =
        save.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<TextView>(R.id.idOriginalCompressTv).text.toString()

    private fun magic(file: File): String {
        val b = file.readBytes()
        return when {
            b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() -> "jpeg"
            b[0] == 0x89.toByte() && String(b, 1, 3) == "PNG" -> "png"
            String(b, 0, 2) == "BM" -> "bmp"
            String(b, 0, 4) == "RIFF" && String(b, 8, 4) == "WEBP" -> "webp"
            else -> "unknown"
        }
    }

    @Test
    fun j5_twoImagesCompressedSmallerIntoImageFolder() {
        val a = photo("a.jpg", Bitmap.CompressFormat.JPEG, 0)
        // a dot in a folder's name, as in a date
        val b = photo("b.jpg", Bitmap.CompressFormat.JPEG, 1, File(camera, "trip.2024"))
        val compressIntent = pickAndReturn(R.id.ib_img_compress, 2)
        assertEquals(CompressPicActivity::class.java.name, compressIntent.component!!.className)
        val compress = Robolectric.buildActivity(CompressPicActivity::class.java, compressIntent).setup().get()
        waitUntil("size after") { compress.findViewById<TextView>(R.id.tv_after_size).text.isNotEmpty() }
        val before = compress.findViewById<TextView>(R.id.tv_bf_size).text.toString()
        assertEquals(com.velvelix.zhuo.das.util.FileUtils.formatFileSize(a.length()), before)

        // the second picture at 中等: its estimate and preview are what 压缩 then writes for it
        val firstEstimate = compress.findViewById<TextView>(R.id.tv_after_size).text.toString()
        compress.findViewById<RecyclerView>(R.id.rv_pics).scrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        compress.findViewById<RecyclerView>(R.id.rv_qlt).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(com.velvelix.zhuo.das.util.FileUtils.formatFileSize(b.length()), compress.findViewById<TextView>(R.id.tv_bf_size).text.toString())
        waitUntil("estimate of the second") { compress.findViewById<TextView>(R.id.tv_after_size).text.toString() != firstEstimate }
        val estimate = compress.findViewById<TextView>(R.id.tv_after_size).text.toString()

        // press and hold shows the compressed preview; letting go hides it
        val hold = compress.findViewById<View>(R.id.ib_preview)
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // written, not only created
        waitUntil("preview file") { (File(App.getInstance().cachePath).listFiles()!!.firstOrNull()?.length() ?: 0L) > 0L }
        assertEquals(estimate, com.velvelix.zhuo.das.util.FileUtils.formatFileSize(File(App.getInstance().cachePath).listFiles()!![0].length()))
        assertEquals(View.VISIBLE, compress.findViewById<View>(R.id.img_preview).visibility)
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(View.INVISIBLE, compress.findViewById<View>(R.id.img_preview).visibility)

        compress.findViewById<View>(R.id.ib_compress).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(compress).nextStartedActivityForResult.intent
        // 中等 (level 4) went to the second picture, the one on screen; the first keeps its own
        assertEquals(listOf(9, 4), sent.getParcelableArrayListExtra<CompressModel>("data")!!.map { it.compressNum })
        val save = runToSaveScreen(sent, "图片压缩")
        assertTrue(rowText(save, R.id.rvOriginalImage).startsWith("原始大小:"))
        assertTrue(rowText(save, R.id.rvCompressImage).matches(Regex("压缩大小:[0-9.]+K?B")))
        assertEquals("压缩大小:$estimate", rowText(save, R.id.rvCompressImage, 1))
        // tapping an original opens it in the image preview
        save.findViewById<RecyclerView>(R.id.rvOriginalImage).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing && preview.window!!.decorView.findViewWithTag<View>(a.path) != null)
        preview.dismiss()
        val saved = saveAll(save)
        assertEquals(2, saved.size)
        val originals = listOf(a, b)
        saved.forEach { out ->
            assertEquals("jpeg", magic(out))
            assertTrue("${out.length()} < originals", out.length() < originals.minOf { it.length() })
        }
    }

    @Test
    fun j6_twoImagesConvertedToEachOfferedFormat() {
        val a = photo("a.jpg", Bitmap.CompressFormat.JPEG, 0)
        photo("b.png", Bitmap.CompressFormat.PNG, 1)
        val transformIntent = pickAndReturn(R.id.ib_format_pic, 2)
        assertEquals(TransformPicActivity::class.java.name, transformIntent.component!!.className)
        val expected = mapOf("jpg" to "jpeg", "png" to "png", "jpeg" to "jpeg", "bmp" to "bmp", "webp" to "webp")
        ApkUtils.getFormatList().forEachIndexed { index, format ->
            File(App.getInstance().imageDir).listFiles()?.forEach { it.delete() }
            val transform = Robolectric.buildActivity(TransformPicActivity::class.java, transformIntent).setup().get()
            val formats = transform.findViewById<RecyclerView>(R.id.rv_qlt)
            formats.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
            transform.findViewById<View>(R.id.ib_bottom_btn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val save = runToSaveScreen(shadowOf(transform).nextStartedActivityForResult.intent, "格式转换")
            val saved = saveAll(save)
            assertEquals(format, 2, saved.size)
            saved.forEach { assertEquals(format, expected[format], magic(it)) }
            if (format == "jpg") {
                // unchanged format: the file is copied as it is
                assertTrue(saved.any { it.readBytes().contentEquals(a.readBytes()) })
            }
        }
    }

    @Test
    fun picker_emptySelectionAndLimit() {
        for (i in 0 until 10) photo("p$i.jpg", Bitmap.CompressFormat.JPEG, i.toLong())
        val (_, p) = openPicker(R.id.ib_img_compress)
        val select = p.second
        select.findViewById<View>(R.id.ib_next).performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        assertTrue(!select.isFinishing)

        select.findViewById<View>(R.id.ib_slt_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 0 until 10) tapGridItem(select, i)
        assertEquals("图片最多选择数为9", ShadowToast.getTextOfLatestToast())
        assertEquals("9", select.findViewById<TextView>(R.id.iv_text_select_num).text.toString())
    }

    @Test
    fun compressLevel_isQualityTimesSeekStep() {
        val a = photo("a.jpg", Bitmap.CompressFormat.JPEG, 0)
        val model = com.doris.media.picker.model.MediaModel(a.path, a.name, 1, a.length(), a.lastModified())
        val compress = Robolectric.buildActivity(
            CompressPicActivity::class.java,
            Intent().putParcelableArrayListExtra("data", arrayListOf(model))
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // 中等 (level 4) at seek step 5 of 10: 4 × 5 = 20
        compress.findViewById<SeekBar>(R.id.mSeekbar).progress = 4
        compress.findViewById<RecyclerView>(R.id.rv_qlt).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("50%", compress.findViewById<TextView>(R.id.tv_seek_size).text.toString())
        compress.findViewById<View>(R.id.ib_compress).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(compress).nextStartedActivityForResult.intent
        assertEquals(20, started.getIntExtra("compress_index", -1))
        // 无损 (level 9) at the top step: 9 × 10 = 90
        compress.findViewById<SeekBar>(R.id.mSeekbar).progress = 9
        compress.findViewById<RecyclerView>(R.id.rv_qlt).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        compress.findViewById<View>(R.id.ib_compress).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(90, shadowOf(compress).nextStartedActivityForResult.intent.getIntExtra("compress_index", -1))
    }
}
