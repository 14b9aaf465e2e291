// Stand-in for the uni-app x host's element event.
package io.dcloud.uniappxv.runtime

open class UniEvent(val type: String)
