/*
 * Runs a wrapped render block inside the native-view vapor context, using the same frame protocol
 * as the element variant. invoke pushes a frame with the arguments and optional shared data onto a
 * per-thread stack and calls a runner built once with withNativeViewVaporCtx. The runner takes the
 * top frame, calls the base handle with or without shared data and records the result there.
 * invokeInFrame reads that result and then pops the frame.
 */
package io.dcloud.uniappxv.vue.dynamic_adapter

import io.dcloud.uniappxv.vue.withNativeViewVaporCtx
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderBlockHandle

internal class NativeViewVaporCtxBlockHandle(private val baseHandle: TemplateRenderBlockHandle) : TemplateRenderBlockHandle {
    // Per-thread stack of pending invocations, so nested calls keep their own frame.
    private val invocationStack = object : ThreadLocal<MutableList<TemplateRenderVaporCtxInvocationFrame>>() {
        override fun initialValue(): MutableList<TemplateRenderVaporCtxInvocationFrame> {
            return mutableListOf()
        }
    }

    /**
     * The lambda returns Unit, so the only way its result gets out is through the frame it reads.
     */
    private val vaporCtxRunner = withNativeViewVaporCtx {
        val invocationFrame = invocationStack.get().lastOrNull()
        if (invocationFrame == null) {
            reportDynamicRenderError(
                "Dynamic render data adapter native-view vapor ctx block invoked without invocation frame."
            )
            return@withNativeViewVaporCtx
        }
        invocationFrame.result = if (invocationFrame.sharedDataInstance !== null) {
            baseHandle.invoke(
                args = invocationFrame.args,
                sharedDataInstance = invocationFrame.sharedDataInstance,
            )
        } else {
            baseHandle.invoke(args = invocationFrame.args)
        }
        invocationFrame.hasResult = true
    }

    override val sharedDataParamIndex: Int?
        get() {
            return baseHandle.sharedDataParamIndex
        }

    override fun invoke(args: List<Any?>): Any? {
        return invokeInFrame(args, null)
    }

    override fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any? {
        return invokeInFrame(args, sharedDataInstance)
    }

    private fun invokeInFrame(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData?): Any? {
        val invocationStack = invocationStack.get()
        invocationStack.add(TemplateRenderVaporCtxInvocationFrame(args, sharedDataInstance))
        try {
            vaporCtxRunner(null)
            val frame = invocationStack.last()
            // A false hasResult means the runner never produced a value, which is a different case
            // from a block whose result is null.
            if (!frame.hasResult) {
                throw IllegalStateException(
                    "Dynamic render data adapter native-view vapor ctx block did not produce a result."
                )
            }
            return frame.result
        } finally {
            // Runs even when the base handle throws, so a nested call never leaves a stale frame
            // for the outer call on the same thread to read.
            invocationStack.removeAt(invocationStack.lastIndex)
        }
    }
}
