// Stand-ins for the uni-app x host's page-side types that UniPage names: the dialog page, element and native-view kinds, options and events; type-only, as no built code reads their members.
package io.dcloud.uniappxv.runtime

interface UniDialogPage : UniPage

interface UniBodyElement : UniElement
interface UniTextElement : UniElement
interface UniViewElement : UniElement
interface UniImageElement : UniElement
interface UniScrollViewElement : UniElement
interface UniStickySectionElement : UniElement
interface UniStickyHeaderElement : UniElement
interface UniRichTextNativeElement : UniElement
interface UniNestedScrollHeaderElement : UniElement
interface UniNestedScrollBodyElement : UniElement
interface UniCommentElement : UniElement

interface UniNativeView : UniNativeBaseView
interface UniNativeImageView : UniNativeBaseView
interface UniNativeTextView : UniNativeBaseView
interface UniNativeStickyHeaderView : UniNativeBaseView
interface UniNativeCustomView : UniNativeBaseView
interface UniNativeScrollView : UniNativeBaseView
interface UniNativeRichTextNativeView : UniNativeBaseView

interface UniTextLayout
interface UniSafeAreaInsets
/** Where the page body lies in the page, in the page's px. */
class UniPageBody(val top: Number, val bottom: Number, val height: Number)
interface LayoutCallback
interface UniTouchEvent
interface UniPageEvent
interface UniPagePerformanceTiming
interface UniPagePerformanceRenderTiming

open class UniNativeScrollViewOptions
open class NativeLoadFontFaceOptions
open class ViewToTempFilePathOptions
open class TakeSnapshotOptions
