package io.dcloud.uniappxv.vue.dynamic

import java.util.concurrent.atomic.AtomicReferenceArray

/** Wire id = ordinal, the order of opKinds in TemplateRenderFactoryDecodeKt. */
enum class TemplateRenderFactoryOpKind {
    CREATE_VIEW_ELEMENT,
    CREATE_TEXT_ELEMENT,
    CREATE_IMAGE_ELEMENT,
    CREATE_SCROLL_VIEW_ELEMENT,
    CREATE_NATIVE_VIEW_ELEMENT,
    CREATE_NESTED_SCROLL_HEADER_ELEMENT,
    CREATE_NESTED_SCROLL_BODY_ELEMENT,
    CREATE_RICH_TEXT_NATIVE_ELEMENT,
    CREATE_NATIVE_VIEW,
    CREATE_NATIVE_TEXT_VIEW,
    CREATE_NATIVE_IMAGE_VIEW,
    CREATE_NATIVE_SCROLL_VIEW,
    CREATE_NATIVE_CUSTOM_VIEW,
    CREATE_NATIVE_NESTED_SCROLL_HEADER_VIEW,
    CREATE_NATIVE_NESTED_SCROLL_BODY_VIEW,
    CREATE_NATIVE_RICH_TEXT_NATIVE_VIEW,
    CREATE_TEXT_NODE,
    CREATE_COMMENT,
    APPEND_CHILD,
    SET_ELEMENT_EXT_VUE_COMPONENT_ID,
    PROPERTY_SETTER,
    SET_STYLE_PROPERTY,
    SET_ELEMENT_EXT_STYLE,
    CREATE_TEXT_LAYOUT,
    INCREASE_NATIVE_VIEW_COUNTER,
    APPEND_NATIVE_VIEW_CHILD,
    CREATE_CUSTOM_NATIVE_ELEMENT,
    DEFINE_STYLE_VARIABLE,
    SET_STYLE_VARIABLE,
}

/** One decoded factory op: only the operands of its kind are set. */
class TemplateRenderFactoryOp(
    val kind: TemplateRenderFactoryOpKind,
    val nodeId: Int? = null,
    val flattenMode: Int? = null,
    val direction: Int? = null,
    val refresherEnabled: Boolean? = null,
    val parentId: Int? = null,
    val childId: Int? = null,
    val setterId: Int? = null,
    val value: Any? = null,
    val propertyId: Int? = null,
    val styleValueTypeId: Int? = null,
    val styleRefId: Int? = null,
    val index: Int? = null,
    val count: Int? = null,
) {
    val flattenId: Int? get() = flattenMode
    val parentNodeId: Int? get() = parentId
    val childNodeId: Int? get() = childId
    val valueTypeId: Int? get() = styleValueTypeId
}

class TemplateRenderFactoryReadContext(val renderer: Int, val nodeIdCount: Int)

class TemplateRenderFactory(
    val templateId: Int,
    val renderer: Int,
    val nodeIds: List<Int>,
    val ops: List<TemplateRenderFactoryOp>,
    val nodeIdCount: Int,
) {
    val rootNodeIds: List<Int> get() = nodeIds
    val nodeSlotCount: Int get() = nodeIdCount
    val executor: TemplateRenderFactoryExecutor by lazy { createTemplateRenderFactoryExecutor() }
}

class TemplateRenderFactoryLookup(val slots: List<TemplateRenderFactory?>) {
    @Volatile
    var executorSlots: AtomicReferenceArray<TemplateRenderFactoryExecutor>? = null
}

/** Per renderer 0..2: its factories, their template ids (in bundle order) and its lookup. */
class TemplateRenderFactoryIndexes(
    val renderers: List<Int>,
    val factoriesByRenderer: List<List<TemplateRenderFactory>>,
    val templateIdsByRenderer: List<List<Int>>,
    val lookupByRenderer: List<TemplateRenderFactoryLookup?>,
)

internal fun buildTemplateRenderFactoryIndexes(factories: List<TemplateRenderFactory>): TemplateRenderFactoryIndexes {
    val lookups = createRendererScopedTemplateRenderFactoryLookups(factories)
    val factoriesByRenderer = List(lookups.size) { renderer -> factories.filter { it.renderer == renderer } }
    return TemplateRenderFactoryIndexes(
        renderers = lookups.indices.filter { lookups[it] != null },
        factoriesByRenderer = factoriesByRenderer,
        templateIdsByRenderer = factoriesByRenderer.map { list -> list.map { it.templateId } },
        lookupByRenderer = lookups,
    )
}

interface TemplateRenderFactoryExecutor {
    fun render(context: TemplateRenderKotlinElementTemplateRenderContext): Any?
    fun render(context: TemplateRenderNativeViewTemplateRenderContext): Any?
}

/** A factory op ready for an executor: kind numbers are the executor's own. */
class TemplateRenderFactoryCompiledOp(
    val kind: Int,
    val element: Int = 0,
    val flattenId: Int = -1,
    val parentNodeId: Int = 0,
    val childNodeId: Int = 0,
    val setterId: Int = 0,
    val value: Any? = null,
    val propertyId: Int = 0,
    val valueTypeId: Int = 0,
    val opIndex: Int = 0,
    val direction: Int = 0,
    val refresherEnabled: Boolean = false,
    val count: Int = 0,
) {
    val compiledKind: Int get() = kind
    val nodeId: Int get() = element
}

/**
 * Value kind of each property setter's wire value, indexed by setterId: 1 string, 2 bool, 3 f32,
 * 4 u16, 5 i32; 0 = no such setter.
 */
object TemplateRenderKotlinElementPropertySetterValueKindIds {
    val IDS: IntArray = IntArray(31).also {
        intArrayOf(6, 7, 25).forEach { id -> it[id] = 3 }
        it[8] = 2
        intArrayOf(23, 24, 30).forEach { id -> it[id] = 1 }
    }
}

/** Enum setters travel as u16, colours as their 32 bits. */
object TemplateRenderNativeViewPropertySetterValueKindIds {
    val IDS: IntArray = IntArray(46).also {
        intArrayOf(0, 2, 5, 10, 15, 18, 22, 31, 36, 39, 45).forEach { id -> it[id] = 2 }
        intArrayOf(9, 19, 33).forEach { id -> it[id] = 1 }
        intArrayOf(11, 16, 17, 20, 21, 35).forEach { id -> it[id] = 3 }
        intArrayOf(1, 3, 12, 14, 32, 34).forEach { id -> it[id] = 4 }
        intArrayOf(13, 37, 38, 44).forEach { id -> it[id] = 5 }
    }
}

class TemplateRenderKotlinElementTemplateRenderContext(
    val factoryAdapter: ITemplateRenderKotlinElementFactoryHostAdapter,
    val propertyAdapter: ITemplateRenderKotlinElementPropertyHostAdapter,
    val styleAdapter: ITemplateRenderKotlinElementStyleHostAdapter,
    var flatten: Int,
    val styleHostFactory: ITemplateRenderStyleHostFactory,
    val runtimeBoundStylePayloadLookup: TemplateRenderRuntimeBoundTemplateStylePayloadLookup?,
    var sharedDataInstance: IUniDynamicSharedData,
)

class TemplateRenderNativeViewTemplateRenderContext(
    val factoryAdapter: ITemplateRenderNativeViewFactoryHostAdapter,
    val propertyAdapter: ITemplateRenderNativeViewPropertyHostAdapter,
    val styleAdapter: ITemplateRenderNativeViewStyleHostAdapter,
    var flatten: Int,
    val styleHostFactory: ITemplateRenderStyleHostFactory,
    val runtimeBoundStylePayloadLookup: TemplateRenderRuntimeBoundTemplateStylePayloadLookup?,
    var sharedDataInstance: IUniDynamicSharedData,
)

interface ITemplateRenderKotlinElementFactoryHostAdapter {
    fun createCustomNativeElement(tagName: String, flatten: Boolean): Any?
    fun createViewElement(flatten: Boolean): Any?
    fun createTextElement(flatten: Boolean): Any?
    fun createImageElement(flatten: Boolean): Any?
    fun createScrollViewElement(): Any?
    fun createNativeViewElement(): Any?
    fun createNestedScrollHeaderElement(): Any?
    fun createNestedScrollBodyElement(): Any?
    fun createRichTextNativeElement(): Any?
    fun createTextNode(): Any?
    fun createComment(): Any?
    fun appendChild(parent: Any?, child: Any?)
}

interface ITemplateRenderKotlinElementPropertyHostAdapter {
    fun hoverStartTime(node: Any?, value: Float)
    fun hoverStayTime(node: Any?, value: Float)
    fun hoverStopPropagation(node: Any?, value: Boolean)
    fun setCustomTagName(node: Any?, value: String)
    fun setId(node: Any?, value: String)
    fun setMaxLines(node: Any?, value: Float)
    fun setText(node: Any?, value: String)
}

interface ITemplateRenderKotlinElementStyleHostAdapter {
    fun display(node: Any?, value: Int)
    fun visibility(node: Any?, value: Int)
    fun backgroundColor(node: Any?, value: Int)
    fun backgroundImage(node: Any?, value: Any?)
    fun backgroundClip(node: Any?, value: Int)
    fun setFontFamily(node: Any?, value: String)
    fun setFontSize(node: Any?, value: Float, unit: Int)
    fun setFontStyle(node: Any?, value: Int)
    fun setFontWeight(node: Any?, value: Float)
    fun setFontWeight(node: Any?, value: Int)
    fun setLineHeight(node: Any?, value: Int)
    fun setLineHeight(node: Any?, value: Float, unit: Int)
    fun setLetterSpacing(node: Any?, value: Float, unit: Int)
    fun setColor(node: Any?, value: Int)
    fun setTextAlign(node: Any?, value: Int)
    fun setTextDecorationLine(node: Any?, value: Int)
    fun setTextOverflow(node: Any?, value: Int)
    fun setTextShadow(node: Any?, value: Any?)
    fun setWhiteSpace(node: Any?, value: Int)
    fun setDirection(node: Any?, value: Int)
    fun setWordBreak(node: Any?, value: Int)
}

/** Finalizes an element factory's result where the host can (see the execution context). */
interface ITemplateRenderKotlinElementFactoryResultHostAdapter {
    fun finalizeElementFactoryResult(block: Any?, root: Boolean): Any?
}

interface ITemplateRenderNativeViewFactoryHostAdapter {
    fun createNativeView(flatten: Boolean): Any?
    fun createNativeTextView(flatten: Boolean): Any?
    fun createNativeImageView(flatten: Boolean): Any?
    fun createNativeScrollView(direction: Int, refresherEnabled: Boolean): Any?
    fun createNativeCustomView(): Any?
    fun createNativeNestedScrollHeaderView(): Any?
    fun createNativeNestedScrollBodyView(): Any?
    fun createNativeRichTextNativeView(): Any?
    fun increaseNativeViewCounter(count: Int)
}

interface ITemplateRenderNativeViewPropertyHostAdapter {
    fun androidOverScroll(node: Any?, value: Boolean)
    fun associativeContainer(node: Any?, value: Int)
    fun bounces(node: Any?, value: Boolean)
    fun direction(node: Any?, value: Int)
    fun fadeShow(node: Any?, value: Boolean)
    fun html(node: Any?, value: String)
    fun lazyLoad(node: Any?, value: Boolean)
    fun lowerThreshold(node: Any?, value: Float)
    fun mode(node: Any?, value: Int)
    fun refresherBackground(node: Any?, value: Int)
    fun refresherDefaultStyle(node: Any?, value: Int)
    fun refresherEnabled(node: Any?, value: Boolean)
    fun refresherMaxDragDistance(node: Any?, value: Float)
    fun refresherThreshold(node: Any?, value: Float)
    fun refresherTriggered(node: Any?, value: Boolean)
    fun scrollIntoView(node: Any?, value: String)
    fun scrollLeft(node: Any?, value: Float)
    fun scrollTop(node: Any?, value: Float)
    fun scrollWithAnimation(node: Any?, value: Boolean)
    fun showScrollbar(node: Any?, value: Boolean)
    fun slot(node: Any?, value: Int)
    fun src(node: Any?, value: String)
    fun type(node: Any?, value: Int)
    fun upperThreshold(node: Any?, value: Float)
    fun userSelect(node: Any?, value: Boolean)
    fun selectionBackgroundColor(node: Any?, value: Int)
    fun selectionHandleColor(node: Any?, value: Int)
    fun androidScrollbarDraggable(node: Any?, value: Boolean)
    fun androidRefresherColor(node: Any?, value: Int?)
    fun disableSplitScreenRender(node: Any?, value: Boolean)
}

interface ITemplateRenderNativeViewStyleHostAdapter {
    fun borderStyle(node: Any?, top: Int, right: Int, bottom: Int, left: Int)
    fun borderStyleTop(node: Any?, value: Int)
    fun borderStyleRight(node: Any?, value: Int)
    fun borderStyleBottom(node: Any?, value: Int)
    fun borderStyleLeft(node: Any?, value: Int)
    fun zIndex(node: Any?, value: Float)
    fun position(node: Any?, value: Int)
    fun overflow(node: Any?, value: Int)
    fun borderRadiusBottomLeft(node: Any?, value: Float, unit: Int)
    fun borderRadiusBottomRight(node: Any?, value: Float, unit: Int)
    fun borderRadiusTopLeft(node: Any?, value: Float, unit: Int)
    fun borderRadiusTopRight(node: Any?, value: Float, unit: Int)
    fun borderColorTop(node: Any?, value: Int)
    fun borderColorRight(node: Any?, value: Int)
    fun borderColorBottom(node: Any?, value: Int)
    fun borderColorLeft(node: Any?, value: Int)
    fun transform(node: Any?, value: Any?)
    fun transformOrigin(node: Any?, value: Any?)
    fun transitionProperty(node: Any?, value: Any?)
    fun transitionDuration(node: Any?, value: Float)
    fun transitionDelay(node: Any?, value: Float)
    fun transitionTimingFunction(node: Any?, value: Any?)
    fun opacity(node: Any?, value: Float)
    fun boxShadow(node: Any?, value: Any?)
    fun pointerEvents(node: Any?, value: Int)
    fun backdropFilter(node: Any?, value: Any?)
}
