// Stand-in for the uni-app x host's element tag name, which element classes override as a property.
package io.dcloud.uniappxv.runtime

interface UniElementTag {
    val tagName: String
        get() = ""
}
