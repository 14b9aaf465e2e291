// Stand-in for the uni-app x host's service providers: its provider table and the lookup by service.
package io.dcloud.uts

interface UniProvider {
    val id: String
}

/** The host's provider table: (service, provider id) to the provider, made on first use in each app start. */
internal val providerTable: kotlin.collections.Map<Pair<String, String>, Lazy<UniProvider>> = mapOf(
    ("oauth" to "weixin") to PerAppStart { uts.sdk.modules.DCloudUniOauthWeixin.UniOAuthWeixinProviderImpl() },
    ("share" to "weixin") to PerAppStart { uts.sdk.modules.DCloudUniShareWeixin.UniShareWeixinProviderImpl() },
)

/** A provider the host makes once an app start (a test's Application is a new start), on first use. */
private class PerAppStart(private val make: () -> UniProvider) : Lazy<UniProvider> {
    private var made: Pair<Any?, UniProvider>? = null
    override val value: UniProvider
        get() = made?.takeIf { isInitialized() }?.second ?: make().also { made = UTSAndroid.getAppContext() to it }
    override fun isInitialized() = made?.first === UTSAndroid.getAppContext()
}

/** The provider of [service] with [id], or null when the program holds none. */
fun UTSAndroid.getProvider(service: String, id: String): Any? = providerTable[service to id]?.value

/** The providers the program holds for [service], in table order. */
fun UTSAndroid.getProviders(service: String): UTSArray<UniProvider> =
    UTSArray<UniProvider>().apply { providerTable.filterKeys { it.first == service }.values.forEach { add(it.value) } }
