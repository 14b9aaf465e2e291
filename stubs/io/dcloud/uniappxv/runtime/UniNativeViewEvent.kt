// Stand-in for the uni-app x host's event a native view sends to its page.
package io.dcloud.uniappxv.runtime

import io.dcloud.uts.UTSJSONObject

open class UniNativeViewEvent(val type: String, val detail: UTSJSONObject = UTSJSONObject())
