/*
 * Builds and queries TemplateRenderFactoryLookup tables, which index factories by templateId in a
 * dense slot list where ids with no factory hold null. A lookup can be built from a templateId
 * map, for one renderer, or one per renderer code 0 to 2. The map builder drops negative ids,
 * while the list builders throw on them. Executors are resolved lazily: each lookup creates, once,
 * an AtomicReferenceArray sized to its slots, and each entry is filled on first request. The
 * require functions wrap the resolvers and throw, naming the renderer, when the lookup or the
 * factory is missing.
 */
@file:JvmName("TemplateRenderFactoryKt")

package io.dcloud.uniappxv.vue.dynamic

import java.util.Collections
import java.util.concurrent.atomic.AtomicReferenceArray

fun requireNonNegativeTemplateId(factory: TemplateRenderFactory, lookupName: String) {
    if (factory.templateId < 0) {
        error("Template render runtime $lookupName does not support negative templateId.")
    }
}

/**
 * The slot count is the largest key plus one, so keys {0, 3} give four slots with 1 and 2 null. If
 * every key is negative, the lookup is empty.
 */
fun createTemplateRenderFactoryLookup(templateFactoryById: Map<Int, TemplateRenderFactory>): TemplateRenderFactoryLookup {
    val slots: List<TemplateRenderFactory?> = if (templateFactoryById.isEmpty()) {
        emptyList()
    } else {
        var maxTemplateId = -1
        templateFactoryById.keys.forEach { templateId ->
            if (templateId > maxTemplateId) {
                maxTemplateId = templateId
            }
        }
        when {
            maxTemplateId < 0 -> emptyList()
            else -> arrayOfNulls<TemplateRenderFactory?>(maxTemplateId + 1).also { resolvedSlots ->
                templateFactoryById.forEach { (templateId, factory) ->
                    if (templateId >= 0) {
                        resolvedSlots[templateId] = factory
                    }
                }
            }.asList()
        }
    }
    return TemplateRenderFactoryLookup(slots)
}

internal fun createRendererScopedTemplateRenderFactoryLookups(
    templateFactories: List<TemplateRenderFactory>,
): List<TemplateRenderFactoryLookup?> {
    return createRendererScopedTemplateRenderFactoryLookupsFromSlots(
        slotsByRenderer = createRendererScopedTemplateRenderFactorySlots(templateFactories),
    )
}

/**
 * Index i of the result is the lookup for renderer i, and a null slot list stays null for that
 * renderer.
 */
fun createRendererScopedTemplateRenderFactoryLookupsFromSlots(
    slotsByRenderer: List<List<TemplateRenderFactory?>?>,
): List<TemplateRenderFactoryLookup?> {
    return Collections.unmodifiableList(
        Array(slotsByRenderer.size) { renderer ->
            slotsByRenderer[renderer]?.let(::TemplateRenderFactoryLookup)
        }.asList(),
    )
}

/**
 * Two passes: the first finds each renderer's largest templateId, and the second allocates arrays
 * of that size plus one and places the factories. A factory whose renderer is outside 0 to 2 is
 * skipped, and a later factory with the same renderer and id overwrites an earlier one.
 */
internal fun createRendererScopedTemplateRenderFactorySlots(
    templateFactories: List<TemplateRenderFactory>,
): List<List<TemplateRenderFactory?>?> {
    val rendererMaxTemplateIds = IntArray(3) { -1 }
    templateFactories.forEach { factory ->
        if (factory.renderer !in 0 until 3) {
            return@forEach
        }
        requireNonNegativeTemplateId(factory, "renderer-scoped template factory lookup")
        if (factory.templateId > rendererMaxTemplateIds[factory.renderer]) {
            rendererMaxTemplateIds[factory.renderer] = factory.templateId
        }
    }

    val slotsByRenderer = arrayOfNulls<Array<TemplateRenderFactory?>>(3)
    for (renderer in rendererMaxTemplateIds.indices) {
        val maxTemplateId = rendererMaxTemplateIds[renderer]
        if (maxTemplateId >= 0) {
            slotsByRenderer[renderer] = arrayOfNulls(maxTemplateId + 1)
        }
    }

    templateFactories.forEach { factory ->
        if (factory.renderer !in 0 until 3) {
            return@forEach
        }
        requireNonNegativeTemplateId(factory, "renderer-scoped template factory lookup")
        // The !! holds because the first pass allocated an array, large enough for its largest id,
        // for every renderer that has a factory here.
        slotsByRenderer[factory.renderer]!![factory.templateId] = factory
    }
    return Collections.unmodifiableList(
        Array(3) { renderer ->
            slotsByRenderer[renderer]?.let { Collections.unmodifiableList(it.asList()) }
        }.asList(),
    )
}

/**
 * Double-checked creation: an unsynchronized read returns an existing array; otherwise the check
 * repeats under the lookup's monitor, so racing first callers share one array. That array starts
 * all null and matches slots in length.
 */
internal fun TemplateRenderFactoryLookup.ensureTemplateRenderFactoryExecutorSlots():
    AtomicReferenceArray<TemplateRenderFactoryExecutor> {
    executorSlots?.let { return it }
    return synchronized(this) {
        executorSlots?.let { return@synchronized it }
        AtomicReferenceArray<TemplateRenderFactoryExecutor>(slots.size).also {
            executorSlots = it
        }
    }
}

fun resolveTemplateRenderFactory(
    lookup: TemplateRenderFactoryLookup,
    templateId: Int,
): TemplateRenderFactory? {
    // Out-of-range ids, negatives included, yield null instead of throwing.
    if (templateId !in lookup.slots.indices) {
        return null
    }
    return lookup.slots[templateId]
}

fun resolveTemplateRenderFactoryExecutor(
    lookup: TemplateRenderFactoryLookup,
    templateId: Int,
): TemplateRenderFactoryExecutor? {
    return lookup.resolveTemplateRenderFactoryExecutor(
        executorSlots = lookup.ensureTemplateRenderFactoryExecutorSlots(),
        templateId = templateId,
    )
}

fun TemplateRenderFactoryLookup.resolveTemplateRenderFactoryExecutor(
    executorSlots: AtomicReferenceArray<TemplateRenderFactoryExecutor>,
    templateId: Int,
): TemplateRenderFactoryExecutor? {
    // Ids outside the executor array yield null; the array has one entry per slot.
    if (templateId !in 0 until executorSlots.length()) {
        return null
    }
    executorSlots.get(templateId)?.let { return it }
    // An id with no factory is not cached, so each such call repeats this check.
    val factory = slots[templateId] ?: return null
    val resolvedExecutor = factory.executor
    // The executor is stored only if the entry is still empty. If another thread stored one first,
    // that instance is returned, so all callers share it.
    if (!executorSlots.compareAndSet(templateId, null, resolvedExecutor)) {
        executorSlots.get(templateId)?.let { return it }
    }
    return resolvedExecutor
}

/**
 * Throws when the lookup is null or has no factory at templateId. The renderer only feeds the
 * message, and resolveTemplateRendererName itself throws for codes outside 0 to 2.
 */
fun requireTemplateRenderFactory(
    lookup: TemplateRenderFactoryLookup?,
    templateId: Int,
    renderer: Int,
): TemplateRenderFactory {
    lookup ?: error(
        "Template render runtime requires templateFactoryLookup for renderer ${resolveTemplateRendererName(renderer)}.",
    )
    return resolveTemplateRenderFactory(lookup, templateId) ?: error(
        "Template render runtime could not find template factory $templateId for renderer ${resolveTemplateRendererName(renderer)}",
    )
}

/**
 * Makes the same checks as requireTemplateRenderFactory but returns the cached executor, creating
 * the executor array on first use.
 */
fun requireTemplateRenderFactoryExecutor(
    lookup: TemplateRenderFactoryLookup?,
    templateId: Int,
    renderer: Int,
): TemplateRenderFactoryExecutor {
    lookup ?: error(
        "Template render runtime requires templateFactoryLookup for renderer ${resolveTemplateRendererName(renderer)}.",
    )
    return resolveTemplateRenderFactoryExecutor(lookup, templateId) ?: error(
        "Template render runtime could not find template factory $templateId for renderer ${resolveTemplateRendererName(renderer)}",
    )
}

fun resolveTemplateRendererName(renderer: Int): String {
    return when (renderer) {
        0 -> "element"
        1 -> "kotlin-element"
        2 -> "native-view"
        else -> error("Unknown template render renderer $renderer for template lookup.")
    }
}

/**
 * Only factories whose renderer equals the argument count. For example, ids 2 and 5 give six slots
 * with the rest null, and no match gives an empty lookup.
 */
fun createTemplateRenderFactoryLookup(
    renderer: Int,
    templateFactories: List<TemplateRenderFactory>,
): TemplateRenderFactoryLookup {
    var maxTemplateId = -1
    templateFactories.forEach { factory ->
        if (factory.renderer != renderer) {
            return@forEach
        }
        requireNonNegativeTemplateId(factory, "template factory lookup")
        if (factory.templateId > maxTemplateId) {
            maxTemplateId = factory.templateId
        }
    }

    val slots: List<TemplateRenderFactory?> = if (maxTemplateId < 0) {
        emptyList()
    } else {
        Array<TemplateRenderFactory?>(maxTemplateId + 1) { null }.also { resolvedSlots ->
            templateFactories.forEach { factory ->
                if (factory.renderer != renderer) {
                    return@forEach
                }
                requireNonNegativeTemplateId(factory, "template factory lookup")
                resolvedSlots[factory.templateId] = factory
            }
        }.asList()
    }
    return TemplateRenderFactoryLookup(slots)
}
