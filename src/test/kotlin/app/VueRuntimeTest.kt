package app

import io.dcloud.uniappxv.vue.reactivity.AnyRef
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.reactivity.WatchOptions
import io.dcloud.uniappxv.vue.reactivity.WatcherEffect
import io.dcloud.uniappxv.vue.vapor.DynamicSlot
import io.dcloud.uniappxv.vue.vapor.VueTemplate
import io.dcloud.uniappxv.vue.vapor.VueTemplateVaporComponentInstance
import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsMapOf
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Test

class VueRuntimeTest {
    @Test
    fun watcherCallsBackOnChangesWithOldValuesAndCleanups() {
        val reactivity = VueReactivity()
        var n = 1
        val seen = ArrayList<String>()
        val watcher = WatcherEffect(reactivity, { n }, { value: Any?, old: Any?, onCleanup: (() -> Unit) -> Unit ->
            seen.add("$old->$value")
            onCleanup { seen.add("cleanup $value") }
        })
        watcher.run()
        n = 2
        watcher.run()
        watcher.run()
        n = 3
        watcher.notifyChange()
        assertEquals(listOf("1->2", "cleanup 2", "2->3"), seen)

        val ref = AnyRef("a")
        val once = WatcherEffect(reactivity, _uA<Any?>(ref, { n }), { value: Any?, old: Any? -> seen.add("$old=>$value") }, WatchOptions(immediate = true, once = true))
        once.run()
        ref.__any_value = "b"
        once.notifyChange()
        assertEquals("[]=>[a, 3]", seen.last())
        assertEquals(4, seen.size)

        var ran = 0
        val effect = WatcherEffect(reactivity, { ran++; reactivity.currentWatcher })
        effect.run()
        assertEquals(listOf(1, effect), listOf(ran, effect.oldValue))
    }

    @Test
    fun templateSlotsResolveDynamicSourcesFirstAndRenderUnderTheirOwner() {
        val template = VueTemplate<String>()
        val parent = VueTemplateVaporComponentInstance()
        val owner = VueTemplateVaporComponentInstance(parent)
        template.currentInstance = owner
        var sourceRuns = 0
        val slots = template.normalizeLooseRawSlots(utsMapOf<String, Any?>(
            "default" to { "static" },
            "header" to { "header under ${template.scopeOwner === owner}" },
            "$" to _uA({ sourceRuns++; _uA(DynamicSlot<String>("default") { "dynamic" }) }),
        ))
        template.currentInstance = VueTemplateVaporComponentInstance(parent)
        val slot = template.getSlot(slots, "default")!!
        assertEquals(listOf("dynamic", 1), listOf(slot(null), sourceRuns))
        assertSame(slot, template.getSlot(slots, "default"))
        assertEquals(1, sourceRuns)
        assertEquals("header under true", template.getSlot(slots, "header")!!(null))
        assertNull(template.getSlot(slots, "$"))
        assertNull(template.getSlot(slots, "footer"))
        parent.disposers.forEach { it() }
        template.getSlot(slots, "default")
        assertEquals(2, sourceRuns)

        template.setInsertionState("body", 2)
        assertEquals(listOf("body", null), listOf(template.insertionParent, template.insertionAnchor))
        template.setInsertionState("body", "first")
        assertEquals("first", template.insertionAnchor)
    }
}
