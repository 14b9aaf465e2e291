/*
 * Watches the global layouts of one root view to work out the soft keyboard height, and forwards
 * changes to the focused client. Clients join through acquire and setFocusedClient, and leave
 * through notifyBlur and unregisterClient. acquire keeps a single shared manager and destroys the
 * previous one when the root view differs. Each layout pass computes a raw height, converts it to
 * a page height, and posts either the show or the hide runnable on the root view, cancelling the
 * other so only the latest state is applied. When the last client unregisters, the manager removes
 * its listener and callbacks and drops the shared reference.
 */
package uts.sdk.modules.DCloudUniForm

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.dec
import io.dcloud.uts.inc
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals

internal class UniAndroidKeyboardManager private constructor(rootView: View) {
  private var rootView: View
  private val clients = UTSArray<UniAndroidKeyboardClient>()
  private var activeClient: UniAndroidKeyboardClient? = null
  /**
   * This is a client that blurred while the keyboard was still up. It is kept only to receive the
   * final 0 height when the keyboard hides.
   */
  private var pendingBlurClient: UniAndroidKeyboardClient? = null
  private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  private var keyboardShowRunnable: Runnable? = null
  private var keyboardHideRunnable: Runnable? = null
  private var destroyed = false

  // -1 表示“还没有任何键盘状态采样值”，用来避免第一次观察到的 0 被误判成重复高度而吞掉。
  private var lastRawKeyboardHeight: Number = -1
  // 最近一次真正落到 activeClient 的逻辑键盘高度，仅用于合并抖动过程里的重复回调。
  private var lastDispatchedKeyboardHeight: Number = 0
  /**
   * The listener writes the page height here, and it becomes keyboardHeight only when the posted
   * show runnable runs.
   */
  private var pendingKeyboardHeight: Number = 0
  var keyboardHeight: Number = 0
    private set

  init {
    this.rootView = rootView
    observeKeyboardLayout()
  }

  /**
   * Returns false after destroy, even for the same root, so a caller can tell that it needs a new
   * manager.
   */
  fun isObservingRootView(rootView: View): Boolean {
    return !destroyed && this.rootView === rootView
  }

  fun setFocusedClient(client: UniAndroidKeyboardClient) {
    registerClient(client)
    activeClient = client
    pendingBlurClient = null
  }

  fun notifyBlur(client: UniAndroidKeyboardClient) {
    if (activeClient === client) {
      activeClient = null
      // The client is kept only if it blurs while the keyboard is visible, so that it still hears
      // about the hide.
      if (keyboardHeight > 0) {
        pendingBlurClient = client
      } else {
        pendingBlurClient = null
      }
      return
    }
    // A pending client that blurs again after the keyboard has already hidden is dropped.
    if (pendingBlurClient === client && keyboardHeight <= 0) {
      pendingBlurClient = null
    }
  }

  fun unregisterClient(client: UniAndroidKeyboardClient) {
    // Walks backwards so that splice does not shift entries not yet visited, and removes every
    // duplicate.
    var i: Number = clients.length - 1
    while (i >= 0) {
      if (clients[i] === client) {
        clients.splice(i, 1)
      }
      i--
    }
    if (activeClient === client) {
      activeClient = null
    }
    if (pendingBlurClient === client) {
      pendingBlurClient = null
    }
    // An empty list destroys the manager, which also clears sharedManager.
    if (numberEquals(clients.length, 0)) {
      destroy()
    }
  }

  private fun registerClient(client: UniAndroidKeyboardClient): Unit {
    var i: Number = 0
    while (i < clients.length) {
      if (clients[i] === client) {
        return
      }
      i++
    }
    clients.push(client)
  }

  private fun observeKeyboardLayout(): Unit {
    val owner = this
    keyboardShowRunnable = object : Runnable {
      override fun run() {
        owner.keyboardHeight = owner.pendingKeyboardHeight
        // A height equal to the last one dispatched is skipped, so repeats during jitter do not
        // reach the client. A zero height is never dispatched from here.
        if (owner.keyboardHeight > 0 && !numberEquals(owner.lastDispatchedKeyboardHeight, owner.keyboardHeight)) {
          owner.lastDispatchedKeyboardHeight = owner.keyboardHeight
          owner.dispatchKeyboardHeightChanged(owner.keyboardHeight, 0)
        }
      }
    }
    keyboardHideRunnable = object : Runnable {
      override fun run() {
        owner.pendingKeyboardHeight = 0
        owner.keyboardHeight = 0
        // Dispatches 0 only if a positive height went out before, so repeated hides notify once.
        if (owner.lastDispatchedKeyboardHeight > 0) {
          owner.lastDispatchedKeyboardHeight = 0
          owner.dispatchKeyboardHeightChanged(0, 0)
        }
      }
    }
    globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        val currentRootView = owner.rootView
        val visibleFrame = Rect()
        currentRootView.getWindowVisibleDisplayFrame(visibleFrame)
        val rootHeight = currentRootView.height
        val rawKeyboardHeight = resolveAndroidRawKeyboardHeight(currentRootView, visibleFrame)
        if (numberEquals(rawKeyboardHeight, owner.lastRawKeyboardHeight)) {
          return
        }
        owner.lastRawKeyboardHeight = rawKeyboardHeight
        owner.pendingKeyboardHeight = resolveAndroidKeyboardHeightInPage(
          rawKeyboardHeight,
          rootHeight,
          owner.resolveLogicalWindowHeight()
        )
        val currentShowRunnable = owner.keyboardShowRunnable
        val currentHideRunnable = owner.keyboardHideRunnable
        // Example: a root height of 2000 gives a threshold of 400. A raw height of 800 counts as
        // shown, and a raw height of 100 counts as hidden.
        if (rootHeight > 0 && rawKeyboardHeight > rootHeight / 5) {
          if (currentHideRunnable != null) {
            currentRootView.removeCallbacks(currentHideRunnable)
          }
          if (currentShowRunnable != null) {
            // Removing before posting leaves at most one queued copy, so a burst of layouts
            // collapses into one run that reads the latest pendingKeyboardHeight.
            currentRootView.removeCallbacks(currentShowRunnable)
            currentRootView.post(currentShowRunnable)
          }
        } else {
          if (currentShowRunnable != null) {
            currentRootView.removeCallbacks(currentShowRunnable)
          }
          if (currentHideRunnable != null) {
            currentRootView.removeCallbacks(currentHideRunnable)
            currentRootView.post(currentHideRunnable)
          }
        }
      }
    }
    rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener!!)
  }

  private fun dispatchKeyboardHeightChanged(height: Number, duration: Number): Unit {
    val active = activeClient
    if (active != null) {
      active.onKeyboardHeightChangedFromManager(height, duration)
      return
    }
    // With no focused client, only a hide reaches the client that blurred with the keyboard up,
    // and that client is then forgotten.
    if (height <= 0) {
      val pendingClient = pendingBlurClient
      if (pendingClient != null) {
        pendingBlurClient = null
        pendingClient.onKeyboardHeightChangedFromManager(0, duration)
      }
    }
  }

  private fun resolveLogicalWindowHeight(): Number {
    if (numberEquals(clients.length, 0)) {
      return 0
    }
    // Uses the value from the first registered client, or 0 when there are none.
    return clients[0].getKeyboardLogicalWindowHeight()
  }

  private fun destroy(): Unit {
    destroyed = true
    globalLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    keyboardShowRunnable?.let { rootView.removeCallbacks(it) }
    keyboardHideRunnable?.let { rootView.removeCallbacks(it) }
    clients.length = 0
    activeClient = null
    pendingBlurClient = null
    keyboardHeight = 0
    lastRawKeyboardHeight = -1
    lastDispatchedKeyboardHeight = 0
    pendingKeyboardHeight = 0
    globalLayoutListener = null
    keyboardShowRunnable = null
    keyboardHideRunnable = null
    if (sharedManager === this) {
      sharedManager = null
    }
  }

  companion object {
    private var sharedManager: UniAndroidKeyboardManager? = null

    fun acquire(rootView: View, client: UniAndroidKeyboardClient): UniAndroidKeyboardManager {
      val existing = sharedManager
      // A different root destroys the old manager, clearing its clients and listener even though
      // those clients may still hold a reference to it.
      if (existing != null && existing.rootView === rootView) {
        existing.registerClient(client)
        return existing
      }
      existing?.destroy()
      val manager = UniAndroidKeyboardManager(rootView)
      sharedManager = manager
      manager.registerClient(client)
      return manager
    }
  }
}
