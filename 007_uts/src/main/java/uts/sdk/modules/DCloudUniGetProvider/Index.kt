/*
 * Looks up the providers for a service, either through callbacks or as a return value. Both
 * functions accept only the five names in SupportedProviderServiceList and fetch the providers
 * from UTSAndroid.getProviders. They build the id list by mapping each provider to its id.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.UniProvider
import io.dcloud.uts.getProviders

val ProviderUniErrorSubject = "uni-Provider";

/**
 * Code 110600 is the only entry, and GetProviderFailImpl__1 reads its message from here.
 */
val ProviderUniErrors: Map<Number, String> = Map(_uA(_uA(110600, "Parameter service invalid.")));

val SupportedProviderServiceList = _uA(
	"oauth", "share", "payment", "push", "location"
);

val getProvider = fun(options: GetProviderOptions): Unit {
	// For an unsupported service with a fail callback, fail and complete both get the error and
	// the function returns early. Without a fail callback it falls through, so complete still gets
	// an empty object.
	if (!SupportedProviderServiceList.includes(options.service)) {
		if (options.fail != null) {
			val err = GetProviderFailImpl__1(110600);
			options.fail?.invoke(err);
			options.complete?.invoke(err);
			return;
		}
	} else {
		val providers = UTSAndroid.getProviders(options.service);
		if (options.success != null) {
			options.success?.invoke(GetProviderSuccess(options.service, providers.map<String>(fun(item: UniProvider): String {
				return item.id;
			}), providers));
		}
	}
	// complete is invoked here with an empty object, unless an error was already reported to it.
	options.complete?.invoke(_uO());
};

val getProviderSync = fun(options: GetProviderSyncOptions): GetProviderSyncSuccess {
	if (!SupportedProviderServiceList.includes(options.service)) {
		// An unsupported service yields empty lists rather than an error.
		return GetProviderSyncSuccess(options.service, UTSArray(), UTSArray());
	} else {
		val providers = UTSAndroid.getProviders(options.service);
		return GetProviderSyncSuccess(options.service, providers.map<String>(fun(item: UniProvider): String {
			return item.id;
		}), providers);
	}
};
