// Stand-in for the uni-app x host engine's template render interpreter (it runs a bundle's renderer program).
package io.dcloud.uniappxv.vue.dynamic

/** The engine runs no program here: every payload renders to an empty result. */
object TemplateRender {
    fun renderPayload(payload: RendererPayload, sharedData: IUniDynamicSharedData, options: TemplateRenderOptions): TemplateRenderResult? =
        TemplateRenderResult(null)
}
