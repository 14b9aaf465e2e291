/*
 * Routes numeric setter and style property ids from the template render runtime to typed calls on
 * the text layout host adapters. Each branch first converts the untyped value to the parameter
 * type its setter takes. applyTemplateRenderTextLayoutPropertySetter handles element properties
 * through the property adapter, and applyTemplateRenderTextLayoutStyleSetter handles style
 * properties through the style adapter. Neither function keeps state, and the node is passed to
 * the adapter unchanged. An unlisted id, valueTypeId or value shape fails with
 * IllegalStateException from error(), and a failed cast such as value as String throws
 * ClassCastException.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * Id 25 goes to setMaxLines and id 30 goes to setText; every other id throws.
 */
fun applyTemplateRenderTextLayoutPropertySetter(
    propertyAdapter: ITemplateRenderTextLayoutPropertyHostAdapter,
    node: Any?,
    setterId: Int,
    value: Any?,
) {
    when (setterId) {
        // A boxed Float, Double, Int or Long is accepted and converted to Float, so an Int 3
        // arrives as 3.0f; any other type, null included, throws.
        25 -> propertyAdapter.setMaxLines(
            node,
            when (value) {
                is Float -> value
                is Double -> value.toFloat()
                is Int -> value.toFloat()
                is Long -> value.toFloat()
                else -> error("Template render runtime textLayout setter expected float-like value.")
            },
        )
        // A null or non-String value throws ClassCastException here instead of the error()
        // message.
        30 -> propertyAdapter.setText(node, value as String)
        else -> error("Template render runtime textLayout property setterId $setterId is unsupported.")
    }
}

/**
 * propertyId chooses the style setter; valueTypeId is read only for ids 71 and 72, where one
 * property accepts more than one value shape.
 */
fun applyTemplateRenderTextLayoutStyleSetter(
    styleAdapter: ITemplateRenderTextLayoutStyleHostAdapter,
    node: Any?,
    propertyId: Int,
    valueTypeId: Int,
    value: Any?,
) {
    when (propertyId) {
        // Int and Long keep their bits through toUInt, so Int -16777216 (0xFF000000) becomes
        // 4278190080u; Float and Double are truncated toward zero, and negatives become 0.
        65 -> styleAdapter.setBackgroundColor(
            node,
            when (value) {
                is Int -> value.toUInt()
                is Float -> value.toUInt()
                is Double -> value.toUInt()
                is Long -> value.toUInt()
                else -> error("Template render runtime textLayout setter expected uint32-like value.")
            },
        )
        68 -> styleAdapter.setFontFamily(node, value as String)
        69 -> {
            // Unit-bearing values must already be DynamicStyleUnitValue; the number and its unit
            // are passed to the adapter as separate arguments.
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.setFontSize(node, unitValue.value, unitValue.unit)
        }
        // The int32 conversion truncates toward zero, so a Double 2.9 arrives as 2, and a Long
        // outside Int range keeps only its low 32 bits.
        70 -> styleAdapter.setFontStyle(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        // Font weight has two overloads: valueTypeId 3 sends an Int and 1 sends a Float. Any other
        // valueTypeId throws, even when the value itself would convert.
        71 -> when (valueTypeId) {
            3 -> styleAdapter.setFontWeight(
                node,
                when (value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout setter expected int32-like value.")
                },
            )
            1 -> styleAdapter.setFontWeight(
                node,
                when (value) {
                    is Float -> value
                    is Double -> value.toFloat()
                    is Int -> value.toFloat()
                    is Long -> value.toFloat()
                    else -> error("Template render runtime textLayout setter expected float-like value.")
                },
            )
            else -> error("Template render runtime textLayout style valueTypeId $valueTypeId is unsupported for propertyId $propertyId.")
        }
        // Line height takes either a unit value (valueTypeId 7) or a plain Int (valueTypeId 3);
        // there is no Float form.
        72 -> when (valueTypeId) {
            7 -> {
                val unitValue = value as DynamicStyleUnitValue
                styleAdapter.setLineHeight(node, unitValue.value, unitValue.unit)
            }
            3 -> styleAdapter.setLineHeight(
                node,
                when (value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout setter expected int32-like value.")
                },
            )
            else -> error("Template render runtime textLayout style valueTypeId $valueTypeId is unsupported for propertyId $propertyId.")
        }
        73 -> {
            val unitValue = value as DynamicStyleUnitValue
            styleAdapter.setLetterSpacing(node, unitValue.value, unitValue.unit)
        }
        // Uses the same uint32 conversion as the background color branch, so negative Float input
        // becomes 0 while negative Int input keeps its bits.
        75 -> styleAdapter.setColor(
            node,
            when (value) {
                is Int -> value.toUInt()
                is Float -> value.toUInt()
                is Double -> value.toUInt()
                is Long -> value.toUInt()
                else -> error("Template render runtime textLayout setter expected uint32-like value.")
            },
        )
        76 -> styleAdapter.setTextAlign(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        79 -> styleAdapter.setTextDecorationLine(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        82 -> styleAdapter.setTextOverflow(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        // The text shadow value is passed through with no type check, so the adapter alone decides
        // which shapes it accepts.
        83 -> styleAdapter.setTextShadow(node, value)
        84 -> styleAdapter.setWhiteSpace(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        // Uses the same int32 conversion as the other integer setters, so fractional input is
        // truncated before it reaches the adapter.
        113 -> styleAdapter.setDirection(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        114 -> styleAdapter.setWordBreak(
            node,
            when (value) {
                is Int -> value
                is Float -> value.toInt()
                is Double -> value.toInt()
                is Long -> value.toInt()
                else -> error("Template render runtime textLayout setter expected int32-like value.")
            },
        )
        else -> error("Template render runtime textLayout style propertyId $propertyId is unsupported.")
    }
}
