package uts.sdk.modules.DCloudUniStorage

import android.content.SharedPreferences
import io.dcloud.uniapp.UniError
import io.dcloud.uts.JSON
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class SetStorageOptions(
    @JsonNotNull
    open var key: String,
    @JsonNotNull
    open var data: Any,
    open var success: ((res: SetStorageSuccess) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class GetStorageOptions(
    @JsonNotNull
    open var key: String,
    open var success: ((res: GetStorageSuccess) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class GetStorageInfoOptions(
    open var success: ((res: GetStorageInfoSuccess) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class RemoveStorageOptions(
    @JsonNotNull
    open var key: String,
    open var success: ((res: RemoveStorageSuccess) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class ClearStorageOptions(
    open var success: ((res: ClearStorageSuccess) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class SetStorageSuccess(open var errMsg: String = "setStorage:ok") : UTSObject()

open class GetStorageSuccess(open var data: Any?, open var errMsg: String = "getStorage:ok") : UTSObject()

/** currentSize and limitSize in KB. */
open class GetStorageInfoSuccess(
    open var keys: UTSArray<String>,
    open var currentSize: Number,
    open var limitSize: Number,
    open var errMsg: String = "getStorageInfo:ok"
) : UTSObject()

open class RemoveStorageSuccess(open var errMsg: String = "removeStorage:ok") : UTSObject()

open class ClearStorageSuccess(open var errMsg: String = "clearStorage:ok") : UTSObject()

val StorageUniErrorSubject = "uni-storage"

/** The app's storage: each value as its JSON text. */
private fun storage(): SharedPreferences = UTSAndroid.getAppContext()!!.getSharedPreferences("uni-storage", 0)

fun setStorageSync(key: String, data: Any) {
    storage().edit().putString(key, JSON.stringify(data)).apply()
}

/** The value stored under [key]; null when there is none. */
fun getStorageSync(key: String): Any? = storage().getString(key, null)?.let { JSON.parse(it) }

fun getStorageInfoSync(): GetStorageInfoSuccess {
    val all = storage().all
    val bytes = all.entries.sumOf { it.key.toByteArray().size + (it.value as String).toByteArray().size }
    val free = UTSAndroid.getAppContext()!!.filesDir.usableSpace
    return GetStorageInfoSuccess(UTSArray(*all.keys.toTypedArray()), Math.ceil(bytes / 1024.0), free / 1024)
}

fun removeStorageSync(key: String) {
    storage().edit().remove(key).apply()
}

fun clearStorageSync() {
    storage().edit().clear().apply()
}

fun setStorage(options: SetStorageOptions) {
    setStorageSync(options.key, options.data)
    val res = SetStorageSuccess()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

fun getStorage(options: GetStorageOptions) {
    if (!storage().contains(options.key)) {
        val err = UniError("getStorage:fail data not found").apply { errSubject = StorageUniErrorSubject }
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val res = GetStorageSuccess(getStorageSync(options.key))
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

fun getStorageInfo(options: GetStorageInfoOptions) {
    val res = getStorageInfoSync()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

fun removeStorage(options: RemoveStorageOptions) {
    removeStorageSync(options.key)
    val res = RemoveStorageSuccess()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

fun clearStorage(options: ClearStorageOptions?) {
    clearStorageSync()
    val res = ClearStorageSuccess()
    options?.success?.invoke(res)
    options?.complete?.invoke(res)
}
