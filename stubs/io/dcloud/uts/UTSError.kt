// Stand-in for the uni-app x host's script error type.
package io.dcloud.uts

open class UTSError(message: String) : Exception(message)
