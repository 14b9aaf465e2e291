// Stand-in for the uni-app x host's script Promise: settles once, runs its handlers when settled.
package io.dcloud.uts

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var state = PENDING
    private var result: Any? = null
    private val handlers = ArrayList<() -> Unit>()

    init {
        try {
            executor({ settle(FULFILLED, it) }, { settle(REJECTED, it) })
        } catch (e: Throwable) {
            settle(REJECTED, e)
        }
    }

    private fun settle(next: Int, value: Any?) {
        if (state != PENDING) return
        state = next
        result = value
        handlers.toList().forEach { it() }
        handlers.clear()
    }

    private fun whenSettled(handler: () -> Unit) {
        if (state == PENDING) handlers.add(handler) else handler()
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> then(onFulfilled: (T) -> R): UTSPromise<R> = UTSPromise { resolve, reject ->
        whenSettled { if (state == FULFILLED) resolve(onFulfilled(result as T)) else reject(result) }
    }

    fun `catch`(onRejected: (Any?) -> Unit): UTSPromise<Unit> = UTSPromise { resolve, _ ->
        whenSettled {
            if (state == REJECTED) onRejected(result)
            resolve(Unit)
        }
    }

    companion object {
        private const val PENDING = 0
        private const val FULFILLED = 1
        private const val REJECTED = 2

        fun <T> resolve(value: T): UTSPromise<T> = UTSPromise { resolve, _ -> resolve(value) }
    }
}

/** A promise settled by the suspending [block], started at once on the calling thread. */
fun <T> wrapUTSPromise(block: suspend () -> T): UTSPromise<T> = UTSPromise { resolve, reject ->
    block.startCoroutine(Continuation(EmptyCoroutineContext) { result -> result.fold(resolve, reject) })
}
