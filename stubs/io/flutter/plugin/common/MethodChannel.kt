// Stand-in for Flutter's platform channels: a messenger that routes channel names to their handlers (Dart's calls come in through invoke) and records native code's outbound calls.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = LinkedHashMap<String, MethodChannel.MethodCallHandler>()

    /** Calls native code sent to Dart, in order, with their channel names. */
    val sent = ArrayList<Pair<String, MethodCall>>()

    val channels: Set<String> get() = handlers.keys

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Dart's side of a call: the channel's handler answers [result]; a channel with none answers not implemented. */
    fun invoke(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), result) ?: result.notImplemented()
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.sent.add(name to MethodCall(method, arguments))
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
