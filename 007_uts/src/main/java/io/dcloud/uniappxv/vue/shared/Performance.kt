/*
 * Records named timestamps from Date.now() with mark and turns pairs of them into
 * PerformanceMeasure entries stored by name. Both marks must exist before measure is called; a
 * missing one logs a warning and yields null. Measuring again under the same name replaces the
 * earlier entry, and the getEntries methods filter the stored measures.
 */
package io.dcloud.uniappxv.vue.shared

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.minus

open class Performance {
    /**
     * Maps a mark name to its timestamp in milliseconds; marking the same name again overwrites
     * the earlier time.
     */
    private val marks: Map<String, Number> = Map()
    val measures: Map<String, PerformanceMeasure> = Map()

    open fun clear() {
        this.marks.clear()
        this.measures.clear()
    }

    /**
     * Null removes every mark; a name removes only that mark, and measures already computed from
     * it stay.
     */
    open fun clearMarks(markName: String? = null) {
        val marks = this.marks
        if (markName == null) {
            marks.clear()
        } else {
            marks.delete(markName)
        }
    }

    open fun clearMeasures(measureName: String? = null) {
        val measures = this.measures
        if (measureName == null) {
            measures.clear()
        } else {
            measures.delete(measureName)
        }
    }

    open fun getEntriesByName(name: String): UTSArray<PerformanceEntry> {
        val result = UTSArray<PerformanceEntry>()
        // Compares each stored measure's name, so an unknown name yields an empty array.
        this.measures.forEach({ value, _ ->
            if (name == value.name) {
                result.push(value)
            }
        })
        return result
    }

    open fun getEntriesByType(type: String): UTSArray<PerformanceEntry> {
        val result = UTSArray<PerformanceEntry>()
        // Only measures are searched; marks are never returned by either lookup.
        this.measures.forEach({ value, _ ->
            if (type == value.entryType) {
                result.push(value)
            }
        })
        return result
    }

    open fun mark(markName: String) {
        this.marks.set(markName, Date.now())
    }

    open fun measure(measureName: String, startMark: String, endMark: String): PerformanceMeasure? {
        if (!this.marks.has(startMark)) {
            console.warn("Start mark '" + startMark + "' not found.")
            return null
        }
        if (!this.marks.has(endMark)) {
            console.warn("End mark '" + endMark + "' not found.")
            return null
        }
        val start = this.marks.get(startMark) as Number
        val end = this.marks.get(endMark) as Number
        // Duration is end minus start, e.g. marks at 1000 and 1250 give 250; if the end mark was
        // taken earlier, the result is negative.
        val duration = end - start
        val result = PerformanceMeasure(measureName, start, duration)
        this.measures.set(measureName, result)
        return result
    }

    open fun now(): Number {
        return Date.now()
    }
}
