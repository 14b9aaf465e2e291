// Stand-in for the Flutter embedding's host activity (Flutter's engine is a host, not rebuilt; FragmentActivity is served only as an AAR): a plain Activity that creates an engine and hands it to configureFlutterEngine.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
    }

    open fun shouldDestroyEngineWithHost(): Boolean = false

    override fun onDestroy() {
        flutterEngine?.let { engine ->
            cleanUpFlutterEngine(engine)
            if (shouldDestroyEngineWithHost()) flutterEngine = null
        }
        super.onDestroy()
    }
}
