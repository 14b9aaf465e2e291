package io.dcloud.uniappxv.vue.dynamic

// Style values as DynamicStyleDecode reads them, before the host's style factory materializes them.

class DecodedTemplateRenderStyleConstValue(val valueTypeId: Int, val value: Any?)

data class DynamicStyleDeclarationPayload(
    val propertyId: Int,
    val important: Boolean,
    val customPropertyName: String?,
    val valueTypeId: Int,
    val value: Any?,
)

data class DynamicStyleUnitValue(val value: Float, val unit: Int)

data class DynamicStyleBackdropFilterValue(val radius: DynamicStyleUnitValue)

data class DynamicStyleTextShadowValue(val offsetX: Float, val offsetY: Float, val blurRadius: Float, val color: Int?)

data class DynamicStyleBoxShadowValue(
    val isInset: Boolean,
    val offsetX: Float,
    val offsetY: Float,
    val blurRadius: Float,
    val spreadRadius: Float,
    val color: Int,
)

data class DynamicStyleBackgroundImageValue(val direction: Int, val colorStops: List<DynamicStyleBackgroundImageColorStopValue>)

data class DynamicStyleBackgroundImageColorStopValue(val color: Int, val length: Float?)

sealed class DynamicStyleTransitionPropertyValue

data class DynamicStyleTransitionPropertySingleValue(val propertyId: Int) : DynamicStyleTransitionPropertyValue()

class DynamicStyleTransitionPropertiesValue(val propertyIds: IntArray) : DynamicStyleTransitionPropertyValue()

sealed class DynamicStyleTransitionTimingFunction

object DynamicStyleTransitionTimingFunctionEaseValue : DynamicStyleTransitionTimingFunction()

object DynamicStyleTransitionTimingFunctionEaseInValue : DynamicStyleTransitionTimingFunction()

object DynamicStyleTransitionTimingFunctionEaseOutValue : DynamicStyleTransitionTimingFunction()

object DynamicStyleTransitionTimingFunctionEaseInOutValue : DynamicStyleTransitionTimingFunction()

object DynamicStyleTransitionTimingFunctionLinearValue : DynamicStyleTransitionTimingFunction()

data class DynamicStyleTransitionTimingFunctionCubicBezierValue(val x1: Float, val y1: Float, val x2: Float, val y2: Float) :
    DynamicStyleTransitionTimingFunction()

data class DynamicStyleTransitionTimingFunctionsValue(val timingFunctions: List<DynamicStyleTransitionTimingFunction>)

data class DynamicStyleBorderStylesValue(val top: Int, val right: Int, val bottom: Int, val left: Int)

data class DynamicStyleBorderColorsValue(val top: Int, val right: Int, val bottom: Int, val left: Int)

sealed class DynamicStyleTransformItem

data class DynamicStyleTransformMatrixValue(val a: Float, val b: Float, val c: Float, val d: Float, val e: Float, val f: Float) :
    DynamicStyleTransformItem()

class DynamicStyleTransformMatrix3DValue(val matrix: FloatArray) : DynamicStyleTransformItem()

data class DynamicStyleTransformPerspectiveValue(val value: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformRotateValue(val angle: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformRotateXValue(val angle: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformRotateYValue(val angle: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformRotateZValue(val angle: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformRotate3DValue(val x: Float, val y: Float, val z: Float, val angle: DynamicStyleUnitValue) :
    DynamicStyleTransformItem()

data class DynamicStyleTransformScale1Value(val x: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformScale2Value(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformScaleXValue(val x: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformScaleYValue(val y: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformScaleZValue(val z: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformScale3DValue(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue, val z: DynamicStyleUnitValue) :
    DynamicStyleTransformItem()

data class DynamicStyleTransformSkewValue(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformSkewXValue(val x: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformSkewYValue(val y: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformTranslateValue(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformTranslateXValue(val x: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformTranslateYValue(val y: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformTranslateZValue(val z: DynamicStyleUnitValue) : DynamicStyleTransformItem()

data class DynamicStyleTransformTranslate3DValue(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue, val z: DynamicStyleUnitValue) :
    DynamicStyleTransformItem()

data class DynamicStyleTransformValue(val items: List<DynamicStyleTransformItem>)

sealed class DynamicStyleTransformOriginValue

data class DynamicStyleTransformOrigin1Value(val x: DynamicStyleUnitValue) : DynamicStyleTransformOriginValue()

data class DynamicStyleTransformOrigin2Value(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue) : DynamicStyleTransformOriginValue()

data class DynamicStyleTransformOrigin3Value(val x: DynamicStyleUnitValue, val y: DynamicStyleUnitValue, val z: DynamicStyleUnitValue) :
    DynamicStyleTransformOriginValue()

/** The host's builder of its style value objects; the host registers its own at run time. */
interface ITemplateRenderStyleHostFactory {
    fun createUniCSSUnitValue(value: Float, unit: Int): Any?
    fun createUniNativeBackdropFilterBlur(radius: Any?): Any?
    fun createUniNativeLinearGradient(direction: Int, colorStops: List<Any?>): Any?
    fun createUniNativeLinearGradientColorStop(color: Int, length: Float?): Any?
    fun createUniCSSTransitionProperty(propertyId: Int): Any?
    fun createUniCSSTransitionProperties(propertyIds: IntArray): Any?
    fun createUniCSSTransitionTimingFunctions(timingFunctions: List<Any?>): Any?
    fun createUniCSSTransitionTimingFunctionEase(): Any?
    fun createUniCSSTransitionTimingFunctionEaseIn(): Any?
    fun createUniCSSTransitionTimingFunctionEaseOut(): Any?
    fun createUniCSSTransitionTimingFunctionEaseInOut(): Any?
    fun createUniCSSTransitionTimingFunctionLinear(): Any?
    fun createUniCSSTransitionTimingFunctionCubicBezier(x1: Float, y1: Float, x2: Float, y2: Float): Any?
    fun createUniCSSTransform(items: List<Any?>): Any?
    fun createUniCSSTransformMatrix(a: Float, b: Float, c: Float, d: Float, e: Float, f: Float): Any?
    fun createUniCSSTransformMatrix3D(matrix: FloatArray): Any?
    fun createUniCSSTransformPerspective(value: Any?): Any?
    fun createUniCSSTransformRotate(angle: Any?): Any?
    fun createUniCSSTransformRotateX(angle: Any?): Any?
    fun createUniCSSTransformRotateY(angle: Any?): Any?
    fun createUniCSSTransformRotateZ(angle: Any?): Any?
    fun createUniCSSTransformRotate3D(x: Float, y: Float, z: Float, angle: Any?): Any?
    fun createUniCSSTransformScale1(x: Any?): Any?
    fun createUniCSSTransformScale2(x: Any?, y: Any?): Any?
    fun createUniCSSTransformScaleX(x: Any?): Any?
    fun createUniCSSTransformScaleY(y: Any?): Any?
    fun createUniCSSTransformScaleZ(z: Any?): Any?
    fun createUniCSSTransformScale3D(x: Any?, y: Any?, z: Any?): Any?
    fun createUniCSSTransformSkew(x: Any?, y: Any?): Any?
    fun createUniCSSTransformSkewX(x: Any?): Any?
    fun createUniCSSTransformSkewY(y: Any?): Any?
    fun createUniCSSTransformTranslate(x: Any?, y: Any?): Any?
    fun createUniCSSTransformTranslateX(x: Any?): Any?
    fun createUniCSSTransformTranslateY(y: Any?): Any?
    fun createUniCSSTransformTranslateZ(z: Any?): Any?
    fun createUniCSSTransformTranslate3D(x: Any?, y: Any?, z: Any?): Any?
    fun createUniCSSTransformOrigin(x: Any?): Any?
    fun createUniCSSTransformOrigin(x: Any?, y: Any?): Any?
    fun createUniCSSTransformOrigin(x: Any?, y: Any?, z: Any?): Any?
    fun createUniCSSTextShadow(offsetX: Float, offsetY: Float, blurRadius: Float, color: Int?): Any?
    fun createUniNativeBoxShadow(isInset: Boolean, offsetX: Float, offsetY: Float, blurRadius: Float, spreadRadius: Float, color: Int): Any?
}

/** A style value materialized ahead of rendering for one factory op. */
class TemplateRenderRuntimeBoundTemplateStylePayload(val value: Any?)

/** Payloads by templateId, then by op index. */
class TemplateRenderRuntimeBoundTemplateStylePayloadLookup(
    val payloadsByTemplateId: List<List<TemplateRenderRuntimeBoundTemplateStylePayload?>>,
) {
    fun find(templateId: Int, opIndex: Int): TemplateRenderRuntimeBoundTemplateStylePayload? =
        payloadsByTemplateId.getOrNull(templateId)?.getOrNull(opIndex)
}
