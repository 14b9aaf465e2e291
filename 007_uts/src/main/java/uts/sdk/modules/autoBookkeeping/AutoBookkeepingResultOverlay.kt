package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The floating card that shows a recognition in progress, its result, a duplicate with
 * 「再记一笔」, or a failure. One card at a time, built in code, always added on the main thread.
 */
object AutoBookkeepingResultOverlay {
	const val TITLE = "鲸鲨记账-自动记账"

	private val mainHandler = Handler(Looper.getMainLooper())
	private var shown: Pair<WindowManager, View>? = null

	fun showProcessing(context: Context) {
		show(context, "正在识别账单…", null, emptyList())
	}

	fun showResult(context: Context, result: AutoBookkeepingAccountingClient.Result, onEdit: () -> Unit) {
		show(context, result.message.ifBlank { AutoBookkeepingAccountingClient.SUCCESS_TIP }, result, listOf("编辑" to onEdit, "完成" to {}))
	}

	fun showDuplicate(context: Context, result: AutoBookkeepingAccountingClient.Result, onRebook: () -> Unit) {
		show(context, result.message.ifBlank { AutoBookkeepingAccountingClient.DUPLICATE_TIP }, result, listOf("取消" to {}, "再记一笔" to onRebook))
	}

	fun showFailure(context: Context, message: String, onDismiss: () -> Unit) {
		show(context, message, null, listOf("完成" to onDismiss))
	}

	fun hide() {
		mainHandler.post { removeShown() }
	}

	private fun removeShown() {
		val (wm, view) = shown ?: return
		shown = null
		runCatching { wm.removeView(view) }
	}

	private fun show(
		context: Context,
		message: String,
		result: AutoBookkeepingAccountingClient.Result?,
		buttons: List<Pair<String, () -> Unit>>
	) {
		val appContext = context.applicationContext
		mainHandler.post {
			removeShown()
			if (!AutoBookkeepingOverlayWindows.canShowOverlay(appContext)) return@post
			val host = AutoBookkeepingOverlayWindows.resolve(appContext)
			val viewContext = AutoBookkeepingAccessibilityService.overlayService() ?: appContext
			val card = LinearLayout(viewContext).apply {
				orientation = LinearLayout.VERTICAL
				setBackgroundColor(Color.WHITE)
				setPadding(40, 32, 40, 32)
			}
			card.addView(text(viewContext, TITLE, 16f))
			if (result != null) {
				AutoBookkeepingLabelIconLoader.loadBitmap(appContext, result.iconId)?.let { bitmap ->
					card.addView(ImageView(viewContext).apply { setImageBitmap(bitmap) })
				}
				card.addView(text(viewContext, "${result.labelName} ${result.amount} ${result.remark}".trim(), 15f))
			}
			card.addView(text(viewContext, message, 14f))
			val row = LinearLayout(viewContext).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.END }
			for ((label, action) in buttons) {
				row.addView(Button(viewContext).apply {
					text = label
					setOnClickListener {
						removeShown()
						action()
					}
				})
			}
			card.addView(row)
			val params = WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				host.type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			).apply { gravity = Gravity.BOTTOM }
			runCatching {
				host.windowManager.addView(card, params)
				shown = host.windowManager to card
			}
		}
	}

	private fun text(context: Context, value: String, size: Float) = TextView(context).apply {
		text = value
		textSize = size
		setTextColor(Color.BLACK)
	}
}
