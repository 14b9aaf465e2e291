// Stand-in for the uni-app x host's API error: subject, code and message, the base of the modules' fail types.
package io.dcloud.uniapp

import io.dcloud.uts.UTSError

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

/** Thrown or handed to fail callbacks; its message is errMsg. */
open class UniError() : UTSError(""), IUniError {
    constructor(errMsg: String) : this() {
        this.errMsg = errMsg
    }

    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""
    override val message: String
        get() = errMsg
}
