/*
 * Registers UniMapElement under the element name "map" through ExtElementRegister, from a
 * companion function annotated for UTS auto-registration.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniMapElementRegister {
	companion object {		
		@UTSAutoRegister
		fun registerComponent() {
			// 注册 map 组件
			ExtElementRegister.registerElement("map", UniMapElement::class)
		}
	}
}
