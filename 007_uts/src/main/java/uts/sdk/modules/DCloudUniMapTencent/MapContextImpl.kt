/*
 * Forwards each map context call to the map element it was built for, passing the options object
 * through unchanged. The element is held only through a weak reference, so this context never
 * keeps it reachable. Each method reads the reference afresh. Once the element has been collected,
 * the call returns without doing anything. No callback in the options is invoked from this class,
 * so success, fail and complete run only if the element runs them.
 */
package uts.sdk.modules.DCloudUniMapTencent

import java.lang.ref.WeakReference

open class MapContextImpl(mapElement: UniMapElement) : MapContext {

    /**
     * Weak, so holding this context does not keep the element alive; after collection get()
     * returns null for every later call.
     */
    private var mapElement: WeakReference<UniMapElement>
    
    init {
        this.mapElement = WeakReference(mapElement);
    }
    /**
     * 使覆盖物沿着指定路径动画移动;
     */
    override fun moveAlong(options: MapContextMoveAlongOptions){
        // Read into a local once so that the null check and the call use the same object; reading
        // the reference twice could see it cleared in between.
        val element = this.mapElement.get()
        // A null element drops the call silently: nothing is thrown and no fail or complete
        // callback fires. The same holds for every method below.
        if (element != null) {
            element.moveAlong(options)
        }
    }
    /**
     * 平移覆盖物
     */
    override fun translateMarker(options: MapContextTranslateMarkerOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.translateMarker(options)
        }
    }
    /**
     * 添加组件覆盖层
     */
    override fun addGroundOverlay(options: MapContextAddGroundOverlayOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.addGroundOverlay(options)
        }
    }
    /**
     *更新组件覆盖层
     */
    override fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.updateGroundOverlay(options)
        }
    }
    /**
     *移除组件覆盖层
     */
    override fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.removeGroundOverlay(options)
        }
    }
    /**
     * 获取当前地图中心点位置
     */
    override fun getCenterLocation(options: MapContextGetCenterLocationOptions){
        // Like getScale and getRegion, this returns Unit, so a location can reach the caller only
        // through a callback held in options.
        val element = this.mapElement.get()
        if (element != null) {
            element.getCenterLocation(options);
        }
    }
    /**
     * 向地图添加 marker
     */
    override fun addMarkers(options: MapContextAddMarkersOptions) {
        val element = this.mapElement.get()
        if (element != null) {
            element.addMarkers(options)
        }
    }
    /**
     * 从地图中移除 markerIds 对应的 marker
     */
    override fun removeMarkers(options: MapContextRemoveMarkersOptions) {
        val element = this.mapElement.get()
        if (element != null) {
            element.removeMarkers(options)
        }
    }
    /**
     * 获取当前地图的缩放级别
     */
    override fun getScale(options: MapContextGetScaleOptions) {
        val element = this.mapElement.get()
        if (element != null) {
            element.getScale(options)
        }
    }
    /**
     * 使用地图过渡动画移动到指定位置
     */
    override fun moveToLocation(options: MapContextMoveToLocationOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.moveToLocation(options)
        }
    }
    /**
     * 获取地图可视区域的经纬度范围
     */
    override fun getRegion(options: MapContextGetRegionOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.getRegion(options)
        }
    }
    /**
     * 缩放视野让所有的坐标点在可视区域内
     */
    override fun includePoints(options: MapContextIncludePointsOptions){
        val element = this.mapElement.get()
        if (element != null) {
            element.includePoints(options)
        }
    }
}
