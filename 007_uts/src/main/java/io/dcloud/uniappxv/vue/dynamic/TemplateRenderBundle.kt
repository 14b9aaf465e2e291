/*
 * Wraps one decoded bundle and lazily builds indexes over its renderer payloads, template
 * factories, text layouts and shared-data schema, all under one lock. Each index is built at most
 * once and then reused. Every lookup runs its build step first, so callers need no set-up order,
 * and warmup and warmupRenderer only force those builds early. render fetches the renderer's
 * payload and binds the options to that renderer's factory lookup. Where the factories set style
 * properties, it also binds a per-style-host table of materialized style payloads, then hands
 * everything to the engine. Plain lookups give null or empty on missing data; the require variants
 * throw IllegalStateException.
 */
package io.dcloud.uniappxv.vue.dynamic

import java.util.ArrayList
import java.util.IdentityHashMap
import java.util.LinkedHashMap

internal class TemplateRenderBundle(private val decodedBundle: TemplateRenderDecodedBundle) {
    /**
     * Single monitor for every lazy build and for the style cache. Being a JVM monitor it is
     * reentrant, so builds that call other lazy getters while holding it do not deadlock.
     */
    private val lock = Any()
    /**
     * Each Built/Loaded flag is set before its build runs. A build that throws or yields null is
     * therefore never retried, and its cached value stays null.
     */
    private var payloadIndexBuilt = false
    private var payloadIndexes: RendererPayloadIndexes? = null
    private var templateFactoriesLoaded = false
    private var cachedTemplateFactories: List<TemplateRenderFactory>? = null
    private var factoryIndexBuilt = false
    private var factoryIndexes: TemplateRenderFactoryIndexes? = null
    private var textLayoutsLoaded = false
    private var cachedTextLayouts: List<TemplateRenderTextLayoutEntry>? = null
    private var textLayoutMapBuilt = false
    private var textLayoutMap: Map<Int, TemplateRenderTextLayoutEntry>? = null
    private var textLayoutPlanBuilt = false
    private var textLayoutPlanLookup: TemplateRenderTextLayoutPlanLookup? = null

    /**
     * Three slots, one for each renderer 0..2. Each slot is an IdentityHashMap keyed by the style
     * host object by reference, not equals. A stored null value records "no style ops" so the scan
     * is not repeated.
     */
    private var styleLookupCache: ArrayList<IdentityHashMap<Any, TemplateRenderRuntimeBoundTemplateStylePayloadLookup?>?>? = null

    /**
     * All five fields below are filled together by buildSharedSchemaIndexes.
     */
    private var sharedSchemaIndexBuilt = false
    private var sharedDataClassList: List<DynamicSharedDataClassDefinition>? = null
    private var classSlots: List<DynamicSharedDataClassDefinition>? = null
    private var sharedFieldList: List<TemplateRenderSharedField>? = null
    private var classFields: List<List<TemplateRenderSharedField>>? = null
    private var fieldSlots: List<List<TemplateRenderSharedField>>? = null

    /**
     * Returns options whose factory lookup is this renderer's, copying only when a value differs
     * so unchanged options keep their identity. Style binding is skipped when the caller already
     * supplied a style lookup or the renderer has no factory lookup.
     */
    internal fun bindRenderOptions(renderer: Int, options: TemplateRenderOptions): TemplateRenderOptions {
        val lookup = factoryLookupFor(renderer)
        var boundOptions = options
        if (boundOptions.templateFactoryLookup !== lookup) {
            boundOptions = boundOptions.copy(templateFactoryLookup = lookup)
        }
        if (boundOptions.runtimeBoundTemplateStylePayloadLookup != null || boundOptions.templateFactoryLookup !== lookup || lookup == null) {
            return boundOptions
        }
        val host = boundOptions.styleHostFactory

        var resolved: TemplateRenderRuntimeBoundTemplateStylePayloadLookup? = null
        // Only renderers 0..2 get a style lookup. For any other renderer, resolved stays null, and
        // return@resolve leaves only this run block, not the method.
        if (renderer in 0..2) run resolve@{
            // The first cache check is under the lock, but the build below runs outside it, so two
            // threads may build for the same host at once; the second synchronized block settles
            // which result is kept.
            synchronized(lock) {
                val cache = styleLookupCache?.get(renderer)
                if (cache != null && cache.containsKey(host)) {
                    // Already built for this style host; skip rebuilding.
                    resolved = cache[host]
                    return@resolve
                }
            }
            val factories = requireTemplateFactories()
            var maxTemplateId = -1
            var hasStyle = false
            for (factory in factories) {
                if (factory.renderer != renderer) continue
                // Template ids index the payload array built below, so a negative id could not be
                // stored.
                if (factory.templateId < 0) {
                    throw IllegalStateException("Template render runtime template render bundle does not support negative templateId in runtime-bound template style payload sidecar.")
                }
                if (factory.templateId > maxTemplateId) maxTemplateId = factory.templateId
                if (!hasStyle) {
                    for (op in factory.ops) {
                        if (op.kind == TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY) {
                            hasStyle = true
                            break
                        }
                    }
                }
            }
            // With no SET_STYLE_PROPERTY op in any factory of this renderer, null is cached for
            // the host and no table is built.
            if (!hasStyle) {
                resolved = null
            } else {
                // Sized by the largest id. Example: ids 0 and 3 give four slots, and slots 1 and 2
                // keep empty lists.
                val payloadsByTemplateId = Array<List<TemplateRenderRuntimeBoundTemplateStylePayload?>>(maxTemplateId + 1) { emptyList() }
                for (factory in factories) {
                    if (factory.renderer != renderer) continue
                    // Aligned with ops by index. Ops [A, SET_STYLE_PROPERTY, B] give [null,
                    // payload, null], so a renderer can look up by op position.
                    val payloads = Array<TemplateRenderRuntimeBoundTemplateStylePayload?>(factory.ops.size) { null }
                    for (opIndex in factory.ops.indices) {
                        val op = factory.ops[opIndex]
                        if (op.kind != TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY) continue
                        val materialized = materializeTemplateRenderStyleConstValue(op.value, host)
                        payloads[opIndex] = TemplateRenderRuntimeBoundTemplateStylePayload(materialized)
                    }
                    // If two factories of one renderer share a templateId, the later one
                    // overwrites the earlier.
                    payloadsByTemplateId[factory.templateId] = payloads.asList()
                }
                resolved = TemplateRenderRuntimeBoundTemplateStylePayloadLookup(payloadsByTemplateId.asList())
            }
            synchronized(lock) {
                // The cache is created on first store with three null slots, matching renderers
                // 0..2.
                val cache = styleLookupCache ?: run {
                    val newCache = ArrayList<IdentityHashMap<Any, TemplateRenderRuntimeBoundTemplateStylePayloadLookup?>?>(3)
                    repeat(3) { newCache.add(null) }
                    styleLookupCache = newCache
                    newCache
                }
                val rendererCache = cache[renderer] ?: IdentityHashMap<Any, TemplateRenderRuntimeBoundTemplateStylePayloadLookup?>().also { cache[renderer] = it }
                // If another thread stored first, its value is adopted so every caller for this
                // host shares one lookup instance.
                if (rendererCache.containsKey(host)) {
                    resolved = rendererCache[host]
                } else {
                    rendererCache[host] = resolved
                }
            }
        }

        // No copy when the resolved lookup is already the one in the options, including both being
        // null.
        if (boundOptions.runtimeBoundTemplateStylePayloadLookup === resolved) return boundOptions
        return boundOptions.copy(runtimeBoundTemplateStylePayloadLookup = resolved)
    }

    /**
     * Same identity-keeping rule as bindRenderOptions, but base options get no style binding.
     */
    fun createRenderOptions(renderer: Int, baseOptions: TemplateRenderBaseRenderOptions = TEMPLATE_RENDER_EMPTY_BASE_RENDER_OPTIONS): TemplateRenderBaseRenderOptions {
        val lookup = factoryLookupFor(renderer)
        if (baseOptions.templateFactoryLookup === lookup) return baseOptions
        return baseOptions.copy(templateFactoryLookup = lookup)
    }

    fun bundle(): TemplateRenderDecodedBundle {
        return decodedBundle
    }

    fun hasRenderer(renderer: Int): Boolean {
        return findPayload(renderer) != null
    }

    /**
     * Empty when the payload index could not be built.
     */
    fun payloadRenderers(): List<Int> {
        buildPayloadIndexes()
        return payloadIndexes?.renderers ?: emptyList()
    }

    fun requirePayload(renderer: Int): RendererPayload {
        val payload = findPayload(renderer)
        if (payload != null) return payload

        throw IllegalStateException("Template render loader could not find payload for requested renderer.")
    }

    fun hasTemplateFactories(): Boolean {
        return decodedBundle.templateFactories != null
    }

    /**
     * Wraps the bundle's list in an unmodifiable view once; stays null when the bundle has no
     * factories.
     */
    fun templateFactories(): List<TemplateRenderFactory>? {
        synchronized(lock) {
            if (!templateFactoriesLoaded) {
                templateFactoriesLoaded = true
                val factories = decodedBundle.templateFactories
                if (factories != null) {
                    cachedTemplateFactories = java.util.Collections.unmodifiableList(factories)
                }
            }
            return cachedTemplateFactories
        }
    }

    fun requireTemplateFactories(): List<TemplateRenderFactory> {
        val factories = templateFactories()
        if (factories != null) return factories

        throw IllegalStateException("Template render runtime template render bundle is missing template factory metadata.")
    }

    fun templateRenderers(): List<Int> {
        buildTemplateFactoryIndexes()
        return factoryIndexes?.renderers ?: emptyList()
    }

    /**
     * getOrNull makes a negative or out-of-range renderer give an empty list rather than throw.
     */
    fun templateFactoriesForRenderer(renderer: Int): List<TemplateRenderFactory> {
        buildTemplateFactoryIndexes()
        return factoryIndexes?.factoriesByRenderer?.getOrNull(renderer) ?: emptyList()
    }

    fun hasTemplates(renderer: Int): Boolean {
        return templateIds(renderer).isNotEmpty()
    }

    fun templateIds(renderer: Int): List<Int> {
        buildTemplateFactoryIndexes()
        return factoryIndexes?.templateIdsByRenderer?.getOrNull(renderer) ?: emptyList()
    }

    /**
     * Null when the renderer has no factory lookup; resolving by id is left to
     * resolveTemplateRenderFactory.
     */
    fun templateFactory(templateId: Int, renderer: Int): TemplateRenderFactory? {
        val lookup = factoryLookupFor(renderer) ?: return null
        return resolveTemplateRenderFactory(lookup, templateId)
    }

    fun requireTemplateFactory(templateId: Int, renderer: Int): TemplateRenderFactory {
        val factory = templateFactory(templateId, renderer)
        if (factory != null) return factory

        throw IllegalStateException("Template render runtime template render bundle could not find template factory $templateId for renderer ${resolveTemplateRendererName(renderer)}")
    }

    /**
     * Falls back to 0 when the template or renderer has no factory.
     */
    fun nativeViewCounterHint(templateId: Int, renderer: Int): Int {
        return templateFactory(templateId, renderer)?.nativeViewCounterHint() ?: 0
    }

    fun hasTextLayouts(): Boolean {
        return decodedBundle.textLayouts != null
    }

    fun textLayouts(): List<TemplateRenderTextLayoutEntry>? {
        synchronized(lock) {
            if (!textLayoutsLoaded) {
                textLayoutsLoaded = true
                val layouts = decodedBundle.textLayouts
                if (layouts != null) {
                    cachedTextLayouts = java.util.Collections.unmodifiableList(layouts)
                }
            }
            return cachedTextLayouts
        }
    }

    fun requireTextLayouts(): List<TemplateRenderTextLayoutEntry> {
        val layouts = textLayouts()
        if (layouts != null) return layouts

        throw IllegalStateException("Template render runtime template render bundle is missing textLayout metadata.")
    }

    /**
     * The map is built once from the list, keyed by the combined fid/eid key, and later entries
     * with an equal key replace earlier ones. The read below happens after the lock is released.
     */
    fun textLayout(fid: Int, eid: Int): TemplateRenderTextLayoutEntry? {
        synchronized(lock) {
            if (!textLayoutMapBuilt) {
                textLayoutMapBuilt = true
                val layouts = textLayouts()
                if (layouts != null) {
                    val map = LinkedHashMap<Int, TemplateRenderTextLayoutEntry>()
                    for (layout in layouts) {
                        map[templateRenderTextLayoutEntryKey(layout.fid, layout.eid)] = layout
                    }
                    textLayoutMap = java.util.Collections.unmodifiableMap(map)
                }
            }
        }
        // Null both when the bundle has no text layouts and when the pair is absent.
        return textLayoutMap?.get(templateRenderTextLayoutEntryKey(fid, eid))
    }

    /**
     * Null when no plan lookup could be created or the pair has no plan.
     */
    fun textLayoutPlan(fid: Int, eid: Int): TemplateRenderTextLayoutPlan? {
        buildTextLayoutPlanLookup()
        return textLayoutPlanLookup?.find(fid, eid)
    }

    fun sharedSchema(): TemplateRenderSharedSchema {
        return decodedBundle.sharedSchema
    }

    fun requireSharedSchema(): TemplateRenderSharedSchema {
        return sharedSchema()
    }

    fun sharedDataClasses(): List<DynamicSharedDataClassDefinition> {
        buildSharedSchemaIndexes()
        return sharedDataClassList ?: emptyList()
    }

    fun requireSharedDataClasses(): List<DynamicSharedDataClassDefinition> {
        return sharedDataClasses()
    }

    fun sharedDataFields(): List<TemplateRenderSharedField> {
        buildSharedSchemaIndexes()
        return sharedFieldList ?: emptyList()
    }

    fun requireSharedDataFields(): List<TemplateRenderSharedField> {
        return sharedDataFields()
    }

    /**
     * Slots are indexed by class id; getOrNull gives null for negative or out-of-range ids.
     */
    fun sharedDataClass(sharedDataClassId: Int): DynamicSharedDataClassDefinition? {
        buildSharedSchemaIndexes()
        return classSlots?.getOrNull(sharedDataClassId)
    }

    fun requireSharedDataClass(sharedDataClassId: Int): DynamicSharedDataClassDefinition {
        val klass = sharedDataClass(sharedDataClassId)
        if (klass != null) return klass

        throw IllegalStateException("Template render runtime template render bundle could not find sharedData class $sharedDataClassId in schema.")
    }

    fun sharedDataFields(sharedDataClassId: Int): List<TemplateRenderSharedField>? {
        buildSharedSchemaIndexes()
        return classFields?.getOrNull(sharedDataClassId)
    }

    fun requireSharedDataFields(sharedDataClassId: Int): List<TemplateRenderSharedField> {
        val fields = sharedDataFields(sharedDataClassId)
        if (fields != null) return fields

        throw IllegalStateException("Template render runtime template render bundle could not find sharedData fields for class $sharedDataClassId in schema.")
    }

    /**
     * Bounds are checked by hand. Example: class 2 with three fields and fieldId 5 returns null
     * rather than throwing.
     */
    fun sharedDataField(sharedDataClassId: Int, fieldId: Int): TemplateRenderSharedField? {
        if (fieldId < 0) return null
        buildSharedSchemaIndexes()
        val classFields = fieldSlots ?: return null
        if (sharedDataClassId < 0 || sharedDataClassId >= classFields.size) return null
        val fields = classFields[sharedDataClassId] ?: return null
        if (fieldId >= fields.size) return null
        return fields[fieldId]
    }

    fun requireSharedDataField(sharedDataClassId: Int, fieldId: Int): TemplateRenderSharedField {
        val field = sharedDataField(sharedDataClassId, fieldId)
        if (field != null) return field

        throw IllegalStateException("Template render runtime template render bundle could not find sharedData field $sharedDataClassId:$fieldId in schema.")
    }

    /**
     * Forces every lazy index up front so later lookups only read cached results. Factory and text
     * layout builds run only when the bundle carries that metadata.
     */
    fun warmup() {
        payloadRenderers()
        requireSharedDataClasses()
        requireSharedDataFields()
        sharedDataClass(0)
        requireSharedSchema()
        if (hasTemplateFactories()) {
            requireTemplateFactories()
            templateRenderers()
        }
        if (hasTextLayouts()) {
            buildTextLayoutPlanLookup()
        }
    }

    /**
     * Throws first if the renderer has no payload. The text layout plan is built only for renderer
     * 1.
     */
    fun warmupRenderer(renderer: Int) {
        requirePayload(renderer)
        requireSharedDataClasses()
        requireSharedDataFields()
        sharedDataClass(0)
        requireSharedSchema()
        if (hasTemplateFactories()) {
            templateIds(renderer)
        }
        if (renderer == 1 && hasTextLayouts()) {
            buildTextLayoutPlanLookup()
        }
    }

    /**
     * requirePayload throws before any option binding when the renderer is absent.
     */
    fun render(renderer: Int, templateRenderEngine: TemplateRender, sharedDataInstance: IUniDynamicSharedData, options: TemplateRenderOptions): TemplateRenderResult? {
        return templateRenderEngine.renderPayload(requirePayload(renderer), sharedDataInstance, bindRenderOptions(renderer, options))
    }

    /**
     * Payload slots are indexed by renderer number. Null for a negative or out-of-range renderer,
     * for a null slot list and for an empty slot.
     */
    fun findPayload(renderer: Int): RendererPayload? {
        buildPayloadIndexes()
        val indexes = payloadIndexes ?: return null
        val slots = indexes.slots
        if (slots == null || renderer < 0 || renderer >= slots.size) return null
        return slots[renderer]
    }

    private fun buildPayloadIndexes() {
        synchronized(lock) {
            if (payloadIndexBuilt) return
            payloadIndexBuilt = true
            payloadIndexes = buildRendererPayloadIndexes(decodedBundle.programs)
        }
    }

    /**
     * Null when the bundle has no factories or the renderer has no lookup slot.
     */
    private fun factoryLookupFor(renderer: Int): TemplateRenderFactoryLookup? {
        buildTemplateFactoryIndexes()
        return factoryIndexes?.lookupByRenderer?.getOrNull(renderer)
    }

    private fun buildTemplateFactoryIndexes() {
        synchronized(lock) {
            if (factoryIndexBuilt) return
            factoryIndexBuilt = true
            // Without factories, factoryIndexes stays null, so every factory query returns null or
            // empty.
            val factories = templateFactories() ?: return
            factoryIndexes = buildTemplateRenderFactoryIndexes(factories)
        }
    }

    private fun buildTextLayoutPlanLookup() {
        synchronized(lock) {
            if (textLayoutPlanBuilt) return
            textLayoutPlanBuilt = true
            // textLayouts() may be null here, and it is passed through as-is.
            textLayoutPlanLookup = createTemplateRenderTextLayoutPlanLookup(textLayouts())
        }
    }

    private fun buildSharedSchemaIndexes() {
        synchronized(lock) {
            if (sharedSchemaIndexBuilt) return
            sharedSchemaIndexBuilt = true
            val indexes = buildTemplateRenderSharedSchemaIndexes(sharedSchema())
            sharedDataClassList = indexes.classes
            classSlots = indexes.classSlots
            sharedFieldList = indexes.fields
            classFields = indexes.classFields
            fieldSlots = indexes.fieldSlots
        }
    }
}
