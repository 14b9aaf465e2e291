/*
 * Look up the app context and pass it to the Android helper; with no context, reading returns null
 * and deleting does nothing.
 */
package uts.sdk.modules.flutterLegacyStorage

import io.dcloud.uts.UTSAndroid

fun readFlutterBxStorageJson(): String? {
    val context = UTSAndroid.getAppContext() ?: return null
    return FlutterLegacyStorageAndroid.readBox(context)
}

fun deleteFlutterBxStorageFiles() {
    val context = UTSAndroid.getAppContext() ?: return
    FlutterLegacyStorageAndroid.deleteBox(context)
}
