/*
 * Exposes native network request, file upload and file download calls, plus the tasks they return,
 * to a JavaScript-side module called "_uni-network". registerUTSMethod installs one handler that
 * chooses work by a numeric methodId. Ids 0 to 2 turn a single UTSJSONObject argument into typed
 * options through the create helpers and register the returned task with the bridge. Ids 3 to 11
 * receive such a task as their first argument and call abort or a listener method on it. Script
 * callbacks are wrapped in Kotlin lambdas once, and each lambda is cached in the callback's fnJS,
 * so passing the same UTSCallback object again yields the same function object.
 */
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; all of its behaviour lives in the companion object.
 */
public class UniUTSMethodRegister {

  /**
   * The helpers here share one pattern. Required keys are cast to non-null types, so a missing or
   * mistyped key throws. Optional keys are cast to nullable types, so an absent key becomes null,
   * but a present value of the wrong type still throws.
   */
  companion object {

    /**
     * Builds RequestOptions from the script object, carrying each supported key across unchanged,
     * with no defaults or validation beyond the casts.
     */
    fun createUTSRequestOptions(
      options: UTSJSONObject
    ): RequestOptions<Any> {

      // url is the only required key. If it is absent, this cast throws before any callback is
      // read or wrapped.
      val url = options.get("url") as String
      // data is kept as whatever type the script sent, so a string, an object or an array all
      // reach RequestOptions as they are.
      val data = options.get("data") as Any?
      val header = options.get("header") as UTSJSONObject?
      val method = options.get("method") as String?
      val timeout = options.get("timeout") as Number?
      val enableQuic = options.get("enableQuic") as Boolean?
      val dataType = options.get("dataType") as String?
      val responseType = options.get("responseType") as String?
      val sslVerify = options.get("sslVerify") as Boolean?
      val withCredentials = options.get("withCredentials") as Boolean?
      val firstIpv4 = options.get("firstIpv4") as Boolean?
      val enableChunked = options.get("enableChunked") as Boolean?

      val success: ((RequestSuccess<Any>) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        // The callback is read only when the key exists and is non-null. Otherwise success stays
        // null and RequestOptions gets no success handler.
        val fn0 = options["success"] as UTSCallback
        // A lambda cached by an earlier call is reused through an unchecked cast rather than
        // wrapped again.
        if (fn0.fnJS !== null) {
          fn0.fnJS as (RequestSuccess<Any>) -> Unit
        } else {
          // The new lambda forwards its argument to UTSCallback.invoke. It is stored in fnJS
          // before being returned, so the next call with this callback takes the cached branch.
          val fn1: (RequestSuccess<Any>) -> Unit = {
            given0: RequestSuccess<Any> ->
            (options["success"] as UTSCallback).invoke(given0)
          }
          (options["success"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }
      // Same read, wrap and cache steps as success, typed for RequestFail.
      val fail: ((RequestFail) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        val fn0 = options["fail"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (RequestFail) -> Unit
        } else {
          val fn1: (RequestFail) -> Unit = {
            given0: RequestFail ->
            (options["fail"] as UTSCallback).invoke(given0)
          }
          (options["fail"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }
      // complete takes Any?, so the wrapper forwards whatever value the request code passes, null
      // included.
      val complete: ((Any?) -> Unit)? = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        val fn0 = options["complete"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (Any?) -> Unit
        } else {
          val fn1: (Any?) -> Unit = {
            given0: Any? ->
            (options["complete"] as UTSCallback).invoke(given0)
          }
          (options["complete"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }
      // Named arguments keep each value on its matching parameter, whatever order the constructor
      // declares them in.
      return RequestOptions<Any>(url = url, data = data, header = header, method = method, timeout = timeout, enableQuic = enableQuic, dataType = dataType, responseType = responseType, sslVerify = sslVerify, withCredentials = withCredentials, firstIpv4 = firstIpv4, enableChunked = enableChunked, success = success, fail = fail, complete = complete)
    }

    /**
     * Converts one element of the upload files array. uri is required, while name and file may be
     * absent.
     */
    fun createUTSUploadFileOptionFiles(
      options: UTSJSONObject
    ): UploadFileOptionFiles {
    
      val name = options.get("name") as String?
      val uri = options.get("uri") as String
      // file keeps its script-side type and is not inspected here.
      val file = options.get("file") as Any?
      return UploadFileOptionFiles(name = name, uri = uri, file = file)
    }

    /**
     * Builds UploadFileOptions with the same required url and the same callback wrapping as the
     * request helper, typed for UploadFileSuccess and UploadFileFail.
     */
    fun createUTSUploadFileOptions(
      options: UTSJSONObject
    ): UploadFileOptions {
      val url = options.get("url") as String
      // filePath and name are optional. The files value read next is mapped item by item through
      // createUTSUploadFileOptionFiles, so every item must be a UTSJSONObject. An absent or null
      // files key gives null rather than an empty array.
      val filePath = options.get("filePath") as String?
      val name = options.get("name") as String?
      val files = if (options.hasOwnProperty("files") && options.get("files") != null) (options.get("files") as UTSArray<*>)?.let { UTSArray.from(it) { item, index ->
        createUTSUploadFileOptionFiles(item as UTSJSONObject)
      } } else null
      // header and formData must be UTSJSONObject when present.
      val header = options.get("header") as UTSJSONObject?
      val formData = options.get("formData") as UTSJSONObject?
      val timeout = options.get("timeout") as Number?
      val success: ((UploadFileSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        // Same wrap and cache steps as in createUTSRequestOptions.
        val fn0 = options["success"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (UploadFileSuccess) -> Unit
        } else {
          val fn1: (UploadFileSuccess) -> Unit = {
            given0: UploadFileSuccess ->
            (options["success"] as UTSCallback).invoke(given0)
          }
          (options["success"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }

      val fail: ((UploadFileFail) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        val fn0 = options["fail"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (UploadFileFail) -> Unit
        } else {
          val fn1: (UploadFileFail) -> Unit = {
            given0: UploadFileFail ->
            (options["fail"] as UTSCallback).invoke(given0)
          }
          (options["fail"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }

      val complete: ((Any?) -> Unit)? = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        val fn0 = options["complete"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (Any?) -> Unit
        } else {
          val fn1: (Any?) -> Unit = {
            given0: Any? ->
            (options["complete"] as UTSCallback).invoke(given0)
          }
          (options["complete"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }
      // Upload options are passed by name, like the request options.
      return UploadFileOptions(url = url, filePath = filePath, name = name, files = files, header = header, formData = formData, timeout = timeout, success = success, fail = fail, complete = complete)
    }

    /**
     * Builds DownloadFileOptions, which needs only url, header, filePath, timeout and the three
     * callbacks.
     */
    fun createUTSDownloadFileOptions(
      options: UTSJSONObject
    ): DownloadFileOptions {

      
      // As with the other helpers, a missing url makes the whole conversion throw.
      val url = options.get("url") as String
      val header = options.get("header") as UTSJSONObject?
      val filePath = options.get("filePath") as String?
      val timeout = options.get("timeout") as Number?


      val success: ((DownloadFileSuccess) -> Unit)? = if (options.hasOwnProperty("success") && options.get("success") != null) {
        val fn0 = options["success"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (DownloadFileSuccess) -> Unit
        } else {
          val fn1: (DownloadFileSuccess) -> Unit = {
            given0: DownloadFileSuccess ->
            (options["success"] as UTSCallback).invoke(given0)
          }
          (options["success"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }
      val fail: ((DownloadFileFail) -> Unit)? = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
        val fn0 = options["fail"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (DownloadFileFail) -> Unit
        } else {
          val fn1: (DownloadFileFail) -> Unit = {
            given0: DownloadFileFail ->
            (options["fail"] as UTSCallback).invoke(given0)
          }
          (options["fail"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }

      val complete: ((Any?) -> Unit)? = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
        val fn0 = options["complete"] as UTSCallback
        if (fn0.fnJS !== null) {
          fn0.fnJS as (Any?) -> Unit
        } else {
          val fn1: (Any?) -> Unit = {
            given0: Any? ->
            (options["complete"] as UTSCallback).invoke(given0)
          }
          (options["complete"] as UTSCallback).fnJS = fn1
          fn1
        }
      } else {
        null
      }
      // Everything after url is passed by position, so this relies on the constructor declaring
      // header, filePath, timeout, success, fail and complete in exactly this order.
      return DownloadFileOptions(url = url, header, filePath, timeout, success, fail, complete)
    }

    /**
     * Installs one handler for the "_uni-network" module. Each branch checks the argument count
     * first and throws a UTSError on a mismatch, before any cast runs.
     */
    @UTSAutoRegister
    fun registerUTSMethod(){
      // The handler gets the numeric id and the raw argument array. Branches are tried in order,
      // and an id matching none reaches the final else.
      UTSBridge.registerUTSMethod("_uni-network") { methodId, args ->
        when {
          // Id 0 is request. The task that UTSAndroid.request returns is registered as a
          // JavaScript class instance, and ids 5 to 9 expect a RequestTask as their first
          // argument.
          numberEquals(methodId, 0) ->  {
            
            if(args.size != 1) {
              throw io.dcloud.uts.UTSError("request parameters length error, got ${args.size} parameters")
            }
            // 适配 return 注册实例化的值
            UTSBridge.registerJavaScriptClassInstance(
              // 开始处理 return UTSAndroid.request
              UTSAndroid.request<Any>(createUTSRequestOptions(args[0] as UTSJSONObject))
            
            );
          }
          // Id 1 is upload. The converted options go to uploadFile, and its result is registered
          // the same way as the request task.
          numberEquals(methodId, 1) ->  {
            if (args.size != 1) { throw io.dcloud.uts.UTSError("uploadFile parameters length error, got ${args.size} parameters") }
            // 适配 return 注册实例化的值
            UTSBridge.registerJavaScriptClassInstance(uploadFile.invoke(createUTSUploadFileOptions(args[0] as UTSJSONObject)));
          }
          // Id 2 is download, handled like ids 0 and 1.
          numberEquals(methodId, 2) -> {
            if (args.size != 1) { throw io.dcloud.uts.UTSError("downloadFile parameters length error, got ${args.size} parameters") }
            // 适配 return 注册实例化的值
            UTSBridge.registerJavaScriptClassInstance(downloadFile.invoke(createUTSDownloadFileOptions(args[0] as UTSJSONObject)));
          }
          //DownloadTask
          numberEquals(methodId, 3) ->  {
            // Task messages report args.size - 1, leaving out the task itself. For example,
            // onProgressUpdate called with only the task has size 1, and the message says 0
            // parameters.
            if(args.size != 1) {
              throw io.dcloud.uts.UTSError("DownloadTask.abort parameters length error, got ${args.size - 1} parameters")
            }
            (args[0] as DownloadTask).abort();
          }
          // Id 4 needs the DownloadTask and one UTSCallback, in that order.
          numberEquals(methodId, 4) ->  {
            if(args.size != 2) {
              throw io.dcloud.uts.UTSError("DownloadTask.onProgressUpdate parameters length error, got ${args.size - 1} parameters")
            }
            val task = args[0] as DownloadTask
            // 复用回调上缓存的函数，没有时创建并缓存
            var fnJS = (args[1] as UTSCallback).fnJS
            // Reusing the cached fnJS means the same UTSCallback registers the same lambda object
            // each time instead of a new one.
            if (fnJS == null) {
              fnJS = fun(result: OnProgressDownloadResult) { (args[1] as UTSCallback).invoke(result) }
              (args[1] as UTSCallback).fnJS = fnJS
            }
            // This cast is unchecked, so a function cached under a different parameter type would
            // not fail here.
            task.onProgressUpdate(fnJS as (OnProgressDownloadResult) -> Unit);
          }
          //RequestTask
          numberEquals(methodId, 5) ->  {
            // Id 5 aborts a RequestTask and takes no further arguments.
            if(args.size != 1) {
              throw io.dcloud.uts.UTSError("RequestTask.abort parameters length error, got ${args.size - 1} parameters")
            }
            (args[0] as RequestTask).abort();
          }
          // Id 6 registers a chunk listener, using the same caching steps as id 4.
          numberEquals(methodId, 6) ->  {
            if(args.size != 2) {
              throw io.dcloud.uts.UTSError("RequestTask.onChunkReceived parameters length error, got ${args.size - 1} parameters")
            }
            val task = args[0] as RequestTask
            var fnJS = (args[1] as UTSCallback).fnJS
            if (fnJS == null) {
              fnJS = fun(result: RequestTaskOnChunkReceivedListenerResult) { (args[1] as UTSCallback).invoke(result) }
              (args[1] as UTSCallback).fnJS = fnJS
            }
            task.onChunkReceived(fnJS as (RequestTaskOnChunkReceivedListenerResult) -> Unit);
          }
          // Id 7 accepts either one or two arguments. Any other count throws.
          numberEquals(methodId, 7) ->  {
            
            when(args.size) {
              // The second argument may be null, a UTSCallback or a Number id. A callback resolves
              // to its cached fnJS, the same object id 6 registered for it. Any other type fails
              // the Number cast.
              2 ->  {
                val task = args[0] as RequestTask
                val callback = args[1]
                // 参数可以是回调函数或监听 id
                val listener: Any? = when (callback) {
                  null -> null
                  is UTSCallback -> {
                    var fnJS = callback.fnJS
                    if (fnJS == null) {
                      fnJS = fun(result: RequestTaskOnChunkReceivedListenerResult) { (args[1] as UTSCallback).invoke(result) }
                      (args[1] as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (RequestTaskOnChunkReceivedListenerResult) -> Unit
                  }
                  else -> callback as Number
                }
                task.offChunkReceived(listener);
              }
              // With only the task, offChunkReceived gets null, the same value as passing an
              // explicit null callback in the two-argument form.
              1 ->  {
                (args[0] as RequestTask).offChunkReceived(null);
              }
              else -> throw io.dcloud.uts.UTSError("RequestTask.offChunkReceived parameters length error, got ${args.size - 1} parameters")
            }
          }
          // Id 8 registers a headers listener, using the same caching steps as id 6.
          numberEquals(methodId, 8) ->  {
            
            if(args.size != 2) {
              throw io.dcloud.uts.UTSError("RequestTask.onHeadersReceived parameters length error, got ${args.size - 1} parameters")
            }
            val task = args[0] as RequestTask
            var fnJS = (args[1] as UTSCallback).fnJS
            if (fnJS == null) {
              fnJS = fun(result: RequestTaskOnHeadersReceivedListenerResult) { (args[1] as UTSCallback).invoke(result) }
              (args[1] as UTSCallback).fnJS = fnJS
            }
            task.onHeadersReceived(fnJS as (RequestTaskOnHeadersReceivedListenerResult) -> Unit);
          }
          // Id 9 mirrors id 7 for header listeners, accepting the same three kinds of second
          // argument.
          numberEquals(methodId, 9) ->  {
            
            when(args.size) {
              2 ->  {
                val task = args[0] as RequestTask
                val callback = args[1]
                // 参数可以是回调函数或监听 id
                val listener: Any? = when (callback) {
                  null -> null
                  is UTSCallback -> {
                    var fnJS = callback.fnJS
                    if (fnJS == null) {
                      fnJS = fun(result: RequestTaskOnHeadersReceivedListenerResult) { (args[1] as UTSCallback).invoke(result) }
                      (args[1] as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (RequestTaskOnHeadersReceivedListenerResult) -> Unit
                  }
                  else -> callback as Number
                }
                task.offHeadersReceived(listener);
              }
              1 ->  {
                (args[0] as RequestTask).offHeadersReceived(null);
              }
              else -> throw io.dcloud.uts.UTSError("RequestTask.offHeadersReceived parameters length error, got ${args.size - 1} parameters")
            }
          }
          //UploadTask
          numberEquals(methodId, 10) ->  {
            // Id 10 aborts an UploadTask.
            if(args.size != 1) {
              throw io.dcloud.uts.UTSError("UploadTask.abort parameters length error, got ${args.size - 1} parameters")
            }
            (args[0] as UploadTask).abort();
          }
          // Id 11 matches id 4, but the result type is OnProgressUpdateResult rather than
          // OnProgressDownloadResult.
          numberEquals(methodId, 11) ->  {
            if(args.size != 2) {
              throw io.dcloud.uts.UTSError("UploadTask.onProgressUpdate parameters length error, got ${args.size - 1} parameters")
            }
            val task = args[0] as UploadTask
            var fnJS = (args[1] as UTSCallback).fnJS
            if (fnJS == null) {
              fnJS = fun(result: OnProgressUpdateResult) { (args[1] as UTSCallback).invoke(result) }
              (args[1] as UTSCallback).fnJS = fnJS
            }
            task.onProgressUpdate(fnJS as (OnProgressUpdateResult) -> Unit);
          }
          else -> {
            // The id is printed in base 10. For example, an id of 12 produces "methodId 12 not
            // found in module _uni-network".
            throw io.dcloud.uts.UTSError("methodId ${methodId.toString(10)} not found in module _uni-network") }
        }
      
      }
    }
  }
}
