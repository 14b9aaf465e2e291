/*
 * Registers UniInputElement as the element class for the input tag, through registerComponent
 * marked with UTSAutoRegister.
 */
package uts.sdk.modules.DCloudUniForm

import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uts.autoregister.UTSAutoRegister

@Suppress("UNUSED")
class UniInputElementRegister {
  companion object {
    @UTSAutoRegister()
    fun registerComponent() {
      ExtElementRegister.registerElement("input", UniInputElement::class)
    }
  }
}
