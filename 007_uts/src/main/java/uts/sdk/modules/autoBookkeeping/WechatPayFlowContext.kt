package uts.sdk.modules.autoBookkeeping

// 微信支付链路上下文
data class WechatPayFlowContext(
	val amount : String,
	val payDialogSeen : Boolean,
	val payInProgressSeen : Boolean,
	val payCompleted : Boolean,
	val payCompletedAtMs : Long,
	val flowActive : Boolean,
	val sceneId : String,
	val payCycle : Long,
	val payDialogSeenAtMs : Long,
	/**
	 * 标记当前支付链路是否由外部主动触发。
	 */
	val externalInvoke : Boolean = false
)
