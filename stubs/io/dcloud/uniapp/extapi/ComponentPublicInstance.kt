// Stand-in for the uni-app x host's component instance as native modules see it: its root element, page, root node and uid.
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement

open class ComponentPublicInstance(open val `$el`: UniElement? = null, val pageId: Int = 0, val nodeId: Int = 0, val uid: Int = 0)
