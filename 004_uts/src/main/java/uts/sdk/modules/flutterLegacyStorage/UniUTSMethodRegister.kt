/*
 * Registers the flutter-legacy-storage module with the UTS bridge and sends each call to a
 * top-level function by its numeric method id.
 */
package uts.sdk.modules.flutterLegacyStorage

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("flutter-legacy-storage", { methodId: Number, params: Array<Any?> ->
				if (numberEquals(methodId, 0)) {
					if (params.size == 0) {
						return@registerUTSMethod readFlutterBxStorageJson();
					} else {
						throw UTSError("readFlutterBxStorageJson parameters length error, got " + params.size + " parameters");
					}
				} else if (numberEquals(methodId, 1)) {
					if (params.size == 0) {
						// The delete function returns Unit, so the bridge gets that value back.
						return@registerUTSMethod deleteFlutterBxStorageFiles();
					} else {
						throw UTSError("deleteFlutterBxStorageFiles parameters length error, got " + params.size + " parameters");
					}
				}
				// Any other id reaches this error, which shows the id in base 10.
				throw UTSError("methodId " + toString(methodId, 10) + " not found in module flutter-legacy-storage");
			});
		}
	}
}
