package io.dcloud.uniappxv

/** A unit of render work queued on UniRenderManager. */
fun interface RenderTask {
    fun run()
}

/** One drained queue of a render pass: its name, how many tasks ran and how long they took. */
class RenderTaskTiming(val name: String, val size: Int, val nanos: Long)
