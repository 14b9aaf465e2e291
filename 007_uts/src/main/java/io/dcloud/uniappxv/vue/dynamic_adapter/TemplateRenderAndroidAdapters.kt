package io.dcloud.uniappxv.vue.dynamic_adapter

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniNativeRichTextNativeView
import io.dcloud.uniappxv.runtime.UniNativeScrollView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniTextElement
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createElementTeleport
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.createNativeViewTeleport
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.dynamic.*
import io.dcloud.uniappxv.vue.vapor.VaporFragment

/** The page, vue id and owning component (null for a page) that a render builds for. */
class TemplateRenderOwnerContext(val page: UniPage, val vueId: Int, val component: UniDynamicSharedDataComponent?)

/** One pending vapor-ctx block call: its arguments in, its result out. */
class TemplateRenderVaporCtxInvocationFrame(val args: List<Any?>, val sharedDataInstance: IUniDynamicSharedData?) {
    var result: Any? = null
    var hasResult = false
}

private var uniDynamicSharedDataLoadBundleBytes: ((String) -> ByteArray)? = null
private var uniDynamicSharedDataStyleHostFactory: ITemplateRenderStyleHostFactory? = null

/** The host registers how a bundle key is read into bundle bytes. */
fun registerUniDynamicSharedDataLoadBundleBytes(loader: ((String) -> ByteArray)?) {
    uniDynamicSharedDataLoadBundleBytes = loader
}

/** The host registers the factory of its style values. */
fun registerUniDynamicSharedDataStyleHostFactory(factory: ITemplateRenderStyleHostFactory?) {
    uniDynamicSharedDataStyleHostFactory = factory
}

fun requireUniDynamicSharedDataLoadBundleBytes(): (String) -> ByteArray =
    checkNotNull(uniDynamicSharedDataLoadBundleBytes) { "UniDynamicSharedData bundle loader is not registered." }

fun requireUniDynamicSharedDataStyleHostFactory(): ITemplateRenderStyleHostFactory =
    checkNotNull(uniDynamicSharedDataStyleHostFactory) { "UniDynamicSharedData style host factory is not registered." }

private fun elementBlock(handle: TemplateRenderBlockHandle): () -> Any? = { normalizeTemplateRenderElementBlock(handle.invoke0()) }

private fun nativeViewBlock(handle: TemplateRenderBlockHandle): () -> Any? = { normalizeTemplateRenderNativeViewBlock(handle.invoke0()) }

private fun forBlock(handle: TemplateRenderBlockHandle): (Any, Any?, Number) -> Any? =
    { item, key, index -> invokeTemplateRenderForBlock(handle, item, key, index) }

private const val STATIC_FOR_ERROR = "Dynamic render data adapter expected a static for count."

internal class AndroidTemplateRenderKotlinElementHelperHostAdapter(private val owner: TemplateRenderOwnerContext) :
    ITemplateRenderKotlinElementHelperHostAdapter {
    private val page get() = owner.page

    override fun createElementIf(conditionBlock: TemplateRenderBlockHandle, positiveBlock: TemplateRenderBlockHandle, negativeBlock: TemplateRenderBlockHandle?) =
        createElementIf(page, { conditionBlock.invoke0() == true }, elementBlock(positiveBlock), negativeBlock?.let(::elementBlock))

    override fun createElementFor(source: Any?, renderBlock: TemplateRenderBlockHandle, keyBlock: TemplateRenderBlockHandle?) =
        createElementFor(page, { source }, forBlock(renderBlock), keyBlock?.let(::forBlock))

    /** This host keeps no pool of recycled rows, so a recycle-for renders as a for. */
    override fun createElementRecycleContext(): Any? = null

    override fun createElementRecycleFor(recycleContext: Any?, source: Any?, renderBlock: TemplateRenderBlockHandle, keyBlock: TemplateRenderBlockHandle?, typeBlock: TemplateRenderBlockHandle?, flags: Int) =
        createElementFor(page, { source }, forBlock(renderBlock), keyBlock?.let(::forBlock), flags)

    override fun createElementStaticFor(source: Any?, renderBlock: TemplateRenderBlockHandle) =
        createElementFor(page, { requireStaticForSource(source, STATIC_FOR_ERROR) }, forBlock(renderBlock))

    override fun createElementForSlots(source: Any?, renderBlock: TemplateRenderBlockHandle) = TemplateRenderForSlotsSource(source, renderBlock)

    override fun createElementDynamicSlot(slotName: String, renderBlock: TemplateRenderBlockHandle) = TemplateRenderDynamicSlotSource(slotName, renderBlock)

    override fun createElementDynamicSlotVector(value: Any?) = TemplateRenderDynamicSlotVectorSource(value)

    override fun createElementComponentWithFallback(source: TemplateRenderComponentSource) =
        createElementComponentWithFallback(page, requireElementComponent(source.component, false), null, source.rawSlots.toElementSlotMap())

    override fun createElementComponent(source: TemplateRenderComponentSource) = io.dcloud.uniappxv.vue.createElementComponent(requireElementComponent(source.component, false))

    override fun createElementDynamicComponent(source: TemplateRenderDynamicComponentSource) =
        createElementComponentWithFallback(page, requireElementComponent(source.componentBlock.invoke0(), true) as? UniSharedDataComponent, null, source.rawSlots.toElementSlotMap())

    override fun createElementSlot(node: Any?, slotName: String, getSlotPropsBlock: TemplateRenderBlockHandle?, fallbackBlock: TemplateRenderBlockHandle?) =
        createElementSlot(page, slotName, createSlotPropsProvider(getSlotPropsBlock)(), fallbackBlock?.let(::elementBlock))

    override fun createElementTeleport(props: TemplateRenderTeleportProps, childrenBlock: TemplateRenderBlockHandle?) =
        createElementTeleport(props.toTeleportRawProps(), childrenBlock?.let(::elementBlock))

    override fun withElementVaporCtx(renderBlock: TemplateRenderBlockHandle) = createElementVaporCtxBlockHandle(renderBlock)

    override fun elementFactory(factory: TemplateRenderBlockHandle, root: Boolean) = elementFactory(page, { factory.invoke0() })

    override fun renderElementEffect(callback: (Boolean) -> Any?, noLifecycle: Boolean) = io.dcloud.uniappxv.vue.renderElementEffect { callback(it) }

    override fun setElementInsertionState(node: Any?, anchor: Any?) = io.dcloud.uniappxv.vue.setElementInsertionState(requireElementNode(node), normalizeElementInsertionAnchor(anchor))

    override fun createElementKeyedFragment(keyBlock: TemplateRenderBlockHandle, renderBlock: TemplateRenderBlockHandle) = VaporFragment(elementBlock(renderBlock)())

    override fun toDisplayString(value: Any?): Any? = toDisplayText(value)

    override fun setElementText(node: Any?, value: Any?) = io.dcloud.uniappxv.vue.setElementText(requireElementTextTarget(node), value)

    override fun nthChildElement(node: Any?, index: Int): Any? {
        var child: Any? = io.dcloud.uniappxv.vue.childElement(requireElementNode(node))
        repeat(index) { child = io.dcloud.uniappxv.vue.nextElement(child) }
        return child
    }

    override fun childElement(node: Any?): Any? = io.dcloud.uniappxv.vue.childElement(requireElementNode(node))

    override fun setElementExtStyle(node: Any?, value: List<DynamicStyleDeclarationPayload>) = materializeElementExtStyle(requireElementNode(node)!!, value)

    override fun nextElement(node: Any?): Any? = io.dcloud.uniappxv.vue.nextElement(requireElementNode(node))
}

internal class AndroidTemplateRenderNativeViewHelperHostAdapter(private val owner: TemplateRenderOwnerContext) :
    ITemplateRenderNativeViewHelperHostAdapter {
    private val page get() = owner.page

    override fun createNativeViewIf(conditionBlock: TemplateRenderBlockHandle, positiveBlock: TemplateRenderBlockHandle, negativeBlock: TemplateRenderBlockHandle?) =
        createNativeViewIf(page, { conditionBlock.invoke0() == true }, nativeViewBlock(positiveBlock), negativeBlock?.let(::nativeViewBlock))

    override fun createNativeViewFor(source: Any?, renderBlock: TemplateRenderBlockHandle, keyBlock: TemplateRenderBlockHandle?) =
        createNativeViewFor(page, { source }, forBlock(renderBlock), keyBlock?.let(::forBlock))

    override fun createNativeViewKeyedFragment(keyBlock: TemplateRenderBlockHandle, renderBlock: TemplateRenderBlockHandle) = VaporFragment(nativeViewBlock(renderBlock)())

    override fun createNativeViewRecycleContext(): Any? = null

    override fun createNativeViewRecycleFor(recycleContext: Any?, source: Any?, renderBlock: TemplateRenderBlockHandle, keyBlock: TemplateRenderBlockHandle?, typeBlock: TemplateRenderBlockHandle?, flags: Int) =
        createNativeViewFor(page, { source }, forBlock(renderBlock), keyBlock?.let(::forBlock), flags)

    override fun createNativeViewForSlots(source: Any?, renderBlock: TemplateRenderBlockHandle) = TemplateRenderForSlotsSource(source, renderBlock)

    override fun createNativeViewDynamicSlot(slotName: String, renderBlock: TemplateRenderBlockHandle) = TemplateRenderDynamicSlotSource(slotName, renderBlock)

    override fun createNativeViewDynamicSlotVector(value: Any?) = TemplateRenderDynamicSlotVectorSource(value)

    override fun createNativeViewComponentWithFallback(source: TemplateRenderComponentSource) =
        createNativeViewComponentWithFallback(page, requireElementComponent(source.component, false), null, source.rawSlots.toNativeViewSlotMap())

    override fun createNativeViewComponent(source: TemplateRenderComponentSource) = io.dcloud.uniappxv.vue.createNativeViewComponent(requireElementComponent(source.component, false))

    override fun createNativeViewDynamicComponent(source: TemplateRenderDynamicComponentSource) =
        createNativeViewComponentWithFallback(page, requireElementComponent(source.componentBlock.invoke0(), true) as? UniSharedDataComponent, null, source.rawSlots.toNativeViewSlotMap())

    override fun createNativeViewSlot(node: Any?, slotName: String, getSlotPropsBlock: TemplateRenderBlockHandle?, fallbackBlock: TemplateRenderBlockHandle?) =
        createNativeViewSlot(page, slotName, createSlotPropsProvider(getSlotPropsBlock)(), fallbackBlock?.let(::nativeViewBlock))

    override fun toDisplayString(value: Any?): Any? = toDisplayText(value)

    override fun setNativeViewDynamicProps(node: Any?, value: Any?) = applyNativeViewDynamicProps(requireNativeNode(node)!!, value)

    override fun renderNativeViewEffect(callback: (Boolean) -> Any?, noLifecycle: Boolean) = io.dcloud.uniappxv.vue.renderNativeViewEffect { callback(it) }

    override fun nativeViewFactory(factory: TemplateRenderBlockHandle, root: Boolean) = nativeViewFactory(page, { arrayOf(factory.invoke0()) })

    override fun createNativeViewStaticFor(source: Any?, renderBlock: TemplateRenderBlockHandle) =
        createNativeViewFor(page, { requireStaticForSource(source, STATIC_FOR_ERROR) }, forBlock(renderBlock))

    override fun createNativeViewTeleport(props: TemplateRenderTeleportProps, childrenBlock: TemplateRenderBlockHandle?) =
        createNativeViewTeleport(props.toTeleportRawProps(), childrenBlock?.let(::nativeViewBlock))

    override fun withNativeViewVaporCtx(renderBlock: TemplateRenderBlockHandle) = createNativeViewVaporCtxBlockHandle(renderBlock)
}

/** Elements come from the owner's page; appending joins their Android views. */
internal class AndroidTemplateRenderKotlinElementFactoryHostAdapter(private val owner: TemplateRenderOwnerContext) :
    ITemplateRenderKotlinElementFactoryHostAdapter {
    private val page get() = owner.page

    override fun createCustomNativeElement(tagName: String, flatten: Boolean): Any? = page.createCustomNativeElement(tagName, flatten)
    override fun createViewElement(flatten: Boolean): Any? = page.createViewElement(flatten)
    override fun createTextElement(flatten: Boolean): Any? = page.createTextElement(flatten)
    override fun createImageElement(flatten: Boolean): Any? = page.createImageElement(flatten)
    override fun createScrollViewElement(): Any? = page.createScrollViewElement()
    override fun createNativeViewElement(): Any? = page.createNativeViewElement()
    override fun createNestedScrollHeaderElement(): Any? = page.createNestedScrollHeaderElement()
    override fun createNestedScrollBodyElement(): Any? = page.createNestedScrollBodyElement()
    override fun createRichTextNativeElement(): Any? = page.createRichTextNativeElement()
    override fun createTextNode(): Any? = page.createTextNode()
    override fun createComment(): Any? = page.createComment("")
    override fun appendChild(parent: Any?, child: Any?) = requireElementNode(parent)!!.appendChild(requireElementNode(child)!!)
}

internal class AndroidTemplateRenderKotlinElementPropertyHostAdapter : ITemplateRenderKotlinElementPropertyHostAdapter {
    private fun view(node: Any?) = requireElementNode(node) as UniViewElement

    override fun hoverStartTime(node: Any?, value: Float) = view(node).hoverStartTime(value)
    override fun hoverStayTime(node: Any?, value: Float) = view(node).hoverStayTime(value)
    override fun hoverStopPropagation(node: Any?, value: Boolean) = view(node).hoverStopPropagation(value)
    override fun setCustomTagName(node: Any?, value: String) = requireElementNode(node)!!.setCustomTagName(value)
    override fun setId(node: Any?, value: String) = requireElementNode(node)!!.setId(value)
    override fun setMaxLines(node: Any?, value: Float) = (requireElementNode(node) as UniTextElement).setMaxLines(value.toInt())
    override fun setText(node: Any?, value: String) = (requireElementTextTarget(node) as UniTextElement).setText(value)
}

/** Each style goes to the element under the property id of applyTemplateRenderKotlinElementStyleSetter. */
internal class AndroidTemplateRenderKotlinElementStyleHostAdapter : ITemplateRenderKotlinElementStyleHostAdapter {
    private fun style(node: Any?, propertyId: Int, value: Any?) = requireElementNode(node)!!.updateStyle(propertyId, value)

    override fun display(node: Any?, value: Int) = style(node, 50, value)
    override fun visibility(node: Any?, value: Int) = style(node, 52, value)
    override fun backgroundColor(node: Any?, value: Int) = style(node, 65, value)
    override fun backgroundImage(node: Any?, value: Any?) = style(node, 66, value)
    override fun backgroundClip(node: Any?, value: Int) = style(node, 67, value)
    override fun setFontFamily(node: Any?, value: String) = style(node, 68, value)
    override fun setFontSize(node: Any?, value: Float, unit: Int) = style(node, 69, unitValue(value, unit))
    override fun setFontStyle(node: Any?, value: Int) = style(node, 70, value)
    override fun setFontWeight(node: Any?, value: Float) = style(node, 71, value)
    override fun setFontWeight(node: Any?, value: Int) = style(node, 71, value)
    override fun setLineHeight(node: Any?, value: Int) = style(node, 72, value)
    override fun setLineHeight(node: Any?, value: Float, unit: Int) = style(node, 72, unitValue(value, unit))
    override fun setLetterSpacing(node: Any?, value: Float, unit: Int) = style(node, 73, unitValue(value, unit))
    override fun setColor(node: Any?, value: Int) = style(node, 75, value)
    override fun setTextAlign(node: Any?, value: Int) = style(node, 76, value)
    override fun setTextDecorationLine(node: Any?, value: Int) = style(node, 79, value)
    override fun setTextOverflow(node: Any?, value: Int) = style(node, 82, value)
    override fun setTextShadow(node: Any?, value: Any?) = style(node, 83, value)
    override fun setWhiteSpace(node: Any?, value: Int) = style(node, 84, value)
    override fun setDirection(node: Any?, value: Int) = style(node, 113, value)
    override fun setWordBreak(node: Any?, value: Int) = style(node, 114, value)
}

internal class AndroidTemplateRenderElementSharedDataFieldTracker : IDynamicSharedDataFieldTracker

/** Native views come from the owner's page; nested-scroll header and body are custom views, which the page offers. */
internal class AndroidTemplateRenderNativeViewFactoryHostAdapter(private val owner: TemplateRenderOwnerContext) :
    ITemplateRenderNativeViewFactoryHostAdapter {
    private val page get() = owner.page

    override fun createNativeView(flatten: Boolean): Any? = page.createNativeView(flatten)
    override fun createNativeTextView(flatten: Boolean): Any? = page.createNativeTextView(flatten)
    override fun createNativeImageView(flatten: Boolean): Any? = page.createNativeImageView(flatten)
    override fun createNativeScrollView(direction: Int, refresherEnabled: Boolean): Any? =
        page.createNativeScrollView(UniNativeScrollViewOptions(normalizeScrollViewDirection(direction), refresherEnabled))
    override fun createNativeCustomView(): Any? = page.createNativeCustomView()
    override fun createNativeNestedScrollHeaderView(): Any? = page.createNativeCustomView()
    override fun createNativeNestedScrollBodyView(): Any? = page.createNativeCustomView()
    override fun createNativeRichTextNativeView(): Any? = page.createNativeRichTextNativeView()
    override fun increaseNativeViewCounter(count: Int) = page.increaseNativeViewCounter(count)
}

internal class AndroidTemplateRenderNativeViewPropertyHostAdapter : ITemplateRenderNativeViewPropertyHostAdapter {
    private fun scroll(node: Any?) = requireNativeNode(node) as UniNativeScrollView
    private fun image(node: Any?) = requireNativeNode(node) as UniNativeImageView
    private fun richText(node: Any?) = requireNativeNode(node) as UniNativeRichTextNativeView
    private fun attribute(node: Any?, name: String, value: Any?) = requireNativeNode(node)!!.setAnyAttribute(name, value)

    override fun androidOverScroll(node: Any?, value: Boolean) = scroll(node).androidOverScroll(value)
    override fun associativeContainer(node: Any?, value: Int) = scroll(node).associativeContainer(value)
    override fun bounces(node: Any?, value: Boolean) = scroll(node).bounces(value)
    override fun direction(node: Any?, value: Int) = scroll(node).direction(normalizeScrollViewDirection(value))
    override fun fadeShow(node: Any?, value: Boolean) = image(node).fadeShow(value)
    override fun html(node: Any?, value: String) = richText(node).html(value)
    override fun lazyLoad(node: Any?, value: Boolean) = attribute(node, "lazyLoad", value)
    override fun lowerThreshold(node: Any?, value: Float) = scroll(node).lowerThreshold(value)
    override fun mode(node: Any?, value: Int) = image(node).mode(value)
    override fun refresherBackground(node: Any?, value: Int) = scroll(node).refresherBackground(value)
    override fun refresherDefaultStyle(node: Any?, value: Int) = scroll(node).refresherDefaultStyle(value)
    override fun refresherEnabled(node: Any?, value: Boolean) = scroll(node).refresherEnabled(value)
    override fun refresherMaxDragDistance(node: Any?, value: Float) = scroll(node).refresherMaxDragDistance(value)
    override fun refresherThreshold(node: Any?, value: Float) = scroll(node).refresherThreshold(value)
    override fun refresherTriggered(node: Any?, value: Boolean) = scroll(node).refresherTriggered(value)
    override fun scrollIntoView(node: Any?, value: String) = attribute(node, "scrollIntoView", value)
    override fun scrollLeft(node: Any?, value: Float) = scroll(node).scrollLeft(value)
    override fun scrollTop(node: Any?, value: Float) = scroll(node).scrollTop(value)
    override fun scrollWithAnimation(node: Any?, value: Boolean) = scroll(node).scrollWithAnimation(value)
    override fun showScrollbar(node: Any?, value: Boolean) = scroll(node).showScrollbar(value)
    override fun slot(node: Any?, value: Int) = attribute(node, "slot", value)
    override fun src(node: Any?, value: String) = image(node).src(value)
    override fun type(node: Any?, value: Int) = scroll(node).type(value)
    override fun upperThreshold(node: Any?, value: Float) = scroll(node).upperThreshold(value)
    override fun userSelect(node: Any?, value: Boolean) = richText(node).userSelect(value)
    override fun selectionBackgroundColor(node: Any?, value: Int) = richText(node).selectionBackgroundColor(value)
    override fun selectionHandleColor(node: Any?, value: Int) = richText(node).selectionHandleColor(value)
    override fun androidScrollbarDraggable(node: Any?, value: Boolean) = scroll(node).androidScrollbarDraggable(value)
    override fun androidRefresherColor(node: Any?, value: Int?) = attribute(node, "androidRefresherColor", value)
    override fun disableSplitScreenRender(node: Any?, value: Boolean) = richText(node).disableSplitScreenRender(value)
}

/** Position, overflow, z-index, opacity and pointer events are the views' own setters; the rest are attributes. */
internal class AndroidTemplateRenderNativeViewStyleHostAdapter : ITemplateRenderNativeViewStyleHostAdapter {
    private fun view(node: Any?): UniNativeBaseView = requireNativeNode(node)!!
    private fun attribute(node: Any?, name: String, value: Any?) = view(node).setAnyAttribute(name, value)

    override fun borderStyle(node: Any?, top: Int, right: Int, bottom: Int, left: Int) = attribute(node, "borderStyle", listOf(top, right, bottom, left))
    override fun borderStyleTop(node: Any?, value: Int) = attribute(node, "borderTopStyle", value)
    override fun borderStyleRight(node: Any?, value: Int) = attribute(node, "borderRightStyle", value)
    override fun borderStyleBottom(node: Any?, value: Int) = attribute(node, "borderBottomStyle", value)
    override fun borderStyleLeft(node: Any?, value: Int) = attribute(node, "borderLeftStyle", value)
    override fun zIndex(node: Any?, value: Float) = view(node).zIndex(value.toInt())
    override fun position(node: Any?, value: Int) = view(node).position(value)
    override fun overflow(node: Any?, value: Int) = view(node).overflow(value)
    override fun borderRadiusBottomLeft(node: Any?, value: Float, unit: Int) = attribute(node, "borderBottomLeftRadius", unitValue(value, unit))
    override fun borderRadiusBottomRight(node: Any?, value: Float, unit: Int) = attribute(node, "borderBottomRightRadius", unitValue(value, unit))
    override fun borderRadiusTopLeft(node: Any?, value: Float, unit: Int) = attribute(node, "borderTopLeftRadius", unitValue(value, unit))
    override fun borderRadiusTopRight(node: Any?, value: Float, unit: Int) = attribute(node, "borderTopRightRadius", unitValue(value, unit))
    override fun borderColorTop(node: Any?, value: Int) = attribute(node, "borderTopColor", value)
    override fun borderColorRight(node: Any?, value: Int) = attribute(node, "borderRightColor", value)
    override fun borderColorBottom(node: Any?, value: Int) = attribute(node, "borderBottomColor", value)
    override fun borderColorLeft(node: Any?, value: Int) = attribute(node, "borderLeftColor", value)
    override fun transform(node: Any?, value: Any?) = attribute(node, "transform", normalizeNativeTransform(value))
    override fun transformOrigin(node: Any?, value: Any?) = attribute(node, "transformOrigin", value)
    override fun transitionProperty(node: Any?, value: Any?) = attribute(node, "transitionProperty", normalizeNativeTransitionProperties(value))
    override fun transitionDuration(node: Any?, value: Float) = attribute(node, "transitionDuration", value)
    override fun transitionDelay(node: Any?, value: Float) = attribute(node, "transitionDelay", value)
    override fun transitionTimingFunction(node: Any?, value: Any?) = attribute(node, "transitionTimingFunction", requireNativeTransitionTimingFunctions(value))
    override fun opacity(node: Any?, value: Float) = view(node).opacity(value)
    override fun boxShadow(node: Any?, value: Any?) = attribute(node, "boxShadow", value)
    override fun pointerEvents(node: Any?, value: Int) = view(node).pointerEvents(value)
    override fun backdropFilter(node: Any?, value: Any?) = attribute(node, "backdropFilter", value)
}

internal class AndroidTemplateRenderNativeViewSharedDataFieldTracker : IDynamicSharedDataFieldTracker

/** Text layouts come from the owner's page, by the text node's id. */
internal class AndroidTemplateRenderTextLayoutFactoryHostAdapter(private val owner: TemplateRenderOwnerContext) :
    ITemplateRenderTextLayoutFactoryHostAdapter {
    override fun createTextLayout(nodeId: Int): Any = owner.page.createTextLayout(nodeId)
}

internal class AndroidTemplateRenderTextLayoutPropertyHostAdapter : ITemplateRenderTextLayoutPropertyHostAdapter {
    override fun setMaxLines(node: Any?, value: Float) = requireTextLayoutNode(node)!!.setMaxLines(value.toInt())
    override fun setText(node: Any?, value: String) = requireTextLayoutNode(node)!!.setText(value)
}

internal class AndroidTemplateRenderTextLayoutStyleHostAdapter : ITemplateRenderTextLayoutStyleHostAdapter {
    private fun layout(node: Any?) = requireTextLayoutNode(node)!!

    override fun setBackgroundColor(node: Any?, value: Int) = layout(node).setBackgroundColor(value)
    override fun setFontFamily(node: Any?, value: String) = layout(node).setFontFamily(value)
    override fun setFontSize(node: Any?, value: Float, unit: Int) = layout(node).setFontSize(value, unit)
    override fun setFontStyle(node: Any?, value: Int) = layout(node).setFontStyle(value)
    override fun setFontWeight(node: Any?, value: Float) = layout(node).setFontWeight(value.toInt())
    override fun setFontWeight(node: Any?, value: Int) = layout(node).setFontWeight(value)
    override fun setLineHeight(node: Any?, value: Float, unit: Int) = layout(node).setLineHeight(value, unit)
    override fun setLineHeight(node: Any?, value: Int) = layout(node).setLineHeight(value)
    override fun setLetterSpacing(node: Any?, value: Float, unit: Int) = layout(node).setLetterSpacing(value, unit)
    override fun setColor(node: Any?, value: Int) = layout(node).setColor(value)
    override fun setTextAlign(node: Any?, value: Int) = layout(node).setTextAlign(value)
    override fun setTextDecorationLine(node: Any?, value: Int) = layout(node).setTextDecorationLine(value)
    override fun setTextOverflow(node: Any?, value: Int) = layout(node).setTextOverflow(value)
    override fun setTextShadow(node: Any?, value: Any?) = layout(node).setTextShadow(value)
    override fun setWhiteSpace(node: Any?, value: Int) = layout(node).setWhiteSpace(value)
    override fun setDirection(node: Any?, value: Int) = layout(node).setDirection(value)
    override fun setWordBreak(node: Any?, value: Int) = layout(node).setWordBreak(value)
}
