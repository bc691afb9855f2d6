/*
 * Home screen that shows storage figures and routes ten tool buttons to their screens. Every click
 * goes through onClick, which records the button id in both id fields. The four compress and
 * format buttons then call loadData, which posts a task that builds a SelectMediaActivity intent
 * from pendingActionId and launches it through the shared result launcher. When the picker returns
 * OK, the callback registered in onAttach reads clickedViewId to pick the compress or transform
 * activity and forwards the chosen media. The launcher must be registered before any click uses
 * it, and both ids must be set before loadData runs.
 */
package com.velvelix.zhuo.das.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.doris.media.picker.model.MediaModel
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.activity.ClearApksActivity
import com.velvelix.zhuo.das.activity.ClearBigFileActivity
import com.velvelix.zhuo.das.activity.ClearResembleActivity
import com.velvelix.zhuo.das.activity.ClearScreenshotsActivity
import com.velvelix.zhuo.das.activity.CompressPicActivity
import com.velvelix.zhuo.das.activity.CompressVideoActivity
import com.velvelix.zhuo.das.activity.SelectMediaActivity
import com.velvelix.zhuo.das.activity.TransformPicActivity
import com.velvelix.zhuo.das.activity.TransformVideoActivity
import com.velvelix.zhuo.das.activity.ZipActivity
import com.velvelix.zhuo.das.ad.AdFragment
import com.velvelix.zhuo.das.util.ApkUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.jetbrains.anko.startActivity

/**
 * Serves as the click listener for all ten buttons, so onClick has to tell them apart by comparing
 * the clicked view.
 */
class HomeFragment : AdFragment(), View.OnClickListener {

    // Id of the clicked button, used when the picker returns
    private var clickedViewId: Int = -1
    // Id of the clicked button, used to open the picker; reset once handled
    private var pendingActionId: Int = -1
    /**
     * A single launcher shared by the picker, zip and album flows; its result callback branches on
     * clickedViewId, so only the four picker ids lead anywhere.
     */
    private lateinit var mPickMediaLauncher: ActivityResultLauncher<Intent>

    /**
     * Fills the three storage labels from one getStorageInfo call, taking index 1 for used, 0 for
     * total and 2 for percent, then makes this fragment the listener of each button.
     */
    override fun initViews() {

        // [0] total size, [1] used size, [2] percent
        val sizes = ApkUtils.getStorageInfo(mContext)

        requireView().findViewById<TextView>(R.id.tv_used_size).text = sizes[1]
        requireView().findViewById<TextView>(R.id.tv_size).text = sizes[0]
        requireView().findViewById<TextView>(R.id.tv_percent).text = sizes[2]

            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_img_compress)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_video_compress)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_pic)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_video)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_zip)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_album)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_similar)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_clear_shoot)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_apks)
                .setOnClickListener(this)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_temp)
                .setOnClickListener(this)

    }


    /**
     * Runs the base loadData first, then defers the launch by posting to the img1 view, so the
     * task runs on the UI thread once the message queue reaches it. When pendingActionId matches
     * none of the four picker buttons, for example the initial -1, no intent is built and nothing
     * launches.
     */
    override fun loadData() {
        super.loadData()

                requireView().findViewById<ImageView>(R.id.img1).post {

                    val intent: Intent?
                    when (pendingActionId) {
                        // Passes count 9 and, unlike the picture-format branch, no icon_res_id
                        // extra.
                        R.id.ib_img_compress -> {
                            intent = Intent(mContext, SelectMediaActivity::class.java)
                            intent.putExtra("count", 9)
                            mPickMediaLauncher.launch(intent)
                        }
                        R.id.ib_format_pic -> {
                            intent = Intent(mContext, SelectMediaActivity::class.java)
                            intent.putExtra("count", 9)
                            intent.putExtra("icon_res_id", R.mipmap.ic_tip_pic_format)
                            mPickMediaLauncher.launch(intent)
                        }
                        // The video branches add data_type 2 and count 1; the result callback
                        // reads only the first picked item for them.
                        R.id.ib_video_compress -> {
                            intent = Intent(mContext, SelectMediaActivity::class.java)
                            intent.putExtra(
                                "data_type",
                                2
                            )
                            intent.putExtra("count", 1)
                            intent.putExtra("icon_res_id", R.mipmap.ic_tip_video_compress)
                            mPickMediaLauncher.launch(intent)
                        }
                        // Same extras as video compression, plus to_trans true and its own tip
                        // icon.
                        R.id.ib_format_video -> {
                            intent =
                                Intent(mContext, SelectMediaActivity::class.java)
                            intent.putExtra(
                                "data_type",
                                2
                            )
                            intent.putExtra("count", 1)
                            intent.putExtra("to_trans", true)
                            intent.putExtra("icon_res_id", R.mipmap.ic_tip_video_format)
                            mPickMediaLauncher.launch(intent)
                        }
                    }

                    // Cleared after the when, so a later loadData call without a new click
                    // launches nothing.
                    pendingActionId = -1
                }

    }


    /**
     * Registration happens here because a fragment must register for activity results before it is
     * created; registering after onCreate throws an IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        mPickMediaLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data?.getParcelableArrayListExtra<MediaModel>(
                    "data"
                )
                    // Branches on clickedViewId rather than pendingActionId, because the posted
                    // task has already reset pendingActionId to -1 by the time the picker returns.
                    when (clickedViewId) {
                        // The image flows forward the whole list under data, even if the extra was
                        // missing and the list is null.
                        R.id.ib_img_compress -> {
                            requireActivity().startActivity<CompressPicActivity>(
                                "data" to data
                            )
                        }
                        // Takes element 0, so the returned list must be present with at least one
                        // item.
                        R.id.ib_video_compress -> {
                            requireActivity().startActivity<CompressVideoActivity>(
                                "img" to data!![0].path
                            )
                        }
                        R.id.ib_format_pic -> {
                            requireActivity().startActivity<TransformPicActivity>(
                                "data" to data
                            )
                        }
                        R.id.ib_format_video -> {
                            requireActivity().startActivity<TransformVideoActivity>(
                                "img" to data!![0].path
                            )
                        }
                    }
            }
        }
    }

    /**
     * Stores the id in both fields first, since the posted task reads pendingActionId and the
     * result callback reads clickedViewId. Each check below looks its button up again and compares
     * it with the clicked view; the first match handles the click and returns. v is asserted
     * non-null.
     */
    override fun onClick(v: View?) {
        clickedViewId = v!!.id
        pendingActionId = clickedViewId

        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_img_compress))
        //图片压缩
        {
            loadData()
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_pic))
        //图片格式化
        {
            loadData()
            return
        }

        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_video_compress))
        //视频压缩
        {
            loadData()
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_video))
        //视频格式化
        {
            loadData()
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_zip))
        //文件解压缩
        {
            // Launched through the result launcher, but the callback has no ib_zip branch, so
            // whatever this screen returns starts nothing.
            val intent = Intent(mContext, ZipActivity::class.java)
            mPickMediaLauncher.launch(intent)
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_album))
        //相册清理
        {
            // Passes clear_type 1 and the album tip icon; as with zip, the callback has no branch
            // for this id.
            val intent = Intent(mContext, SelectMediaActivity::class.java)
            intent.putExtra(
                "clear_type",
                1
            )
            intent.putExtra("icon_res_id", R.mipmap.ic_tip_album)
            mPickMediaLauncher.launch(intent)
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_similar))
        //相似图片
        {
            // This and the remaining cleanup tools open directly, with no result expected.
            requireActivity().startActivity<ClearResembleActivity>()
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_clear_shoot))
        //截图清理
        {
            requireActivity().startActivity<ClearScreenshotsActivity>()
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_apks))
        //安装包清理
        {
            requireActivity().startActivity<ClearApksActivity>()
            return
        }
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_temp))
        //大型文件
        {
            requireActivity().startActivity<ClearBigFileActivity>()
            return
        }
    }

    /**
     * The layout must contain every id looked up here, including img1, which loadData posts to.
     */
    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
