/*
 * Routes numeric setter ids to typed calls on two property host adapters, one for the
 * kotlin-element renderer and one for the native-view renderer. Values arrive untyped; private
 * converters cast strings and booleans and coerce any of Int, Long, Float or Double into the
 * numeric type each setter wants. Each renderer accepts its own set of ids, and an id outside that
 * set raises an error rather than being ignored. The internal require functions expose the same
 * numeric conversions to other callers.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * Accepts ids 6, 7, 8, 23, 24, 25 and 30 only; a native-view id such as 0 reaches the error branch
 * here.
 */
internal fun applyTemplateRenderKotlinElementPropertySetter(
    propertyAdapter: ITemplateRenderKotlinElementPropertyHostAdapter,
    node: Any?,
    setterId: Int,
    value: Any?
) {
    when (setterId) {
        6 -> propertyAdapter.hoverStartTime(node, value.templateRenderExpectFloat())
        7 -> propertyAdapter.hoverStayTime(node, value.templateRenderExpectFloat())
        8 -> propertyAdapter.hoverStopPropagation(node, value.templateRenderExpectBoolean())
        23 -> propertyAdapter.setCustomTagName(node, value.templateRenderExpectString())
        24 -> propertyAdapter.setId(node, value.templateRenderExpectString())
        // maxLines takes a Float, so an integer value like 3 is passed on as 3.0f.
        25 -> propertyAdapter.setMaxLines(node, value.templateRenderExpectFloat())
        30 -> propertyAdapter.setText(node, value.templateRenderExpectString())
        else -> error("Template render runtime template property setterId $setterId is unsupported for renderer kotlin-element.")
    }
}

internal fun applyTemplateRenderNativeViewPropertySetter(
    propertyAdapter: ITemplateRenderNativeViewPropertyHostAdapter,
    node: Any?,
    setterId: Int,
    value: Any?
) {
    // Ids 4, 6 to 8, 23 to 30 and 40 to 43 are absent here and fall into the error branch.
    when (setterId) {
        0 -> propertyAdapter.androidOverScroll(node, value.templateRenderExpectBoolean())
        1 -> propertyAdapter.associativeContainer(node, value.templateRenderExpectInt32())
        2 -> propertyAdapter.bounces(node, value.templateRenderExpectBoolean())
        3 -> propertyAdapter.direction(node, value.templateRenderExpectInt32())
        5 -> propertyAdapter.fadeShow(node, value.templateRenderExpectBoolean())
        9 -> propertyAdapter.html(node, value.templateRenderExpectString())
        10 -> propertyAdapter.lazyLoad(node, value.templateRenderExpectBoolean())
        11 -> propertyAdapter.lowerThreshold(node, value.templateRenderExpectFloat())
        12 -> propertyAdapter.mode(node, value.templateRenderExpectInt32())
        13 -> propertyAdapter.refresherBackground(node, value.templateRenderExpectUInt32())
        14 -> propertyAdapter.refresherDefaultStyle(node, value.templateRenderExpectInt32())
        15 -> propertyAdapter.refresherEnabled(node, value.templateRenderExpectBoolean())
        16 -> propertyAdapter.refresherMaxDragDistance(node, value.templateRenderExpectFloat())
        17 -> propertyAdapter.refresherThreshold(node, value.templateRenderExpectFloat())
        18 -> propertyAdapter.refresherTriggered(node, value.templateRenderExpectBoolean())
        19 -> propertyAdapter.scrollIntoView(node, value.templateRenderExpectString())
        20 -> propertyAdapter.scrollLeft(node, value.templateRenderExpectFloat())
        21 -> propertyAdapter.scrollTop(node, value.templateRenderExpectFloat())
        22 -> propertyAdapter.scrollWithAnimation(node, value.templateRenderExpectBoolean())
        31 -> propertyAdapter.showScrollbar(node, value.templateRenderExpectBoolean())
        32 -> propertyAdapter.slot(node, value.templateRenderExpectInt32())
        33 -> propertyAdapter.src(node, value.templateRenderExpectString())
        34 -> propertyAdapter.type(node, value.templateRenderExpectInt32())
        35 -> propertyAdapter.upperThreshold(node, value.templateRenderExpectFloat())
        36 -> propertyAdapter.userSelect(node, value.templateRenderExpectBoolean())
        37 -> propertyAdapter.selectionBackgroundColor(node, value.templateRenderExpectUInt32())
        38 -> propertyAdapter.selectionHandleColor(node, value.templateRenderExpectUInt32())
        39 -> propertyAdapter.androidScrollbarDraggable(node, value.templateRenderExpectBoolean())
        // The only setter here that accepts null; null is forwarded as null instead of failing the
        // conversion.
        44 -> propertyAdapter.androidRefresherColor(node, value.templateRenderExpectNullableUInt32())
        45 -> propertyAdapter.disableSplitScreenRender(node, value.templateRenderExpectBoolean())
        else -> error("Template render runtime template property setterId $setterId is unsupported for renderer native-view.")
    }
}

/**
 * A strict cast: a number or null is not turned into text, and the cast throws.
 */
private inline fun Any?.templateRenderExpectString(): String = this as String

/**
 * Also strict: 0 and 1 are not accepted as booleans.
 */
private inline fun Any?.templateRenderExpectBoolean(): Boolean = this as Boolean

/**
 * Int and Long values above 2^24 may lose precision: 16777217 becomes 16777216.0f.
 */
private inline fun Any?.templateRenderExpectFloat(): Float = when (this) {
    is Float -> this
    is Double -> this.toFloat()
    is Int -> this.toFloat()
    is Long -> this.toFloat()
    else -> error("Template render runtime property setter expected float-like value.")
}

/**
 * Float and Double truncate toward zero, so 2.9 gives 2 and -2.9 gives -2; Long keeps only its low
 * 32 bits.
 */
private inline fun Any?.templateRenderExpectInt32(): Int = when (this) {
    is Int -> this
    is Float -> this.toInt()
    is Double -> this.toInt()
    is Long -> this.toInt()
    else -> error("Template render runtime property setter expected int32-like value.")
}

// Returns the uint32 bit pattern as an Int.
private inline fun Any?.templateRenderExpectUInt32(): Int = when (this) {
    is Int -> this
    is Float -> this.toUInt().toInt()
    is Double -> this.toUInt().toInt()
    is Long -> this.toUInt().toInt()
    else -> error("Template render runtime property setter expected uint32-like value.")
}

/**
 * Null passes through. Other values go to the uint32 converter, where 4294967295L becomes -1 and a
 * negative Double saturates to 0 before the bit pattern is taken.
 */
private inline fun Any?.templateRenderExpectNullableUInt32(): Int? =
    if (this == null) null else this.templateRenderExpectUInt32()

// The native-view factory executor's names for the conversions above.
internal fun requireTemplateRenderRuntimeInt(value: Any?): Int = value.templateRenderExpectInt32()

internal fun requireTemplateRenderRuntimeFloat(value: Any?): Float = value.templateRenderExpectFloat()

/**
 * Callers get a signed Int, so values above 2147483647 appear negative.
 */
internal fun requireTemplateRenderRuntimeUInt(value: Any?): Int = value.templateRenderExpectUInt32()
