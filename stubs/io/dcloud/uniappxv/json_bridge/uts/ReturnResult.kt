// Stand-in for the uni-app x host's API return value that gives its own JSON form.
package io.dcloud.uniappxv.json_bridge.uts

interface ReturnResult {
    fun toJSON(): Any?
}
