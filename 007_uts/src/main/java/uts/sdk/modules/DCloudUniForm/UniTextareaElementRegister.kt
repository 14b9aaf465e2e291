/*
 * Maps the "textarea" tag to UniTextareaElement through ExtElementRegister, in a companion
 * function marked @UTSAutoRegister.
 */
package uts.sdk.modules.DCloudUniForm

import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniTextareaElementRegister {
    @Suppress("JAVA_CLASS_ON_COMPANION")
    companion object {
        @UTSAutoRegister
        fun registerComponent() {
            ExtElementRegister.registerElement("textarea", UniTextareaElement::class)
        }
    }
}
