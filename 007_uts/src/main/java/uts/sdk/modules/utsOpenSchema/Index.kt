package uts.sdk.modules.utsOpenSchema

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid

fun openSchema(url: String) {
	val activity = UTSAndroid.getUniActivity() ?: return
	try {
		activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
	} catch (e: ActivityNotFoundException) {
		// 没有可处理该链接的应用
	}
}

fun canOpenURL(url: String): Boolean {
	val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext() ?: return false
	return Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(context.packageManager) != null
}
