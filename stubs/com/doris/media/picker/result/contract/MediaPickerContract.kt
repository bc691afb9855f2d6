// Stand-in for the media picker library's launch contract
// (com.doris.media.picker.result.contract.MediaPickerContract): opens the app's media picking
// screen for a media type (1 image, 2 video, 3 audio) and hands back what was picked.
package com.doris.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult

class MediaPickerContract : ActivityResultContract<Int, MediaPickerResult>() {
    override fun createIntent(context: Context, input: Int): Intent =
        Intent().setClassName(context, "com.velvelix.zhuo.das.activity.SelectMediaActivity")
            .putExtra("data_type", input)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val list = if (resultCode == Activity.RESULT_OK) {
            intent?.getParcelableArrayListExtra<MediaModel>("data")
        } else null
        return MediaPickerResult(list ?: ArrayList())
    }
}
