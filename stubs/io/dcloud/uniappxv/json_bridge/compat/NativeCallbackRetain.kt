// Stand-in for the uni-app x host's retain token of a native callback (type only).
package io.dcloud.uniappxv.json_bridge.compat

interface NativeCallbackRetain
