/*
 * Robolectric tests for ZipActivity, the screen that packs picked files into an archive. setUp
 * gives the emulated device a storage volume, grants all-files access and writes two files of
 * seeded random bytes, one with a space in its name. openAndPick starts the activity, waits for
 * its list to fill and ticks rows by clicking their icons. nameDialog then presses next and
 * confirms a name. Because loading and zipping finish later, every check that depends on them goes
 * through waitFor, which keeps running the main looper until the expected state appears.
 */
package com.velvelix.zhuo.das

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.velvelix.zhuo.das.activity.ZipActivity
import com.velvelix.zhuo.das.adapter.MediaListAdapter
import com.velvelix.zhuo.das.util.CommandBuilder
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ZipActivityTest {
    /**
     * A getter rather than a stored value, so each use reads the running application; the cast
     * fails unless that application is an App.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App
    private lateinit var first: File
    private lateinit var second: File

    @Before
    fun setUp() {
        // a device with a storage volume, and all-files access granted
        ShadowEnvironment.addExternalDir("storage")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        // Fixed seeds (1 and 2) give the same 3000 and 5000 bytes on every run, so the archive
        // entries can be compared byte for byte.
        first = File(dir, "my photo.jpg").apply { writeBytes(Random(1).nextBytes(3000)) }
        second = File(dir, "b.png").apply { writeBytes(Random(2).nextBytes(5000)) }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 20 s, sleeping 20 ms and then idling the main looper so that callbacks
        // posted from background work run; the last assertTrue fails the test if time runs out.
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Opens the screen as Home does, waits for the files and ticks the given ones. */
    private fun openAndPick(vararg files: File): ZipActivity {
        val activity = Robolectric.buildActivity(ZipActivity::class.java, Intent(app, ZipActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_list_file)
        val adapter = list.adapter as MediaListAdapter
        // Two entries means the files from setUp have both been listed.
        waitFor { adapter.data.size >= 2 }
        for (file in files) {
            val position = adapter.data.indexOfFirst { it.path == file.absolutePath }
            // A RecyclerView binds holders only for rows on screen, so it scrolls first and waits
            // until the row's holder exists.
            list.scrollToPosition(position)
            waitFor { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.img_ico).performClick()
        }
        return activity
    }

    private fun nameDialog(activity: ZipActivity, name: String) {
        activity.findViewById<android.view.View>(R.id.ib_next).performClick()
        // Runs the posted work so that the name dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.input_edit).setText(name)
        dialog.findViewById<android.view.View>(R.id.input_confirm).performClick()
    }

    @Test
    fun zipsPickedFilesIntoSaveFolder() {
        val activity = openAndPick(first, second)
        nameDialog(activity, "my files")
        val archive = File(app.getSavePath(), "my files.zip")
        // Zipping ends asynchronously, so the test waits for the success toast before it opens the
        // archive.
        waitFor { ShadowToast.getTextOfLatestToast() == "压缩成功" }
        assertTrue(activity.isFinishing)
        ZipFile(archive).use { zip ->
            assertEquals(setOf("my photo.jpg", "b.png"), zip.entries().toList().map { it.name }.toSet())
            for (file in listOf(first, second)) {
                assertArrayEquals(file.readBytes(), zip.getInputStream(zip.getEntry(file.name)).readBytes())
            }
        }
    }

    @Test
    fun refusesEmptySelectionAndTakenName() {
        // No file is ticked, so next must be refused with a toast.
        val activity = openAndPick()
        activity.findViewById<android.view.View>(R.id.ib_next).performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())

        // An archive already holds the name; the test checks that it is left unchanged, the dialog
        // stays open and the activity keeps running.
        val taken = File(app.getSavePath(), "old.zip").apply { writeText("kept") }
        val picked = openAndPick(first)
        nameDialog(picked, "old")
        assertEquals("已存在相同名称文件~", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("kept", taken.readText())
        assertFalse(picked.isFinishing)
    }

    @Test
    fun commandQuotesEveryPath() {
        // ZipActivity joins each picked path as "' '" + path
        val joined = "' '/sdcard/DCIM/my photo.jpg' '/sdcard/b.png"
        // The joined string opens with "' '", which closes the quote opened before the output path
        // and opens one for the first source; the trailing quote closes the last source.
        assertEquals(
            "7z a -tzip '/sdcard/PhoneToolbox/my files.zip' '/sdcard/DCIM/my photo.jpg' '/sdcard/b.png'",
            CommandBuilder.build(joined, "/sdcard/PhoneToolbox/my files.zip", "zip")
        )
    }
}
