/*
 * Turns a class name sent from native code into a new shared-data object by matching the name
 * against a fixed set of string literals and calling that class's constructor. Names ending in
 * PageSharedData get the page id or scope argument as it is, plus the options. Component classes
 * and the numbered VFor classes need it as a UniSharedDataPage and cast it first, and the VFor
 * classes do not receive the options. A name that matches no branch yields null, and the factory
 * keeps no state between calls.
 */
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniapp.extapi.UniActionSheetPageSharedData
import io.dcloud.uniapp.extapi.UniActionSheetPageSharedData_VFor0
import io.dcloud.uniapp.extapi.UniAdComponentSharedData
import io.dcloud.uniapp.extapi.UniButtonComponentSharedData
import io.dcloud.uniapp.extapi.UniCameraComponentSharedData
import io.dcloud.uniapp.extapi.UniCanvasComponentSharedData
import io.dcloud.uniapp.extapi.UniCheckboxComponentSharedData
import io.dcloud.uniapp.extapi.UniCheckboxGroupComponentSharedData
import io.dcloud.uniapp.extapi.UniChooseLocationPageSharedData
import io.dcloud.uniapp.extapi.UniChooseLocationPageSharedData_VFor0
import io.dcloud.uniapp.extapi.UniDanmakuComponentSharedData
import io.dcloud.uniapp.extapi.UniDanmakuComponentSharedData_VFor0
import io.dcloud.uniapp.extapi.UniEditorComponentSharedData
import io.dcloud.uniapp.extapi.UniFlowItemComponentSharedData
import io.dcloud.uniapp.extapi.UniFormComponentSharedData
import io.dcloud.uniapp.extapi.UniInputComponentSharedData
import io.dcloud.uniapp.extapi.UniLabelComponentSharedData
import io.dcloud.uniapp.extapi.UniListItemComponentSharedData
import io.dcloud.uniapp.extapi.UniListViewComponentSharedData
import io.dcloud.uniapp.extapi.UniLivePlayerComponentSharedData
import io.dcloud.uniapp.extapi.UniLivePusherComponentSharedData
import io.dcloud.uniapp.extapi.UniLoadingComponentSharedData
import io.dcloud.uniapp.extapi.UniMapComponentSharedData
import io.dcloud.uniapp.extapi.UniMatchMediaComponentSharedData
import io.dcloud.uniapp.extapi.UniNavigatorComponentSharedData
import io.dcloud.uniapp.extapi.UniOpenLocationPageSharedData
import io.dcloud.uniapp.extapi.UniPageContainerComponentSharedData
import io.dcloud.uniapp.extapi.UniPickerComponentSharedData
import io.dcloud.uniapp.extapi.UniPickerPageSharedData
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor0
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor1
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor2
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor3
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor4
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor5
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor6
import io.dcloud.uniapp.extapi.UniPickerPageSharedData_VFor7
import io.dcloud.uniapp.extapi.UniPickerViewColumnComponentSharedData
import io.dcloud.uniapp.extapi.UniPickerViewComponentSharedData
import io.dcloud.uniapp.extapi.UniPreviewImagePageSharedData
import io.dcloud.uniapp.extapi.UniPreviewImagePageSharedData_VFor0
import io.dcloud.uniapp.extapi.UniPreviewImagePageSharedData_VFor1
import io.dcloud.uniapp.extapi.UniProgressComponentSharedData
import io.dcloud.uniapp.extapi.UniRadioComponentSharedData
import io.dcloud.uniapp.extapi.UniRadioGroupComponentSharedData
import io.dcloud.uniapp.extapi.UniRichTextComponentSharedData
import io.dcloud.uniapp.extapi.UniScanCodePageSharedData
import io.dcloud.uniapp.extapi.UniScanCodePageSharedData_VFor0
import io.dcloud.uniapp.extapi.UniShowLoadingPageSharedData
import io.dcloud.uniapp.extapi.UniSliderComponentSharedData
import io.dcloud.uniapp.extapi.UniStickyHeaderComponentSharedData
import io.dcloud.uniapp.extapi.UniStickySectionComponentSharedData
import io.dcloud.uniapp.extapi.UniSwiperComponentSharedData
import io.dcloud.uniapp.extapi.UniSwiperComponentSharedData_VFor0
import io.dcloud.uniapp.extapi.UniSwiperItemComponentSharedData
import io.dcloud.uniapp.extapi.UniSwitchComponentSharedData
import io.dcloud.uniapp.extapi.UniTextareaComponentSharedData
import io.dcloud.uniapp.extapi.UniUniModalPageSharedData
import io.dcloud.uniapp.extapi.UniUniPreviewImageItemComponentSharedData
import io.dcloud.uniapp.extapi.UniVerifyTemplatePagePageSharedData
import io.dcloud.uniapp.extapi.UniVerifyWebPagePageSharedData
import io.dcloud.uniapp.extapi.UniVideoComponentSharedData
import io.dcloud.uniapp.extapi.UniWaterflowComponentSharedData
import io.dcloud.uniapp.extapi.UniWebViewComponentSharedData

/**
 * The class itself has no fields or instance methods, so callers only ever use the companion
 * function.
 */
class ExtApiSharedDataNativeFactory {
  companion object {
    /**
     * JvmStatic exposes createFromNative as a static method of the class to Java callers. The
     * class name must match a literal exactly, case included, so a name with a package prefix or a
     * different spelling falls through to null.
     */
    @JvmStatic
    fun createFromNative(className: String, pageIdOrScope: Any, options: UniSharedDataComponentOptions): UniSharedData? {
      // Each matching branch returns straight out of the function, so the value of the when
      // expression is only used when no branch matches and it yields null.
      return when (className) {
        "UniVerifyTemplatePagePageSharedData" -> {
          // Page-level classes receive pageIdOrScope untyped as Any, so no cast can fail here, and
          // whatever kinds of value they accept is decided by their own constructors.
          return UniVerifyTemplatePagePageSharedData(pageIdOrScope, options);
        }
        
        "UniUniModalPageSharedData" -> {
          return UniUniModalPageSharedData(pageIdOrScope, options);
        }
        
        "UniPageContainerComponentSharedData" -> {
          // Component classes require a UniSharedDataPage. The as cast throws ClassCastException
          // when the caller passes anything else, for example a plain page id string, so a wrong
          // argument raises an error here instead of producing null.
          return UniPageContainerComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniPreviewImagePageSharedData" -> {
          // Same untyped pass-through as the other page-level classes. The two preview image VFor
          // classes further down get the cast page instead.
          return UniPreviewImagePageSharedData(pageIdOrScope, options);
        }
        
        "UniVerifyWebPagePageSharedData" -> {
          return UniVerifyWebPagePageSharedData(pageIdOrScope, options);
        }
        
        "UniStickyHeaderComponentSharedData" -> {
          return UniStickyHeaderComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniSliderComponentSharedData" -> {
          // Example: the name "UniSliderComponentSharedData" with a UniSharedDataPage p and
          // options o returns UniSliderComponentSharedData(p, o). The same name with the string
          // "p1" throws at the cast.
          return UniSliderComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniFormComponentSharedData" -> {
          return UniFormComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniRichTextComponentSharedData" -> {
          return UniRichTextComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniStickySectionComponentSharedData" -> {
          return UniStickySectionComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniCheckboxComponentSharedData" -> {
          return UniCheckboxComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniChooseLocationPageSharedData_VFor0" -> {
          // VFor classes are built from the cast page alone, and the options argument is ignored
          // for them. This one sits beside UniChooseLocationPageSharedData, which takes the
          // untyped value together with options.
          return UniChooseLocationPageSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniWebViewComponentSharedData" -> {
          return UniWebViewComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniOpenLocationPageSharedData" -> {
          // Page-level again, so the argument is not checked against UniSharedDataPage.
          return UniOpenLocationPageSharedData(pageIdOrScope, options);
        }
        
        "UniSwitchComponentSharedData" -> {
          return UniSwitchComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniSwiperComponentSharedData" -> {
          // The swiper component gets the options, while its companion
          // UniSwiperComponentSharedData_VFor0 is built from the page only.
          return UniSwiperComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniRadioGroupComponentSharedData" -> {
          return UniRadioGroupComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniListItemComponentSharedData" -> {
          return UniListItemComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniLoadingComponentSharedData" -> {
          return UniLoadingComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniListViewComponentSharedData" -> {
          return UniListViewComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniActionSheetPageSharedData_VFor0" -> {
          // Built from the cast page only, unlike UniActionSheetPageSharedData, which takes the
          // untyped argument and the options.
          return UniActionSheetPageSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData" -> {
          // The picker page takes the untyped argument. Its eight VFor classes, numbered 0 to 7,
          // each need their own branch below and receive the cast page.
          return UniPickerPageSharedData(pageIdOrScope, options);
        }
        
        "UniUniPreviewImageItemComponentSharedData" -> {
          return UniUniPreviewImageItemComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniDanmakuComponentSharedData_VFor0" -> {
          // Like every VFor branch, this needs a UniSharedDataPage and drops the options.
          // UniDanmakuComponentSharedData itself is created with options in a separate branch.
          return UniDanmakuComponentSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniSwiperComponentSharedData_VFor0" -> {
          return UniSwiperComponentSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniProgressComponentSharedData" -> {
          return UniProgressComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniRadioComponentSharedData" -> {
          return UniRadioComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniScanCodePageSharedData" -> {
          // Page-level, so the untyped argument is passed through. UniScanCodePageSharedData_VFor0
          // instead casts it to a page.
          return UniScanCodePageSharedData(pageIdOrScope, options);
        }
        
        "UniActionSheetPageSharedData" -> {
          return UniActionSheetPageSharedData(pageIdOrScope, options);
        }
        
        "UniPickerComponentSharedData" -> {
          return UniPickerComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniVideoComponentSharedData" -> {
          return UniVideoComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniMatchMediaComponentSharedData" -> {
          return UniMatchMediaComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniLivePlayerComponentSharedData" -> {
          return UniLivePlayerComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniCheckboxGroupComponentSharedData" -> {
          return UniCheckboxGroupComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniCanvasComponentSharedData" -> {
          return UniCanvasComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniShowLoadingPageSharedData" -> {
          // Page-level branch, with no cast and with the options forwarded.
          return UniShowLoadingPageSharedData(pageIdOrScope, options);
        }
        
        "UniLabelComponentSharedData" -> {
          return UniLabelComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniButtonComponentSharedData" -> {
          return UniButtonComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniMapComponentSharedData" -> {
          return UniMapComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniTextareaComponentSharedData" -> {
          return UniTextareaComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniSwiperItemComponentSharedData" -> {
          return UniSwiperItemComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniPickerViewComponentSharedData" -> {
          return UniPickerViewComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniScanCodePageSharedData_VFor0" -> {
          // Built from the cast page only, while its page class takes the untyped value and the
          // options.
          return UniScanCodePageSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniLivePusherComponentSharedData" -> {
          return UniLivePusherComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniDanmakuComponentSharedData" -> {
          return UniDanmakuComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniInputComponentSharedData" -> {
          return UniInputComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniFlowItemComponentSharedData" -> {
          return UniFlowItemComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniChooseLocationPageSharedData" -> {
          // Page-level branch, so the untyped argument and the options are passed to the
          // constructor.
          return UniChooseLocationPageSharedData(pageIdOrScope, options);
        }
        
        "UniWaterflowComponentSharedData" -> {
          return UniWaterflowComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniAdComponentSharedData" -> {
          return UniAdComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniNavigatorComponentSharedData" -> {
          return UniNavigatorComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniEditorComponentSharedData" -> {
          return UniEditorComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniPickerViewColumnComponentSharedData" -> {
          return UniPickerViewColumnComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniCameraComponentSharedData" -> {
          return UniCameraComponentSharedData(pageIdOrScope as UniSharedDataPage, options);
        }
        
        "UniPickerPageSharedData_VFor0" -> {
          // Picker VFor indices 0 to 7 are separate literals, so supporting another index needs
          // its own branch and import. A name such as "UniPickerPageSharedData_VFor8" returns
          // null.
          return UniPickerPageSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor1" -> {
          return UniPickerPageSharedData_VFor1(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor2" -> {
          return UniPickerPageSharedData_VFor2(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor3" -> {
          return UniPickerPageSharedData_VFor3(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor4" -> {
          return UniPickerPageSharedData_VFor4(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor5" -> {
          return UniPickerPageSharedData_VFor5(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor6" -> {
          return UniPickerPageSharedData_VFor6(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPickerPageSharedData_VFor7" -> {
          return UniPickerPageSharedData_VFor7(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPreviewImagePageSharedData_VFor0" -> {
          // The two preview image VFor classes cast the argument to a page and take no options,
          // which differs from the untyped call used for UniPreviewImagePageSharedData.
          return UniPreviewImagePageSharedData_VFor0(pageIdOrScope as UniSharedDataPage);
        }
        
        "UniPreviewImagePageSharedData_VFor1" -> {
          // Last matching branch. Any name not listed above continues to the else case and the
          // caller receives null.
          return UniPreviewImagePageSharedData_VFor1(pageIdOrScope as UniSharedDataPage);
        }
        
        else -> null
      }
    }
  }
}
