/*
 * Turns an ATAdInfo into one flat JSON string. Getter values are added first, then the object's
 * toString text is merged in when it looks like JSON or kept whole otherwise, so getter values win
 * on key clashes. Failures are swallowed.
 */
package uts.sdk.modules.kuyingAd

import com.anythink.core.api.ATAdInfo
import io.dcloud.uts.toString_number_nullable
import org.json.JSONObject

object TakuAtAdInfoReflect {
    fun toExtraJson(adInfo: ATAdInfo?): String {
        if (adInfo == null) return ""
        return adInfoToJson(adInfo)
    }

    private fun adInfoToJson(adInfo: ATAdInfo): String {
        val root = JSONObject()
        putIfAbsent(root, "adsource_id", adInfo.getAdsourceId())
        putIfAbsent(root, "network_firm_id", adInfo.getNetworkFirmId())
        putIfAbsent(root, "network_placement_id", adInfo.getNetworkPlacementId())
        putIfAbsent(root, "adsource_index", adInfo.getAdsourceIndex())
        putIfAbsent(root, "adsource_price", adInfo.getEcpm())
        putIfAbsent(root, "adunit_id", adInfo.getPlacementId())
        putIfAbsent(root, "show_id", adInfo.getShowId())
        putIfAbsent(root, "network_name", adInfo.getNetworkName())

        // The SDK's toString may throw or return any text; a failure here keeps the fields already
        // gathered.
        try {
            val summary = adInfo.toString().trim()
            if (summary.startsWith("{")) {
                mergeJsonString(root, summary)
            } else if (summary.length > 0) {
                root.put("at_ad_info_summary", summary)
            }
        } catch (_: Throwable) {
        }

        // Returns "" rather than "{}" when nothing was collected.
        if (root.length() == 0) return ""
        return root.toString()
    }

    /**
     * Skips nulls, keys already set and blank strings; Int, Long, Double, Float and Boolean go in
     * unchanged, and anything else goes in as its toString_number_nullable(10) text.
     */
    private fun putIfAbsent(root: JSONObject, key: String, value: Any?) {
        if (value == null) return
        if (root.has(key)) return
        try {
            if (value is String) {
                if (value.isNotBlank()) {
                    root.put(key, value)
                }
                return
            }
            when (value) {
                is Int, is Long, is Double, is Float, is Boolean -> {
                    root.put(key, value)
                }
                else -> root.put(key, value.toString_number_nullable(10))
            }
        } catch (_: Throwable) {
            // Ignore malformed source fields.
        }
    }

    /**
     * Adds only keys root lacks, so merging {"show_id":"b","x":1} into a root that holds show_id
     * "a" keeps "a" and adds x; unparsable text returns false and leaves root unchanged.
     */
    private fun mergeJsonString(root: JSONObject, json: String): Boolean {
        val normalized = json.trim()
        if (!normalized.startsWith("{")) return false
        try {
            val incoming = JSONObject(normalized)
            val names = incoming.keys()
            while (names.hasNext()) {
                val key = names.next()
                if (!root.has(key)) {
                    root.put(key, incoming.get(key))
                }
            }
            return true
        } catch (_: Throwable) {
            return false
        }
    }
}
