// Stand-in for the uni-app x host's native library side (JNI) of shared-data pages: the C DOM lanes and the script promises they settle.
package io.dcloud.uniappxv.shareddata

object UniSharedDataPageNatives {
    /** Settled script promises in order: "render 5 resolved", "flushJobs 6 rejected: <message>". */
    val settled = ArrayList<String>()

    /** The C DOM tree is the host renderer's and is not rebuilt: its lanes have nothing to do here. */
    fun renderNative(page: UniSharedDataPage) {}

    fun flushJobsNative(page: UniSharedDataPage) {}

    fun resolvePromise(kind: String, promiseToken: Long) {
        settled.add("$kind $promiseToken resolved")
    }

    fun rejectPromise(kind: String, promiseToken: Long, message: String?) {
        settled.add("$kind $promiseToken rejected: $message")
    }
}
