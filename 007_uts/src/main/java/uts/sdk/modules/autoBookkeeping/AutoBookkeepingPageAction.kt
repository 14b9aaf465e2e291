/*
 * Possible outcomes of evaluating a page, carried by AutoBookkeepingPageDecision.
 */
package uts.sdk.modules.autoBookkeeping

enum class AutoBookkeepingPageAction {
  REJECT,
  WAIT,
  READY,
  OCR_PROBE,
}
