/*
 * Holds a canvas element's app, page, element and view ids and a handle from nativeCreate, exposed
 * as JSAble's nativeHandle. The full constructor sets the ids and loads GCanvas before creating
 * the handle. With the empty constructor, the getter creates the handle once appId is
 * non-negative, canvasViewId is non-empty and released is false.
 */
package io.dcloud.canvas

import com.taobao.gcanvas.GCanvasJNI

import io.dcloud.uniappxv.js_invoke.JSAble

class UniCanvasContext() : JSAble {
  override var nativeHandle: Long = 0
    get() {
      // Lazily create the native context once the canvas view is known
      if (field== 0L && !released && appId >=0 && canvasViewId.isNotEmpty()) {
        GCanvasJNI.load()
        // A result of 0 leaves the condition true, so the next read calls nativeCreate again.
        field = nativeCreate(appId,pageId,elementId,canvasViewId)
      }
      return field
    }
    set

  constructor(appId:Int,pageId:Int,elementId:Int, canvasViewId: String) : this() {
    this.appId = appId
    this.pageId = pageId
    this.elementId = elementId
    this.canvasViewId = canvasViewId
    GCanvasJNI.load()
    this.nativeHandle = nativeCreate(appId,pageId,elementId,canvasViewId)
  }

  var released = false

  var appId:Int = -1
  var pageId:Int = -1
  var elementId:Int = -1
  var canvasViewId: String = ""

  private fun nativeCreate(
    appId: Int,
    pageId: Int,
    elementId: Int,
    canvasViewId: String
  ): Long = 0L

  private fun nativeDestroy(nativeHandle: Long) {}


}
