// Stand-in for the uni-app x host's Vue component instance as native code sees it: its page, root node and uid.
package io.dcloud.uniapp.extapi

open class ComponentPublicInstance(val pageId: Int, val nodeId: Int, val uid: Int)
