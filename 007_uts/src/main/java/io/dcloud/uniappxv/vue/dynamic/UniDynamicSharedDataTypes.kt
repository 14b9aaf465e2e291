package io.dcloud.uniappxv.vue.dynamic

/** The adapters through which a kotlin-element render reaches the host page. */
interface ITemplateRenderKotlinElementHostBindings {
    val helperAdapter: ITemplateRenderKotlinElementHelperHostAdapter
    val factoryAdapter: ITemplateRenderKotlinElementFactoryHostAdapter
    val propertyAdapter: ITemplateRenderKotlinElementPropertyHostAdapter
    val styleAdapter: ITemplateRenderKotlinElementStyleHostAdapter
    val sharedDataFieldTracker: IDynamicSharedDataFieldTracker
}

data class TemplateRenderKotlinElementHostBindings(
    override val helperAdapter: ITemplateRenderKotlinElementHelperHostAdapter,
    override val factoryAdapter: ITemplateRenderKotlinElementFactoryHostAdapter,
    override val propertyAdapter: ITemplateRenderKotlinElementPropertyHostAdapter,
    override val styleAdapter: ITemplateRenderKotlinElementStyleHostAdapter,
    override val sharedDataFieldTracker: IDynamicSharedDataFieldTracker,
) : ITemplateRenderKotlinElementHostBindings

/** The adapters through which a native-view render reaches the host page. */
interface ITemplateRenderNativeViewHostBindings {
    val helperAdapter: ITemplateRenderNativeViewHelperHostAdapter
    val factoryAdapter: ITemplateRenderNativeViewFactoryHostAdapter
    val propertyAdapter: ITemplateRenderNativeViewPropertyHostAdapter
    val styleAdapter: ITemplateRenderNativeViewStyleHostAdapter
    val sharedDataFieldTracker: IDynamicSharedDataFieldTracker
}

data class TemplateRenderNativeViewHostBindings(
    override val helperAdapter: ITemplateRenderNativeViewHelperHostAdapter,
    override val factoryAdapter: ITemplateRenderNativeViewFactoryHostAdapter,
    override val propertyAdapter: ITemplateRenderNativeViewPropertyHostAdapter,
    override val styleAdapter: ITemplateRenderNativeViewStyleHostAdapter,
    override val sharedDataFieldTracker: IDynamicSharedDataFieldTracker,
) : ITemplateRenderNativeViewHostBindings

interface ITemplateRenderTextLayoutHostBindings {
    val factoryAdapter: ITemplateRenderTextLayoutFactoryHostAdapter
    val propertyAdapter: ITemplateRenderTextLayoutPropertyHostAdapter
    val styleAdapter: ITemplateRenderTextLayoutStyleHostAdapter
}

data class TemplateRenderTextLayoutHostBindings(
    override val factoryAdapter: ITemplateRenderTextLayoutFactoryHostAdapter,
    override val propertyAdapter: ITemplateRenderTextLayoutPropertyHostAdapter,
    override val styleAdapter: ITemplateRenderTextLayoutStyleHostAdapter,
) : ITemplateRenderTextLayoutHostBindings

/** Renders one renderer's payload of a bundle with fixed bindings and style host. */
class TemplateRenderRuntime internal constructor(
    private val bundle: TemplateRenderBundle,
    private val renderer: Int,
    val bindings: Any,
    private val styleHostFactory: ITemplateRenderStyleHostFactory,
) {
    fun warmup() = bundle.warmupRenderer(renderer)

    fun render(sharedData: IUniDynamicSharedData): TemplateRenderResult =
        bundle.render(renderer, TemplateRender, sharedData, TemplateRenderOptions(styleHostFactory)) ?: TemplateRenderResult(null)
}

internal fun createTemplateRenderKotlinElementRuntime(
    bundle: TemplateRenderBundle,
    bindings: ITemplateRenderKotlinElementHostBindings,
    styleHostFactory: ITemplateRenderStyleHostFactory,
) = TemplateRenderRuntime(bundle, 1, bindings, styleHostFactory)

internal fun createTemplateRenderNativeViewRuntime(
    bundle: TemplateRenderBundle,
    bindings: ITemplateRenderNativeViewHostBindings,
    styleHostFactory: ITemplateRenderStyleHostFactory,
) = TemplateRenderRuntime(bundle, 2, bindings, styleHostFactory)

class UniDynamicSharedDataStateOptions(
    val bundleKey: String,
    val sharedDataClassId: Int,
    val loadBundleBytes: (String) -> ByteArray,
    val styleHostFactory: ITemplateRenderStyleHostFactory,
)

/** Decoded bundles by key, shared by every shared-data state; a key loads once until invalidated. */
object UniDynamicSharedDataStateBundleCache {
    private val bundles = HashMap<String, TemplateRenderBundle>()

    @Synchronized
    internal fun require(bundleKey: String, loadBundleBytes: (String) -> ByteArray): TemplateRenderBundle =
        bundles.getOrPut(bundleKey) { TemplateRenderBundle(decodeTemplateRenderBinaryBundle(loadBundleBytes(bundleKey))) }

    @Synchronized
    fun invalidate(bundleKey: String) {
        bundles.remove(bundleKey)
    }
}

class UniSharedDataDynamicFieldDefinition(val fid: Int, val flagWord: Int, val flagMask: Int)

class UniDynamicSharedDataClassDefinition(
    val formId: String,
    val sharedDataClassId: Int,
    val fieldCount: Int,
    val flagGroupCount: Int,
    val fields: List<UniSharedDataDynamicFieldDefinition>,
)
