package com.velvelix.zhuo.das.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.entity.ClearResembleModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * Finds groups of similar pictures on the device's storage. Each picture is decoded small and
 * reduced to a difference hash (64 bits: is each pixel of a 9x8 grey copy brighter than its right
 * neighbour) and its mean colour. A picture joins the first group whose first picture differs in at
 * most [MAX_HASH_DISTANCE] hash bits and at most [MAX_COLOR_DISTANCE] in each mean colour channel.
 * Only groups of two or more pictures are kept.
 */
object SimilarityUtils {
    private const val MAX_HASH_DISTANCE = 10
    private const val MAX_COLOR_DISTANCE = 40

    private val scanCompleted = MutableLiveData(false)
    private var similarList: List<ClearResembleModel> = emptyList()
    private val waiting = ArrayList<(List<ClearResembleModel>) -> Unit>()
    private var scanning = false

    private class Fingerprint(val path: String, val hash: Long, val color: IntArray)

    /** True once a scan has finished; [getSimilarList] then holds its groups. */
    @JvmStatic
    fun getScanCompleted(): LiveData<Boolean> = scanCompleted

    /** The groups of the last finished scan. */
    @JvmStatic
    fun getSimilarList(): List<ClearResembleModel> = similarList

    /**
     * Scans on a worker thread and hands the groups to the callback on that thread. A call made
     * while a scan runs gets that scan's result.
     */
    @JvmStatic
    fun loadSimilarImages(callback: (List<ClearResembleModel>) -> Unit) {
        synchronized(this) {
            waiting.add(callback)
            if (scanning) return
            scanning = true
        }
        thread {
            val groups = scan()
            val callbacks: List<(List<ClearResembleModel>) -> Unit>
            synchronized(this) {
                similarList = groups
                scanning = false
                callbacks = ArrayList(waiting)
                waiting.clear()
            }
            scanCompleted.postValue(true)
            callbacks.forEach { it(groups) }
        }
    }

    /** Scans again off the caller's thread; the callback runs on the caller's thread. */
    suspend fun reloadSimilarImages(callback: (List<ClearResembleModel>) -> Unit) {
        val groups = withContext(Dispatchers.IO) { scan() }
        synchronized(this) { similarList = groups }
        callback(groups)
    }

    private fun scan(): List<ClearResembleModel> {
        val pictures = ArrayList<MediaModel>()
        val done = CountDownLatch(1)
        MediaUtils.loadImage(App.getContext()) {
            pictures.addAll(it)
            done.countDown()
        }
        done.await()

        val groups = ArrayList<ArrayList<Fingerprint>>()
        for (picture in pictures) {
            val print = fingerprint(picture.path) ?: continue
            val group = groups.firstOrNull { isSimilar(it[0], print) }
            if (group != null) group.add(print) else groups.add(arrayListOf(print))
        }
        return groups.filter { it.size > 1 }.map { group ->
            ClearResembleModel().apply { imgs = ArrayList(group.map { it.path }) }
        }
    }

    private fun isSimilar(a: Fingerprint, b: Fingerprint): Boolean {
        if (java.lang.Long.bitCount(a.hash xor b.hash) > MAX_HASH_DISTANCE) return false
        return (0..2).all { Math.abs(a.color[it] - b.color[it]) <= MAX_COLOR_DISTANCE }
    }

    private fun fingerprint(path: String): Fingerprint? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= 64 && bounds.outHeight / (sample * 2) >= 64) sample *= 2
        val decoded = decode(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val small = Bitmap.createScaledBitmap(decoded, 9, 8, true)
        var hash = 0L
        val sum = IntArray(3)
        for (y in 0 until 8) {
            for (x in 0 until 9) {
                val pixel = small.getPixel(x, y)
                if (x < 8) {
                    sum[0] += Color.red(pixel)
                    sum[1] += Color.green(pixel)
                    sum[2] += Color.blue(pixel)
                    hash = (hash shl 1) or (if (grey(pixel) > grey(small.getPixel(x + 1, y))) 1L else 0L)
                }
            }
        }
        if (small !== decoded) small.recycle()
        decoded.recycle()
        return Fingerprint(path, hash, IntArray(3) { sum[it] / 64 })
    }

    private fun decode(path: String, options: BitmapFactory.Options): Bitmap? =
        File(path).inputStream().buffered().use { BitmapFactory.decodeStream(it, null, options) }

    private fun grey(pixel: Int): Int = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
}
