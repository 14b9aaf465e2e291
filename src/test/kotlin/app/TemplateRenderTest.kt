package app

import app.BundleWriter.Companion.bundle
import app.BundleWriter.Companion.program
import app.BundleWriter.Companion.schema
import app.BundleWriter.Companion.write
import io.dcloud.uniappxv.vue.dynamic.DynamicStyleBorderColorsValue
import io.dcloud.uniappxv.vue.dynamic.DynamicStyleBorderStylesValue
import io.dcloud.uniappxv.vue.dynamic.DynamicStyleUnitValue
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderStyleHostFactory
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderBinaryReader
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderBundle
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderCallbackKind
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderEffectGuard
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderEffectGuardGroup
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderFactoryOpKind
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderInstruction
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderKotlinElementTemplateRenderContext
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderNativeViewTemplateRenderContext
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderOptions
import io.dcloud.uniappxv.vue.dynamic.decodeDynamicStyleDeclarations
import io.dcloud.uniappxv.vue.dynamic.decodeTemplateRenderBinaryBundle
import io.dcloud.uniappxv.vue.dynamic.executeTemplateRenderTextLayout
import io.dcloud.uniappxv.vue.dynamic.materializeTemplateRenderStyleConstValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/** Records adapter calls: create calls return node names, the style factory returns its own call as the value. */
class RecordingHost {
    val calls = ArrayList<String>()
    private var nodes = 0

    inline fun <reified T> of(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), InvocationHandler { p, m, a -> handle(p, m, a) }) as T

    fun handle(proxy: Any, method: Method, args: Array<Any?>?): Any? {
        val a = args ?: emptyArray()
        if (method.isDefault) return InvocationHandler.invokeDefault(proxy, method, *a)
        val call = method.name + a.joinToString(", ", "(", ")") { (it as? FloatArray)?.contentToString() ?: (it as? IntArray)?.contentToString() ?: "$it" }
        return when {
            method.declaringClass == ITemplateRenderStyleHostFactory::class.java -> call
            method.returnType == Void.TYPE -> null.also { calls += call }
            method.name == "createTextLayout" -> "text${a[0]}".also { calls += "$it=$call" }
            else -> "n${nodes++}".also { calls += "$it=$call" }
        }
    }
}

object NoSharedData : IUniDynamicSharedData {
    override fun getField(fieldId: Int): Any? = null
    override fun getFlag(flagGroupId: Int): Int = 0
}

/** A bundle with a schema, factories of both renderers, a text layout and programs for renderers 1 and 2. */
fun sampleBundle(): ByteArray {
    val factories = write {
        u16(4)
        // native-view template 0: two nodes (small-slot path), both roots
        u16(0).u8(2).u16(2).u16(2).u16(0).u16(1).u16(10)
        op(8) { u16(0).u8(1) }
        op(9) { u16(1).u8(0) }
        op(20) { u16(0).u16(12).u16(3) }
        op(20) { u16(0).u16(13).i32(0xFF00FF00.toInt()) }
        op(20) { u16(1).u16(33).str32("a.png") }
        op(20) { u16(0).u16(11).f32(1.5f) }
        op(20) { u16(0).u16(15).u8(1) }
        op(21) { u16(0).u16(93).u8(1).u8(4).f32(0.5f) }
        op(21) { u16(1).u16(85).u8(11).u8(8).u16(1).u8(17).f32(10f).u8(1) }
        op(24) { u16(2) }
        // native-view template 1: four nodes (array path), root 3
        u16(1).u8(2).u16(4).u16(1).u16(3).u16(5)
        op(11) { u16(3).u8(1).u8(1) }
        op(12) { u16(0) }
        op(20) { u16(3).u16(21).f32(20f) }
        op(21) { u16(3).u16(54).u8(7).u8(7).f32(4f).u8(1) }
        op(24) { u16(3) }
        // kotlin-element template 0: three nodes (small-slot path), root 0
        u16(0).u8(1).u16(3).u16(1).u16(0).u16(7)
        op(0) { u16(0).u8(1) }
        op(1) { u16(1).u8(2) }
        op(18) { u16(0).u16(1) }
        op(20) { u16(1).u16(30).str32("hi") }
        op(20) { u16(1).u16(25).f32(2f) }
        op(21) { u16(1).u16(75).u8(6).u8(6).i32(0xFF112233.toInt()) }
        op(21) { u16(1).u16(69).u8(7).u8(7).f32(14f).u8(0) }
        // kotlin-element template 2: five nodes (array path), no roots
        u16(2).u8(1).u16(5).u16(0).u16(4)
        op(26) { u16(4).u8(3).str16("map") }
        op(17) { u16(2) }
        op(18) { u16(4).u16(2) }
        op(21) { u16(4).u16(71).u8(3).u8(5).i32(700) }
    }
    val textLayout = write {
        u16(1).u16(7).u16(-1).u16(7)
        u8(0).u16(30).str32("hello")
        u8(0).u16(25).f32(3f)
        u8(1).u16(75).u8(6).u8(6).i32(0xFF000000.toInt())
        u8(1).u16(65).u8(6).u8(5).i32(0x80FFFFFF.toInt())
        u8(1).u16(71).u8(1).u8(4).f32(500f)
        u8(1).u16(72).u8(7).u8(7).f32(20f).u8(1)
        u8(1).u16(83).u8(10).u8(10).u8(1).f32(1f).f32(2f).f32(3f).i32(0xFF0000FF.toInt())
    }
    val elementProgram = program(
        renderer = 1, regCount = 4, renderCount = 2, callbackCount = 2,
        constPool = write { i32(4).u8(5).str32("title").u8(3).i32(42).u8(4).f64(1.5).u8(7).i32(2).u8(0).u8(2) },
        callbackMeta = write {
            u16(65535).u8(0).u16(0).u16(0).u16(1).u16(65535).u16(1).u8(1).u16(0).i32(3)
            u16(0).u8(1).u16(1).u16(2).u16(2).u16(0)
        },
        code = write {
            instruction(1, 0, 5, 0, unsignedB = true).instruction(2, -1, -2, 96)
            instruction(3, 1, 0, 0)
            instruction(4, 2, 0, 0).instruction(5, 3, 0, 0)
        },
    )
    val nativeViewProgram = program(2, 1, 1, 0, write { i32(0) }, ByteArray(0), write { instruction(7, 0, 0, 0) })
    return bundle(
        listOf(1 to schema(listOf(intArrayOf(0, 1, 2, 3)), listOf(intArrayOf(0, 0, 0, 1), intArrayOf(0, 1, 0, 2), intArrayOf(0, 2, 1, 1))), 2 to factories, 3 to textLayout),
        listOf(elementProgram, nativeViewProgram),
    )
}

class TemplateRenderTest {
    private val bundle = TemplateRenderBundle(decodeTemplateRenderBinaryBundle(sampleBundle()))

    @Test
    fun bundleDecodesToItsStructure() {
        val schemaClass = bundle.requireSharedDataClass(0)
        assertEquals(listOf<Any>(0, 3L, 2), listOf(schemaClass.sharedDataClassId, schemaClass.fieldCount, schemaClass.flagGroupCount))
        val field = bundle.requireSharedDataField(0, 2)
        assertEquals(listOf<Any>(2, 1, 1L), listOf(field.fieldId, field.flagGroup, field.flagBit))
        assertNull(bundle.sharedDataField(0, 3))

        assertEquals(listOf(1, 2), bundle.templateRenderers())
        assertEquals(listOf(0, 2), bundle.templateIds(1))
        val factory = bundle.requireTemplateFactory(1, 2)
        assertEquals(listOf(3), factory.rootNodeIds)
        assertEquals(TemplateRenderFactoryOpKind.CREATE_NATIVE_SCROLL_VIEW, factory.ops[0].kind)
        assertEquals(listOf(3, 1, true), listOf(factory.ops[0].nodeId, factory.ops[0].direction, factory.ops[0].refresherEnabled))
        assertEquals(DynamicStyleUnitValue(4f, 1), factory.ops[3].value)
        assertEquals(2, bundle.nativeViewCounterHint(0, 2))
        assertEquals(listOf(30, 25), bundle.textLayout(7, -1)!!.ops.mapNotNull { it.setterId })

        assertEquals(listOf(1, 2), bundle.payloadRenderers())
        val payload = bundle.requirePayload(1)
        assertEquals(4, payload.regCount)
        assertEquals(listOf("title", 42, 1.5, listOf(null, true)), payload.constPoolBytes)
        assertEquals(listOf(TemplateRenderInstruction(1, 0, -100005, 0), TemplateRenderInstruction(2, -1, -2, 96)), payload.renderBytecode)
        val (effect, branch) = payload.inlineCallbackBytecodeList
        assertEquals(listOf(TemplateRenderCallbackKind.RENDER_EFFECT, null, null), listOf(effect.kind, effect.parentId, effect.sharedDataParamIndex))
        assertEquals(listOf(TemplateRenderEffectGuard(listOf(TemplateRenderEffectGuardGroup(0, 3)))), effect.effectGuards)
        assertEquals(listOf(TemplateRenderCallbackKind.IF, 0, 0, 2), listOf(branch.kind, branch.parentId, branch.sharedDataParamIndex, branch.instructions.size))
        assertEquals(listOf(TemplateRenderInstruction(7, 0, 0, 0)), bundle.requirePayload(2).renderBytecode)
    }

    @Test
    fun malformedBundlesAreRefused() {
        val good = sampleBundle()
        val schemaOnly = listOf(1 to schema(emptyList(), emptyList()))
        fun fails(message: String, bytes: ByteArray) =
            assertEquals(message, assertThrows(IllegalStateException::class.java) { decodeTemplateRenderBinaryBundle(bytes) }.message)
        fails("Invalid template render KT binary magic: 1", bundle(schemaOnly, emptyList(), magic = 1))
        fails("Unsupported template render KT schema version: 5", bundle(schemaOnly, emptyList(), version = 5))
        fails("Template render bundle has trailing bytes after renderer payloads.", good + 0.toByte())
        fails("Template render bundle is missing shared schema section.", bundle(listOf(3 to write { u16(0) }), emptyList()))
        fails("Template render runtime Kotlin bundle decoder does not support element renderer payloads.",
            bundle(schemaOnly, listOf(program(0, 0, 0, 0, write { i32(0) }, ByteArray(0), ByteArray(0)))))
        fails("Unsupported template render KT callback kind: 9",
            bundle(schemaOnly, listOf(program(1, 0, 0, 1, write { i32(0) }, write { u16(0).u8(9).u16(0).u16(0).u16(0).u16(0) }, ByteArray(0)))))
        fails("Template render runtime native-view template does not support appendChild.",
            bundle(listOf(1 to schema(emptyList(), emptyList()), 2 to write { u16(1).u16(0).u8(2).u16(2).u16(0).u16(1); op(18) { u16(0).u16(1) } }), emptyList()))
    }

    @Test
    fun factoriesBuildNodesThroughTheAdapters() {
        fun native(templateId: Int) = RecordingHost().run {
            listOf(bundle.requireTemplateFactory(templateId, 2).executor.render(
                TemplateRenderNativeViewTemplateRenderContext(of(), of(), of(), 1, of(), null, NoSharedData)), calls)
        }
        fun element(templateId: Int) = RecordingHost().run {
            listOf(bundle.requireTemplateFactory(templateId, 1).executor.render(
                TemplateRenderKotlinElementTemplateRenderContext(of(), of(), of(), 1, of(), null, NoSharedData)), calls)
        }
        assertEquals(listOf(listOf("n0", "n1"), listOf(
            "n0=createNativeView(true)", "n1=createNativeTextView(false)", "mode(n0, 3)", "refresherBackground(n0, -16711936)",
            "src(n1, a.png)", "lowerThreshold(n0, 1.5)", "refresherEnabled(n0, true)", "opacity(n0, 0.5)",
            "transform(n1, createUniCSSTransform([createUniCSSTransformTranslateX(createUniCSSUnitValue(10.0, 1))]))",
            "increaseNativeViewCounter(2)",
        )), native(0))
        assertEquals(listOf("n0", listOf(
            "n0=createNativeScrollView(1, true)", "n1=createNativeCustomView()", "scrollTop(n0, 20.0)",
            "borderRadiusBottomLeft(n0, 4.0, 1)", "increaseNativeViewCounter(3)",
        )), native(1))
        assertEquals(listOf("n0", listOf(
            "n0=createViewElement(true)", "n1=createTextElement(true)", "appendChild(n0, n1)", "setText(n1, hi)",
            "setMaxLines(n1, 2.0)", "setColor(n1, -15654349)", "setFontSize(n1, 14.0, 0)",
        )), element(0))
        assertEquals(listOf(null, listOf(
            "n0=createCustomNativeElement(map, true)", "n1=createComment()", "appendChild(n0, n1)", "setFontWeight(n0, 700)",
        )), element(2))
        // Style values bound ahead of rendering: once per style host, one payload per style op.
        val host = RecordingHost().of<ITemplateRenderStyleHostFactory>()
        val bound = bundle.bindRenderOptions(2, TemplateRenderOptions(host)).runtimeBoundTemplateStylePayloadLookup!!
        assertSame(bound, bundle.bindRenderOptions(2, TemplateRenderOptions(host)).runtimeBoundTemplateStylePayloadLookup)
        assertEquals(listOf(null, 0.5f), listOf(bound.find(0, 6), bound.find(0, 7)?.value))
        val nativeContext = RecordingHost().run { TemplateRenderNativeViewTemplateRenderContext(of(), of(), of(), 1, of(), null, NoSharedData) }
        assertEquals("Template render runtime native-view context cannot render kotlin-element template 0.",
            assertThrows(IllegalStateException::class.java) { bundle.requireTemplateFactory(0, 1).executor.render(nativeContext) }.message)
    }

    @Test
    fun textLayoutPlanAndEntryMakeTheSameCalls() {
        val planned = RecordingHost().apply { bundle.textLayoutPlan(7, -1)!!.execute(7, of(), of(), of(), of()) }.calls
        val interpreted = RecordingHost().apply { executeTemplateRenderTextLayout(bundle.textLayout(7, -1)!!, 7, of(), of(), of(), of()) }.calls
        assertEquals(listOf(
            "text7=createTextLayout(7)", "setText(text7, hello)", "setMaxLines(text7, 3.0)", "setColor(text7, -16777216)",
            "setBackgroundColor(text7, -2130706433)", "setFontWeight(text7, 500.0)", "setLineHeight(text7, 20.0, 1)",
            "setTextShadow(text7, createUniCSSTextShadow(1.0, 2.0, 3.0, -16776961))",
        ), planned)
        assertEquals(planned, interpreted)
        assertNull(bundle.textLayoutPlan(7, 0))
    }

    @Test
    fun everyStyleDeclarationKindMaterializes() {
        val declarations = write {
            val values = listOf<BundleWriter.() -> Unit>(
                { u8(0) }, { u8(1) }, { u8(2) }, { u8(3).str32("red") }, { u8(4).f32(1.5f) }, { u8(5).i32(3) }, { u8(6).i32(6) },
                { u8(7).f32(2f).u8(1) },
                {
                    u8(8).u16(5)
                    u8(0).f32(1f).f32(0f).f32(0f).f32(1f).f32(5f).f32(6f)
                    u8(7).f32(90f).u8(2).f32(0f).f32(0f).f32(1f)
                    u8(8).u8(2).f32(2f).u8(0).f32(3f).u8(0)
                    u8(13).u8(2).f32(10f).u8(2).f32(20f).u8(2)
                    u8(20).f32(1f).u8(1).f32(2f).u8(1).f32(3f).u8(1)
                },
                { u8(9).u8(2).f32(50f).u8(3).f32(0f).u8(1) },
                { u8(10).u8(0).f32(1f).f32(2f).f32(3f) },
                { u8(11).u8(1).f32(1f).f32(2f).f32(3f).f32(4f).i32(-1) },
                { u8(12).u8(2).u16(2).i32(-1).u8(1).f32(0.5f).i32(0).u8(0) },
                { u8(13).u8(0).u16(93) }, { u8(13).u8(1).u16(2).u16(85).u16(93) },
                { u8(14).u8(1).u16(2).u8(0).u8(5).f32(0.1f).f32(0.2f).f32(0.3f).f32(0.4f) },
                { u8(15).i32(1).i32(2).i32(3).i32(4) }, { u8(16).i32(5).i32(6).i32(7).i32(8) },
                { u8(17).u8(1).f32(8f).u8(1) },
            )
            u16(values.size + 1)
            values.forEach { u16(93).u8(0).apply(it) }
            u16(0).u8(3).str16("--main").u8(3).str32("blue")
        }
        val decoded = decodeDynamicStyleDeclarations(TemplateRenderBinaryReader(declarations))
        assertEquals(listOf(-1, -1, -1, 2, 1, 3, 6, 7, 11, 12, 10, 9, 8, 13, 13, 14, 5, 4, 15, 2), decoded.map { it.valueTypeId })
        val last = decoded.last()
        assertEquals(listOf(true, "--main", "blue"), listOf(last.important, last.customPropertyName, last.value))
        val factory = RecordingHost().of<ITemplateRenderStyleHostFactory>()
        val unit = { v: Float, u: Int -> "createUniCSSUnitValue($v, $u)" }
        assertEquals(listOf(
            null, false, true, "red", 1.5f, 3, 6, DynamicStyleUnitValue(2f, 1),
            "createUniCSSTransform([createUniCSSTransformMatrix(1.0, 0.0, 0.0, 1.0, 5.0, 6.0), " +
                "createUniCSSTransformRotate3D(0.0, 0.0, 1.0, ${unit(90f, 2)}), createUniCSSTransformScale2(${unit(2f, 0)}, ${unit(3f, 0)}), " +
                "createUniCSSTransformSkew(${unit(10f, 2)}, ${unit(20f, 2)}), createUniCSSTransformTranslate3D(${unit(1f, 1)}, ${unit(2f, 1)}, ${unit(3f, 1)})])",
            "createUniCSSTransformOrigin(${unit(50f, 3)}, ${unit(0f, 1)})",
            "createUniCSSTextShadow(1.0, 2.0, 3.0, null)",
            "createUniNativeBoxShadow(true, 1.0, 2.0, 3.0, 4.0, -1)",
            "createUniNativeLinearGradient(2, [createUniNativeLinearGradientColorStop(-1, 0.5), createUniNativeLinearGradientColorStop(0, null)])",
            "createUniCSSTransitionProperty(93)", "createUniCSSTransitionProperties([85, 93])",
            "createUniCSSTransitionTimingFunctions([createUniCSSTransitionTimingFunctionEase(), createUniCSSTransitionTimingFunctionCubicBezier(0.1, 0.2, 0.3, 0.4)])",
            DynamicStyleBorderStylesValue(1, 2, 3, 4), DynamicStyleBorderColorsValue(5, 6, 7, 8),
            "createUniNativeBackdropFilterBlur(${unit(8f, 1)})", "blue",
        ), decoded.map { materializeTemplateRenderStyleConstValue(it.value, factory) })
        assertEquals("Dynamic style custom property value must be a string.", assertThrows(IllegalStateException::class.java) {
            decodeDynamicStyleDeclarations(TemplateRenderBinaryReader(write { u16(1).u16(0).u8(2).str16("--x").u8(5).i32(1) }))
        }.message)
    }
}

class BundleStartTest {
    @Test
    fun startPrintsTheBundleItLoads() {
        // Also the README's example file for `bundle <file>`.
        val file = java.io.File("target/sample-bundle.rbv3").apply { writeBytes(sampleBundle()) }
        val printed = org.json.JSONObject(Start.describeBundle(file.readBytes()))
        val factories = printed.getJSONArray("templateFactories")
        assertEquals(4, factories.length())
        assertEquals("{\"kind\":\"CREATE_NATIVE_VIEW\",\"nodeId\":0,\"flattenMode\":1}", factories.getJSONObject(0).getJSONArray("ops").getString(0))
        assertEquals(-1, printed.getJSONArray("textLayouts").getJSONObject(0).getInt("eid"))
        assertEquals("[\"RENDER_EFFECT\",\"IF\"]", printed.getJSONArray("programs").getJSONObject(0).getJSONArray("callbacks").toString())
    }
}
