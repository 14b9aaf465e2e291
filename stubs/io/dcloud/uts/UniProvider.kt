// Stand-in for the uni-app x host's service providers: its provider table and the lookup by service.
package io.dcloud.uts

interface UniProvider {
    val id: String
}

/** The host's provider table: (service, provider id) to the provider, made on first use. */
internal val providerTable: kotlin.collections.Map<Pair<String, String>, Lazy<UniProvider>> = mapOf()

/** The providers the program holds for [service], in table order. */
fun UTSAndroid.getProviders(service: String): UTSArray<UniProvider> =
    UTSArray<UniProvider>().apply { providerTable.filterKeys { it.first == service }.values.forEach { add(it.value) } }
