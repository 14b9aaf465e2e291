/*
 * Decodes style constant values and style declarations from a TemplateRenderBinaryReader into
 * plain Dynamic* value objects, then turns those objects into host style objects through an
 * ITemplateRenderStyleHostFactory. readStyleConstValue reads one kind byte plus the fields that
 * kind needs and pairs the result with a value type id. decodeDynamicStyleDeclarations and
 * decodeTemplateRenderStyleConstValue drive it, and materializeTemplateRenderStyleConstValue later
 * converts what they produced. The reader is called with no positions, so the order of calls alone
 * decides which bytes each field gets; every branch must read its fields in exactly the written
 * order.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * Reads one kind byte and dispatches on it; each branch consumes the bytes for that kind and
 * returns the decoded object with a value type id. The kind byte and the type id are separate
 * numbers: kind 4 yields a Float with id 1, and kind 17 yields a backdrop filter with id 15.
 * Across all branches the ids 1 through 15 each occur once or more, while kinds 0 to 2 pair with
 * -1. Branches appear out of numeric order, but when matches by value, so their order has no
 * effect.
 */
private fun readStyleConstValue(reader: TemplateRenderBinaryReader): DecodedTemplateRenderStyleConstValue {
    when (val kind = reader.readU8()) {
        // Kinds 0, 1 and 2 read no payload bytes; the value is the literal null, false or true,
        // and the type id is -1.
        0 -> return DecodedTemplateRenderStyleConstValue(valueTypeId = -1, value = null)
        1 -> return DecodedTemplateRenderStyleConstValue(valueTypeId = -1, value = false)
        2 -> return DecodedTemplateRenderStyleConstValue(valueTypeId = -1, value = true)
        // The string length is a U32 prefix converted with toInt before readString, unlike the U16
        // prefix used for custom property names in decodeDynamicStyleDeclarations.
        3 -> return DecodedTemplateRenderStyleConstValue(2, reader.readString(reader.readU32().toInt()))
        4 -> return DecodedTemplateRenderStyleConstValue(1, reader.readF32())
        // Kinds 5 and 6 both read one I32 and both produce an Int, but they carry different type
        // ids, 3 and 6, so only valueTypeId tells them apart.
        5 -> return DecodedTemplateRenderStyleConstValue(3, reader.readI32())
        6 -> return DecodedTemplateRenderStyleConstValue(6, reader.readI32())
        // A unit value is an F32 followed by a U8 unit byte. For a float of 12.5 followed by unit
        // byte 1, this returns DynamicStyleUnitValue(12.5f, 1) with type id 7. The same
        // float-then-unit pair recurs in the backdrop filter, transform and transform origin
        // branches.
        7 -> {
            val value = reader.readF32()
            val unit = reader.readU8()
            return DecodedTemplateRenderStyleConstValue(
                7,
                DynamicStyleUnitValue(value, unit),
            )
        }

        17 -> {
            // The sub-type byte must equal 1. Any other value aborts before the radius float and
            // unit are read.
            if (reader.readU8() != 1) {
                error("Unsupported dynamic backdrop-filter type.")
            }
            val value = reader.readF32()
            val unit = reader.readU8()
            return DecodedTemplateRenderStyleConstValue(
                15,
                DynamicStyleBackdropFilterValue(
                    radius = DynamicStyleUnitValue(value, unit),
                ),
            )
        }

        // Text shadow reads the color presence flag first, but the color I32 comes last, after the
        // three floats. A flag of 0 reads no color bytes and leaves color null; any nonzero flag
        // reads it.
        10 -> {
            val hasColor = reader.readU8() != 0
            val offsetX = reader.readF32()
            val offsetY = reader.readF32()
            val blurRadius = reader.readF32()
            val color = if (hasColor) reader.readI32() else null
            return DecodedTemplateRenderStyleConstValue(
                10,
                DynamicStyleTextShadowValue(offsetX, offsetY, blurRadius, color),
            )
        }

        // Box shadow starts with the inset flag, where any nonzero byte means true. Its color I32
        // is always read, unlike the optional text shadow color, and the result carries type id 9.
        11 -> {
            val inset = reader.readU8() != 0
            val offsetX = reader.readF32()
            val offsetY = reader.readF32()
            val blurRadius = reader.readF32()
            val spreadRadius = reader.readF32()
            val color = reader.readI32()
            return DecodedTemplateRenderStyleConstValue(
                9,
                DynamicStyleBoxShadowValue(inset, offsetX, offsetY, blurRadius, spreadRadius, color),
            )
        }

        // Linear gradient layout: a direction byte, a U16 stop count, then for each stop an I32
        // color and a flag byte saying whether an F32 length follows. A count of 0 gives an empty
        // stop list. The list is presized to the count, so it never grows.
        12 -> {
            val direction = reader.readU8()
            val colorStopCount = reader.readU16()
            val colorStops = ArrayList<DynamicStyleBackgroundImageColorStopValue>(colorStopCount)
            repeat(colorStopCount) {
                val color = reader.readI32()
                // A zero flag reads no length bytes and leaves the stop's length null, so stops in
                // one list can differ in size.
                val length = if (reader.readU8() != 0) reader.readF32() else null
                colorStops += DynamicStyleBackgroundImageColorStopValue(color, length)
            }
            return DecodedTemplateRenderStyleConstValue(
                8,
                DynamicStyleBackgroundImageValue(
                    direction = direction,
                    colorStops = colorStops,
                ),
            )
        }

        13 -> {
            // 0 means a single property id, otherwise a list of ids follows
            val transitionValueKind = reader.readU8()
            // Only a kind byte of exactly 0 selects the single-id form. Any other byte reads a U16
            // count followed by that many ids. Both forms share type id 13.
            if (transitionValueKind == 0) {
                return DecodedTemplateRenderStyleConstValue(
                    13,
                    DynamicStyleTransitionPropertySingleValue(reader.readU16()),
                )
            }
            val propertyCount = reader.readU16()
            // Ids are filled in stream order by the IntArray initializer; each is a U16, so it
            // stays within 0..65535.
            val propertyIds = IntArray(propertyCount) {
                reader.readU16()
            }
            return DecodedTemplateRenderStyleConstValue(
                13,
                DynamicStyleTransitionPropertiesValue(propertyIds),
            )
        }

        14 -> {
            // 0 means a single timing function, otherwise a list follows
            val transitionValueKind = reader.readU8()
            // A byte of 0 reads one timing function directly. Any other byte means a U16 count
            // follows, with each function decoded through readTransitionTimingFunctionValue in
            // order. Both forms share type id 14.
            if (transitionValueKind == 0) {
                return DecodedTemplateRenderStyleConstValue(
                    14,
                    readTransitionTimingFunctionValue(reader),
                )
            }
            val functionCount = reader.readU16()
            val timingFunctions = ArrayList<DynamicStyleTransitionTimingFunction>(functionCount)
            repeat(functionCount) {
                val timingFunction = readTransitionTimingFunctionValue(reader)
                timingFunctions += timingFunction
            }
            return DecodedTemplateRenderStyleConstValue(
                14,
                DynamicStyleTransitionTimingFunctionsValue(timingFunctions),
            )
        }

        // Border styles read four I32 values passed positionally. Kotlin evaluates arguments left
        // to right, so the first I32 in the stream becomes the first constructor argument. Type id
        // is 5.
        15 -> {
            return DecodedTemplateRenderStyleConstValue(
                5,
                DynamicStyleBorderStylesValue(
                    reader.readI32(),
                    reader.readI32(),
                    reader.readI32(),
                    reader.readI32(),
                ),
            )
        }

        16 -> {
            // Same four-I32 layout as border styles, but tagged with type id 4.
            return DecodedTemplateRenderStyleConstValue(
                4,
                DynamicStyleBorderColorsValue(
                    reader.readI32(),
                    reader.readI32(),
                    reader.readI32(),
                    reader.readI32(),
                ),
            )
        }

        // Transform list: a U16 item count, then that many items, each starting with its own item
        // kind byte and a layout chosen by that byte. An unknown item kind aborts the whole value,
        // because the item's size is unknown and later items could not be found.
        8 -> {
            val count = reader.readU16()
            val items = ArrayList<DynamicStyleTransformItem>(count)
            repeat(count) {
                when (val itemKind = reader.readU8()) {
                    0 -> {
                        // 2D matrix: six F32 values bound to a through f in stream order.
                        items += DynamicStyleTransformMatrixValue(
                            a = reader.readF32(),
                            b = reader.readF32(),
                            c = reader.readF32(),
                            d = reader.readF32(),
                            e = reader.readF32(),
                            f = reader.readF32(),
                        )
                    }

                    1 -> {
                        // 3D matrix: exactly 16 F32 values, filled in index order by the
                        // FloatArray initializer.
                        items += DynamicStyleTransformMatrix3DValue(
                            matrix = FloatArray(16) { reader.readF32() },
                        )
                    }

                    // Kinds 2 to 6 share one float-plus-unit layout, and the inner when only picks
                    // the class. Kind 2 reaches the else branch and becomes a perspective item,
                    // even though the local is named angle.
                    2, 3, 4, 5, 6 -> {
                        val value = reader.readF32()
                        val unit = reader.readU8()
                        val angle = DynamicStyleUnitValue(value, unit)
                        items += when (itemKind) {
                            3 -> DynamicStyleTransformRotateValue(angle)
                            4 -> DynamicStyleTransformRotateXValue(angle)
                            5 -> DynamicStyleTransformRotateYValue(angle)
                            6 -> DynamicStyleTransformRotateZValue(angle)
                            else -> DynamicStyleTransformPerspectiveValue(angle)
                        }
                    }

                    7 -> {
                        // Rotate3D stores the angle float and its unit byte before the x, y and z
                        // floats. They are read into locals first, so the named arguments below,
                        // which are evaluated in source order, then consume the axis floats.
                        val angle = reader.readF32()
                        val unit = reader.readU8()
                        items += DynamicStyleTransformRotate3DValue(
                            x = reader.readF32(),
                            y = reader.readF32(),
                            z = reader.readF32(),
                            angle = DynamicStyleUnitValue(angle, unit),
                        )
                    }

                    8 -> {
                        // The axis count byte decides whether a second float-plus-unit pair
                        // follows. Only exactly 2 reads it; any other count, including 0 or 3,
                        // yields a single-value scale and reads no more bytes.
                        val axisCount = reader.readU8()
                        val firstValue = reader.readF32()
                        val firstUnit = reader.readU8()
                        val firstUnitValue = DynamicStyleUnitValue(firstValue, firstUnit)
                        items += if (axisCount == 2) {
                            DynamicStyleTransformScale2Value(
                                firstUnitValue,
                                DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                            )
                        } else {
                            DynamicStyleTransformScale1Value(firstUnitValue)
                        }
                    }

                    // Kinds 9, 10 and 11 share one float-plus-unit layout; kind 11 reaches the
                    // else branch and becomes a ScaleZ item.
                    9, 10, 11 -> {
                        val value = reader.readF32()
                        val unit = reader.readU8()
                        val factor = DynamicStyleUnitValue(value, unit)
                        items += when (itemKind) {
                            9 -> DynamicStyleTransformScaleXValue(factor)
                            10 -> DynamicStyleTransformScaleYValue(factor)
                            else -> DynamicStyleTransformScaleZValue(factor)
                        }
                    }

                    12 -> {
                        // Three float-plus-unit pairs in x, y, z order. Inside each
                        // DynamicStyleUnitValue call the float is read before its unit byte.
                        items += DynamicStyleTransformScale3DValue(
                            x = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                            y = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                            z = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                        )
                    }

                    13 -> {
                        // The second pair is read only when this byte equals 2. Any other value
                        // reads nothing more and sets y to DynamicStyleUnitValue(0f, 0).
                        val hasY = reader.readU8()
                        val x = DynamicStyleUnitValue(reader.readF32(), reader.readU8())
                        val y = if (hasY == 2) {
                            DynamicStyleUnitValue(reader.readF32(), reader.readU8())
                        } else {
                            DynamicStyleUnitValue(0f, 0)
                        }
                        items += DynamicStyleTransformSkewValue(x, y)
                    }

                    // Kind 14 builds SkewX and kind 15 builds SkewY from a single float-plus-unit
                    // pair.
                    14, 15 -> {
                        val value = reader.readF32()
                        val unit = reader.readU8()
                        val angle = DynamicStyleUnitValue(value, unit)
                        items += if (itemKind == 14) {
                            DynamicStyleTransformSkewXValue(angle)
                        } else {
                            DynamicStyleTransformSkewYValue(angle)
                        }
                    }

                    16 -> {
                        // Translate uses the skew layout: y is read only when this byte equals 2,
                        // otherwise it defaults to value 0f with unit 0. For byte 1 followed by
                        // 10.0 and a unit byte, the item's y is the zero default.
                        val hasY = reader.readU8()
                        val x = DynamicStyleUnitValue(reader.readF32(), reader.readU8())
                        val y = if (hasY == 2) {
                            DynamicStyleUnitValue(reader.readF32(), reader.readU8())
                        } else {
                            DynamicStyleUnitValue(0f, 0)
                        }
                        items += DynamicStyleTransformTranslateValue(x, y)
                    }

                    // Kinds 17 to 19 map to TranslateX, TranslateY and TranslateZ; kind 19 reaches
                    // the else branch.
                    17, 18, 19 -> {
                        val value = reader.readF32()
                        val unit = reader.readU8()
                        val factor = DynamicStyleUnitValue(value, unit)
                        items += when (itemKind) {
                            17 -> DynamicStyleTransformTranslateXValue(factor)
                            18 -> DynamicStyleTransformTranslateYValue(factor)
                            else -> DynamicStyleTransformTranslateZValue(factor)
                        }
                    }

                    // Translate3D has the Scale3D layout: three float-plus-unit pairs read in x,
                    // y, z order.
                    20 -> {
                        items += DynamicStyleTransformTranslate3DValue(
                            x = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                            y = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                            z = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                        )
                    }

                    else -> {
                        error("Unsupported dynamic style transform item type.")
                    }
                }
            }
            // All items go into one DynamicStyleTransformValue with type id 11. A count of 0 gives
            // an empty item list.
            return DecodedTemplateRenderStyleConstValue(11, DynamicStyleTransformValue(items))
        }

        9 -> {
            // Transform origin: an axis count byte, then one to three float-plus-unit pairs, all
            // tagged with id 12. Count 2 reads two pairs and count 3 reads three; any other count,
            // including 0 or 1, reads only the first pair.
            val axisCount = reader.readU8()
            val firstValue = reader.readF32()
            val firstUnit = reader.readU8()
            val firstAxis = DynamicStyleUnitValue(firstValue, firstUnit)
            return when (axisCount) {
                2 -> {
                    DecodedTemplateRenderStyleConstValue(
                        12,
                        DynamicStyleTransformOrigin2Value(
                            x = firstAxis,
                            y = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                        ),
                    )
                }

                3 -> {
                    DecodedTemplateRenderStyleConstValue(
                        12,
                        DynamicStyleTransformOrigin3Value(
                            x = firstAxis,
                            y = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                            z = DynamicStyleUnitValue(reader.readF32(), reader.readU8()),
                        ),
                    )
                }

                else -> {
                    DecodedTemplateRenderStyleConstValue(
                        12,
                        DynamicStyleTransformOrigin1Value(firstAxis),
                    )
                }
            }
        }

        else -> {
            // Unknown kind bytes raise IllegalStateException after only the kind byte is consumed.
            // The exception reaches callers of decodeDynamicStyleDeclarations or
            // decodeTemplateRenderStyleConstValue and aborts the whole decode.
            error("Unsupported template render style const value kind.")
        }
    }
}

/**
 * Reads one timing-function byte. Bytes 0 to 4 map to keyword objects with no further bytes. Byte
 * 5 reads four F32 values for a cubic Bezier, passed positionally in stream order. Any other byte
 * aborts with IllegalStateException.
 */
private fun readTransitionTimingFunctionValue(
    reader: TemplateRenderBinaryReader,
): DynamicStyleTransitionTimingFunction {
    return when (reader.readU8()) {
        0 -> DynamicStyleTransitionTimingFunctionEaseValue
        1 -> DynamicStyleTransitionTimingFunctionEaseInValue
        2 -> DynamicStyleTransitionTimingFunctionEaseOutValue
        3 -> DynamicStyleTransitionTimingFunctionEaseInOutValue
        4 -> DynamicStyleTransitionTimingFunctionLinearValue
        5 -> DynamicStyleTransitionTimingFunctionCubicBezierValue(
            reader.readF32(),
            reader.readF32(),
            reader.readF32(),
            reader.readF32(),
        )
        else -> error("Unsupported dynamic style timing function type.")
    }
}

/**
 * Reads a U16 declaration count and decodes that many declarations in sequence, returning them in
 * stream order. Each record is a U16 property id, a U8 flag byte, an optional U16-length-prefixed
 * custom name, and then a style const value. A count of 0 reads nothing more and returns an empty
 * list.
 */
internal fun decodeDynamicStyleDeclarations(
    reader: TemplateRenderBinaryReader,
): List<DynamicStyleDeclarationPayload> {
    val declarationCount = reader.readU16()
    val declarations = ArrayList<DynamicStyleDeclarationPayload>(declarationCount)
    repeat(declarationCount) {
        val propertyId = reader.readU16()
        // bit 0: important, bit 1: a custom property name follows
        val flags = reader.readU8()
        // Flags 3 gives important true plus a name; flags 2 gives a name only; flags 1 marks
        // important and reads no name bytes; flags 0 reads neither.
        val customPropertyName = if ((flags and 2) != 0) {
            reader.readString(reader.readU16())
        } else {
            null
        }
        // The value comes after the optional name in the stream, so it must be read here. Its type
        // id and object are copied into the payload.
        val decodedValue = readStyleConstValue(reader)
        val declaration = DynamicStyleDeclarationPayload(
            propertyId,
            (flags and 1) != 0,
            customPropertyName,
            decodedValue.valueTypeId,
            decodedValue.value,
        )
        // A declaration with a custom name must carry a String value, and only kind 3 produces
        // one. Otherwise the whole decode aborts and the partly built list is discarded.
        if (declaration.customPropertyName != null && declaration.value !is String) {
            error("Dynamic style custom property value must be a string.")
        }
        declarations += declaration
    }
    return declarations
}

/**
 * Decodes one const value and drops its type id, returning only the object; kind 0 returns null.
 */
internal fun decodeTemplateRenderStyleConstValue(reader: TemplateRenderBinaryReader): Any? {
    return readStyleConstValue(reader).value
}

/**
 * Converts a decoded value into the object the style host expects. Null, Boolean, String, Float,
 * Int, DynamicStyleUnitValue and the border color or style groups are returned unchanged. Every
 * other known class is rebuilt through styleHostFactory, and each nested DynamicStyleUnitValue is
 * wrapped with createUniCSSUnitValue. Any class not listed aborts with IllegalStateException.
 */
internal fun materializeTemplateRenderStyleConstValue(
    value: Any?,
    styleHostFactory: ITemplateRenderStyleHostFactory,
): Any? {
    return when (value) {
        null,
        is Boolean,
        is String,
        is Float,
        is Int,
        is DynamicStyleUnitValue,
        is DynamicStyleBorderColorsValue,
        -> value

        is DynamicStyleBorderStylesValue -> value

        is DynamicStyleBackdropFilterValue -> {
            val radius = value.radius
            // The radius is wrapped with createUniCSSUnitValue first, so the blur factory gets the
            // factory's unit object rather than a DynamicStyleUnitValue.
            styleHostFactory.createUniNativeBackdropFilterBlur(
                styleHostFactory.createUniCSSUnitValue(radius.value, radius.unit),
            )
        }

        is DynamicStyleBackgroundImageValue -> styleHostFactory.createUniNativeLinearGradient(
            value.direction,
            ArrayList<Any?>(value.colorStops.size).apply {
                // Each stop becomes a factory color stop, keeping list order. A null length is
                // passed through unchanged, and an empty stop list gives an empty argument list.
                for (index in value.colorStops.indices) {
                    val colorStop = value.colorStops[index]
                    add(
                        styleHostFactory.createUniNativeLinearGradientColorStop(
                            colorStop.color,
                            colorStop.length,
                        ),
                    )
                }
            },
        )

        is DynamicStyleTransitionPropertySingleValue -> styleHostFactory.createUniCSSTransitionProperty(
            value.propertyId,
        )

        is DynamicStyleTransitionPropertiesValue -> styleHostFactory.createUniCSSTransitionProperties(
            value.propertyIds,
        )

        is DynamicStyleTransitionTimingFunction -> mapTransitionTimingFunction(value, styleHostFactory)
        is DynamicStyleTransitionTimingFunctionsValue -> styleHostFactory.createUniCSSTransitionTimingFunctions(
            ArrayList<Any?>(value.timingFunctions.size).apply {
                // Each list member goes through mapTransitionTimingFunction, so a timing function
                // inside a list is converted the same way as a lone one.
                for (index in value.timingFunctions.indices) {
                    add(
                        mapTransitionTimingFunction(
                            value.timingFunctions[index],
                            styleHostFactory,
                        ),
                    )
                }
            },
        )

        is DynamicStyleTransformValue -> styleHostFactory.createUniCSSTransform(
            ArrayList<Any?>(value.items.size).apply {
                // Items are converted one to one, keeping their order.
                for (index in value.items.indices) {
                    val item = value.items[index]
                    // Each branch wraps unit values through createUniCSSUnitValue, except the
                    // matrix values and the rotate3d x, y and z, which are passed as raw floats.
                    // Single-axis classes read their named field, for example ScaleY uses item.y.
                    // An unlisted item class throws NoWhenBranchMatchedException rather than the
                    // IllegalStateException used elsewhere.
                    add(
                        when (item) {
                            is DynamicStyleTransformMatrixValue -> styleHostFactory.createUniCSSTransformMatrix(
                                item.a,
                                item.b,
                                item.c,
                                item.d,
                                item.e,
                                item.f,
                            )

                            is DynamicStyleTransformMatrix3DValue -> styleHostFactory.createUniCSSTransformMatrix3D(
                                item.matrix,
                            )

                            is DynamicStyleTransformPerspectiveValue -> styleHostFactory.createUniCSSTransformPerspective(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.value.value,
                                    item.value.unit,
                                ),
                            )

                            is DynamicStyleTransformRotateValue -> styleHostFactory.createUniCSSTransformRotate(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.angle.value,
                                    item.angle.unit,
                                ),
                            )

                            is DynamicStyleTransformRotateXValue -> styleHostFactory.createUniCSSTransformRotateX(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.angle.value,
                                    item.angle.unit,
                                ),
                            )

                            is DynamicStyleTransformRotateYValue -> styleHostFactory.createUniCSSTransformRotateY(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.angle.value,
                                    item.angle.unit,
                                ),
                            )

                            is DynamicStyleTransformRotateZValue -> styleHostFactory.createUniCSSTransformRotateZ(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.angle.value,
                                    item.angle.unit,
                                ),
                            )

                            is DynamicStyleTransformRotate3DValue -> styleHostFactory.createUniCSSTransformRotate3D(
                                item.x,
                                item.y,
                                item.z,
                                styleHostFactory.createUniCSSUnitValue(
                                    item.angle.value,
                                    item.angle.unit,
                                ),
                            )

                            is DynamicStyleTransformScale1Value -> styleHostFactory.createUniCSSTransformScale1(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                            )

                            is DynamicStyleTransformScale2Value -> styleHostFactory.createUniCSSTransformScale2(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                            )

                            is DynamicStyleTransformScaleXValue -> styleHostFactory.createUniCSSTransformScaleX(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                            )

                            is DynamicStyleTransformScaleYValue -> styleHostFactory.createUniCSSTransformScaleY(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                            )

                            is DynamicStyleTransformScaleZValue -> styleHostFactory.createUniCSSTransformScaleZ(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.z.value,
                                    item.z.unit,
                                ),
                            )

                            is DynamicStyleTransformScale3DValue -> styleHostFactory.createUniCSSTransformScale3D(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.z.value,
                                    item.z.unit,
                                ),
                            )

                            is DynamicStyleTransformSkewValue -> styleHostFactory.createUniCSSTransformSkew(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                            )

                            is DynamicStyleTransformSkewXValue -> styleHostFactory.createUniCSSTransformSkewX(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                            )

                            is DynamicStyleTransformSkewYValue -> styleHostFactory.createUniCSSTransformSkewY(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                            )

                            is DynamicStyleTransformTranslateValue -> styleHostFactory.createUniCSSTransformTranslate(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                            )

                            is DynamicStyleTransformTranslateXValue -> styleHostFactory.createUniCSSTransformTranslateX(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                            )

                            is DynamicStyleTransformTranslateYValue -> styleHostFactory.createUniCSSTransformTranslateY(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                            )

                            is DynamicStyleTransformTranslateZValue -> styleHostFactory.createUniCSSTransformTranslateZ(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.z.value,
                                    item.z.unit,
                                ),
                            )

                            is DynamicStyleTransformTranslate3DValue -> styleHostFactory.createUniCSSTransformTranslate3D(
                                styleHostFactory.createUniCSSUnitValue(
                                    item.x.value,
                                    item.x.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.y.value,
                                    item.y.unit,
                                ),
                                styleHostFactory.createUniCSSUnitValue(
                                    item.z.value,
                                    item.z.unit,
                                ),
                            )

                            else -> throw NoWhenBranchMatchedException()
                        },
                    )
                }
            },
        )

        is DynamicStyleTransformOrigin1Value -> styleHostFactory.createUniCSSTransformOrigin(
            styleHostFactory.createUniCSSUnitValue(value.x.value, value.x.unit),
        )
        is DynamicStyleTransformOrigin2Value -> styleHostFactory.createUniCSSTransformOrigin(
            styleHostFactory.createUniCSSUnitValue(value.x.value, value.x.unit),
            styleHostFactory.createUniCSSUnitValue(value.y.value, value.y.unit),
        )
        is DynamicStyleTransformOrigin3Value -> styleHostFactory.createUniCSSTransformOrigin(
            styleHostFactory.createUniCSSUnitValue(value.x.value, value.x.unit),
            styleHostFactory.createUniCSSUnitValue(value.y.value, value.y.unit),
            styleHostFactory.createUniCSSUnitValue(value.z.value, value.z.unit),
        )
        is DynamicStyleTextShadowValue -> styleHostFactory.createUniCSSTextShadow(
            value.offsetX,
            value.offsetY,
            value.blurRadius,
            value.color,
        )

        is DynamicStyleBoxShadowValue -> styleHostFactory.createUniNativeBoxShadow(
            value.isInset,
            value.offsetX,
            value.offsetY,
            value.blurRadius,
            value.spreadRadius,
            value.color,
        )

        else -> {
            // Any object outside the branches above aborts here, so each newly decoded class needs
            // its own branch in this when.
            error("Unsupported template render style const value.")
        }
    }
}

/**
 * Reads one U8 value type id and accepts only 1 to 15, the same range readStyleConstValue assigns.
 * The label is inserted into the error message to name the caller's context. A byte of 0 or 16 and
 * above aborts. A U8 read can never yield the -1 that kinds 0 to 2 carry.
 */
internal fun readTemplateRenderStyleValueTypeId(
    reader: TemplateRenderBinaryReader,
    label: String,
): Int {
    val valueTypeId = reader.readU8()
    when (valueTypeId) {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 -> Unit
        else -> {
            error("Unsupported template render runtime $label style valueType id '$valueTypeId'.")
        }
    }
    return valueTypeId
}

/**
 * Maps each decoded timing function to its factory object. The five keyword forms carry no data;
 * cubic Bezier forwards x1, y1, x2, y2 in that order. An unlisted subtype throws
 * NoWhenBranchMatchedException.
 */
private fun mapTransitionTimingFunction(
    value: DynamicStyleTransitionTimingFunction,
    styleHostFactory: ITemplateRenderStyleHostFactory,
): Any? {
    return when (value) {
        is DynamicStyleTransitionTimingFunctionEaseValue -> {
            styleHostFactory.createUniCSSTransitionTimingFunctionEase()
        }
        is DynamicStyleTransitionTimingFunctionEaseInValue -> {
            styleHostFactory.createUniCSSTransitionTimingFunctionEaseIn()
        }
        is DynamicStyleTransitionTimingFunctionEaseOutValue -> {
            styleHostFactory.createUniCSSTransitionTimingFunctionEaseOut()
        }
        is DynamicStyleTransitionTimingFunctionEaseInOutValue -> {
            styleHostFactory.createUniCSSTransitionTimingFunctionEaseInOut()
        }
        is DynamicStyleTransitionTimingFunctionLinearValue -> {
            styleHostFactory.createUniCSSTransitionTimingFunctionLinear()
        }
        is DynamicStyleTransitionTimingFunctionCubicBezierValue -> {
            styleHostFactory.createUniCSSTransitionTimingFunctionCubicBezier(
                value.x1,
                value.y1,
                value.x2,
                value.y2,
            )
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
