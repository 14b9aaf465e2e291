// Stand-in for the uni-app x host's <view> element, base of the modules' custom elements: it hosts their view in the current page activity.
package io.dcloud.uniappxv.runtime

import io.dcloud.uts.UTSAndroid

open class UniViewElementImpl : UniNativeViewElementImpl(UTSAndroid.getUniActivity()) {
    open var tagName: String = "VIEW"
    open var nodeName: String = "VIEW"
}
