/*
 * Registers one dispatcher under the module name "_uni-storage" that turns a numeric method id and
 * an argument array into a call to one of ten storage functions. Before each call it checks the
 * argument count and casts each argument to the type that function expects. Option objects arrive
 * as UTSJSONObject and pass through the matching create* helper, which copies key and data and
 * turns the success, fail and complete entries into typed Kotlin function values. Each helper
 * stores the wrapper it builds on the callback's fnJS, so later conversions of the same callback
 * reuse that function object.
 */
package uts.sdk.modules.DCloudUniStorage

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * 通过补齐 createUTSxxx 方法，把 options 转成 xxxOptions，使 options.complete、options.success等参数可用
 */
class UniUTSMethodRegister {
  companion object {
    @UTSAutoRegister
    fun registerUTSMethod() {
      // UTS 自定义插件注册方法
      UTSBridge.registerUTSMethod("_uni-storage",
        fun(methodId: Number, parameters: Array<Any?>): Any? {
          // numberEquals is used instead of == because methodId is a boxed Number, and == on boxed
          // numbers also compares their types, so a Double 0.0 would not match the literal 0.
          when {
            numberEquals(methodId, 0) -> {
              // Every branch checks the exact arity first, so a wrong count fails with a message
              // naming the method; for example, two arguments here give "setStorage parameters
              // length error, got 2 parameters".
              if (parameters.size != 1) {
                throw UTSError("setStorage parameters length error, got " + parameters.size + " parameters")
              }
              // The cast throws if the argument is null or is not a UTSJSONObject; only the
              // asynchronous variants go through a create* helper.
              return setStorage(createUTSSetStorageOptions(parameters.get(0) as UTSJSONObject))
            }
            numberEquals(methodId, 1) -> {
              if (parameters.size != 2) {
                throw UTSError("setStorageSync parameters length error, got " + parameters.size + " parameters")
              }
              // The synchronous setter takes the key and value directly; the !! rejects a null
              // value with an exception before setStorageSync is reached.
              return setStorageSync(parameters.get(0) as String, parameters.get(1)!!)
            }
            numberEquals(methodId, 2) -> {
              if (parameters.size != 1) {
                throw UTSError("getStorage parameters length error, got " + parameters.size + " parameters")
              }
              return getStorage(createUTSGetStorageOptions(parameters.get(0) as UTSJSONObject))
            }
            numberEquals(methodId, 3) -> {
              if (parameters.size != 1) {
                throw UTSError("getStorageSync parameters length error, got " + parameters.size + " parameters")
              }
              return getStorageSync(parameters.get(0) as String)
            }
            numberEquals(methodId, 4) -> {
              if (parameters.size != 1) {
                throw UTSError("getStorageInfo parameters length error, got " + parameters.size + " parameters")
              }
              return getStorageInfo(createUTSGetStorageInfoOptions(parameters.get(0) as UTSJSONObject))
            }
            numberEquals(methodId, 5) -> {
              // getStorageInfoSync takes no arguments, so any argument at all is rejected rather
              // than ignored.
              if (parameters.size != 0) {
                throw UTSError("getStorageInfoSync parameters length error, got " + parameters.size + " parameters")
              }
              return getStorageInfoSync()
            }
            numberEquals(methodId, 6) -> {
              if (parameters.size != 1) {
                throw UTSError("removeStorage parameters length error, got " + parameters.size + " parameters")
              }
              return removeStorage(createUTSRemoveStorageOptions(parameters.get(0) as UTSJSONObject))
            }
            numberEquals(methodId, 7) -> {
              if (parameters.size != 1) {
                throw UTSError("removeStorageSync parameters length error, got " + parameters.size + " parameters")
              }
              return removeStorageSync(parameters.get(0) as String)
            }
            numberEquals(methodId, 8) -> {
              // clearStorage is the only entry whose options are optional: it accepts either zero
              // or one argument.
              when {
                parameters.size == 0 -> {
                  return clearStorage(null)
                }
                parameters.size == 1 -> {
                  // A single null argument is treated like no argument, so [] and [null] both call
                  // clearStorage(null), while [obj] converts obj first.
                  return clearStorage(if (parameters.get(0) != null) createUTSClearStorageOptions(parameters.get(0) as UTSJSONObject) else null)
                }
                else -> {
                  throw UTSError("clearStorage parameters length error, got " + parameters.size + " parameters")
                }
              }
            }
            numberEquals(methodId, 9) -> {
              // Like getStorageInfoSync, clearStorageSync accepts only an empty argument array.
              if (parameters.size != 0) {
                throw UTSError("clearStorageSync parameters length error, got " + parameters.size + " parameters")
              }
              return clearStorageSync()
            }
            else -> throw UTSError("methodId " + toString(methodId, 10) + " not found in module _uni-storage")
          }
        }
      )
    }

    /**
     * Builds setStorage options: key must be a String and data must be present and non-null,
     * otherwise the cast or !! throws before any callback is looked at.
     */
    fun createUTSSetStorageOptions(options: UTSJSONObject): SetStorageOptions {
      val key = options.get("key") as String
      val data = options.get("data")!!;
      // A callback counts only if the key exists and its value is not null, so an explicit
      // success: null gives the same null field as leaving it out.
      val success: ((res: SetStorageSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        // The wrapper is created only when fnJS is still null; it looks up the callback again on
        // each call and passes res to invoke, and keeping it on the UTSCallback means converting
        // the same callback twice yields the same function object.
        if ((options.get("success") as UTSCallback).fnJS == null) {
          (options.get("success") as UTSCallback).fnJS = fun(res: SetStorageSuccess){ (options.get("success") as UTSCallback).invoke(res) }
        }
        (options.get("success") as UTSCallback).fnJS as ((res: SetStorageSuccess) -> Unit)?
      } else {
        // With no success callback, the field stays null and the options object carries no handler
        // for that outcome.
        null
      }
      // fail follows the same presence and caching rule as success, but its wrapper is typed to
      // receive a UniError.
      var fail: ((res: UniError) -> Unit)? = null
      if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        if ((options.get("fail") as UTSCallback).fnJS == null) {
          (options.get("fail") as UTSCallback).fnJS = fun(res: UniError){ (options.get("fail") as UTSCallback).invoke(res) }
        }
        // The value read back from fnJS is cast to the typed function; the wrapper built just
        // above always has this type.
        fail = (options.get("fail") as UTSCallback).fnJS as ((res: UniError) -> Unit)?
      }
      // complete is typed to receive Any, so the same wrapper shape serves whatever result the
      // storage call reports.
      var complete: ((res: Any) -> Unit)? = null
      if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        if ((options.get("complete") as UTSCallback).fnJS == null) {
          (options.get("complete") as UTSCallback).fnJS = fun(res: Any){ (options.get("complete") as UTSCallback).invoke(res) }
        }
        complete = (options.get("complete") as UTSCallback).fnJS as ((res: Any) -> Unit)?
      }
      // Arguments are positional, so this order of key, data, success, fail and complete must
      // match the SetStorageOptions constructor.
      return SetStorageOptions(key, data, success, fail, complete)
    }
    /**
     * Same conversion as for setStorage, minus data: only a String key is required, and the
     * callbacks follow the same null and caching rules.
     */
    fun createUTSGetStorageOptions(options: UTSJSONObject): GetStorageOptions {
      val key = options.get("key") as String
      // success here receives GetStorageSuccess; the wrapper logic is otherwise identical to the
      // setter's.
      val success: ((res: GetStorageSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        if ((options.get("success") as UTSCallback).fnJS == null) {
          (options.get("success") as UTSCallback).fnJS = fun(res: GetStorageSuccess){ (options.get("success") as UTSCallback).invoke(res) }
        }
        (options.get("success") as UTSCallback).fnJS as ((res: GetStorageSuccess) -> Unit)?
      } else {
        null
      }
      var fail: ((res: UniError) -> Unit)? = null
      if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        if ((options.get("fail") as UTSCallback).fnJS == null) {
          (options.get("fail") as UTSCallback).fnJS = fun(res: UniError){ (options.get("fail") as UTSCallback).invoke(res) }
        }
        fail = (options.get("fail") as UTSCallback).fnJS as ((res: UniError) -> Unit)?
      }
      var complete: ((res: Any) -> Unit)? = null
      if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        if ((options.get("complete") as UTSCallback).fnJS == null) {
          (options.get("complete") as UTSCallback).fnJS = fun(res: Any){ (options.get("complete") as UTSCallback).invoke(res) }
        }
        complete = (options.get("complete") as UTSCallback).fnJS as ((res: Any) -> Unit)?
      }
      // GetStorageOptions takes key, success, fail and complete in this order.
      return GetStorageOptions(key, success, fail, complete)
    }
    /**
     * Storage info needs no key, so an options object containing only callbacks, or none at all,
     * is valid input.
     */
    fun createUTSGetStorageInfoOptions(options: UTSJSONObject): GetStorageInfoOptions {
      val success: ((res: GetStorageInfoSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        if ((options.get("success") as UTSCallback).fnJS == null) {
          (options.get("success") as UTSCallback).fnJS = fun(res: GetStorageInfoSuccess){ (options.get("success") as UTSCallback).invoke(res) }
        }
        (options.get("success") as UTSCallback).fnJS as ((res: GetStorageInfoSuccess) -> Unit)?
      } else {
        null
      }
      var fail: ((res: UniError) -> Unit)? = null
      if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        if ((options.get("fail") as UTSCallback).fnJS == null) {
          (options.get("fail") as UTSCallback).fnJS = fun(res: UniError){ (options.get("fail") as UTSCallback).invoke(res) }
        }
        fail = (options.get("fail") as UTSCallback).fnJS as ((res: UniError) -> Unit)?
      }
      var complete: ((res: Any) -> Unit)? = null
      if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        if ((options.get("complete") as UTSCallback).fnJS == null) {
          (options.get("complete") as UTSCallback).fnJS = fun(res: Any){ (options.get("complete") as UTSCallback).invoke(res) }
        }
        complete = (options.get("complete") as UTSCallback).fnJS as ((res: Any) -> Unit)?
      }
      // An empty options object yields GetStorageInfoOptions with all three callbacks null.
      return GetStorageInfoOptions(success, fail, complete)
    }
    /**
     * Removal needs only the key; a missing or non-String key throws at the cast before any
     * callback is wrapped.
     */
    fun createUTSRemoveStorageOptions(options: UTSJSONObject): RemoveStorageOptions {
      val key = options.get("key") as String
      val success: ((res: RemoveStorageSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        if ((options.get("success") as UTSCallback).fnJS == null) {
          (options.get("success") as UTSCallback).fnJS = fun(res: RemoveStorageSuccess){ (options.get("success") as UTSCallback).invoke(res) }
        }
        (options.get("success") as UTSCallback).fnJS as ((res: RemoveStorageSuccess) -> Unit)?
      } else {
        null
      }
      var fail: ((res: UniError) -> Unit)? = null
      if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        if ((options.get("fail") as UTSCallback).fnJS == null) {
          (options.get("fail") as UTSCallback).fnJS = fun(res: UniError){ (options.get("fail") as UTSCallback).invoke(res) }
        }
        fail = (options.get("fail") as UTSCallback).fnJS as ((res: UniError) -> Unit)?
      }
      var complete: ((res: Any) -> Unit)? = null
      if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        if ((options.get("complete") as UTSCallback).fnJS == null) {
          (options.get("complete") as UTSCallback).fnJS = fun(res: Any){ (options.get("complete") as UTSCallback).invoke(res) }
        }
        complete = (options.get("complete") as UTSCallback).fnJS as ((res: Any) -> Unit)?
      }
      // RemoveStorageOptions takes key, success, fail and complete in this order.
      return RemoveStorageOptions(key, success, fail, complete)
    }
    /**
     * Reached only when clearStorage got a non-null argument; like the info helper, it reads
     * callbacks only.
     */
    fun createUTSClearStorageOptions(options: UTSJSONObject): ClearStorageOptions {
      val success: ((res: ClearStorageSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        if ((options.get("success") as UTSCallback).fnJS == null) {
          (options.get("success") as UTSCallback).fnJS = fun(res: ClearStorageSuccess){ (options.get("success") as UTSCallback).invoke(res) }
        }
        (options.get("success") as UTSCallback).fnJS as ((res: ClearStorageSuccess) -> Unit)?
      } else {
        null
      }
      var fail: ((res: UniError) -> Unit)? = null
      if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        if ((options.get("fail") as UTSCallback).fnJS == null) {
          (options.get("fail") as UTSCallback).fnJS = fun(res: UniError){ (options.get("fail") as UTSCallback).invoke(res) }
        }
        fail = (options.get("fail") as UTSCallback).fnJS as ((res: UniError) -> Unit)?
      }
      var complete: ((res: Any) -> Unit)? = null
      if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        if ((options.get("complete") as UTSCallback).fnJS == null) {
          (options.get("complete") as UTSCallback).fnJS = fun(res: Any){ (options.get("complete") as UTSCallback).invoke(res) }
        }
        complete = (options.get("complete") as UTSCallback).fnJS as ((res: Any) -> Unit)?
      }
      // Any of the three callbacks may be null here, independently of the others.
      return ClearStorageOptions(success, fail, complete)
    }
  }
}
