/*
 * Page action with its candidate and reason; retry delay defaults to 0, signature to empty.
 */
package uts.sdk.modules.autoBookkeeping

data class AutoBookkeepingPageDecision(
  val action: AutoBookkeepingPageAction,
  val candidate: AutoBookkeepingPureLogic.Candidate,
  val reason: String,
  val retryDelayMs: Long = 0L,
  val observationSignature: String = "",
)
