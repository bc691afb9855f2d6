// Stand-in for the media picker library's result (com.doris.media.picker.result.MediaPickerResult): the picked media.
package com.doris.media.picker.result

import com.doris.media.picker.model.MediaModel

class MediaPickerResult(val resultData: ArrayList<MediaModel>) {
    val isPicker: Boolean
        get() = resultData.isNotEmpty()

    val firstPath: String
        get() = if (resultData.isEmpty()) "" else resultData[0].path
}
