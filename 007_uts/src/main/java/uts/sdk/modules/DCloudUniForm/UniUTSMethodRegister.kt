/*
 * Routes calls from the script side of the _uni-form module to Kotlin objects, chosen by a numeric
 * method id. One lambda is registered with UTSBridge. On each call it compares methodId with 0
 * through 108 in turn, checks the argument count where the branch has a check, casts the entries
 * of args, and invokes the matching constructor, method or property on NativeInputView,
 * UniInputElement, NativeTextareaView or UniTextareaElement. Except in the two constructor
 * branches, args[0] is the receiver and the remaining entries are the parameters, so error
 * messages report args.size minus one. An id with no branch ends in a UTSError.
 */
package uts.sdk.modules.DCloudUniForm

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import java.lang.ref.WeakReference

/**
 * Holds no fields. The class exists only to carry the companion registration function, and
 * internal keeps it visible only inside this Kotlin module.
 */
internal class UniUTSMethodRegister {
  /**
   * A companion object lets the registration run without creating an UniUTSMethodRegister
   * instance.
   */
  companion object {
    /**
     * Registers a single dispatch lambda under the module name "_uni-form". Every method id of the
     * module is served by this one lambda rather than by a registration per method.
     */
    @UTSAutoRegister
    fun registerUTSMethod() {
      // Each branch leaves with return@registerUTSMethod or throws, so the branches never fall
      // into one another. What the bridge hands back is the value of that return: whatever the
      // called member returns, the property value for getters, and true for setters.
      UTSBridge.registerUTSMethod("_uni-form") { methodId: Number, args: Array<Any?> ->
        if(methodId.numberEquals(0)) {
          val parameterSize = args.size
          // The count is checked before any cast, so a wrong number of arguments gives a UTSError
          // naming the constructor instead of an index or cast exception. The message uses
          // args.size unchanged because no entry is a receiver, so a call with 24 entries reports
          // "got 24 parameters".
          if(parameterSize != 25) {
            throw UTSError("NativeInputView.constructor parameters length error, got " + args.size + " parameters")
          }
          // Entries 0 to 8 are cast to nullable types and may be null. From entry 9 on, the casts
          // are to non-null types, so a null there makes the cast throw, and so does a wrongly
          // typed value such as a String at position 12. The new view goes through
          // registerJavaScriptClassInstance, and that call's result is what the caller receives.
          return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(NativeInputView(args[0] as UniNativeViewElement,args[1] as String?,args[2] as String?,args[3] as String?,args[4] as String?,args[5] as String?,args[6] as String?,args[7] as String?,args[8] as String?,args[9] as String,args[10] as String,args[11] as Any,args[12] as Number,args[13] as Number,args[14] as Any,args[15] as Any,args[16] as Number,args[17] as String,args[18] as Any,args[19] as Any,args[20] as Any,args[21] as Any,args[22] as Number,args[23] as String,args[24] as Number))
        }
        
        // Ids 1 to 34 are instance calls on a NativeInputView held in args[0]. The count check
        // includes that receiver, so a call that sends only the receiver has args.size 1.
        if(methodId.numberEquals(1)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            // Subtracting one keeps the receiver out of the reported count. A call to
            // getKeyboardLogicalWindowHeight that sends one stray parameter arrives with args.size
            // 2 and is reported as "got 1 parameters".
            throw UTSError("NativeInputView.getKeyboardLogicalWindowHeight parameters length error, got " + (args.size - 1) + " parameters")
          }
          // The count check does not look at types. A receiver that is null, or of another class,
          // makes this cast throw instead of producing a UTSError.
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.getKeyboardLogicalWindowHeight()
        }
        
        // A keyboard height change arrives as two Number parameters after the receiver. That makes
        // exactly three entries, which the check requires.
        if(methodId.numberEquals(2)) {
          val parameterSize = args.size
          if(parameterSize != 3) {
            throw UTSError("NativeInputView.onKeyboardHeightChangedFromManager parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // The two numbers are passed on in the order they arrive, so the caller's order must
          // match the method's signature. Any Number subtype passes the cast, including fractional
          // values.
          return@registerUTSMethod instance.onKeyboardHeightChangedFromManager(args[1] as Number,args[2] as Number)
        }
        
        if(methodId.numberEquals(3)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeInputView.getValue parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // getValue is a method call here, while id 4 reads a property. Both hand their result
          // straight back to the caller.
          return@registerUTSMethod instance.getValue()
        }
        
        // Id 4 is reported under the name getEditText, but it is served by reading the editText
        // property of NativeInputView. The textarea counterpart at id 60 calls a getEditText
        // method instead.
        if(methodId.numberEquals(4)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeInputView.getEditText parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.editText
        }
        
        if(methodId.numberEquals(5)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateValue parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // updateValue needs a non-null String, so a null value from the caller fails the cast
          // before the view is reached.
          return@registerUTSMethod instance.updateValue(args[1] as String)
        }
        
        if(methodId.numberEquals(6)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateDisabled parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // Flags such as disabled are cast to Any rather than Boolean, so any non-null value gets
          // through this dispatcher. How the value is read as a flag is left to updateDisabled.
          // The same holds for updatePassword, updateAutoFocus, updateFocus, updateConfirmHold,
          // updateAdjustPosition and updateHoldKeyboard.
          return@registerUTSMethod instance.updateDisabled(args[1] as Any)
        }
        
        if(methodId.numberEquals(7)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateType parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // The input type is passed as the raw String. No check against a set of allowed values
          // happens here.
          return@registerUTSMethod instance.updateType(args[1] as String)
        }
        
        if(methodId.numberEquals(8)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updatePassword parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updatePassword(args[1] as Any)
        }
        
        if(methodId.numberEquals(9)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateMaxLength parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // maxLength arrives as a Number, and the cast accepts any subtype. Rounding, negative
          // values and fractions are left to updateMaxLength.
          return@registerUTSMethod instance.updateMaxLength(args[1] as Number)
        }
        
        if(methodId.numberEquals(10)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateCursorSpacing parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateCursorSpacing(args[1] as Number)
        }
        
        if(methodId.numberEquals(11)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateCursorColor parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // The cursor colour is forwarded as a String without parsing. A malformed colour
          // therefore reaches updateCursorColor unchanged.
          return@registerUTSMethod instance.updateCursorColor(args[1] as String)
        }
        
        if(methodId.numberEquals(12)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateAutoFocus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateAutoFocus(args[1] as Any)
        }
        
        if(methodId.numberEquals(13)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateFocus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateFocus(args[1] as Any)
        }
        
        if(methodId.numberEquals(14)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateConfirmType parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // The confirm type is a non-null String, so omitting it fails the cast. It is not
          // treated as optional the way the style ids 23 to 31 are.
          return@registerUTSMethod instance.updateConfirmType(args[1] as String)
        }
        
        if(methodId.numberEquals(15)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateConfirmHold parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateConfirmHold(args[1] as Any)
        }
        
        if(methodId.numberEquals(16)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateCursor parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // The cursor position and the two selection ends arrive as separate calls, one Number
          // each. Setting a selection range therefore takes ids 17 and 18, and each is dispatched
          // on its own with no link between them here.
          return@registerUTSMethod instance.updateCursor(args[1] as Number)
        }
        
        if(methodId.numberEquals(17)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateSelectionStart parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateSelectionStart(args[1] as Number)
        }
        
        if(methodId.numberEquals(18)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateSelectionEnd parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateSelectionEnd(args[1] as Number)
        }
        
        // beginUpdateBatch and endUpdateBatch take only the receiver. The dispatcher keeps no
        // record of open batches, so pairing each begin with an end is left to the caller and the
        // view.
        if(methodId.numberEquals(19)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeInputView.beginUpdateBatch parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.beginUpdateBatch()
        }
        
        if(methodId.numberEquals(20)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeInputView.endUpdateBatch parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.endUpdateBatch()
        }
        
        if(methodId.numberEquals(21)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateAdjustPosition parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateAdjustPosition(args[1] as Any)
        }
        
        if(methodId.numberEquals(22)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeInputView.updateHoldKeyboard parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          return@registerUTSMethod instance.updateHoldKeyboard(args[1] as Any)
        }
        
        // Ids 23 to 31 take an optional style value, so they branch on args.size instead of
        // requiring one fixed count. A size of 1 means the value was omitted, and null is passed
        // on. A size of 2 passes the sent value, which may itself be null because the cast is to
        // String?. For example, updateFontSize sent with no argument takes the first branch and
        // calls updateFontSize(null).
        if(methodId.numberEquals(23)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontSize(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontSize(args[1] as String?)
            }
            else -> {
              // Any other size ends here. Three entries are reported as "got 2 parameters", and an
              // empty args array as "got -1 parameters", because the subtraction assumes a
              // receiver.
              throw UTSError("NativeInputView.updateFontSize parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(24)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateColor(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              // As with font size, an omitted colour and an explicit null both reach updateColor
              // as null, so the view cannot tell the two apart.
              return@registerUTSMethod instance.updateColor(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateColor parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(25)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateLineHeight(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              // The line height stays a String at this point, so a unit-bearing value is forwarded
              // as written.
              return@registerUTSMethod instance.updateLineHeight(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateLineHeight parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(26)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateLetterSpacing(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateLetterSpacing(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateLetterSpacing parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(27)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontWeight(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontWeight(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateFontWeight parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(28)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontStyle(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontStyle(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateFontStyle parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(29)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontFamily(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateFontFamily(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateFontFamily parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(30)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateTextAlign(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateTextAlign(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateTextAlign parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(31)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateDirection(null)
            }
            2 -> {
              val instance = args[0] as NativeInputView
              return@registerUTSMethod instance.updateDirection(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeInputView.updateDirection parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        // Ids 32 and 33 handle touch focus. cacheEditorTouchEnd receives two Numbers after the
        // receiver, three entries in all.
        if(methodId.numberEquals(32)) {
          val parameterSize = args.size
          if(parameterSize != 3) {
            throw UTSError("NativeInputView.cacheEditorTouchEnd parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // Both numbers are forwarded unchanged, in the order received.
          return@registerUTSMethod instance.cacheEditorTouchEnd(args[1] as Number,args[2] as Number)
        }
        
        if(methodId.numberEquals(33)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeInputView.handlePageTouchEndFocus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // handlePageTouchEndFocus takes only the receiver. Any position it uses must already be
          // held by the view, because no coordinates are passed in this call.
          return@registerUTSMethod instance.handlePageTouchEndFocus()
        }
        
        if(methodId.numberEquals(34)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeInputView.destroy parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeInputView
          // After destroy, this dispatcher still accepts later calls carrying the same instance.
          // Nothing here removes it from the bridge or rejects further ids.
          return@registerUTSMethod instance.destroy()
        }
        
        // 获取getter
        if(methodId.numberEquals(35)) {
          // Ids 35 to 50 access UniInputElement properties in pairs. Odd ids read and even ids
          // write. These branches have no length check: args[0] is read directly, so an empty args
          // array throws an index exception rather than a UTSError.
          val instance = args[0] as UniInputElement
          // The getter returns the WeakReference itself, not the view it points to. Its referent
          // can already have been cleared when the caller uses it.
          return@registerUTSMethod instance.inputView
        }
        
        // 设置setter
        if(methodId.numberEquals(36)) {
          val instance = args[0] as UniInputElement
          // Generic type arguments are erased at runtime, so this cast only checks that args[1] is
          // a WeakReference or null. The type of its referent is not verified. A setter call
          // carrying only the receiver throws an index exception when it reads args[1].
          instance.inputView = args[1] as WeakReference<NativeInputView>?
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(37)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.tagName
        }
        
        // 设置setter
        if(methodId.numberEquals(38)) {
          val instance = args[0] as UniInputElement
          // tagName, nodeName, value, name and type take non-null Strings, so a null sent for any
          // of them fails the cast.
          instance.tagName = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(39)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.nodeName
        }
        
        // 设置setter
        if(methodId.numberEquals(40)) {
          val instance = args[0] as UniInputElement
          instance.nodeName = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(41)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.value
        }
        
        // 设置setter
        if(methodId.numberEquals(42)) {
          val instance = args[0] as UniInputElement
          // This writes the element's value property directly. Whether the change reaches the
          // native view is up to UniInputElement.
          instance.value = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(43)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.name
        }
        
        // 设置setter
        if(methodId.numberEquals(44)) {
          val instance = args[0] as UniInputElement
          instance.name = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(45)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.type
        }
        
        // 设置setter
        if(methodId.numberEquals(46)) {
          val instance = args[0] as UniInputElement
          instance.type = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(47)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.disabled
        }
        
        // 设置setter
        if(methodId.numberEquals(48)) {
          val instance = args[0] as UniInputElement
          // The disabled and autofocus setters need a real Boolean. Unlike the Any-typed view
          // updates at ids 6 and 12, a string such as "true" fails the cast here.
          instance.disabled = args[1] as Boolean
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(49)) {
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.autofocus
        }
        
        // 设置setter
        if(methodId.numberEquals(50)) {
          val instance = args[0] as UniInputElement
          instance.autofocus = args[1] as Boolean
          return@registerUTSMethod true
        }
        
        // Ids 51 to 55 are UniInputElement methods, and here the count checks return. getAttribute
        // takes one String name.
        if(methodId.numberEquals(51)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("UniInputElement.getAttribute parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.getAttribute(args[1] as String)
        }
        
        if(methodId.numberEquals(52)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("UniInputElement.getAnyAttribute parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniInputElement
          // getAnyAttribute takes the same single String name as getAttribute. Any difference
          // between them comes from UniInputElement, not from this dispatch.
          return@registerUTSMethod instance.getAnyAttribute(args[1] as String)
        }
        
        if(methodId.numberEquals(53)) {
          val parameterSize = args.size
          if(parameterSize != 3) {
            throw UTSError("UniInputElement.setAttribute parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniInputElement
          // setAttribute needs both the name and the value as non-null Strings. Values of other
          // types must be turned into strings before they cross the bridge.
          return@registerUTSMethod instance.setAttribute(args[1] as String,args[2] as String)
        }
        
        if(methodId.numberEquals(54)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("UniInputElement.focus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniInputElement
          // focus and blur take only the receiver and return whatever the element's method
          // returns.
          return@registerUTSMethod instance.focus()
        }
        
        if(methodId.numberEquals(55)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("UniInputElement.blur parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniInputElement
          return@registerUTSMethod instance.blur()
        }
        
        // Id 56 constructs a NativeTextareaView from the element alone. Unlike the 25-entry input
        // constructor at id 0, no other parameters are passed.
        if(methodId.numberEquals(56)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            // As at id 0, no entry is a receiver, so the count is reported unchanged. A call with
            // two entries reports "got 2 parameters".
            throw UTSError("NativeTextareaView.constructor parameters length error, got " + args.size + " parameters")
          }
          return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(NativeTextareaView(args[0] as UniNativeViewElement))
        }
        
        // Ids 57 to 89 repeat the NativeInputView calls for NativeTextareaView with the same
        // counts and casts. They have no type or password ids and add updateAutoHeight at id 72.
        if(methodId.numberEquals(57)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.getKeyboardLogicalWindowHeight parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.getKeyboardLogicalWindowHeight()
        }
        
        if(methodId.numberEquals(58)) {
          val parameterSize = args.size
          if(parameterSize != 3) {
            throw UTSError("NativeTextareaView.onKeyboardHeightChangedFromManager parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.onKeyboardHeightChangedFromManager(args[1] as Number,args[2] as Number)
        }
        
        if(methodId.numberEquals(59)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.getValue parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.getValue()
        }
        
        if(methodId.numberEquals(60)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.getEditText parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          // Unlike id 4, this calls a getEditText method on the view rather than reading a
          // property.
          return@registerUTSMethod instance.getEditText()
        }
        
        if(methodId.numberEquals(61)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateValue parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateValue(args[1] as String)
        }
        
        if(methodId.numberEquals(62)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateDisabled parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          // disabled is again cast to Any, so its interpretation is left to the textarea view. The
          // same holds for the other flag updates in this block.
          return@registerUTSMethod instance.updateDisabled(args[1] as Any)
        }
        
        if(methodId.numberEquals(63)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateMaxLength parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateMaxLength(args[1] as Number)
        }
        
        if(methodId.numberEquals(64)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateCursorSpacing parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateCursorSpacing(args[1] as Number)
        }
        
        if(methodId.numberEquals(65)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateCursorColor parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateCursorColor(args[1] as String)
        }
        
        if(methodId.numberEquals(66)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateAutoFocus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateAutoFocus(args[1] as Any)
        }
        
        if(methodId.numberEquals(67)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateFocus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateFocus(args[1] as Any)
        }
        
        if(methodId.numberEquals(68)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateConfirmType parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateConfirmType(args[1] as String)
        }
        
        if(methodId.numberEquals(69)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateConfirmHold parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateConfirmHold(args[1] as Any)
        }
        
        // The batch calls here behave as at ids 19 and 20: only the receiver is passed, and no
        // pairing is enforced by the dispatcher.
        if(methodId.numberEquals(70)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.beginUpdateBatch parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.beginUpdateBatch()
        }
        
        if(methodId.numberEquals(71)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.endUpdateBatch parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.endUpdateBatch()
        }
        
        if(methodId.numberEquals(72)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateAutoHeight parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          // The auto-height flag is cast to Any like the other textarea flags. Any non-null value
          // passes.
          return@registerUTSMethod instance.updateAutoHeight(args[1] as Any)
        }
        
        if(methodId.numberEquals(73)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateCursor parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateCursor(args[1] as Number)
        }
        
        if(methodId.numberEquals(74)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateSelectionStart parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateSelectionStart(args[1] as Number)
        }
        
        if(methodId.numberEquals(75)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateSelectionEnd parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateSelectionEnd(args[1] as Number)
        }
        
        if(methodId.numberEquals(76)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateAdjustPosition parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateAdjustPosition(args[1] as Any)
        }
        
        if(methodId.numberEquals(77)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("NativeTextareaView.updateHoldKeyboard parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.updateHoldKeyboard(args[1] as Any)
        }
        
        // Ids 78 to 86 follow the same optional-value rule as ids 23 to 31: one entry passes null,
        // and two entries pass the sent String or null.
        if(methodId.numberEquals(78)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontSize(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontSize(args[1] as String?)
            }
            else -> {
              // Counts other than 1 or 2 are reported minus the receiver, so an empty args array
              // yields "got -1 parameters".
              throw UTSError("NativeTextareaView.updateFontSize parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(79)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateColor(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateColor(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateColor parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(80)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateLineHeight(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateLineHeight(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateLineHeight parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(81)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateLetterSpacing(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateLetterSpacing(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateLetterSpacing parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(82)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontWeight(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontWeight(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateFontWeight parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(83)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontStyle(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontStyle(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateFontStyle parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(84)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontFamily(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateFontFamily(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateFontFamily parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(85)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateTextAlign(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateTextAlign(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateTextAlign parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        if(methodId.numberEquals(86)) {
          when(args.size) {
            1 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateDirection(null)
            }
            2 -> {
              val instance = args[0] as NativeTextareaView
              return@registerUTSMethod instance.updateDirection(args[1] as String?)
            }
            else -> {
              throw UTSError("NativeTextareaView.updateDirection parameters length error, got " + (args.size - 1) + " parameters")
            }
          }
        }
        
        // The touch-end coordinates arrive as two Numbers after the receiver. Exactly three
        // entries are required.
        if(methodId.numberEquals(87)) {
          val parameterSize = args.size
          if(parameterSize != 3) {
            throw UTSError("NativeTextareaView.cacheEditorTouchEnd parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.cacheEditorTouchEnd(args[1] as Number,args[2] as Number)
        }
        
        if(methodId.numberEquals(88)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.handlePageTouchEndFocus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          return@registerUTSMethod instance.handlePageTouchEndFocus()
        }
        
        if(methodId.numberEquals(89)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("NativeTextareaView.destroy parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as NativeTextareaView
          // As with the input view, destroy does not stop this dispatcher from accepting later ids
          // for the same instance.
          return@registerUTSMethod instance.destroy()
        }
        
        // 获取getter
        if(methodId.numberEquals(90)) {
          // Ids 90 to 103 access UniTextareaElement properties. Here even ids read and odd ids
          // write, the reverse of the UniInputElement block. As there, there is no length check.
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.textareaView
        }
        
        // 设置setter
        if(methodId.numberEquals(91)) {
          val instance = args[0] as UniTextareaElement
          // Erasure applies here as well: only WeakReference or null is checked, not the type of
          // the referent.
          instance.textareaView = args[1] as WeakReference<NativeTextareaView>?
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(92)) {
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.tagName
        }
        
        // 设置setter
        if(methodId.numberEquals(93)) {
          val instance = args[0] as UniTextareaElement
          instance.tagName = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(94)) {
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.nodeName
        }
        
        // 设置setter
        if(methodId.numberEquals(95)) {
          val instance = args[0] as UniTextareaElement
          instance.nodeName = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(96)) {
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.value
        }
        
        // 设置setter
        if(methodId.numberEquals(97)) {
          val instance = args[0] as UniTextareaElement
          instance.value = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(98)) {
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.name
        }
        
        // 设置setter
        if(methodId.numberEquals(99)) {
          val instance = args[0] as UniTextareaElement
          instance.name = args[1] as String
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(100)) {
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.disabled
        }
        
        // 设置setter
        if(methodId.numberEquals(101)) {
          val instance = args[0] as UniTextareaElement
          // disabled needs an actual Boolean, as on the input element.
          instance.disabled = args[1] as Boolean
          return@registerUTSMethod true
        }
        
        // 获取getter
        if(methodId.numberEquals(102)) {
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.autofocus
        }
        
        // 设置setter
        if(methodId.numberEquals(103)) {
          val instance = args[0] as UniTextareaElement
          instance.autofocus = args[1] as Boolean
          return@registerUTSMethod true
        }
        
        // Ids 104 to 108 are UniTextareaElement methods with the same counts and casts as ids 51
        // to 55.
        if(methodId.numberEquals(104)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("UniTextareaElement.getAttribute parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.getAttribute(args[1] as String)
        }
        
        if(methodId.numberEquals(105)) {
          val parameterSize = args.size
          if(parameterSize != 2) {
            throw UTSError("UniTextareaElement.getAnyAttribute parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.getAnyAttribute(args[1] as String)
        }
        
        if(methodId.numberEquals(106)) {
          val parameterSize = args.size
          if(parameterSize != 3) {
            throw UTSError("UniTextareaElement.setAttribute parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniTextareaElement
          // Both the attribute name and the value must be non-null Strings.
          return@registerUTSMethod instance.setAttribute(args[1] as String,args[2] as String)
        }
        
        if(methodId.numberEquals(107)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("UniTextareaElement.focus parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.focus()
        }
        
        if(methodId.numberEquals(108)) {
          val parameterSize = args.size
          if(parameterSize != 1) {
            throw UTSError("UniTextareaElement.blur parameters length error, got " + (args.size - 1) + " parameters")
          }
          val instance = args[0] as UniTextareaElement
          return@registerUTSMethod instance.blur()
        }
        // This is reached only when no id from 0 to 108 matched, including a fractional or
        // out-of-range id. Ids are tested one after another, so a new id needs its own branch
        // before this throw. toString(10) renders the Number in base 10, so id 109 yields
        // "methodId 109 not found in module _uni-form".
        throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-form")
      }
    }
    
  }
}
