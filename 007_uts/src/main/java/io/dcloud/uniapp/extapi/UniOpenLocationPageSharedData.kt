/*
 * Declares the shared-data page behind openLocation.uvue, which holds one component value a and
 * six strings and shows them in a fixed tree of views. _setData stores a value, queues jobs under
 * its key and sets that key's bit in flag0. _renderKotlinElement builds the element tree once,
 * finds the six text nodes by walking it, places the component from a at a comment anchor, and
 * registers an effect. On each run the effect rewrites only the texts whose bits are set.
 * _renderNativeView builds a flat array of native views and only reads a.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
class UniOpenLocationPageSharedData : UniSharedDataPage {
  constructor(__uniScopeObj: Any, __uniOptions: UniSharedDataComponentOptions): super(__uniScopeObj, __uniOptions) {}
  override fun get_filename(): String = "uni_modules/uni-openLocation/pages/openLocation/openLocation.uvue"
  /**
   * Nullable and null until _setData receives key "a"; it is read once per render path and passed
   * to the component factory.
   */
  var a: UniSharedDataComponent? = null
  /**
   * The string keys start as "", so a render that runs before any _setData shows empty text
   * instead of failing.
   */
  var h: String = ""
  var l: String = ""
  var o: String = ""
  var q: String = ""
  var s: String = ""
  var u: String = ""
  /**
   * Each getter records a GET on its own key before returning the field, so any getter called
   * inside an effect makes that effect depend on that key.
   */
  fun get_a(r: VueReactivity): UniSharedDataComponent? {
    r.track(this, TrackOpTypes.GET, "a")
    return a
  }
  fun get_h(r: VueReactivity): String {
    r.track(this, TrackOpTypes.GET, "h")
    return h
  }
  fun get_l(r: VueReactivity): String {
    r.track(this, TrackOpTypes.GET, "l")
    return l
  }
  fun get_o(r: VueReactivity): String {
    r.track(this, TrackOpTypes.GET, "o")
    return o
  }
  fun get_q(r: VueReactivity): String {
    r.track(this, TrackOpTypes.GET, "q")
    return q
  }
  fun get_s(r: VueReactivity): String {
    r.track(this, TrackOpTypes.GET, "s")
    return s
  }
  fun get_u(r: VueReactivity): String {
    r.track(this, TrackOpTypes.GET, "u")
    return u
  }
  /**
   * Unknown keys are ignored. The string keys cast with as String, so a null or non-String value
   * throws before the field, the job queue or flag0 change. Each key owns one flag0 bit (a=1,
   * h=128, l=2048, o=16384, q=65536, s=262144, u=1048576), and the render effect tests that bit.
   */
  override fun _setData(__propName: String, __propValue: Any?) {
    when (__propName) {
      "a" -> { this.a = __propValue as UniSharedDataComponent?;this._queueJobs("a");this.set_flag0(this.get_flag0() or 1) }
      "h" -> { this.h = __propValue as String;this._queueJobs("h");this.set_flag0(this.get_flag0() or 128) }
      "l" -> { this.l = __propValue as String;this._queueJobs("l");this.set_flag0(this.get_flag0() or 2048) }
      "o" -> { this.o = __propValue as String;this._queueJobs("o");this.set_flag0(this.get_flag0() or 16384) }
      "q" -> { this.q = __propValue as String;this._queueJobs("q");this.set_flag0(this.get_flag0() or 65536) }
      "s" -> { this.s = __propValue as String;this._queueJobs("s");this.set_flag0(this.get_flag0() or 262144) }
      "u" -> { this.u = __propValue as String;this._queueJobs("u");this.set_flag0(this.get_flag0() or 1048576) }
    }
  }
  override fun _renderKotlinElement(): Any {
    val __uniPage = this.get_page()
    val __elementVueReactivity = get__elementVueReactivity()
    // The append order here defines sibling order: a root with three views. The first holds a
    // comment anchor and a text; the second holds a text wrapping a view and a text node; the
    // third holds a two-node text and a nested view. The walks after invoke depend on this exact
    // shape.
    val _container = elementFactory(__uniPage, fun(__uniPage: UniPage): Any {
      // Flattening is requested only when get_flatten() is exactly 1; for example, 0 or 2 both
      // give false.
      val rootView = __uniPage.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      run {
        val _view = __uniPage.createViewElement(false);
        run {
          // This empty comment is the anchor used later by setElementInsertionState, so the
          // component from a lands before the text in this first view.
          val _comment_anchor = __uniPage.createComment("");
          _view.appendChild(_comment_anchor)
        }
        
        run {
          val _text = __uniPage.createViewElement(false);
          run {
            val _text_textnode = __uniPage.createTextElement(false);
            _text.appendChild(_text_textnode)
          }
          
          run {
            _view.appendChild(_text)
          }
        }
        
        run {
          rootView.appendChild(_view)
        }
      }
      
      run {
        val _view = __uniPage.createViewElement(false);
        run {
          val _text = __uniPage.createViewElement(false);
          run {
            val _view = __uniPage.createViewElement(false);
            run {
              _text.appendChild(_view)
            }
            
            val _text_textnode = __uniPage.createTextElement(false);
            run {
              _text.appendChild(_text_textnode)
            }
            
          }
          
          run {
            _view.appendChild(_text)
          }
        }
        
        run {
          rootView.appendChild(_view)
        }
      }
      
      run {
        val _view = __uniPage.createViewElement(false);
        run {
          val _text = __uniPage.createViewElement(false);
          run {
            val _text_textnode = __uniPage.createTextElement(false);
            _text.appendChild(_text_textnode)
            val _text_textnode1 = __uniPage.createTextElement(false);
            _text.appendChild(_text_textnode1)
          }
          
          run {
            _view.appendChild(_text)
          }
        }
        
        val _view_1 = __uniPage.createViewElement(false);
        run {
          val _text = __uniPage.createViewElement(false);
          run {
            val _view = __uniPage.createViewElement(false);
            run {
              val _text_textnode = __uniPage.createTextElement(false);
              _view.appendChild(_text_textnode)
            }
            
            _text.appendChild(_view)
            val _text_textnode = __uniPage.createTextElement(false);
            run {
              _text.appendChild(_text_textnode)
            }
            
          }
          
          run {
            _view_1.appendChild(_text)
          }
        }
        
        run {
          _view.appendChild(_view_1)
        }
        
        run {
          rootView.appendChild(_view)
        }
      }
      
      return rootView;
    }, true)
    val _rootView = _container.invoke() as UniElement;
    // Each walk mirrors the factory's appends: childElement takes the first child and nextElement
    // the next sibling, so _view_2, _view_4 and the view after it are the root's three views in
    // order.
    val _view_2 = childElement(_rootView);
    val _view_3 = childElement(_view_2);
    // The first view's anchor is followed by its text element; _text_2 is that element's first
    // child, which will show h.
    val _text_2 = childElement(nextElement(_view_3));
    val _view_4 = nextElement(_view_2);
    // The second view's text wraps an inner view first, so _text_3 is the sibling after that inner
    // view, which will show l.
    val _view_5 = childElement(childElement(_view_4));
    val _text_3 = nextElement(_view_5);
    // _text_4 is the third view's first text element; its two children _text_5 and _text_6 will
    // show o and q.
    val _text_4 = childElement(nextElement(_view_4));
    val _text_5 = childElement(_text_4);
    val _text_6 = nextElement(_text_5);
    // This walk goes through the third view's nested view, then its text element, to reach the
    // inner view; that view's child and next sibling will show s and u.
    val _text_7 = childElement(childElement(nextElement(_text_4)));
    val _text_8 = childElement(_text_7);
    val _text_9 = nextElement(_text_7);
    // The insertion point must be set right before the component call, so that the component from
    // a goes into the first view at the anchor instead of at the end.
    setElementInsertionState(_view_2, _view_3)
    createElementComponentWithFallback(__uniPage, this.get_a(__elementVueReactivity))
    val _textnode_2 = childElement(_text_2);
    val _textnode_3 = childElement(_text_3);
    val _textnode_5 = childElement(_text_5);
    val _textnode_6 = childElement(_text_6);
    val _textnode_8 = childElement(_text_8);
    val _textnode_9 = childElement(_text_9);
    // Text is rewritten on a full update or when the key's bit is set in flag0; otherwise the key is only tracked.
    val __flag_ref = fun(__isChanged: Boolean): Unit {
      // A full update (__isChanged) writes all six texts. Otherwise only the keys whose bits are
      // set are rewritten; for example, flag0 = 128 or 2048 rewrites h and l only.
      if (__isChanged || this.get_flag0() and 128 != 0) {
        setElementText(_textnode_2, this.get_h(__elementVueReactivity))
      } else {
        // The getter is still called without writing, so h stays a tracked dependency and a later
        // change to h reruns this effect.
        this.get_h(__elementVueReactivity)
      }
      if (__isChanged || this.get_flag0() and 2048 != 0) {
        setElementText(_textnode_3, this.get_l(__elementVueReactivity))
      } else {
        this.get_l(__elementVueReactivity)
      }
      if (__isChanged || this.get_flag0() and 16384 != 0) {
        setElementText(_textnode_5, this.get_o(__elementVueReactivity))
      } else {
        this.get_o(__elementVueReactivity)
      }
      if (__isChanged || this.get_flag0() and 65536 != 0) {
        setElementText(_textnode_6, this.get_q(__elementVueReactivity))
      } else {
        this.get_q(__elementVueReactivity)
      }
      if (__isChanged || this.get_flag0() and 262144 != 0) {
        setElementText(_textnode_8, this.get_s(__elementVueReactivity))
      } else {
        this.get_s(__elementVueReactivity)
      }
      if (__isChanged || this.get_flag0() and 1048576 != 0) {
        setElementText(_textnode_9, this.get_u(__elementVueReactivity))
      } else {
        this.get_u(__elementVueReactivity)
      }
    }
    // renderElementEffect receives the closure that decides on each run whether to rewrite or only
    // track each text.
    renderElementEffect(__flag_ref)
    return _rootView
  }
  override fun _renderNativeView(): Any {
    val __uniPage = this.get_page()
    val __nativeViewVueReactivity = get__nativeViewVueReactivity()
    val _container_1 = nativeViewFactory(__uniPage, fun(__uniPage: UniPage): Array<UniNativeBaseView> {
      // Seventeen native views are made in one array: index 0 is the root (flattened only when
      // get_flatten() is 1), and text views sit at indices 3, 7, 10, 11, 15 and 16.
      val _r = arrayOf<UniNativeBaseView>(__uniPage.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1),__uniPage.createNativeView(false),__uniPage.createNativeView(false),__uniPage.createNativeTextView(false),__uniPage.createNativeView(false),__uniPage.createNativeView(false),__uniPage.createNativeView(false),__uniPage.createNativeTextView(false),__uniPage.createNativeView(false),__uniPage.createNativeView(false),__uniPage.createNativeTextView(false),__uniPage.createNativeTextView(false),__uniPage.createNativeView(false),__uniPage.createNativeView(false),__uniPage.createNativeView(false),__uniPage.createNativeTextView(false),__uniPage.createNativeTextView(false));
      return _r;
    }, true)
    val __v = _container_1.invoke() as Array<UniNativeBaseView>;
    val _rootView_1 = __v[0]
    val _view_6 = __v[1]
    val _text_10 = __v[2]
    val _text_11 = __v[3]
    val _text_12 = __v[4]
    val _view_7 = __v[5]
    val _view_8 = __v[6]
    val _text_13 = __v[7]
    val _view_9 = __v[8]
    val _view_10 = __v[9]
    val _text_14 = __v[10]
    val _text_15 = __v[11]
    val _view_11 = __v[12]
    val _text_16 = __v[13]
    val _text_17 = __v[14]
    val _view_12 = __v[15]
    val _text_18 = __v[16]
    // The only reactive read on this path is a, passed to the native component factory; none of
    // the six strings are read or written here.
    createNativeViewComponentWithFallback(__uniPage, this.get_a(__nativeViewVueReactivity))
    return _rootView_1
  }
}
