package uts.sdk.modules.autoBookkeeping

/** Stages of a page's capture lock: free, screenshot pending, submitted, recorded, or refused. */
enum class AutoBookkeepingCaptureStage {
	IDLE,
	PENDING,
	SUBMITTED,
	CONFIRMED,
	BLOCKED
}
