/*
 * Holds the field values and change flags for one shared data class and renders that class through
 * runtimes built from a cached template render bundle. The constructor fetches the bundle from
 * UniDynamicSharedDataStateBundleCache, indexes the class's field descriptors by id and builds
 * classDefinition from them. setField stores a value and ORs the field's bit into its flag group,
 * so the flags collect changes until resetFlags clears them; getFlag reads them. The Kotlin
 * element runtime, the native view runtime and the text layout bindings are each resolved on first
 * use and reused afterward.
 */
package io.dcloud.uniappxv.vue.dynamic

class UniDynamicSharedDataState(
    private val sharedData: IUniDynamicSharedData,
    private val options: UniDynamicSharedDataStateOptions,
) {
    private val bundle = UniDynamicSharedDataStateBundleCache.require(options.bundleKey, options.loadBundleBytes)
    private val sharedDataClass = bundle.requireSharedDataClass(options.sharedDataClassId)
    private val sharedDataFields = bundle.requireSharedDataFields(options.sharedDataClassId)
    private val fieldCount = sharedDataClass.fieldCount.toInt()
    /**
     * Indexed by fieldId. A slot stays null when the bundle lists no field with that id, and
     * setField rejects such ids.
     */
    private val fieldsById = Array<TemplateRenderSharedField?>(fieldCount) { null }
    private val fieldValues = Array<Any?>(fieldCount) { null }
    private val flagGroups = IntArray(sharedDataClass.flagGroupCount)
    /**
     * Resolved only when createTextLayout first needs it, then shared by every later call.
     */
    private val textLayoutBindings = lazy { sharedData.resolveTextLayoutHostBindings() }
    private var kotlinElementRuntime: io.dcloud.uniappxv.vue.dynamic.TemplateRenderRuntime? = null
    private var nativeViewRuntime: io.dcloud.uniappxv.vue.dynamic.TemplateRenderRuntime? = null
    val classDefinition: io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataClassDefinition

    init {
        // Every field id must be below fieldCount, or construction throws
        // ArrayIndexOutOfBoundsException.
        sharedDataFields.forEach { field -> fieldsById[field.fieldId] = field }
        // formId joins the bundle key and the class id, so key "main" and class 3 give "main#3".
        classDefinition = UniDynamicSharedDataClassDefinition(
            formId = "${options.bundleKey}#${options.sharedDataClassId}",
            sharedDataClassId = sharedDataClass.sharedDataClassId,
            fieldCount = fieldCount,
            flagGroupCount = sharedDataClass.flagGroupCount,
            fields = sharedDataFields.map { field ->
                UniSharedDataDynamicFieldDefinition(
                    fid = field.fieldId,
                    flagWord = field.flagGroup,
                    flagMask = field.flagBit.toInt(),
                )
            },
        )
    }

    /**
     * Returns null for a field that was never set, and unlike setField does not check that the id
     * belongs to this class.
     */
    fun getField(fieldId: Int): Any? {
        check(fieldId in fieldValues.indices) {
            "UniDynamicSharedDataState field $fieldId is outside of class ${options.sharedDataClassId} range."
        }
        return fieldValues[fieldId]
    }

    fun setField(fieldId: Int, value: Any?): Boolean {
        check(fieldId in fieldValues.indices) {
            "UniDynamicSharedDataState field $fieldId is outside of class ${options.sharedDataClassId} range."
        }
        val field = checkNotNull(fieldsById[fieldId]) {
            "UniDynamicSharedDataState field $fieldId does not belong to class ${options.sharedDataClassId}."
        }
        // The comparison uses equals, so storing an equal value changes nothing: it leaves the
        // flags untouched and returns false.
        if (fieldValues[fieldId] == value) {
            return false
        }
        fieldValues[fieldId] = value
        // Mark the field as changed in its flag group.
        flagGroups[field.flagGroup] = flagGroups[field.flagGroup] or field.flagBit.toInt()
        return true
    }

    fun getFlag(flagGroupId: Int): Int {
        check(flagGroupId in flagGroups.indices) {
            "UniDynamicSharedDataState flagGroup $flagGroupId is outside of class ${options.sharedDataClassId} range."
        }
        return flagGroups[flagGroupId]
    }

    /**
     * Clears every group at once, which discards all bits set since the last reset, so read
     * getFlag before calling this.
     */
    fun resetFlags() {
        flagGroups.fill(0)
    }

    fun renderKotlinElement(): Any? {
        // The runtime is cached only after warmup returns; if creation or warmup throws, the next
        // call builds a new one.
        val runtime = kotlinElementRuntime ?: sharedData.resolveKotlinElementHostBindings().let { bindings ->
            createTemplateRenderKotlinElementRuntime(
                bundle = bundle,
                bindings = bindings,
                styleHostFactory = options.styleHostFactory,
            ).also { created ->
                created.warmup()
                kotlinElementRuntime = created
            }
        }
        // Only the runtime is reused; render runs again on every call.
        return runtime.render(sharedData).returnValue
    }

    fun renderNativeView(): Any? {
        // This runtime is built and cached separately from the Kotlin element runtime, so using
        // both render paths creates two runtimes over the same bundle.
        val runtime = nativeViewRuntime ?: sharedData.resolveNativeViewHostBindings().let { bindings ->
            createTemplateRenderNativeViewRuntime(
                bundle = bundle,
                bindings = bindings,
                styleHostFactory = options.styleHostFactory,
            ).also { created ->
                created.warmup()
                nativeViewRuntime = created
            }
        }
        return runtime.render(sharedData).returnValue
    }

    /**
     * Returns null when the bundle has neither a plan nor an entry for this fid and eid pair.
     */
    fun createTextLayout(fid: Int, eid: Int, nodeId: Int): Any? {
        // Prefer the precompiled plan; fall back to interpreting the raw entry.
        bundle.textLayoutPlan(fid, eid)?.let { plan ->
            return plan.execute(
                node = nodeId,
                factoryHostAdapter = textLayoutBindings.value.factoryAdapter,
                propertyHostAdapter = textLayoutBindings.value.propertyAdapter,
                styleHostAdapter = textLayoutBindings.value.styleAdapter,
                styleHostFactory = options.styleHostFactory,
            )
        }
        val entry = bundle.textLayout(fid, eid) ?: return null
        return executeTemplateRenderTextLayout(
            entry = entry,
            nodeId = nodeId,
            factoryAdapter = textLayoutBindings.value.factoryAdapter,
            propertyAdapter = textLayoutBindings.value.propertyAdapter,
            styleAdapter = textLayoutBindings.value.styleAdapter,
            styleHostFactory = options.styleHostFactory,
        )
    }

    fun invalidate() {
        // Drops only the cache entry for this bundle key, and this instance keeps using the bundle
        // it already holds.
        UniDynamicSharedDataStateBundleCache.invalidate(options.bundleKey)
    }

    internal fun templateRenderBundle(): TemplateRenderBundle = bundle
}
