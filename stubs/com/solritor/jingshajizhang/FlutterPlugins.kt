// Stand-ins for Flutter's generated plugin registrant and the Amap SDK's privacy start: neither plugin set nor map SDK is here, so both do nothing.
package com.solritor.jingshajizhang

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

object PluginRegistrar {
    fun register(engine: FlutterEngine) {
    }
}

object AmapInit {
    fun init(context: Context) {
    }
}
