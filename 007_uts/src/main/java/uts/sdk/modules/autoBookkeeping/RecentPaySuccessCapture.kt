package uts.sdk.modules.autoBookkeeping

/**
 * 最近一次支付成功识别的上下文，捕获后 90 秒内有效。
 */
data class RecentPaySuccessCapture(
	/** 来源支付应用包名 */
	val packageName: String = "",
	/** 识别场景 id */
	val sceneId: String = "",
	/** 识别出的金额文案，如 "9.29" */
	val amount: String = "",
	/** 捕获时间戳 */
	val capturedAtMs: Long = 0L,
	/** 指纹 */
	val fingerprint: String = ""
) {
	/** 是否仍在 90 秒有效期内 */
	fun isActive(nowMs: Long): Boolean {
		// A zero timestamp means nothing was captured. The window includes its end, so a gap of
		// exactly 90000 ms is still active.
		return capturedAtMs > 0 && (nowMs - capturedAtMs) <= 90000L
	}
}
