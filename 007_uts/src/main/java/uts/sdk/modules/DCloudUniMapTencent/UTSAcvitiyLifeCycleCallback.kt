/*
 * Forwards the host activity's start, resume, pause, stop and destroy events to one
 * TencentMapImpl.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniappxv.runtime.UniActivityLifeCycleCallback
import io.dcloud.uniappxv.runtime.UniActivityParams

class UTSAcvitiyLifeCycleCallback(map: TencentMapImpl): UniActivityLifeCycleCallback() {
    /**
     * The instance built here is overwritten in init by the constructor's map, which every
     * callback then uses.
     */
    var internalMap: TencentMapImpl = TencentMapImpl()

    init {
        internalMap = map
    }

    override fun onStart(params: UniActivityParams) {
        internalMap.onStart()
    }

    override fun onResume(params: UniActivityParams) {
        internalMap.onResume()
    }

    override fun onPause(params: UniActivityParams) {
        internalMap.onPause()
    }

    override fun onStop(params: UniActivityParams) {
        internalMap.onStop()
    }

    override fun onDestroy(params: UniActivityParams) {
        internalMap.onDestroy()
    }
}
