/*
 * Lets a page, or a component scoped to a page, act as a shared-data component and runs its render
 * and job-flush cycles across three threads. _renderAsync and _flushJobsAsync each post work to
 * the DOM and Element threads and run the native-view work on the calling thread. Each lane
 * decrements a shared countdown when it finishes, even after an exception. The last lane to finish
 * posts a block to the native main queue that resets the flags of the collected shared data,
 * settles the C++ promise and releases the ActivityPage. Child components register here by _vueId
 * so that _flushTextLayouts can route text-layout requests to them.
 */
package io.dcloud.uniappxv.shareddata

import android.util.SparseArray

import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uniappxv.utils.UniLog
import io.dcloud.uniappxv.vue.reactivity.ReactiveEffect
import io.dcloud.uniappxv.vue.vueElementHandler
import io.dcloud.uniappxv.vue.vueNativeViewHandler
import io.dcloud.uts.console

import java.util.concurrent.atomic.AtomicInteger

abstract class UniSharedDataPage : UniSharedDataComponent {
  /**
   * Maps _vueId to component; SparseArray.put replaces any earlier entry with the same id, so the
   * last component registered wins.
   */
  val _componentRegistry: SparseArray<UniSharedDataComponent> = SparseArray()
  /**
   * Emptied by _resetAllFlags at the end of every completed render or flush cycle, after each
   * entry's _resetFlags has run.
   */
  val _sharedDataSet: MutableSet<UniSharedData> = mutableSetOf()
  /**
   * Effects for the Element thread. _flushJobsAsync replaces this list with a new one before
   * posting, so effects added later go to the next flush.
   */
  var _kotlinElementJobs: MutableList<ReactiveEffect<Any>> = mutableListOf()
  /**
   * Effects run synchronously on the thread that calls _flushJobsAsync, which is logged as the UI
   * lane.
   */
  var _nativeViewJobs: MutableList<ReactiveEffect<Any>> = mutableListOf()

  override lateinit var _page: UniPage

  /**
   * A Long makes this a root whose scope is itself, and the page is looked up by id (an unknown id
   * throws). A UniSharedDataPage makes this a child that shares its page and registers in that
   * scope. Any other argument type throws.
   */
  constructor(pageIdOrScope: Any, options: UniSharedDataComponentOptions): super(null, options) {
    if (pageIdOrScope is Long) {
      this._scope = this // 根组件的 scope 是自己
      _page = HostEngine.currentApp?.pageManager?.pages?.get(pageIdOrScope.toInt()) ?: throw NullPointerException("Page with id $pageIdOrScope not found")
    } else if (pageIdOrScope is UniSharedDataPage) {
      this._scope = pageIdOrScope
      _page = pageIdOrScope._page
      // Registers under this component's _vueId, so _flushTextLayouts can find this child through
      // the scope.
      this._scope?._registerComponent(this)
    } else {
      throw NullPointerException("Invalid argument type: expected Int or UniSharedDataPage, but got ${pageIdOrScope::class.simpleName}")
    }
  }

  /**
   * 异步线程耗时日志：仅在确实提交了任务时计时，无任务场景直接打印 skipped。
   */
  private fun logAsyncThreadCost(scene: String, lane: String, startTime: Long) {
    val costNs = System.nanoTime() - startTime
    // Worked example: 12_345_678 ns gives 12_345 µs, which gives 12 ms with a remainder of 345,
    // printed as "12.345ms". A remainder of 7 is padded to "007".
    val costMicros = costNs / 1_000
    val costMs = costMicros / 1_000
    val costSubMicros = (costMicros % 1_000).toString().padStart(3, '0')
    UniLog.i(
            TAG,
            "$scene $lane 线程耗时 $costMs.${costSubMicros}ms, " +
                    "app=${_page.appId}, page=${_page.pageId}, thread=${Thread.currentThread().name}"
    )
  }

  private fun logAsyncThreadSkipped(scene: String, lane: String) {
    UniLog.i(
            TAG,
            "$scene $lane 线程无任务，耗时 0.000ms, " +
                    "app=${_page.appId}, page=${_page.pageId}, thread=${Thread.currentThread().name}"
    )
  }

  /**
   * 异步派发所有待执行任务，在 Element 线程（有任务时）、DOM 线程、UI 线程各执行一遍。
   *
   * 任一线程任务体抛错时也会在 finally 中递减计数，计数归零后在 Native 主队列上
   * 收敛 Promise，避免 JS 端回调悬挂。
   *
   * @param promiseToken C++ 侧传入的 Promise 令牌，用于完成时解析/拒绝它。
   */
  fun _flushJobsAsync(promiseToken: Long) {
    // The list is captured before it is swapped in the hasElement branch, so the Element lane runs
    // exactly the jobs present at this moment.
    val elementJobs = _kotlinElementJobs
    val hasElement = elementJobs.isNotEmpty()
    // Checked before pendingCount is incremented, so a rejected call never needs a matching
    // release().
    if (nativePtr == 0L) {
      nativeRejectFlushJobsPromise(promiseToken, "UniSharedDataPage.nativePtr is 0: the Kotlin instance created by the C++ layer for JS-driven rendering has already been released")
      return
    }
    (_page as? ActivityPage)?.let { activityPage ->
      synchronized(activityPage.renderLock) {
        // Incremented under renderLock. The increment is balanced by the release() in the finally
        // of the completion block.
        activityPage.pendingCount.incrementAndGet()
      }
    }
    // One count per lane that will call onDone. With no element jobs, the Element lane is never
    // posted, so only DOM and UI count: 2 → 1 → 0.
    val remaining = AtomicInteger(if (hasElement) 3 else 2)
    val onDone: () -> Unit = {
      if (remaining.decrementAndGet() == 0) {
        ThreadManager.runOnNativeMainQueue {
          try {
            // Flags are reset before resolving, so JS code continuing after the promise sees
            // cleared flags. If the reset throws, the promise is rejected instead.
            _resetAllFlags()
            nativeResolveFlushJobsPromise(promiseToken)
          } catch (e: Exception) {
            e.printStackTrace()
            nativeRejectFlushJobsPromise(promiseToken, e.message)
          } finally {
            (_page as? ActivityPage)?.release()
          }
        }
      }
    }

    if (hasElement) {
      _kotlinElementJobs = mutableListOf()
      ThreadManager.runOnElement {
        val startTime = System.nanoTime()
        try {
          for (job in elementJobs) {
            job.run()
          }
          // Post-flush callbacks run after all element jobs, and pending bindings are applied
          // last.
          vueElementHandler.flushPostFlushCbs()
          _page.applyPendingBindings()
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          logAsyncThreadCost("_flushJobsAsync", "KT Element", startTime)
          onDone()
        }
      }
    } else {
      logAsyncThreadSkipped("_flushJobsAsync", "KT Element")
    }

    // The DOM lane is posted even when there are no element or native-view jobs.
    ThreadManager.runOnDom {
      val startTime = System.nanoTime()
      try {
        nativeFlushJobsNative()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        logAsyncThreadCost("_flushJobsAsync", "C DOM", startTime)
        onDone()
      }
    }

    // The UI lane runs inline on the caller. It can finish before or after the posted lanes; the
    // countdown makes this order irrelevant.
    val startTime = System.nanoTime()
    try {
      // The list is swapped before its jobs run, so a job that queues a new native-view effect
      // adds it to the next flush rather than to this loop.
      if (_nativeViewJobs.isNotEmpty()) {
        val jobsToRun = _nativeViewJobs
        _nativeViewJobs = mutableListOf()
        for (job in jobsToRun) {
          job.run()
        }
      }
      vueNativeViewHandler.flushPostFlushCbs()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      logAsyncThreadCost("_flushJobsAsync", "UI", startTime)
      onDone()
    }
  }

  /**
   * Reads records of four ints: containerVueId, elVueId, containerNodeId, textNodeId. The array
   * length must be a multiple of four.
   */
  fun _flushTextLayouts(data: IntArray) {
    var i = 0
    val length = data.size
    while (i < length) {
      val containerVueId = data[i]
      val elVueId = data[i + 1]
      val containerNodeId = data[i + 2]
      val textNodeId = data[i + 3]
      i += 4
      // containerNodeId -1 means the page itself creates the layout. Otherwise containerVueId -1
      // means this component does, and any other id is looked up in the registry. For example, [5,
      // 9, 12, 30] calls component 5's _createTextLayout(9, 12, 30).
      if (containerNodeId == -1) {
        this._page.createTextLayout(textNodeId)
        continue
      }
      if (containerVueId == -1) {
        this._createTextLayout(elVueId, containerNodeId, textNodeId)
        continue
      }
      val component = _componentRegistry[containerVueId]
      // An unregistered id is logged and the record is skipped; the remaining records are still
      // processed.
      if (component == null) {
        console.error("Component with vueId $containerVueId not found in registry")
        continue
      }
      component._createTextLayout(elVueId, containerNodeId, textNodeId)
    }
  }

  fun _registerComponent(component: UniSharedDataComponent) {
    _componentRegistry.put(component._vueId, component)
  }

  /**
   * 异步分发渲染任务，分别在 C 层 DOM 树遍历、Kotlin Element 树构建、原生视图协调
   * 三条线程上执行，全部完成后在 Native 主队列上重置标记并收敛 Promise。
   *
   * 任一线程任务体抛错时也会在 finally 中递减计数，计数归零后解析 Promise，
   * 避免 JS 端 render 回调悬挂。
   *
   * @param promiseToken C++ 侧传入的 Promise 令牌，用于完成时解析/拒绝它。
   */
  fun _renderAsync(promiseToken: Long) {
    if (nativePtr == 0L) {
      nativeRejectRenderPromise(promiseToken, "UniSharedDataPage.nativePtr is 0: the Kotlin instance created by the C++ layer for JS-driven rendering has already been released")
      return
    }
    (_page as? ActivityPage)?.let { activityPage ->
      synchronized(activityPage.renderLock) {
        activityPage.pendingCount.incrementAndGet()
      }
    }
    // Always three lanes here, because the Element lane is posted unconditionally.
    val remaining = AtomicInteger(3)
    val onDone: () -> Unit = {
      if (remaining.decrementAndGet() == 0) {
        ThreadManager.runOnNativeMainQueue {
          try {
            _resetAllFlags()
            nativeResolveRenderPromise(promiseToken)
          } catch (e: Exception) {
            e.printStackTrace()
            nativeRejectRenderPromise(promiseToken, e.message)
          } finally {
            (_page as? ActivityPage)?.release()
          }
        }
      }
    }

    ThreadManager.runOnDom {
      val startTime = System.nanoTime()
      try {
        nativeRenderNative()
        // Layout is calculated on the DOM thread right after the native render, in that order.
        this._page.calculateLayout()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        logAsyncThreadCost("_renderAsync", "C DOM", startTime)
        onDone()
      }
    }

    ThreadManager.runOnElement {
      val startTime = System.nanoTime()
      try {
        val app = vueElementHandler.createComponent(this)
        // Unmounting is posted to the Element thread that mounted the component when the page is
        // destroyed.
        _page.addOnDestroyListener {
          ThreadManager.runOnElement {
            vueElementHandler.unmountComponent(app)
          }
        }
        vueElementHandler.insert(app, _page.bodyElement)
        vueElementHandler.flushPostFlushCbs()
        _page.applyPendingBindings()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        logAsyncThreadCost("_renderAsync", "KT Element", startTime)
        onDone()
      }
    }

    val startTime = System.nanoTime()
    try {
      val app = vueNativeViewHandler.createComponent(this)
      // The native-view component is unmounted on the UI thread when the page is destroyed.
      _page.addOnDestroyListener {
        ThreadManager.runOnUI {
          vueNativeViewHandler.unmountComponent(app)
        }
      }
      vueNativeViewHandler.flushPostFlushCbs()
      // Rendering starts only after the native-view post-flush callbacks have run.
      _page.startRender()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      logAsyncThreadCost("_renderAsync", "UI", startTime)
      onDone()
    }
  }

  fun _resetAllFlags() {
    for (sharedData in _sharedDataSet) {
      sharedData._resetFlags()
    }
    _sharedDataSet.clear()
  }

  fun _unregisterComponent(vueId: Int) {
    // SparseArray.remove does nothing for an id that is not present.
    _componentRegistry.remove(vueId)
  }

  private companion object {
    private const val TAG = "UniSharedDataPage"
  }

  /**
   * Open so subclasses can replace the native bridge calls.
   */
  open fun nativeRenderNative() = UniSharedDataPageNatives.renderNative(this)
  open fun nativeFlushJobsNative() = UniSharedDataPageNatives.flushJobsNative(this)

  /**
   * 渲染整条链在三条线程（DOM / Element / UI）全部执行完后调用，解析 C++ 侧的 Promise。
   */
  fun nativeResolveRenderPromise(promiseToken: Long) = UniSharedDataPageNatives.resolvePromise("render", promiseToken)

  /**
   * nativePtr 为 0 或收敛阶段出错时调用，拒绝 C++ 侧的 Promise。
   */
  fun nativeRejectRenderPromise(promiseToken: Long, message: String?) = UniSharedDataPageNatives.rejectPromise("render", promiseToken, message)

  /**
   * flushJobs 链在各线程（有任务时的 Element 线程、DOM 线程、UI 线程）均执行完后调用，解析 C++ 侧的 Promise。
   */
  fun nativeResolveFlushJobsPromise(promiseToken: Long) = UniSharedDataPageNatives.resolvePromise("flushJobs", promiseToken)

  /**
   * nativePtr 为 0 或收敛阶段出错时调用，拒绝 C++ 侧的 Promise。
   */
  fun nativeRejectFlushJobsPromise(promiseToken: Long, message: String?) = UniSharedDataPageNatives.rejectPromise("flushJobs", promiseToken, message)
}
