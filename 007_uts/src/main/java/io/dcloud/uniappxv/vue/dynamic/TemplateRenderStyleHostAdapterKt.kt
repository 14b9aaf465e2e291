/*
 * Translates numeric style property ids from the template render runtime into calls on a host
 * style adapter, for two renderers: kotlin-element and native-view. Each entry point switches on
 * propertyId, turns the untyped value into an Int, a Float, a cast structured value or the raw
 * object, and forwards it with the unchanged node to one adapter method. Any property id that is
 * not listed ends in error(), which throws IllegalStateException. A value of the wrong type fails
 * in the converter or in the cast before the adapter is reached.
 */
@file:JvmName("TemplateRenderStyleHostAdapterKt")

package io.dcloud.uniappxv.vue.dynamic

// Accepts any boxed numeric style value and truncates it to a signed 32-bit integer.
private inline fun templateRenderInt32Value(value: Any?): Int = when (value) {
    is Int -> value
    is Float -> value.toInt()
    is Double -> value.toInt()
    is Long -> value.toInt()
    else -> error("Template render runtime style setter expected int32-like value.")
}

// Colors arrive as unsigned 32-bit values; the adapter receives their raw bits as an Int.
private inline fun templateRenderUInt32Value(value: Any?): Int = when (value) {
    is Int -> value
    is Float -> value.toUInt().toInt()
    is Double -> value.toUInt().toInt()
    is Long -> value.toUInt().toInt()
    else -> error("Template render runtime style setter expected uint32-like value.")
}

/**
 * Converts Float, Double, Int or Long to Float. Large Int or Long values can lose precision, so
 * 16777217 becomes 16777216.0f.
 */
private inline fun templateRenderFloatValue(value: Any?): Float = when (value) {
    is Float -> value
    is Double -> value.toFloat()
    is Int -> value.toFloat()
    is Long -> value.toFloat()
    else -> error("Template render runtime style setter expected float-like value.")
}

/**
 * Applies one kotlin-element style property to node. valueTypeId is read only for font weight (71)
 * and line height (72), where one property id accepts more than one value shape. Every other case
 * ignores it.
 */
fun applyTemplateRenderKotlinElementStyleSetter(
    styleAdapter: ITemplateRenderKotlinElementStyleHostAdapter,
    node: Any?,
    propertyId: Int,
    valueTypeId: Int,
    value: Any?
) {
    when (propertyId) {
        50 -> styleAdapter.display(node, templateRenderInt32Value(value))
        52 -> styleAdapter.visibility(node, templateRenderInt32Value(value))
        // Colors use the unsigned conversion. For example, Double 4294967295.0 becomes 4294967295u
        // and then Int -1, which keeps the bit pattern 0xFFFFFFFF. The plain Int conversion of
        // that Double would saturate to Int.MAX_VALUE instead.
        65 -> styleAdapter.backgroundColor(node, templateRenderUInt32Value(value))
        // The background image value is forwarded as it came, so the adapter must interpret its
        // shape.
        66 -> styleAdapter.backgroundImage(node, value)
        67 -> styleAdapter.backgroundClip(node, templateRenderInt32Value(value))
        // The cast to String throws for null or for any other type.
        68 -> styleAdapter.setFontFamily(node, value as String)
        69 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.setFontSize(node, unitValue.value, unitValue.unit)
        }
        70 -> styleAdapter.setFontStyle(node, templateRenderInt32Value(value))
        // Type 1 sends the weight as a Float and type 3 as an Int, so both 700.0 and 700 reach
        // setFontWeight through different overloads.
        71 -> when (valueTypeId) {
            1 -> styleAdapter.setFontWeight(node, templateRenderFloatValue(value))
            3 -> styleAdapter.setFontWeight(node, templateRenderInt32Value(value))
            else -> error(
                "Template render runtime template style valueTypeId $valueTypeId is unsupported for propertyId $propertyId in renderer kotlin-element."
            )
        }
        // Type 3 is a plain integer line height. Type 7 carries a number together with its unit.
        72 -> when (valueTypeId) {
            3 -> styleAdapter.setLineHeight(node, templateRenderInt32Value(value))
            7 -> {
                val unitValue = value as DynamicStyleUnitValue
                styleAdapter.setLineHeight(node, unitValue.value, unitValue.unit)
            }
            else -> error(
                "Template render runtime template style valueTypeId $valueTypeId is unsupported for propertyId $propertyId in renderer kotlin-element."
            )
        }
        73 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.setLetterSpacing(node, unitValue.value, unitValue.unit)
        }
        75 -> styleAdapter.setColor(node, templateRenderUInt32Value(value))
        76 -> styleAdapter.setTextAlign(node, templateRenderInt32Value(value))
        79 -> styleAdapter.setTextDecorationLine(node, templateRenderInt32Value(value))
        82 -> styleAdapter.setTextOverflow(node, templateRenderInt32Value(value))
        83 -> styleAdapter.setTextShadow(node, value)
        84 -> styleAdapter.setWhiteSpace(node, templateRenderInt32Value(value))
        113 -> styleAdapter.setDirection(node, templateRenderInt32Value(value))
        114 -> styleAdapter.setWordBreak(node, templateRenderInt32Value(value))
        else -> error(
            "Template render runtime template style propertyId $propertyId is unsupported for renderer kotlin-element."
        )
    }
}

/**
 * Applies one native-view style property to node. valueTypeId is never read here, so the property
 * id alone decides how value is converted.
 */
fun applyTemplateRenderNativeViewStyleSetter(
    styleAdapter: ITemplateRenderNativeViewStyleHostAdapter,
    node: Any?,
    propertyId: Int,
    valueTypeId: Int,
    value: Any?
) {
    when (propertyId) {
        25 -> {
            // The border-style shorthand carries all four sides in one value. They are applied in
            // a single call in top, right, bottom, left order, while ids 28 to 37 set one side
            // each.
            val borderStyles = value as DynamicStyleBorderStylesValue
            styleAdapter.borderStyle(
                node,
                borderStyles.top,
                borderStyles.right,
                borderStyles.bottom,
                borderStyles.left
            )
        }
        28 -> styleAdapter.borderStyleTop(node, templateRenderInt32Value(value))
        31 -> styleAdapter.borderStyleRight(node, templateRenderInt32Value(value))
        34 -> styleAdapter.borderStyleBottom(node, templateRenderInt32Value(value))
        37 -> styleAdapter.borderStyleLeft(node, templateRenderInt32Value(value))
        // z-index is passed as a Float rather than an Int.
        49 -> styleAdapter.zIndex(node, templateRenderFloatValue(value))
        51 -> styleAdapter.position(node, templateRenderInt32Value(value))
        53 -> styleAdapter.overflow(node, templateRenderInt32Value(value))
        54 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.borderRadiusBottomLeft(node, unitValue.value, unitValue.unit)
        }
        55 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.borderRadiusBottomRight(node, unitValue.value, unitValue.unit)
        }
        56 -> styleAdapter.borderColorTop(node, templateRenderUInt32Value(value))
        59 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.borderRadiusTopLeft(node, unitValue.value, unitValue.unit)
        }
        60 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.borderRadiusTopRight(node, unitValue.value, unitValue.unit)
        }
        61 -> styleAdapter.borderColorLeft(node, templateRenderUInt32Value(value))
        62 -> styleAdapter.borderColorBottom(node, templateRenderUInt32Value(value))
        63 -> styleAdapter.borderColorRight(node, templateRenderUInt32Value(value))
        // Transform, transform origin, transition property and timing function, box shadow and
        // backdrop filter are forwarded without conversion. Their parsing rests on the adapter.
        85 -> styleAdapter.transform(node, value)
        86 -> styleAdapter.transformOrigin(node, value)
        89 -> styleAdapter.transitionProperty(node, value)
        // Transition duration and delay accept any numeric box and are passed as Float.
        90 -> styleAdapter.transitionDuration(node, templateRenderFloatValue(value))
        91 -> styleAdapter.transitionDelay(node, templateRenderFloatValue(value))
        92 -> styleAdapter.transitionTimingFunction(node, value)
        93 -> styleAdapter.opacity(node, templateRenderFloatValue(value))
        94 -> styleAdapter.boxShadow(node, value)
        95 -> styleAdapter.pointerEvents(node, templateRenderInt32Value(value))
        112 -> styleAdapter.backdropFilter(node, value)
        else -> error(
            "Template render runtime template style propertyId $propertyId is unsupported for renderer native-view."
        )
    }
}
