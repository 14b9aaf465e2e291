/*
 * Sends login and user-info requests to the oauth provider registered under the requested name.
 * When no provider is found, it builds an error result and hands it to fail and then complete.
 */
package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.getProvider

val oauthUniErrors = Map<Number, String>(
    _uA(
        _uA<Any>(1310600, "服务供应商获取失败")
    ))

val oauthUniErrorSubject = "uni-oauth";

val login = fun (options: LoginOptions) {
    // A missing provider name is looked up as an empty string instead of null.
    val p = UTSAndroid.getProvider("oauth", options.provider ?: "");
	
    val oauthProvider = if (p == null) null else (p as UniOAuthProvider);
    if (oauthProvider != null) {
        oauthProvider.login(options);
    } else {
        // Code 1310600 takes its message from oauthUniErrors, and complete runs after fail.
        val res = OauthFailImpl(1310600);
		options.fail?.invoke(res);
		options.complete?.invoke(res);
    }
}

val getUserInfo = fun (options: GetUserInfoOptions) {
    val p = UTSAndroid.getProvider("oauth", options.provider ?: "");
	
    val oauthProvider = if (p == null) null else (p as UniOAuthProvider);
    if (oauthProvider != null) {
        oauthProvider.getUserInfo(options);
    } else {
        val res = OauthFailImpl(1310600);
		options.fail?.invoke(res);
		options.complete?.invoke(res);
    }
}
