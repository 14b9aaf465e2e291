/*
 * Registers the bundled modules in two passes over one fixed list of 54 module singletons.
 * registerAll first reads each module's static INSTANCE field, keeps it in a local and calls
 * registerComponents. It then walks the same locals again in the same order and calls
 * registerMethods. As a result, all 54 registerComponents calls return before the first
 * registerMethods call starts. The class keeps no state of its own; the only objects it touches
 * are the modules' INSTANCE singletons.
 */
package io.dcloud.uts.generated;

import io.dcloud.uts.generated.module.IoDcloudUniGetNetworkTypeAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUniGetlocationAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsImageAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsPromptAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniActionSheetAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniArrayBufferToBase64AutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniCanvasDom2AutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniChooseMediaAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniCreateInnerAudioContextAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniDialogPageAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniEventAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniExitAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniFileSystemManagerAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniFormAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniGetAppAuthorizeSettingAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniGetAppBaseInfoAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniGetDeviceInfoAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniGetProviderAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniGetSystemInfoAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniLoadingAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniMakePhoneCallAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniNetworkAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniOauthAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniPreviewImageAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniRecorderAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniRpx2pxAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniScreenBrightnessAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniShareAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniShowLoadingAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniStorageAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniVibrateAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniVideoAutoRegister;
import io.dcloud.uts.generated.module.IoDcloudUtsUniWeixinCommonAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesAdToastFilterAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesAlbumSaveAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesApkInstallAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesAppMoveToBackgroundAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesAutoBookkeepingAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesDeepLinkAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesDesktopWidgetAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesDeviceInfoAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesDeviceReportAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesFlutterLegacyStorageAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesInstalledAppReportAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesJingshaNativeTimeWheelAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesJingshaStatisticsNativeChartAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesJingshaTextareaTightAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesKuyingAdAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesPrivacyComplianceAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesSystemFontLockAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesSystemLocationSettingsAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesUniMapTencentAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesUniWebViewAutoRegister;
import io.dcloud.uts.generated.module.UtsSdkModulesUtsOpenSchemaAutoRegister;

public final class StaticUTSAutoRegister {
    /**
     * Private and empty so the class cannot be instantiated from outside; it is used only through
     * the static registerAll.
     */
    private StaticUTSAutoRegister() {
    }

    /**
     * Has no try, catch, guard or synchronization. An exception from any call ends registerAll at
     * that point, and later modules are skipped for that pass. A throw during the first pass means
     * no registerMethods call runs at all. Calling it twice runs both passes again on the same
     * singletons. Adding a module takes an import, an INSTANCE read plus registerComponents call
     * in the first pass, and a registerMethods call at the matching position in the second pass.
     */
    public static void registerAll() {
        // First pass. Each INSTANCE field is read once; the local keeps that reference so the
        // second pass calls registerMethods on the same object without reading the field again.
        IoDcloudUniGetNetworkTypeAutoRegister ioDcloudUniGetNetworkTypeAutoRegister = IoDcloudUniGetNetworkTypeAutoRegister.INSTANCE;
        ioDcloudUniGetNetworkTypeAutoRegister.registerComponents();
        IoDcloudUniGetlocationAutoRegister ioDcloudUniGetlocationAutoRegister = IoDcloudUniGetlocationAutoRegister.INSTANCE;
        ioDcloudUniGetlocationAutoRegister.registerComponents();
        IoDcloudUtsImageAutoRegister ioDcloudUtsImageAutoRegister = IoDcloudUtsImageAutoRegister.INSTANCE;
        ioDcloudUtsImageAutoRegister.registerComponents();
        IoDcloudUtsPromptAutoRegister ioDcloudUtsPromptAutoRegister = IoDcloudUtsPromptAutoRegister.INSTANCE;
        ioDcloudUtsPromptAutoRegister.registerComponents();
        IoDcloudUtsUniActionSheetAutoRegister ioDcloudUtsUniActionSheetAutoRegister = IoDcloudUtsUniActionSheetAutoRegister.INSTANCE;
        ioDcloudUtsUniActionSheetAutoRegister.registerComponents();
        IoDcloudUtsUniArrayBufferToBase64AutoRegister ioDcloudUtsUniArrayBufferToBase64AutoRegister = IoDcloudUtsUniArrayBufferToBase64AutoRegister.INSTANCE;
        ioDcloudUtsUniArrayBufferToBase64AutoRegister.registerComponents();
        IoDcloudUtsUniCanvasDom2AutoRegister ioDcloudUtsUniCanvasDom2AutoRegister = IoDcloudUtsUniCanvasDom2AutoRegister.INSTANCE;
        ioDcloudUtsUniCanvasDom2AutoRegister.registerComponents();
        IoDcloudUtsUniChooseMediaAutoRegister ioDcloudUtsUniChooseMediaAutoRegister = IoDcloudUtsUniChooseMediaAutoRegister.INSTANCE;
        ioDcloudUtsUniChooseMediaAutoRegister.registerComponents();
        IoDcloudUtsUniCreateInnerAudioContextAutoRegister ioDcloudUtsUniCreateInnerAudioContextAutoRegister = IoDcloudUtsUniCreateInnerAudioContextAutoRegister.INSTANCE;
        ioDcloudUtsUniCreateInnerAudioContextAutoRegister.registerComponents();
        IoDcloudUtsUniDialogPageAutoRegister ioDcloudUtsUniDialogPageAutoRegister = IoDcloudUtsUniDialogPageAutoRegister.INSTANCE;
        ioDcloudUtsUniDialogPageAutoRegister.registerComponents();
        IoDcloudUtsUniEventAutoRegister ioDcloudUtsUniEventAutoRegister = IoDcloudUtsUniEventAutoRegister.INSTANCE;
        ioDcloudUtsUniEventAutoRegister.registerComponents();
        IoDcloudUtsUniExitAutoRegister ioDcloudUtsUniExitAutoRegister = IoDcloudUtsUniExitAutoRegister.INSTANCE;
        ioDcloudUtsUniExitAutoRegister.registerComponents();
        IoDcloudUtsUniFileSystemManagerAutoRegister ioDcloudUtsUniFileSystemManagerAutoRegister = IoDcloudUtsUniFileSystemManagerAutoRegister.INSTANCE;
        ioDcloudUtsUniFileSystemManagerAutoRegister.registerComponents();
        IoDcloudUtsUniFormAutoRegister ioDcloudUtsUniFormAutoRegister = IoDcloudUtsUniFormAutoRegister.INSTANCE;
        ioDcloudUtsUniFormAutoRegister.registerComponents();
        IoDcloudUtsUniGetAppAuthorizeSettingAutoRegister ioDcloudUtsUniGetAppAuthorizeSettingAutoRegister = IoDcloudUtsUniGetAppAuthorizeSettingAutoRegister.INSTANCE;
        ioDcloudUtsUniGetAppAuthorizeSettingAutoRegister.registerComponents();
        IoDcloudUtsUniGetAppBaseInfoAutoRegister ioDcloudUtsUniGetAppBaseInfoAutoRegister = IoDcloudUtsUniGetAppBaseInfoAutoRegister.INSTANCE;
        ioDcloudUtsUniGetAppBaseInfoAutoRegister.registerComponents();
        IoDcloudUtsUniGetDeviceInfoAutoRegister ioDcloudUtsUniGetDeviceInfoAutoRegister = IoDcloudUtsUniGetDeviceInfoAutoRegister.INSTANCE;
        ioDcloudUtsUniGetDeviceInfoAutoRegister.registerComponents();
        IoDcloudUtsUniGetProviderAutoRegister ioDcloudUtsUniGetProviderAutoRegister = IoDcloudUtsUniGetProviderAutoRegister.INSTANCE;
        ioDcloudUtsUniGetProviderAutoRegister.registerComponents();
        IoDcloudUtsUniGetSystemInfoAutoRegister ioDcloudUtsUniGetSystemInfoAutoRegister = IoDcloudUtsUniGetSystemInfoAutoRegister.INSTANCE;
        ioDcloudUtsUniGetSystemInfoAutoRegister.registerComponents();
        IoDcloudUtsUniLoadingAutoRegister ioDcloudUtsUniLoadingAutoRegister = IoDcloudUtsUniLoadingAutoRegister.INSTANCE;
        ioDcloudUtsUniLoadingAutoRegister.registerComponents();
        IoDcloudUtsUniMakePhoneCallAutoRegister ioDcloudUtsUniMakePhoneCallAutoRegister = IoDcloudUtsUniMakePhoneCallAutoRegister.INSTANCE;
        ioDcloudUtsUniMakePhoneCallAutoRegister.registerComponents();
        IoDcloudUtsUniNetworkAutoRegister ioDcloudUtsUniNetworkAutoRegister = IoDcloudUtsUniNetworkAutoRegister.INSTANCE;
        ioDcloudUtsUniNetworkAutoRegister.registerComponents();
        IoDcloudUtsUniOauthAutoRegister ioDcloudUtsUniOauthAutoRegister = IoDcloudUtsUniOauthAutoRegister.INSTANCE;
        ioDcloudUtsUniOauthAutoRegister.registerComponents();
        IoDcloudUtsUniPreviewImageAutoRegister ioDcloudUtsUniPreviewImageAutoRegister = IoDcloudUtsUniPreviewImageAutoRegister.INSTANCE;
        ioDcloudUtsUniPreviewImageAutoRegister.registerComponents();
        IoDcloudUtsUniRecorderAutoRegister ioDcloudUtsUniRecorderAutoRegister = IoDcloudUtsUniRecorderAutoRegister.INSTANCE;
        ioDcloudUtsUniRecorderAutoRegister.registerComponents();
        IoDcloudUtsUniRpx2pxAutoRegister ioDcloudUtsUniRpx2pxAutoRegister = IoDcloudUtsUniRpx2pxAutoRegister.INSTANCE;
        ioDcloudUtsUniRpx2pxAutoRegister.registerComponents();
        IoDcloudUtsUniScreenBrightnessAutoRegister ioDcloudUtsUniScreenBrightnessAutoRegister = IoDcloudUtsUniScreenBrightnessAutoRegister.INSTANCE;
        ioDcloudUtsUniScreenBrightnessAutoRegister.registerComponents();
        IoDcloudUtsUniShareAutoRegister ioDcloudUtsUniShareAutoRegister = IoDcloudUtsUniShareAutoRegister.INSTANCE;
        ioDcloudUtsUniShareAutoRegister.registerComponents();
        IoDcloudUtsUniShowLoadingAutoRegister ioDcloudUtsUniShowLoadingAutoRegister = IoDcloudUtsUniShowLoadingAutoRegister.INSTANCE;
        ioDcloudUtsUniShowLoadingAutoRegister.registerComponents();
        IoDcloudUtsUniStorageAutoRegister ioDcloudUtsUniStorageAutoRegister = IoDcloudUtsUniStorageAutoRegister.INSTANCE;
        ioDcloudUtsUniStorageAutoRegister.registerComponents();
        IoDcloudUtsUniVibrateAutoRegister ioDcloudUtsUniVibrateAutoRegister = IoDcloudUtsUniVibrateAutoRegister.INSTANCE;
        ioDcloudUtsUniVibrateAutoRegister.registerComponents();
        IoDcloudUtsUniVideoAutoRegister ioDcloudUtsUniVideoAutoRegister = IoDcloudUtsUniVideoAutoRegister.INSTANCE;
        ioDcloudUtsUniVideoAutoRegister.registerComponents();
        IoDcloudUtsUniWeixinCommonAutoRegister ioDcloudUtsUniWeixinCommonAutoRegister = IoDcloudUtsUniWeixinCommonAutoRegister.INSTANCE;
        // Last of the 33 IoDcloud-named modules. Within each pass, entries follow ASCII order of
        // class name, so GetNetworkType, with an upper-case N, comes before Getlocation. The
        // import list uses the same order.
        ioDcloudUtsUniWeixinCommonAutoRegister.registerComponents();
        // Start of the 21 UtsSdkModules-named modules, from AdToastFilter through UtsOpenSchema.
        // They are handled exactly like the group above, and the two groups do not interleave in
        // either pass.
        UtsSdkModulesAdToastFilterAutoRegister utsSdkModulesAdToastFilterAutoRegister = UtsSdkModulesAdToastFilterAutoRegister.INSTANCE;
        utsSdkModulesAdToastFilterAutoRegister.registerComponents();
        UtsSdkModulesAlbumSaveAutoRegister utsSdkModulesAlbumSaveAutoRegister = UtsSdkModulesAlbumSaveAutoRegister.INSTANCE;
        utsSdkModulesAlbumSaveAutoRegister.registerComponents();
        UtsSdkModulesApkInstallAutoRegister utsSdkModulesApkInstallAutoRegister = UtsSdkModulesApkInstallAutoRegister.INSTANCE;
        utsSdkModulesApkInstallAutoRegister.registerComponents();
        UtsSdkModulesAppMoveToBackgroundAutoRegister utsSdkModulesAppMoveToBackgroundAutoRegister = UtsSdkModulesAppMoveToBackgroundAutoRegister.INSTANCE;
        utsSdkModulesAppMoveToBackgroundAutoRegister.registerComponents();
        UtsSdkModulesAutoBookkeepingAutoRegister utsSdkModulesAutoBookkeepingAutoRegister = UtsSdkModulesAutoBookkeepingAutoRegister.INSTANCE;
        utsSdkModulesAutoBookkeepingAutoRegister.registerComponents();
        UtsSdkModulesDeepLinkAutoRegister utsSdkModulesDeepLinkAutoRegister = UtsSdkModulesDeepLinkAutoRegister.INSTANCE;
        utsSdkModulesDeepLinkAutoRegister.registerComponents();
        UtsSdkModulesDesktopWidgetAutoRegister utsSdkModulesDesktopWidgetAutoRegister = UtsSdkModulesDesktopWidgetAutoRegister.INSTANCE;
        utsSdkModulesDesktopWidgetAutoRegister.registerComponents();
        UtsSdkModulesDeviceInfoAutoRegister utsSdkModulesDeviceInfoAutoRegister = UtsSdkModulesDeviceInfoAutoRegister.INSTANCE;
        utsSdkModulesDeviceInfoAutoRegister.registerComponents();
        UtsSdkModulesDeviceReportAutoRegister utsSdkModulesDeviceReportAutoRegister = UtsSdkModulesDeviceReportAutoRegister.INSTANCE;
        utsSdkModulesDeviceReportAutoRegister.registerComponents();
        UtsSdkModulesFlutterLegacyStorageAutoRegister utsSdkModulesFlutterLegacyStorageAutoRegister = UtsSdkModulesFlutterLegacyStorageAutoRegister.INSTANCE;
        utsSdkModulesFlutterLegacyStorageAutoRegister.registerComponents();
        UtsSdkModulesInstalledAppReportAutoRegister utsSdkModulesInstalledAppReportAutoRegister = UtsSdkModulesInstalledAppReportAutoRegister.INSTANCE;
        utsSdkModulesInstalledAppReportAutoRegister.registerComponents();
        UtsSdkModulesJingshaNativeTimeWheelAutoRegister utsSdkModulesJingshaNativeTimeWheelAutoRegister = UtsSdkModulesJingshaNativeTimeWheelAutoRegister.INSTANCE;
        utsSdkModulesJingshaNativeTimeWheelAutoRegister.registerComponents();
        UtsSdkModulesJingshaStatisticsNativeChartAutoRegister utsSdkModulesJingshaStatisticsNativeChartAutoRegister = UtsSdkModulesJingshaStatisticsNativeChartAutoRegister.INSTANCE;
        utsSdkModulesJingshaStatisticsNativeChartAutoRegister.registerComponents();
        UtsSdkModulesJingshaTextareaTightAutoRegister utsSdkModulesJingshaTextareaTightAutoRegister = UtsSdkModulesJingshaTextareaTightAutoRegister.INSTANCE;
        utsSdkModulesJingshaTextareaTightAutoRegister.registerComponents();
        UtsSdkModulesKuyingAdAutoRegister utsSdkModulesKuyingAdAutoRegister = UtsSdkModulesKuyingAdAutoRegister.INSTANCE;
        utsSdkModulesKuyingAdAutoRegister.registerComponents();
        UtsSdkModulesPrivacyComplianceAutoRegister utsSdkModulesPrivacyComplianceAutoRegister = UtsSdkModulesPrivacyComplianceAutoRegister.INSTANCE;
        utsSdkModulesPrivacyComplianceAutoRegister.registerComponents();
        UtsSdkModulesSystemFontLockAutoRegister utsSdkModulesSystemFontLockAutoRegister = UtsSdkModulesSystemFontLockAutoRegister.INSTANCE;
        utsSdkModulesSystemFontLockAutoRegister.registerComponents();
        UtsSdkModulesSystemLocationSettingsAutoRegister utsSdkModulesSystemLocationSettingsAutoRegister = UtsSdkModulesSystemLocationSettingsAutoRegister.INSTANCE;
        utsSdkModulesSystemLocationSettingsAutoRegister.registerComponents();
        UtsSdkModulesUniMapTencentAutoRegister utsSdkModulesUniMapTencentAutoRegister = UtsSdkModulesUniMapTencentAutoRegister.INSTANCE;
        utsSdkModulesUniMapTencentAutoRegister.registerComponents();
        UtsSdkModulesUniWebViewAutoRegister utsSdkModulesUniWebViewAutoRegister = UtsSdkModulesUniWebViewAutoRegister.INSTANCE;
        utsSdkModulesUniWebViewAutoRegister.registerComponents();
        UtsSdkModulesUtsOpenSchemaAutoRegister utsSdkModulesUtsOpenSchemaAutoRegister = UtsSdkModulesUtsOpenSchemaAutoRegister.INSTANCE;
        // Last registerComponents call; once it returns, all 54 first-pass calls have completed
        // and every local holds its singleton.
        utsSdkModulesUtsOpenSchemaAutoRegister.registerComponents();
        // Second pass. It calls registerMethods on the same 54 singletons in the same order, so
        // the n-th module of the first pass is the n-th here; GetNetworkType is first and
        // UtsOpenSchema last in both.
        ioDcloudUniGetNetworkTypeAutoRegister.registerMethods();
        ioDcloudUniGetlocationAutoRegister.registerMethods();
        ioDcloudUtsImageAutoRegister.registerMethods();
        ioDcloudUtsPromptAutoRegister.registerMethods();
        ioDcloudUtsUniActionSheetAutoRegister.registerMethods();
        ioDcloudUtsUniArrayBufferToBase64AutoRegister.registerMethods();
        ioDcloudUtsUniCanvasDom2AutoRegister.registerMethods();
        ioDcloudUtsUniChooseMediaAutoRegister.registerMethods();
        ioDcloudUtsUniCreateInnerAudioContextAutoRegister.registerMethods();
        ioDcloudUtsUniDialogPageAutoRegister.registerMethods();
        ioDcloudUtsUniEventAutoRegister.registerMethods();
        ioDcloudUtsUniExitAutoRegister.registerMethods();
        ioDcloudUtsUniFileSystemManagerAutoRegister.registerMethods();
        ioDcloudUtsUniFormAutoRegister.registerMethods();
        ioDcloudUtsUniGetAppAuthorizeSettingAutoRegister.registerMethods();
        ioDcloudUtsUniGetAppBaseInfoAutoRegister.registerMethods();
        ioDcloudUtsUniGetDeviceInfoAutoRegister.registerMethods();
        ioDcloudUtsUniGetProviderAutoRegister.registerMethods();
        ioDcloudUtsUniGetSystemInfoAutoRegister.registerMethods();
        ioDcloudUtsUniLoadingAutoRegister.registerMethods();
        ioDcloudUtsUniMakePhoneCallAutoRegister.registerMethods();
        ioDcloudUtsUniNetworkAutoRegister.registerMethods();
        ioDcloudUtsUniOauthAutoRegister.registerMethods();
        ioDcloudUtsUniPreviewImageAutoRegister.registerMethods();
        ioDcloudUtsUniRecorderAutoRegister.registerMethods();
        ioDcloudUtsUniRpx2pxAutoRegister.registerMethods();
        ioDcloudUtsUniScreenBrightnessAutoRegister.registerMethods();
        ioDcloudUtsUniShareAutoRegister.registerMethods();
        ioDcloudUtsUniShowLoadingAutoRegister.registerMethods();
        ioDcloudUtsUniStorageAutoRegister.registerMethods();
        ioDcloudUtsUniVibrateAutoRegister.registerMethods();
        ioDcloudUtsUniVideoAutoRegister.registerMethods();
        ioDcloudUtsUniWeixinCommonAutoRegister.registerMethods();
        // The UtsSdkModules-named group again starts after the 33rd call, matching its place in
        // the first pass.
        utsSdkModulesAdToastFilterAutoRegister.registerMethods();
        utsSdkModulesAlbumSaveAutoRegister.registerMethods();
        utsSdkModulesApkInstallAutoRegister.registerMethods();
        utsSdkModulesAppMoveToBackgroundAutoRegister.registerMethods();
        utsSdkModulesAutoBookkeepingAutoRegister.registerMethods();
        utsSdkModulesDeepLinkAutoRegister.registerMethods();
        utsSdkModulesDesktopWidgetAutoRegister.registerMethods();
        utsSdkModulesDeviceInfoAutoRegister.registerMethods();
        utsSdkModulesDeviceReportAutoRegister.registerMethods();
        utsSdkModulesFlutterLegacyStorageAutoRegister.registerMethods();
        utsSdkModulesInstalledAppReportAutoRegister.registerMethods();
        utsSdkModulesJingshaNativeTimeWheelAutoRegister.registerMethods();
        utsSdkModulesJingshaStatisticsNativeChartAutoRegister.registerMethods();
        utsSdkModulesJingshaTextareaTightAutoRegister.registerMethods();
        utsSdkModulesKuyingAdAutoRegister.registerMethods();
        utsSdkModulesPrivacyComplianceAutoRegister.registerMethods();
        utsSdkModulesSystemFontLockAutoRegister.registerMethods();
        utsSdkModulesSystemLocationSettingsAutoRegister.registerMethods();
        utsSdkModulesUniMapTencentAutoRegister.registerMethods();
        utsSdkModulesUniWebViewAutoRegister.registerMethods();
        // Final call. registerAll returns no value and records nothing about which modules ran, so
        // after an exception the caller cannot tell from this method how far the passes got.
        utsSdkModulesUtsOpenSchemaAutoRegister.registerMethods();
    }
}
