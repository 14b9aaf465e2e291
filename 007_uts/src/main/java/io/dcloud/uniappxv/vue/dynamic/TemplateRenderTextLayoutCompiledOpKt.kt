/*
 * Turns decoded text-layout ops into compact numeric opcodes, then replays those opcodes onto a
 * text-layout node. createTemplateRenderTextLayoutCompiledOp maps each supported setter id or
 * style property id to a code from 1 to 19. Where a property has two encodings, the value type id
 * also picks the code. It normalises the loosely typed op value into the objectValue, intValue and
 * floatValue slots. applyTemplateRenderTextLayoutCompiledOp later reads those slots back and calls
 * the matching property or style adapter method. Both functions share this code numbering, so
 * adding or renumbering a code means editing both whens together.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * Replays one compiled op on node, with the caller passing the slots of a
 * TemplateRenderTextLayoutCompiledOp. A code with no branch, including any value outside 1 to 19,
 * falls through the when and does nothing.
 */
internal fun applyTemplateRenderTextLayoutCompiledOp(
    code: Int,
    objectValue: Any?,
    intValue: Int,
    floatValue: Float,
    node: Any?,
    propertyAdapter: ITemplateRenderTextLayoutPropertyHostAdapter,
    styleAdapter: ITemplateRenderTextLayoutStyleHostAdapter,
    styleHostFactory: ITemplateRenderStyleHostFactory,
) {
    // Each branch reads only the slots its create branch filled. Codes 1 and 7 use floatValue
    // alone. Codes 2, 4 and 16 use objectValue. Codes 5, 9 and 11 pair a float amount with an int
    // unit. Every other code uses intValue.
    when (code) {
        1 ->
            propertyAdapter.setMaxLines(node, floatValue)
        // The String casts for codes 2 and 4 happen here, because the create step stores text and
        // font family without checking their type. A non-String or null value therefore throws at
        // apply time, not while compiling.
        2 ->
            propertyAdapter.setText(node, objectValue as String)
        3 ->
            styleAdapter.setBackgroundColor(node, intValue)
        4 ->
            styleAdapter.setFontFamily(node, objectValue as String)
        5 ->
            styleAdapter.setFontSize(node, floatValue, intValue)
        6 ->
            styleAdapter.setFontStyle(node, intValue)
        // Codes 7 and 8 both set font weight: 7 passes the numeric Float form and 8 passes the int
        // keyword form.
        7 ->
            styleAdapter.setFontWeight(node, floatValue)
        8 ->
            styleAdapter.setFontWeight(node, intValue)
        9 ->
            styleAdapter.setLineHeight(node, floatValue, intValue)
        10 ->
            styleAdapter.setLineHeight(node, intValue)
        11 ->
            styleAdapter.setLetterSpacing(node, floatValue, intValue)
        12 ->
            styleAdapter.setColor(node, intValue)
        13 ->
            styleAdapter.setTextAlign(node, intValue)
        14 ->
            styleAdapter.setTextDecorationLine(node, intValue)
        15 ->
            styleAdapter.setTextOverflow(node, intValue)
        // Text shadow is stored raw and converted through styleHostFactory on every apply call, so
        // replaying this op invokes the factory each time.
        16 ->
            styleAdapter.setTextShadow(node, materializeTemplateRenderStyleConstValue(objectValue, styleHostFactory))
        17 ->
            styleAdapter.setWhiteSpace(node, intValue)
        18 ->
            styleAdapter.setDirection(node, intValue)
        19 ->
            styleAdapter.setWordBreak(node, intValue)
    }
}

/**
 * Compiles a decoded op into the opcode form replayed by [applyTemplateRenderTextLayoutCompiledOp];
 * returns null for setters and style properties without a compiled form.
 */
internal fun createTemplateRenderTextLayoutCompiledOp(
    op: TemplateRenderTextLayoutOp,
): TemplateRenderTextLayoutCompiledOp? {
    // A null return means the op has no compiled form. This happens for unlisted setter or
    // property ids, and also for a handled property whose valueTypeId is not one of those it
    // checks.
    return when (op.kind) {
        // Only setter ids 25 and 30 are compiled; every other setter id returns null.
        TemplateRenderTextLayoutOpKind.PROPERTY_SETTER -> when (op.setterId) {
            // max lines
            25 -> {
                // Any numeric value becomes Float, so an Int 3 becomes 3.0f. A Long or Double
                // beyond Float precision is rounded. Any other type, including null, throws
                // IllegalStateException through error.
                val value = op.value
                TemplateRenderTextLayoutCompiledOp(
                    code = 1,
                    floatValue = when (value) {
                        is Float -> value
                        is Double -> value.toFloat()
                        is Int -> value.toFloat()
                        is Long -> value.toFloat()
                        else -> error("Template render runtime textLayout compiled setter expected float-like value.")
                    },
                )
            }
            // text
            30 -> {
                // The text is kept without a type check; the cast happens when code 2 is applied.
                val value = op.value
                TemplateRenderTextLayoutCompiledOp(
                    code = 2,
                    objectValue = value,
                )
            }
            else -> null
        }
        // Colors (65 and 75) go through toUInt before toInt so that numbers above Int.MAX_VALUE
        // keep their 32-bit pattern. For example, a Long or Double 4278190080 becomes 4278190080u
        // and then -16777216, whereas a plain Double toInt would clamp it to 2147483647. On this
        // path, negative Float or Double values become 0. The other int-valued properties use
        // plain toInt, which truncates fractions and clamps Float and Double to the Int range,
        // while Long keeps only its low 32 bits.
        TemplateRenderTextLayoutOpKind.SET_STYLE_PROPERTY -> when (op.propertyId) {
            // background color
            65 -> TemplateRenderTextLayoutCompiledOp(
                code = 3,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toUInt().toInt()
                    is Double -> value.toUInt().toInt()
                    is Long -> value.toUInt().toInt()
                    else -> error("Template render runtime textLayout compiled setter expected uint32-like value.")
                },
            )
            // font family
            68 -> TemplateRenderTextLayoutCompiledOp(
                code = 4,
                objectValue = op.value,
            )
            // font size
            69 -> {
                // The cast has no type check, so a payload of another type throws
                // ClassCastException during compilation, before anything is applied. The unit goes
                // into intValue and the number into floatValue, and letter spacing and the unit
                // form of line height split their values the same way.
                val value = op.value as DynamicStyleUnitValue
                TemplateRenderTextLayoutCompiledOp(
                    code = 5,
                    intValue = value.unit,
                    floatValue = value.value,
                )
            }
            // font style
            70 -> TemplateRenderTextLayoutCompiledOp(
                code = 6,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            // font weight: numeric (value type 1) or keyword (value type 3)
            71 -> when (op.valueTypeId) {
                // Value type 1 yields code 7 with a Float, and value type 3 yields code 8 with an
                // Int truncated from any fractional number, so a Double 2.9 becomes 2.
                1 -> {
                    val value = op.value
                    TemplateRenderTextLayoutCompiledOp(
                        code = 7,
                        floatValue = when (value) {
                            is Float -> value
                            is Double -> value.toFloat()
                            is Int -> value.toFloat()
                            is Long -> value.toFloat()
                            else -> error("Template render runtime textLayout compiled setter expected float-like value.")
                        },
                    )
                }
                3 -> TemplateRenderTextLayoutCompiledOp(
                    code = 8,
                    intValue = when (val value = op.value) {
                        is Int -> value
                        is Float -> value.toInt()
                        is Double -> value.toInt()
                        is Long -> value.toInt()
                        else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                    },
                )
                else -> null
            }
            // line height: unit value (value type 7) or keyword (value type 3)
            72 -> when (op.valueTypeId) {
                // Line height mirrors font weight. Value type 7 must carry a DynamicStyleUnitValue
                // and maps to code 9, value type 3 maps to code 10 with an int keyword, and any
                // other value type gives null.
                7 -> {
                    val value = op.value as DynamicStyleUnitValue
                    TemplateRenderTextLayoutCompiledOp(
                        code = 9,
                        intValue = value.unit,
                        floatValue = value.value,
                    )
                }
                3 -> TemplateRenderTextLayoutCompiledOp(
                    code = 10,
                    intValue = when (val value = op.value) {
                        is Int -> value
                        is Float -> value.toInt()
                        is Double -> value.toInt()
                        is Long -> value.toInt()
                        else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                    },
                )
                else -> null
            }
            // letter spacing
            73 -> {
                // Unlike line height, letter spacing is compiled without checking valueTypeId, so
                // any payload that is not a DynamicStyleUnitValue throws here.
                val value = op.value as DynamicStyleUnitValue
                TemplateRenderTextLayoutCompiledOp(
                    code = 11,
                    intValue = value.unit,
                    floatValue = value.value,
                )
            }
            // color
            75 -> TemplateRenderTextLayoutCompiledOp(
                code = 12,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toUInt().toInt()
                    is Double -> value.toUInt().toInt()
                    is Long -> value.toUInt().toInt()
                    else -> error("Template render runtime textLayout compiled setter expected uint32-like value.")
                },
            )
            // text align
            76 -> TemplateRenderTextLayoutCompiledOp(
                code = 13,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            // text decoration line
            79 -> TemplateRenderTextLayoutCompiledOp(
                code = 14,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            // text overflow
            82 -> TemplateRenderTextLayoutCompiledOp(
                code = 15,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            // text shadow
            83 -> TemplateRenderTextLayoutCompiledOp(
                code = 16,
                objectValue = op.value,
            )
            // white space
            84 -> TemplateRenderTextLayoutCompiledOp(
                code = 17,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            // direction
            113 -> TemplateRenderTextLayoutCompiledOp(
                code = 18,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            // word break
            114 -> TemplateRenderTextLayoutCompiledOp(
                code = 19,
                intValue = when (val value = op.value) {
                    is Int -> value
                    is Float -> value.toInt()
                    is Double -> value.toInt()
                    is Long -> value.toInt()
                    else -> error("Template render runtime textLayout compiled setter expected int32-like value.")
                },
            )
            else -> null
        }
    }
}
