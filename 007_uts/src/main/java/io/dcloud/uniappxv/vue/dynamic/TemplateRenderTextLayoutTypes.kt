package io.dcloud.uniappxv.vue.dynamic

class TemplateRenderTextLayoutEntry(val fid: Int, val eid: Int, val ops: List<TemplateRenderTextLayoutOp>)

enum class TemplateRenderTextLayoutOpKind { PROPERTY_SETTER, SET_STYLE_PROPERTY }

class TemplateRenderTextLayoutOp(
    val kind: TemplateRenderTextLayoutOpKind,
    val setterId: Int? = null,
    val propertyId: Int? = null,
    val valueTypeId: Int? = null,
    val value: Any?,
)

class TemplateRenderTextLayoutCompiledOp(
    val code: Int,
    val objectValue: Any? = null,
    val intValue: Int = 0,
    val floatValue: Float = 0f,
)

fun templateRenderTextLayoutEntryKey(fid: Int, eid: Int): Int = (fid shl 16) or (eid and 0xffff)

/** An entry with each op compiled once; ops with no compiled form go through the generic setters. */
class TemplateRenderTextLayoutPlan(val entry: TemplateRenderTextLayoutEntry) {
    private val compiledOps = entry.ops.map { createTemplateRenderTextLayoutCompiledOp(it) }

    fun execute(
        node: Int,
        factoryHostAdapter: ITemplateRenderTextLayoutFactoryHostAdapter,
        propertyHostAdapter: ITemplateRenderTextLayoutPropertyHostAdapter,
        styleHostAdapter: ITemplateRenderTextLayoutStyleHostAdapter,
        styleHostFactory: ITemplateRenderStyleHostFactory,
    ): Any {
        val textLayout = factoryHostAdapter.createTextLayout(node)
        entry.ops.forEachIndexed { index, op ->
            val compiled = compiledOps[index]
            when {
                compiled != null -> applyTemplateRenderTextLayoutCompiledOp(
                    compiled.code, compiled.objectValue, compiled.intValue, compiled.floatValue,
                    textLayout, propertyHostAdapter, styleHostAdapter, styleHostFactory,
                )
                op.kind == TemplateRenderTextLayoutOpKind.PROPERTY_SETTER ->
                    applyTemplateRenderTextLayoutPropertySetter(propertyHostAdapter, textLayout, op.setterId!!, op.value)
                else -> applyTemplateRenderTextLayoutStyleSetter(
                    styleHostAdapter, textLayout, op.propertyId!!, op.valueTypeId!!,
                    materializeTemplateRenderStyleConstValue(op.value, styleHostFactory),
                )
            }
        }
        return textLayout
    }
}

class TemplateRenderTextLayoutPlanLookup(private val plans: Map<Int, TemplateRenderTextLayoutPlan>) {
    fun find(fid: Int, eid: Int): TemplateRenderTextLayoutPlan? = plans[templateRenderTextLayoutEntryKey(fid, eid)]
}

/** Null without entries; for one fid and eid the last entry wins, as in TemplateRenderBundle.textLayout. */
fun createTemplateRenderTextLayoutPlanLookup(entries: List<TemplateRenderTextLayoutEntry>?): TemplateRenderTextLayoutPlanLookup? {
    entries ?: return null
    return TemplateRenderTextLayoutPlanLookup(
        entries.associate { templateRenderTextLayoutEntryKey(it.fid, it.eid) to TemplateRenderTextLayoutPlan(it) },
    )
}

interface ITemplateRenderTextLayoutFactoryHostAdapter {
    fun createTextLayout(nodeId: Int): Any
}

interface ITemplateRenderTextLayoutPropertyHostAdapter {
    fun setMaxLines(node: Any?, value: Float)
    fun setText(node: Any?, value: String)
}

/** Colours come as their 32 bits from compiled ops and as UInt from the generic setter. */
interface ITemplateRenderTextLayoutStyleHostAdapter {
    fun setBackgroundColor(node: Any?, value: Int)
    fun setBackgroundColor(node: Any?, value: UInt) = setBackgroundColor(node, value.toInt())
    fun setFontFamily(node: Any?, value: String)
    fun setFontSize(node: Any?, value: Float, unit: Int)
    fun setFontStyle(node: Any?, value: Int)
    fun setFontWeight(node: Any?, value: Float)
    fun setFontWeight(node: Any?, value: Int)
    fun setLineHeight(node: Any?, value: Float, unit: Int)
    fun setLineHeight(node: Any?, value: Int)
    fun setLetterSpacing(node: Any?, value: Float, unit: Int)
    fun setColor(node: Any?, value: Int)
    fun setColor(node: Any?, value: UInt) = setColor(node, value.toInt())
    fun setTextAlign(node: Any?, value: Int)
    fun setTextDecorationLine(node: Any?, value: Int)
    fun setTextOverflow(node: Any?, value: Int)
    fun setTextShadow(node: Any?, value: Any?)
    fun setWhiteSpace(node: Any?, value: Int)
    fun setDirection(node: Any?, value: Int)
    fun setWordBreak(node: Any?, value: Int)
}
