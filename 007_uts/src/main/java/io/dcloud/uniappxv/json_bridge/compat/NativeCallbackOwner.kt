/*
 * Declares how a native callback owner invokes its terminal call, releases its retains, and
 * creates retains.
 */
package io.dcloud.uniappxv.json_bridge.compat

interface NativeCallbackOwner {
    fun invokeTerminal(data: Any?)
    fun releaseTerminalRetains()
    fun releaseInvocation()
    fun retainBy(owner: Any?, releaseOnTerminal: Boolean = false): NativeCallbackRetain
}
