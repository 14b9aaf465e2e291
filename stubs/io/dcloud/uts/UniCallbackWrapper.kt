// Stand-in for the uni-app x host's handle on a registered listener (its callback and id), which its remove call takes back.
package io.dcloud.uts

open class UniCallbackWrapper(val callback: Any, val id: Int)
