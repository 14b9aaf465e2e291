package io.dcloud.uniappxv.vue.shared

/** An entry of Performance: its name and type. */
open class PerformanceEntry(val name: String, val entryType: String)

/** A measure between two marks of Performance. */
class PerformanceMeasure(name: String, val startTime: Number, val duration: Number) : PerformanceEntry(name, "measure")
