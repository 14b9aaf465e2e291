// Stand-in for the uni-app x host's worker postMessage options (transfer lists are not used here).
package io.dcloud.uts.worker

open class WorkerPostMessageOptions
