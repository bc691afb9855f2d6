// Stand-in for the image preview library (cc.shinichi.library.ImagePreview): shows the given image
// paths, starting at the given index, in a plain full-screen dialog; a tap shows the next image.
package cc.shinichi.library

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class ImagePreview private constructor() {
    private var context: Context? = null
    private var index = 0
    private var imageList: List<String> = emptyList()
    /**
     * start never reads this flag, so this stub shows no download button, unlike the library,
     * which shows one when the flag is true.
     */
    private var showDownButton = true
    private var showCloseButton = false

    fun setContext(context: Context): ImagePreview = apply { this.context = context }

    fun setIndex(index: Int): ImagePreview = apply { this.index = index }

    fun setImageList(imageList: List<String>): ImagePreview = apply { this.imageList = imageList }

    fun setShowDownButton(show: Boolean): ImagePreview = apply { showDownButton = show }

    fun setShowCloseButton(show: Boolean): ImagePreview = apply { showCloseButton = show }

    fun start() {
        val ctx = context ?: return
        if (imageList.isEmpty()) return
        val dialog = Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val frame = FrameLayout(ctx)
        frame.setBackgroundColor(Color.BLACK)
        val image = ImageView(ctx)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        frame.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val counter = TextView(ctx)
        counter.setTextColor(Color.WHITE)
        frame.addView(counter)
        var position = index.coerceIn(0, imageList.size - 1)
        fun show() {
            image.tag = imageList[position]
            // Only a local file is decoded here; a URL leaves the view blank, while the library
            // also loads remote images.
            image.setImageBitmap(java.io.File(imageList[position]).takeIf { it.isFile }?.inputStream()?.use { BitmapFactory.decodeStream(it) })
            counter.text = "${position + 1}/${imageList.size}"
        }
        show()
        image.setOnClickListener {
            position = (position + 1) % imageList.size
            show()
        }
        if (showCloseButton) {
            val close = TextView(ctx)
            close.text = "关闭"
            close.setTextColor(Color.WHITE)
            close.setOnClickListener { dialog.dismiss() }
            frame.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.END))
        }
        dialog.setContentView(frame)
        dialog.show()
    }

    companion object {
        private val instance = ImagePreview()

        @JvmStatic
        fun getInstance(): ImagePreview = instance
    }
}
