package io.dcloud.uniappxv

/**
 * The app's locale tags, written by LocaleUtils: tag as "en-US", languageTag as "en" or "zh-Hans".
 */
object LocaleTags {
    @JvmField
    var tag: String = ""

    @JvmField
    var languageTag: String = ""
}
