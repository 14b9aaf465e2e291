/*
 * Stands for a second v-for scope of the previewImage page. It holds no reactive fields and only
 * reports the template path.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage

class UniPreviewImagePageSharedData_VFor1(scope: UniSharedDataPage) : UniSharedData(scope) {
    override fun get_filename(): String {
        return _filename
    }
    private val _filename: String = "uni_modules/uni-previewImage/pages/previewImage/previewImage.uvue"
}
