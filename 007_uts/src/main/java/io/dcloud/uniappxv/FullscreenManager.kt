/*
 * Moves an element's native Android view into a black RelativeLayout laid over the page's content
 * view, and later puts it back and restores everything changed along the way. requestFullscreen
 * and exitFullscreen check the element, activity and page window, reporting failures through fail
 * and complete with numeric codes, then run the companion's applyFullscreen or restoreFullscreen
 * on the UI thread. applyFullscreen records the prior parent, window flags, system UI visibility,
 * orientation and styles in the instance's private fields, and restoreFullscreen reads them back
 * and then nulls them. Each instance therefore tracks one fullscreen session at a time, and exit
 * relies on state left by request.
 */
package io.dcloud.uniappxv

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import io.dcloud.uniappxv.runtime.ExitFullscreenOptions
import io.dcloud.uniappxv.runtime.FullscreenError
import io.dcloud.uniappxv.runtime.RequestFullscreenOptions
import io.dcloud.uniappxv.runtime.UniEvent
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uniappxv.utils.ValueHelper
import io.dcloud.uts.Map
import io.dcloud.uts.utsMapOf

class FullscreenManager {
  companion object {
    /**
     * Mutates views and window attributes, so it must run on the UI thread; requestFullscreen has
     * already confirmed parentView and stored originalLayoutParams, which are reused here.
     */
    fun applyFullscreen(manager: FullscreenManager, parentView: ViewGroup, pageContainer: ViewGroup, window: Window, view: View, options: RequestFullscreenOptions?, element: UniBaseElement, activity: Activity) {
      manager.parentView = parentView;
      manager.pageContainer = pageContainer;
      manager.window = window;
      // 从父容器中移除当前view
      parentView.removeView(view);
      // 保存当前屏幕状态并设置全屏
      val windowAttrs = window.attributes;
      // The flag is added only when absent, and fullscreenFlagAdded marks that so restore clears
      // only a flag this code set.
      if ((windowAttrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
        manager.fullscreenFlagAdded = 1;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      // Navigation is hidden in immersive sticky mode unless navigationUI is "show" or the
      // container already has exactly SYSTEM_UI_FLAG_HIDE_NAVIGATION; the old value is saved only
      // when replaced.
      if (pageContainer.systemUiVisibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION && (options == null || options!!.navigationUI == null || options!!.navigationUI != "show")) {
        manager.savedSystemUiVisibility = pageContainer.systemUiVisibility;
        pageContainer.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      }
      // 保存原始宽(6)高(7)样式
      manager.savedWidthStyle = element.getStyleString(6);
      manager.savedHeightStyle = element.getStyleString(7);
      var newWidth = pageContainer.width.toFloat();
      var newHeight = pageContainer.height.toFloat();
      // Orientation is judged from the container's current size: 1080x2340 is portrait, so a
      // landscape request swaps the sizes to 2340x1080 before they become width and height styles.
      val isPortrait = newWidth < newHeight;
      val orientation = options?.orientation;
      val savedRequestedOrientation = activity.requestedOrientation;
      // Saved every time, whereas savedRequestedOrientation stays null when the request already
      // matches, so restore resets the activity only when it was changed.
      manager.savedScreenOrientation = window!!.attributes.screenOrientation;
      // The change is skipped only for these three matches; landscape-primary and
      // landscape-secondary never match here, and a null or unknown orientation takes the portrait
      // branch.
      if ((orientation == "auto" && savedRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER) || 
          (orientation == "landscape" && savedRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) || 
          (orientation == "portrait" && savedRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
        // 如果已经是相同方向，不需要改变
      } else {
        manager.savedRequestedOrientation = savedRequestedOrientation;
        var newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (orientation == "landscape-primary" || orientation == "landscape") {
          newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          if (isPortrait) {
            newWidth = pageContainer.height.toFloat();
            newHeight = pageContainer.width.toFloat();
          }
        } else if (orientation == "landscape-secondary") {
          newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          if (isPortrait) {
            newWidth = pageContainer.height.toFloat();
            newHeight = pageContainer.width.toFloat();
          }
        } else if (orientation == "auto") {
          // 设置为用户选择的方向
          newOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        } else {
          // portrait
          if (!isPortrait) {
            newWidth = pageContainer.height.toFloat();
            newHeight = pageContainer.width.toFloat();
          }
        }
        activity.requestedOrientation = newOrientation;
        val winAttrs = window.attributes;
        winAttrs.screenOrientation = newOrientation;
        window.attributes = winAttrs;
      }
      // 处理变换样式
      if (element.style.get("transform") != null) {
        // The current transform is saved under key 85 and neutralised so the view is not scaled,
        // moved or rotated while fullscreen; restoreFullscreen replays it from savedStyles.
        manager.savedStyles.set(85, element.style.get("transform"));
        element.applyStyleProperty(85, "scale(1) translate(0, 0) rotate(0deg)");
      }
      // 创建全屏容器并添加view
      val fullscreenLayout = RelativeLayout(pageContainer.context);
      manager.fullscreenLayout = fullscreenLayout;
      // 设置标记以便退出时识别
      view!!.tag = "UNI_FULL_SCREEN_TAG";
      fullscreenLayout!!.tag = "UNI_FULL_SCREEN_TAG";
      // 根据方向设置尺寸
      element.applyStyleProperty(6, "${ValueHelper.value2dip(newWidth)}px");
      element.applyStyleProperty(7, "${ValueHelper.value2dip(newHeight)}px");
      fullscreenLayout!!.setBackgroundColor(Color.BLACK);
      // 添加至全屏布局
      fullscreenLayout!!.addView(view, manager.originalLayoutParams);
      // 设置layout变化监听器，当uniappx的view layout的时候，修改全屏样式宽高
      val layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(element, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
      };
      // 保存监听器引用以便稍后可以移除它
      manager.layoutChangeListener = layoutChangeListener;
      fullscreenLayout!!.addOnLayoutChangeListener(layoutChangeListener);
      // 将全屏布局添加到容器
      pageContainer.addView(fullscreenLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      view!!.bringToFront();
      // A leftover listener is disabled first; a new one is created only for "auto", otherwise the
      // field is left as is, which after a completed exit is null.
      manager.orientationListener?.disable();
      // 添加方向变化监听
      if (options?.orientation == "auto") {  
        manager.orientationListener = FullscreenOrientationListener(activity, fullscreenLayout!!, element);
      }
      // 启用方向监听器
      manager?.orientationListener?.enable();
      // 如果是ActivityPage，设置全屏元素
      val uniPage = element.getUniPage();
      // The page records the element and switches its fullscreen mode; other page types are left
      // untouched.
      if (uniPage is ActivityPage) {
        uniPage.fullscreenElement = element;
        uniPage.setFullscreenMode(true);
      }
      // 触发全屏事件
      element?.dispatchEvent(UniEvent("fullscreenchange"));
      // 调用成功回调
      options?.let {
        it.success?.let {
          it();
        };
      };
      options?.complete?.let{
        it(null);
      };
    }
    
    // 处理布局变化
    fun onLayoutChanged(element: UniBaseElement, v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
      // Acts only when the size really changed and is non-zero: a rotation from 1080x2340 to
      // 2340x1080 rewrites both styles, while a move at the same size does nothing.
      if ((v.width != oldRight - oldLeft) || (v.height != oldBottom - oldTop)) {
        if (v.width > 0 && v.height > 0) {
          element.applyStyleProperty(6, "${ValueHelper.value2dip(v.width.toFloat())}px");
          element.applyStyleProperty(7, "${ValueHelper.value2dip(v.height.toFloat())}px");
        }
      }
    }
    
    // UI线程专用方法，处理需要在UI线程中执行的操作
    fun applyFullscreenOnUi(manager: FullscreenManager, parentView: ViewGroup, pageContainer: ViewGroup, window: Window, view: View, options: RequestFullscreenOptions?, element: UniBaseElement, activity: Activity) {
      // 在UI线程中调用applyFullscreen
      applyFullscreen(manager, parentView, pageContainer, window, view, options, element, activity);
    }

    /**
     * Must run on the UI thread. It looks for the tagged wrapper among container's direct
     * children; if none is found, nothing is restored and code 106602 goes to fail and complete.
     */
    fun restoreFullscreen(container: ViewGroup, manager: FullscreenManager, element: UniBaseElement, options: ExitFullscreenOptions?, activity: Activity) {
      var isFound = false;
      // 寻找全屏元素
      for (i in 0 until container.childCount) {
        if (container.getChildAt(i).tag == "UNI_FULL_SCREEN_TAG") {
          val fullscreenContainer = container.getChildAt(i);
          // applyFullscreen put only the element's view in the wrapper, at index 0.
          val realView = (fullscreenContainer as ViewGroup).getChildAt(0);
          // 从全屏容器中移除
          fullscreenContainer.removeView(realView);
          // 清除标记
          realView.tag = null;
          // 从页面容器中移除全屏容器
          container.removeView(fullscreenContainer);
          // 将原始view恢复到父容器
          if (manager.parentView != null) {
            // The view is appended to its old parent, not necessarily at its former index.
            manager.parentView?.addView(realView, manager.originalLayoutParams);
          }
          // 恢复原始方向
          if (manager.savedRequestedOrientation != null) {
            activity.requestedOrientation = manager.savedRequestedOrientation!!;
          }
          // 恢复屏幕方向
          if (manager.savedScreenOrientation != null && manager.window != null) {
            val attrs = manager.window?.attributes;
            attrs?.screenOrientation = manager.savedScreenOrientation!!;
            manager.window?.attributes = attrs;
          }
          // 恢复按钮显示
          if (manager.savedSystemUiVisibility != null) {
            container.systemUiVisibility = manager.savedSystemUiVisibility!!;
          }
          if (manager.fullscreenFlagAdded != null) {
            manager.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
          // 恢复保存的样式
          // 确保宽高样式恢复
          if (!manager.savedStyles.containsKey(6)) {
            manager.savedStyles.set(6, if (manager.savedWidthStyle != null) manager.savedWidthStyle!! else "");
          }
          if (!manager.savedStyles.containsKey(7)) {
            manager.savedStyles.set(7, if (manager.savedHeightStyle != null) manager.savedHeightStyle!! else "");
          }
          for (entry in manager.savedStyles.entries) {
            element.applyStyleProperty(entry.key, entry.value);
          }
          // 清除状态
          manager.savedRequestedOrientation = null;
          manager.savedScreenOrientation = null;
          manager.savedSystemUiVisibility = null;
          manager.fullscreenFlagAdded = null;
          manager.parentView = null;
          manager.originalLayoutParams = null;
          manager.savedWidthStyle = null;
          manager.savedHeightStyle = null;
          manager.savedStyles.clear();
          manager.pageContainer = null;
          manager.window = null;
          // 移除layout变化监听器
          if (manager.layoutChangeListener != null && manager.fullscreenLayout != null) {
            manager.fullscreenLayout?.removeOnLayoutChangeListener(manager.layoutChangeListener);
          }
          manager.layoutChangeListener = null;
          manager.fullscreenLayout = null;
          // 清除ActivityPage的全屏元素
          val uniPage = element.getUniPage();
          if (uniPage is ActivityPage) {
            uniPage.fullscreenElement = null;
            uniPage.setFullscreenMode(false);
          }
          // 禁用方向监听器
          manager?.orientationListener?.disable();
          manager?.orientationListener = null;
          // 调用成功回调
          options?.let {
            it.success?.let {
              it();
            };
          };
          options?.let {
            it.complete?.let {
              it(null)
            }
          };
          // 触发退出全屏事件
          element?.dispatchEvent(UniEvent("fullscreenchange"));
          isFound = true;
          // Breaking matters, because the removal above shifted the container's child indices.
          fullscreenContainer.tag = null;
          break;
        }
      }
      if (!isFound) {
        options?.let {
          it.fail?.let {
            it(FullscreenError(106602, manager.errorMessages[106602] as String));
          }
        };
        options?.let {
          it.complete?.let {
            it(FullscreenError(106602, manager.errorMessages[106602] as String));
          }
        };
      }
    }
    
    // UI线程专用方法，处理需要在UI线程中执行的操作
    fun exitFullscreenOnUi(container: ViewGroup, manager: FullscreenManager, element: UniBaseElement, options: ExitFullscreenOptions?, activity: Activity) {
      // 在UI线程中调用restoreFullscreen
      restoreFullscreen(container, manager, element, options, activity);
    }
  }
  
  // 初始化默认错误信息

  private val errorMessages: Map<Int, String> = utsMapOf(
    106600 to "Page already contains a fullscreen element",
    106601 to "Element is not allowed to use the fullscreen feature",
    106602 to "Page does not contain a fullscreen element",
    106603 to "Page is not ready or page is destroyed",
    106604 to "Element is not ready or element is destroyed"
  );
  private var parentView: ViewGroup? = null;
  /**
   * Captured in requestFullscreen before the view moves; used both inside the wrapper and when
   * returning to parentView.
   */
  private var originalLayoutParams: ViewGroup.LayoutParams? = null;
  private var savedRequestedOrientation: Int? = null;
  private var savedScreenOrientation: Int? = null;
  private var savedSystemUiVisibility: Int? = null;
  /**
   * Non-null only when this session added FLAG_FULLSCREEN; the value is only a marker.
   */
  private var fullscreenFlagAdded: Int? = null;
  /**
   * Style values keyed by the element's numeric style ids and replayed by restoreFullscreen, which
   * adds missing width and height entries from the two fields below.
   */
  private val savedStyles: Map<Int, Any> = utsMapOf<Int, Any>();
  private var savedWidthStyle: String? = null;
  private var savedHeightStyle: String? = null;
  private var orientationListener: FullscreenOrientationListener? = null;
  private var pageContainer: ViewGroup? = null;
  private var fullscreenLayout: RelativeLayout? = null;
  private var window: Window? = null;
  private var layoutChangeListener: View.OnLayoutChangeListener? = null;
  /**
   * Checks in order the native view, its Android view, the activity, the page's content view, that
   * no wrapper exists yet, and a ViewGroup parent. The first failure dispatches fullscreenerror
   * and calls fail then complete with the matching code.
   */
  fun requestFullscreen(options: RequestFullscreenOptions?, element: UniViewElementImpl) {
    val pageNotReadyCode = 106603;
    val elementNotReadyCode = 106604;
    val alreadyInFullscreenCode = 106600;
    // 检查元素是否已准备好
    if (element.getNativeView() === null) {
      element.dispatchEvent(UniEvent("fullscreenerror"));
      options?.let {
        it.fail?.let {
          it(FullscreenError(elementNotReadyCode, errorMessages[elementNotReadyCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(elementNotReadyCode, errorMessages[elementNotReadyCode] as String));
        }
      };
      return;
    }
    // 获取原生view
    val view = element.getNativeView()?.getAndroidView();
    if (view === null) {
      element.dispatchEvent(UniEvent("fullscreenerror"));
      options?.let {
        it.fail?.let {
          it(FullscreenError(elementNotReadyCode, errorMessages[elementNotReadyCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(elementNotReadyCode, errorMessages[elementNotReadyCode] as String));
        }
      };
      return;
    }
    // 获取activity
    val activity = element.getAndroidActivity();
    if (activity === null) {
      element.dispatchEvent(UniEvent("fullscreenerror"));
      options?.let {
        it.fail?.let {
          it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
        }
      };
      return;
    }
    // 获取页面容器 - 适用ActivityPage和DialogPage
    var pageContainer: ViewGroup? = null;
    var window: Window? = null;
    // Only ActivityPage pages, or DialogPage pages through their dialog's window, yield a
    // container; any other page leaves it null and fails with 106603.
    if (element?.getUniPage() is ActivityPage) {
      if (element?.getUniPage() is DialogPage) {
        window = (element?.getUniPage() as DialogPage).dialog?.getWindow();
      } else {
        window = (element?.getUniPage() as ActivityPage).activity?.getWindow();
      }
      pageContainer = window?.findViewById<ViewGroup>(android.R.id.content) as ViewGroup?;
    }
    if (pageContainer === null) {
      element.dispatchEvent(UniEvent("fullscreenerror"));
      options?.let {
        it.fail?.let {
          it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
        }
      };
      return;
    }
    // A non-null pageContainer was found through window, so this check holds here.
    checkNotNull(window);
    // 检查是否已经有全屏元素
    var hasFullscreenElement = pageContainer.childCount > 1; 
    if (hasFullscreenElement) {
      element.dispatchEvent(UniEvent("fullscreenerror"));
      options?.let {
        it.fail?.let {
          it(FullscreenError(alreadyInFullscreenCode, errorMessages[alreadyInFullscreenCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(alreadyInFullscreenCode, errorMessages[alreadyInFullscreenCode] as String));
        }
      };
      return;
    }
    // 保存原始布局参数
      originalLayoutParams = view!!.layoutParams;
    // 获取父容器
    val parentView = view!!.parent as? ViewGroup;
    if (parentView === null) {
      element.dispatchEvent(UniEvent("fullscreenerror"));
      options?.let {
        it.fail?.let {
          it(FullscreenError(elementNotReadyCode, errorMessages[elementNotReadyCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(elementNotReadyCode, errorMessages[elementNotReadyCode] as String));
        }
      };
      return;
    }
      // Off the UI thread the work is posted, so callbacks may fire after requestFullscreen
      // returns.
      if (ThreadManager.isUIThread()) {
        applyFullscreen(this, parentView, pageContainer, window, view, options, element, activity);
      } else {
        ThreadManager.runOnUI {
          applyFullscreenOnUi(this, parentView, pageContainer, window, view, options, element, activity);
        };
      }
  }
  
  /**
   * Unlike requestFullscreen, failures here dispatch no fullscreenerror. The container from the
   * last applyFullscreen is reused while set; otherwise the content view is looked up as in
   * requestFullscreen.
   */
  fun exitFullscreen(options: ExitFullscreenOptions?, element: UniBaseElement){
    val pageNotReadyCode = 106603;
    // 检查页面是否已准备好
    val activity = element.getAndroidActivity();
    if (activity === null) {
      options?.let {
        it.fail?.let {
          it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
        }
      };
      return;
    }
    // 获取页面容器
    var pageContainer: ViewGroup? = null;
    if (this.pageContainer === null) {
      var window: Window? = null;
      if (element?.getUniPage() is ActivityPage) {
        if (element?.getUniPage() is DialogPage) {
          window = (element?.getUniPage() as DialogPage).dialog?.getWindow();
        } else {
          window = (element?.getUniPage() as ActivityPage).activity?.getWindow();
        }
        pageContainer = window?.findViewById<ViewGroup>(android.R.id.content) as ViewGroup?;
      }
      if (pageContainer === null) {
        options?.let {
          it.fail?.let {
            it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
          }
        };
        options?.let {
          it.complete?.let {
            it(FullscreenError(pageNotReadyCode, errorMessages[pageNotReadyCode] as String));
          }
        };
        return;
      }
    } else{
      pageContainer = this.pageContainer;
    }

    // 检查全屏元素是否存在
    if (pageContainer != null && pageContainer.childCount > 1) {
      if (ThreadManager.isUIThread()) {
        restoreFullscreen(pageContainer, this, element, options, activity);
      } else {
        ThreadManager.runOnUI {
          exitFullscreenOnUi(pageContainer, this, element, options, activity);
        };
      }
    } else {
      options?.let {
        it.fail?.let {
          it(FullscreenError(106602, errorMessages[106602] as String));
        }
      };
      options?.let {
        it.complete?.let {
          it(FullscreenError(106602, errorMessages[106602] as String));
        }
      };
    }
  }
}
