package io.dcloud.uniappxv

import io.dcloud.uniappxv.vue.dynamic.TemplateRenderFactoryOp

/** Node ids of decoded factory ops, for the op compilers. */
object TemplateRenderOpNodes {
    fun element(op: TemplateRenderFactoryOp): Int =
        op.nodeId ?: error("Template render runtime template op ${op.kind} requires nodeId.")
}
