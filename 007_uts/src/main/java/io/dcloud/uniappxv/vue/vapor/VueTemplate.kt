/*
 * Resolves a component's template slots. Raw slot maps are normalized into RawSlots stamped with
 * the current scopeOwner. getSlot then looks a name up, checking dynamic slot sources under the
 * "$" key before plain entries. Owned slots are wrapped so that their function runs with the
 * RawSlots owner set as the current slot owner, and one wrapper is cached per key. Dynamic sources
 * are evaluated inside a render effect under the parent instance, and the cached array is kept
 * while its contents match. The class also holds the insertion parent and anchor that
 * setInsertionState sets and resetInsertionState clears.
 */
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.resolveUTSValueIterator

open class VueTemplate<UniNodeType>(
  dev: Boolean = false
) : Vue(dev) {
  open var insertionParent: UniNodeType? = null
  open var insertionAnchor: UniNodeType? = null
  open fun getSlot(target: RawSlots<UniNodeType>, key: String, runThread: Number = UniSharedDataRunThread.main): VaporSlotClass<UniNodeType>? {
    // "$" is reserved for the dynamic source list, so it can never name a real slot.
    if (key == "$") {
      return null
    }

    // dynamic slot sources, the last one wins
    if (target.has("$")) {
      val items = target.get("$") as UTSArray<DynamicSlotSourceClass<UniNodeType>>
      // The walk runs from the last source to the first, so later sources override earlier ones.
      // For example, with sources [A, B] that both define "header", B is checked first and wins.
      for (i in (items.length.toInt() - 1) downTo 0) {
        val dssc = items[i]
        // Sources are resolved under the slot owner, so any slot code they run sees that owner.
        for (slot in resolveUTSValueIterator<DynamicSlot<UniNodeType>>(withSlotOwner(target) { resolveFunctionSource(dssc, runThread) })) {
          if (slot != null && slot.name == key) {
            return getOwnedSlot(target, key, slot.fn)
          }
        }
      }
    }

    // normal slot
    if (target.has(key)) {
      val s = target.get(key) as VaporSlotClass<UniNodeType>
      return getOwnedSlot(target, key, s)
    }
    return null
  }
  open fun getOwnedSlot(rawSlots: RawSlots<UniNodeType>, key: String, slot: VaporSlotClass<UniNodeType>?): VaporSlotClass<UniNodeType>? {
    // Null slots and unowned RawSlots pass through unwrapped.
    if (slot == null || rawSlots.hasOwner != true) {
      return slot
    }
    val cached = rawSlots.wrappersCache.get(key)
    // A wrapper is reused only for the identical slot object. A different slot under the same key
    // gets a new wrapper that replaces the cache entry, so repeated lookups of an unchanged slot
    // return the same wrapper.
    if (cached != null && cached.slot === slot) {
      return cached.wrapped
    }
    val wrapped = VaporSlotClass<UniNodeType>({ data -> withSlotOwner(rawSlots) { slot.fn(data) } })
    rawSlots.wrappersCache.set(key, SlotWrapperCacheItem(slot, wrapped))
    return wrapped
  }
  open fun normalizeLooseRawSlots(rawSlots: Map<String, Any?>): RawSlots<UniNodeType> {
    val __result = RawSlots<UniNodeType>()
    // Marking the result as owned makes getOwnedSlot wrap every slot taken from it.
    __result.owner = this.scopeOwner
    __result.hasOwner = true
    resolveUTSValueIterator(rawSlots).forEach { slot ->
      val slotName = slot[0] as String
      val slotFn = slot[1]
      if (slotName == "$") {
        // dynamic slot sources
        val arr = UTSArray<DynamicSlotSourceClass<UniNodeType>>()
        // The "$" value must be an array of functions that return DynamicSlot arrays. Each
        // function is wrapped into its own source, which starts without a cache.
        val items = slotFn as UTSArray<() -> UTSArray<DynamicSlot<UniNodeType>>>
        resolveUTSValueIterator(items).forEach { slotDyn -> arr.push(DynamicSlotSourceClass(slotDyn)) }
        __result.set(slotName, arr)
      } else {
        // normal slot
        __result.set(slotName, VaporSlotClass<UniNodeType>(toFn1(slotFn)))
      }
    }
    return __result
  }
  open fun normalizeRawSlots(rawSlots: RawSlots<UniNodeType>?): RawSlots<UniNodeType>? {
    // The call is idempotent: RawSlots that already have an owner keep their first owner.
    if (rawSlots == null || rawSlots.hasOwner == true) {
      return rawSlots
    }
    rawSlots.owner = this.scopeOwner
    rawSlots.hasOwner = true
    return rawSlots
  }
  open fun resetInsertionState() {
    this.insertionParent = null
    this.insertionAnchor = null
  }
  open fun resolveFunctionSource(source: DynamicSlotSourceClass<UniNodeType>, runThread: Number = UniSharedDataRunThread.main): UTSArray<DynamicSlot<UniNodeType>> {
    val cached = source.cache
    if (cached != null) {
      return cached
    }
    // Without a parent instance there is no effect and no cache, so fn runs on every call.
    val parent = this.currentInstance?.parent
    if (parent != null) {
      // The parent is made current so that the effect and the dispose hook attach to it. The
      // finally block restores the previous instance even if renderEffect throws.
      val prevInstance = setCurrentInstance(parent)
      try {
        // Each effect run recomputes the source and passes the result through
        // stabilizeDynamicSourceValue, so an unchanged result keeps the old array identity.
        renderEffect({ _ ->
          source.cache = stabilizeDynamicSourceValue(source.cache, source.fn())
        }, RenderEffectSchedulerJobType.RENDER_EFFECT, runThread)
        // Clearing the cache on disposal makes the next resolve build a fresh effect.
        onScopeDispose {
          source.cache = null
        }
      } finally {
        setCurrentInstance(prevInstance.first, prevInstance.second)
      }
      // The non-null assertion assumes the effect body has already assigned source.cache; if it
      // has not, this line throws.
      return source.cache!!
    }
    return source.fn()
  }
  open fun setInsertionState(parent: UniNodeType, anchor: Any? = null) {
    this.insertionParent = parent
    // A numeric anchor is treated as no anchor.
    if (UTSAndroid.`typeof`(anchor) == "number") {
      this.insertionAnchor = null
    } else {
      this.insertionAnchor = anchor as UniNodeType?
    }
  }
  open fun stabilizeDynamicSourceValue(oldValue: UTSArray<DynamicSlot<UniNodeType>>?, value: UTSArray<DynamicSlot<UniNodeType>>): UTSArray<DynamicSlot<UniNodeType>> {
    // With no previous value or a different length, the new array is used as is.
    if (oldValue == null || oldValue.length != value.length) {
      return value
    }
    var i = 0
    while (i < value.length) {
      val oldItem = oldValue[i]
      val item = value[i]
      // Two items match if they are the same reference, or if both are non-null with equal names
      // and the same fn reference. For example, distinct objects {a, f} and {a, f} match, so the
      // old array is returned.
      if (oldItem !== item && (oldItem == null || item == null || oldItem.name != item.name || oldItem.fn !== item.fn)) {
        return value
      }
      i++
    }
    return oldValue
  }
  open fun <T> withSlotOwner(rawSlots: RawSlots<UniNodeType>, fn: () -> T): T {
    if (rawSlots.hasOwner != true) {
      return fn()
    }
    // The previous owner is restored in finally, which lets nested calls unwind correctly even
    // when fn throws.
    val prevOwner = setCurrentSlotOwner(rawSlots.owner)
    try {
      return fn()
    } finally {
      setCurrentSlotOwner(prevOwner)
    }
  }
  open fun <T> withVaporCtx(fn: (data: UniSharedData) -> T): (UniSharedData) -> T {
    // The owner is captured when withVaporCtx is called; the cast throws if scopeOwner is another
    // type. The returned function sets that owner for each call and restores the previous one
    // afterwards.
    val vaporCtx = this.scopeOwner as VueTemplateVaporComponentInstance
    return { data ->
      val prevOwner = setCurrentSlotOwner(vaporCtx)
      try {
        fn(data)
      } finally {
        setCurrentSlotOwner(prevOwner)
      }
    }
  }
}
