/*
 * Holds whether a local probe accepted a candidate, plus its texts, reason and elapsed
 * milliseconds.
 */
package uts.sdk.modules.autoBookkeeping

data class AutoBookkeepingLocalProbeResult(
    val accepted: Boolean,
    val candidate: AutoBookkeepingPureLogic.Candidate,
    val texts: List<String>,
    val reason: String,
    val elapsedMs: Long
)
