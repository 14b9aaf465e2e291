package uts.sdk.modules.autoBookkeeping

// 微信收款链路上下文
data class WechatReceiveFlowContext(
	val amount : String,
	val interactSeen : Boolean,
	val receiveCompleted : Boolean,
	val receiveCompletedAtMs : Long,
	val flowActive : Boolean,
	val sceneId : String,
	val entryFromLuckyMoneyOpen : Boolean,
	val receiveCycle : Long
)
