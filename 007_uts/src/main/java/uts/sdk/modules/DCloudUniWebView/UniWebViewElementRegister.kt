/*
 * Registers UniWebViewElement under the tag web-view through a companion function marked with
 * UTSAutoRegister.
 */
package uts.sdk.modules.DCloudUniWebView

import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniWebViewElementRegister {
	companion object {
		@UTSAutoRegister
		fun registerComponent() {
			// 注册组件
			ExtElementRegister.registerElement("web-view", UniWebViewElement::class);
		}
	}
}
