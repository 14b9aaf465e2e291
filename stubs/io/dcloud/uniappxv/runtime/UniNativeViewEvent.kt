// Stand-in for the uni-app x host's event a native view sends to its page.
package io.dcloud.uniappxv.runtime

open class UniNativeViewEvent<out T>(name: String, val detail: T? = null) : UniEvent(name)
