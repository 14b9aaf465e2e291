/*
 * Binds this shared data to its page scope and reports the scanCode page source path through
 * get_filename.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage

class UniScanCodePageSharedData_VFor0(scope: UniSharedDataPage): UniSharedData(
    scope
) {
    override fun get_filename(): String {
        return _filename
    }

    private val _filename: String = "uni_modules/uni-scanCode/pages/scanCode/scanCode.uvue"
}
