package com.velvelix.zhuo.das

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.activity.ClearApksActivity
import com.velvelix.zhuo.das.activity.ClearBigFileActivity
import com.velvelix.zhuo.das.activity.ClearResembleActivity
import com.velvelix.zhuo.das.activity.ClearScreenshotsActivity
import com.velvelix.zhuo.das.activity.CompressPicActivity
import com.velvelix.zhuo.das.activity.LargePicClearActivity
import com.velvelix.zhuo.das.activity.PickerMediaActivity
import com.velvelix.zhuo.das.activity.SelectMediaActivity
import com.velvelix.zhuo.das.activity.SmallPicClearActivity
import com.velvelix.zhuo.das.entity.ClearResembleModel
import com.velvelix.zhuo.das.util.SimilarityUtils
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** J12–J19: the cleaning screens and the picker screen, on files placed in the device's storage. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
class CleanJobsTest {
    private val storage get() = Environment.getExternalStorageDirectory()
    private val storagePermission = Manifest.permission.MANAGE_EXTERNAL_STORAGE

    /**
     * As on a device: the public folders (DCIM, Movies, …) lie in the shared storage, and all-files
     * access follows the permission while its app op is at its default.
     */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT
        )
        shadowOf(app).grantPermissions(storagePermission)
    }

    private fun file(path: String, bytes: Int, minutesAgo: Long = 0): File = File(storage, path).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(bytes) { (it % 251).toByte() })
        setLastModified(1_700_000_000_000L - minutesAgo * 60_000)
    }

    /** [pattern] 0 gives stripes, any other value checks; [dot] paints a small mark. */
    private fun picture(path: String, pattern: Int, dot: Boolean = false, minutesAgo: Long = 0): File {
        val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        for (x in 0 until 160) for (y in 0 until 120) {
            val v = if (pattern == 0) (x * 255 / 160) else ((x / 20 + y / 20) % 2) * 200
            bitmap.setPixel(x, y, if (dot && x < 8 && y < 8) Color.RED else Color.rgb(v, (v + 60) % 256, 255 - v))
        }
        return File(storage, path).apply {
            parentFile!!.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            setLastModified(1_700_000_000_000L - minutesAgo * 60_000)
        }
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private var threadsBefore: Set<Thread> = emptySet()

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        threadsBefore = Thread.getAllStackTraces().keys
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A worker thread started since the screen opened, or a coroutine of its lifecycle scope, still running. */
    private fun busy(screen: Activity): Any? =
        Thread.getAllStackTraces().keys.firstOrNull { it !in threadsBefore && it.name.startsWith("Thread-") }
            ?: (screen as LifecycleOwner).lifecycleScope.coroutineContext.job.children.firstOrNull { it.isActive }

    /** Waits until every scan and clean the screen has started has ended and what it posted has run. */
    private fun settle(screen: Activity) = waitUntil("the work of ${screen.javaClass.simpleName}") {
        if (busy(screen) != null) return@waitUntil false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        busy(screen) == null
    }

    private fun list(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(activity: Activity, id: Int) = (list(activity, id).adapter as BaseQuickAdapter<T, *>).data

    private fun names(activity: Activity, id: Int) = data<Any>(activity, id).map { File(if (it is MediaModel) it.path else it as String).name }

    private fun row(activity: Activity, id: Int, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return list(activity, id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun confirmDialog() = click(find(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!)

    @Test
    fun j12_albumCleanDeletesPickedImages() {
        val a = picture("DCIM/Camera/a.png", 0, minutesAgo = 1)
        val b = picture("DCIM/Camera/b.png", 1, minutesAgo = 2)
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectMediaActivity::class.java)
            .putExtra("clear_type", 1).putExtra("icon_res_id", R.mipmap.ic_tip_album)
        val select = start(SelectMediaActivity::class.java, intent)
        settle(select)
        assertEquals(listOf("a.png", "b.png"), names(select, R.id.recycler_list_file))
        click(row(select, R.id.recycler_list_file, 0).findViewById(R.id.img_ico))
        click(select.findViewById(R.id.ib_next))
        settle(select)
        assertEquals(listOf("b.png"), names(select, R.id.recycler_list_file))
        assertFalse(a.exists())
        assertTrue(b.exists())
    }

    @Test
    fun j13_similarPhotosGroupedAndPickedOneDeleted_permissionFirst() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(storagePermission)
        val first = picture("DCIM/Camera/p1.png", 0)
        val near = picture("Pictures/p2.png", 0, dot = true)
        picture("Download/other.png", 1)
        val screen = start(ClearResembleActivity::class.java)
        val grantButton = find(screen.findViewById(R.id.loading_view), "授予权限")!!
        assertTrue(grantButton.isShown)
        shadowOf(app).grantPermissions(storagePermission)
        click(grantButton)
        settle(screen)
        assertEquals(listOf(setOf(first.path, near.path)), data<ClearResembleModel>(screen, R.id.recycler_img).map { it.imgs.toSet() })
        val group = row(screen, R.id.recycler_img, 0)
        assertEquals("相似图片1", group.findViewById<TextView>(R.id.idItemTitleTv).text.toString())
        click(group.findViewById(R.id.idItemImgCheckedIv))
        assertEquals("1", screen.findViewById<TextView>(R.id.iv_text_select_num).text.toString())
        click(screen.findViewById(R.id.ib_next))
        confirmDialog()
        settle(screen)
        assertTrue(data<Any>(screen, R.id.recycler_img).isEmpty())
        assertEquals("0", screen.findViewById<TextView>(R.id.iv_text_select_num).text.toString())
        assertTrue(near.exists() != first.exists())
    }

    @Test
    fun j14_screenshotsOfBothFoldersListedSortedAndDeleted_permissionFirst() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(storagePermission)
        val s1 = picture("DCIM/Screenshots/s1.png", 0, minutesAgo = 5)
        picture("Pictures/Screenshots/s2.png", 1, minutesAgo = 1)
        picture("Pictures/Screenshots/s3.png", 1, dot = true, minutesAgo = 9)
        picture("DCIM/Camera/photo.png", 0)
        val screen = start(ClearScreenshotsActivity::class.java)
        val files = list(screen, R.id.recycler_list_file)
        assertTrue(find(files, app.getString(R.string.clean_no_permission)) != null)
        shadowOf(app).grantPermissions(storagePermission)
        click(find(files, app.getString(R.string.clean_no_permission))!!.parent as View)
        settle(screen)
        assertEquals(listOf("s1.png", "s2.png", "s3.png"), names(screen, R.id.recycler_list_file))
        click(screen.findViewById(R.id.ll_sort))
        settle(screen)
        assertEquals(listOf("s3.png", "s1.png", "s2.png"), names(screen, R.id.recycler_list_file))
        click(row(screen, R.id.recycler_list_file, 1).findViewById(R.id.img_ico))
        click(screen.findViewById(R.id.ib_next))
        settle(screen)
        assertEquals(listOf("s3.png", "s2.png"), names(screen, R.id.recycler_list_file))
        assertFalse(s1.exists())
    }

    private fun apk(path: String, label: String): File {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "apk-$label").apply { mkdirs() }
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="org.example.$label"
              android:versionCode="3" android:versionName="1.$label"><application android:label="$label"/></manifest>"""
        )
        val out = File(storage, path).apply { parentFile!!.mkdirs() }
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path, "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", out.path).redirectErrorStream(true).start()
        assertEquals(aapt.inputStream.bufferedReader().readText(), 0, aapt.waitFor())
        return out
    }

    @Test
    fun j15_apksListedWithInfoSortedAndDeleted() {
        val one = apk("Download/one.apk", "one").apply { setLastModified(1_700_000_000_000L) }
        val two = apk("two.apk", "two").apply { setLastModified(1_600_000_000_000L) }
        apk("Android/data/x/hidden.apk", "three")
        file("notes.txt", 10)
        val screen = start(ClearApksActivity::class.java)
        settle(screen)
        click(screen.findViewById(R.id.ll_sort))
        assertEquals(listOf("two.apk", "one.apk"), names(screen, R.id.recycler_list_file))
        val info = row(screen, R.id.recycler_list_file, 1).findViewById<TextView>(R.id.tv_data).text.toString()
        assertTrue(info, info.contains("-v1.one-"))
        click(screen.findViewById(R.id.ll_sort))
        assertEquals(listOf("one.apk", "two.apk"), names(screen, R.id.recycler_list_file))
        click(row(screen, R.id.recycler_list_file, 0))
        assertEquals("1", screen.findViewById<TextView>(R.id.iv_text_select_num).text.toString())
        click(screen.findViewById(R.id.ib_next))
        settle(screen)
        assertEquals(listOf("two.apk"), names(screen, R.id.recycler_list_file))
        assertFalse(one.exists())
        assertTrue(two.exists())
    }

    @Test
    fun j16_bigFilesOverTheirThresholdsListedAndDeleted() {
        val mib = 1024 * 1024
        val bigImage = file("DCIM/Camera/big.jpg", 3 * mib / 2 + 1, minutesAgo = 1)
        file("DCIM/Camera/edge.jpg", 3 * mib / 2)
        val bigVideo = file("Movies/big.mp4", 10 * mib + 1, minutesAgo = 2)
        file("Movies/edge.mp4", 10 * mib)
        file("Android/media/x/hidden.jpg", 2 * mib)
        val screen = start(ClearBigFileActivity::class.java)
        settle(screen)
        assertEquals(listOf("big.jpg", "big.mp4"), names(screen, R.id.recycler_list_file))
        click(screen.findViewById(R.id.ll_sort))
        settle(screen)
        assertEquals(listOf("big.mp4", "big.jpg"), names(screen, R.id.recycler_list_file))
        click(row(screen, R.id.recycler_list_file, 0))
        click(screen.findViewById(R.id.ib_next))
        settle(screen)
        assertEquals(listOf("big.jpg"), names(screen, R.id.recycler_list_file))
        assertFalse(bigVideo.exists())
        assertTrue(bigImage.exists())
    }

    /** Picks two of the three listed files, cleans them, then picks one: the counter reads 1. */
    private fun cleanTwoThenPickOne(screen: Activity, pick: (View) -> View = { it.findViewById(R.id.img_ico) }) {
        val counter = screen.findViewById<TextView>(R.id.iv_text_select_num)
        settle(screen)
        assertEquals(3, names(screen, R.id.recycler_list_file).size)
        click(pick(row(screen, R.id.recycler_list_file, 0)))
        click(pick(row(screen, R.id.recycler_list_file, 1)))
        assertEquals("2", counter.text.toString())
        click(screen.findViewById(R.id.ib_next))
        settle(screen)
        assertEquals(1, names(screen, R.id.recycler_list_file).size)
        click(pick(row(screen, R.id.recycler_list_file, 0)))
        assertEquals(screen.javaClass.simpleName, "1", counter.text.toString())
    }

    @Test
    fun afterACleanNothingStaysPicked() {
        for (i in 1..3) picture("DCIM/Camera/c$i.png", i % 2, minutesAgo = i.toLong())
        val album = start(SelectMediaActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SelectMediaActivity::class.java).putExtra("clear_type", 1))
        click(album.findViewById(R.id.ib_slt_more))
        cleanTwoThenPickOne(album)
        for (i in 1..3) picture("DCIM/Screenshots/s$i.png", i % 2, minutesAgo = i.toLong())
        cleanTwoThenPickOne(start(ClearScreenshotsActivity::class.java))
        for (i in 1..3) apk("Download/a$i.apk", "a$i")
        cleanTwoThenPickOne(start(ClearApksActivity::class.java)) { it }
        for (i in 1..3) file("Movies/big$i.mp4", 10 * 1024 * 1024 + 1, minutesAgo = i.toLong())
        cleanTwoThenPickOne(start(ClearBigFileActivity::class.java)) { it }
    }

    private fun checkAllAndDelete(screen: Activity) {
        click(screen.findViewById(R.id.qtv_all_check))
        assertTrue(screen.findViewById<TextView>(R.id.qtv_delete).text.startsWith("删除2张("))
        click(screen.findViewById(R.id.qtv_delete))
        confirmDialog()
    }

    @Test
    fun j17_largePicturesCheckedAllAndDeleted() {
        val large = listOf(file("DCIM/Camera/l1.jpg", 2 * 1024 * 1024), file("Pictures/l2.png", 1572865))
        val kept = listOf(file("DCIM/Camera/mid.jpg", 1572864), file("Movies/v.mp4", 3 * 1024 * 1024))
        val screen = start(LargePicClearActivity::class.java)
        waitUntil("large pictures") { data<Any>(screen, R.id.recycler_screenshot).size == 2 }
        checkAllAndDelete(screen)
        waitUntil("deleted") { data<Any>(screen, R.id.recycler_screenshot).isEmpty() }
        assertTrue(large.none { it.exists() } && kept.all { it.exists() })
    }

    @Test
    fun j18_smallPicturesCheckedAllAndDeleted() {
        val small = listOf(file("DCIM/Camera/s1.jpg", 2000), file("Pictures/s2.png", 102399))
        val kept = file("DCIM/Camera/normal.jpg", 102400)
        val screen = start(SmallPicClearActivity::class.java)
        waitUntil("small pictures") { data<Any>(screen, R.id.recycler_screenshot).size == 2 }
        checkAllAndDelete(screen)
        waitUntil("deleted") { data<Any>(screen, R.id.recycler_screenshot).isEmpty() }
        assertTrue(small.none { it.exists() } && kept.exists())
    }

    @Test
    fun j19_pickerHandsCheckedPicturesToCompression() {
        picture("DCIM/Camera/a.png", 0, minutesAgo = 1)
        picture("DCIM/Camera/b.png", 1, minutesAgo = 2)
        file("Movies/v.mp4", 1000)
        val host = start(Activity::class.java)
        PickerMediaActivity.launch(host, 1)
        val screen = start(PickerMediaActivity::class.java, shadowOf(host).nextStartedActivity)
        waitUntil("pictures") { data<Any>(screen, R.id.recycler_picker_media).size == 2 }
        click(row(screen, R.id.recycler_picker_media, 1))
        click(screen.findViewById(R.id.top_bar_right_text))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(CompressPicActivity::class.java.name, next.component!!.className)
        val picked = next.getParcelableArrayListExtra<MediaModel>("data")!!
        assertEquals(listOf("b.png"), picked.map { File(it.path).name })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun similarityGroupsNearDuplicatesOnly() {
        picture("a/stripes.png", 0)
        picture("b/stripes-marked.png", 0, dot = true)
        picture("c/checks.png", 1)
        picture("c/checks-marked.png", 1, dot = true)
        File(storage, "d").mkdirs()
        val flatRed = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val flatBlue = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        File(storage, "d/red.png").outputStream().use { flatRed.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(storage, "d/blue.png").outputStream().use { flatBlue.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file("e/broken.png", 500)
        var groups: List<List<String>> = emptyList()
        runBlocking { SimilarityUtils.reloadSimilarImages { found -> groups = found.map { g -> g.imgs.map { File(it).name }.sorted() } } }
        assertEquals(setOf(listOf("stripes-marked.png", "stripes.png"), listOf("checks-marked.png", "checks.png")), groups.toSet())
    }
}
