/*
 * Maps the video tag to UniVideoElement so that tag resolves to this element class.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uts.autoregister.UTSAutoRegister

class UniVideoElementRegister {
    companion object {
        @UTSAutoRegister
        fun registerComponent() {
            ExtElementRegister.registerElement("video", UniVideoElement::class)
        }
    }
}
