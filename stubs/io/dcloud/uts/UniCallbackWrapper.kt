// Stand-in for the uni-app x host's callback wrapper: a registered callback and its id.
package io.dcloud.uts

class UniCallbackWrapper(val callback: Any, val id: Int)
