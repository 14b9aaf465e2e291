/*
 * Holds node texts, a set of resource ids and a node count.
 */
package uts.sdk.modules.autoBookkeeping

data class AutoBookkeepingNodeSnapshot(
    val texts: List<String>,
    val resourceIds: Set<String>,
    val nodeCount: Int,
)
