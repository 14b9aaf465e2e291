/*
 * Hosts the Flutter UI of a bookkeeping app and connects it to Android through a set of method
 * channels, each answered by a static handler that receives this activity. Deep links are taken
 * out of the launch intent in onCreate and kept in initialDeepLink, which Dart pulls with
 * getInitialLink; later links are pushed with onDeepLink, or held in pendingDeepLink until onStart
 * if the channel is not yet built. Screen capture runs from a consent result, through a virtual
 * display into an ImageReader, then to a single background thread for encoding, with the reply and
 * cleanup posted back to the main thread. The OAID lookup is blocked until privacy consent is
 * given and checks the preference cache, then memory, then the MSA SDK. Widget calls turn the Dart
 * argument map into a JSON snapshot, store it and reload the widgets.
 */
package com.solritor.jingshajizhang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;


import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import uts.sdk.modules.desktopWidget.BudgetWidgetProvider;
import uts.sdk.modules.desktopWidget.CountdownWidgetProvider;
import uts.sdk.modules.desktopWidget.IncomeExpenditureWidgetProvider;

/**
 * The Flutter engine built for this activity is shared through FlutterEngineCache and FlushGate
 * while the activity lives, and is removed from both in cleanUpFlutterEngine. All channel handlers
 * below are static and take the activity as a parameter, so they read and write its fields
 * directly.
 */
@SourceDebugExtension({"SMAP\nMainActivity.kt\nKotlin\n*S Kotlin\n*F\n+ 1 MainActivity.kt\ncom/solritor/jingshajizhang/MainActivity\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,1414:1\n1#2:1415\n1#2:1426\n1617#3,9:1416\n1869#3:1425\n1870#3:1427\n1626#3:1428\n774#3:1429\n865#3,2:1430\n*S KotlinDebug\n*F\n+ 1 MainActivity.kt\ncom/solritor/jingshajizhang/MainActivity\n*L\n564#1:1426\n564#1:1416,9\n564#1:1425\n564#1:1427\n564#1:1428\n564#1:1429\n564#1:1430,2\n*E\n"})
public final class MainActivity extends FlutterFragmentActivity {

    // 缓存 Flutter 引擎所用的 id
    public static final String FLUTTER_ENGINE_ID = "jsjz_main_flutter_engine";
    public static final Companion Companion = new Companion(null);

    // Each channel name here, and each literal name in configureFlutterEngine, must match the name
    // the Dart side opens. A Dart call on a name with no handler registered fails there with a
    // missing-plugin error and never reaches this class.
    public final String androidIdChannel = "android_id_channel";
    public final String systemPropertiesChannel = "system_properties_channel";
    public final String oaidChannel = "oaid_channel";
    public final String deepLinkChannelName = "deep_link_channel";
    public final String privacyChannel = "privacy_compliance_channel";
    // One request code serves both the permission-only flow and the capture flow, so
    // onActivityResult takes a single consent result and hands it to whichever results are
    // pending.
    public final int captureRequestCode = 9107;
    public final String floatPrefsName = "float_prefs";
    public final String floatEnabledKey = "float_enabled";
    // Flutter results and channel calls must run on the platform thread, so replies from the
    // capture thread and the MSA SDK callback are posted through this handler.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // A single worker thread means encodes run one at a time in submission order. The executor is
    // shut down in onDestroy; an encode already queued still runs, because shutdown does not
    // interrupt tasks.
    public final ExecutorService captureExecutor =
            Executors.newSingleThreadExecutor(MainActivity::newCaptureThread);
    // At most one Result of each kind waits for the consent screen. A non-null value makes a
    // second request fail at once with a busy error instead of overwriting the first caller.
    public MethodChannel.Result pendingCaptureResult;
    public MethodChannel.Result pendingPrepareResult;
    // -1 means InitSdk has not been called yet. getOaid overwrites it with the SDK return code,
    // and getOaidDebugInfo reports it.
    public int initCode = -1;
    // The OAID fields are filled by getOaid, from the cache, and by onOaidSupport, from the SDK.
    // They live only as long as this activity instance, so a fresh activity starts again from the
    // preference cache.
    public String oaid;
    public boolean supportedOAID;
    public boolean oaidInitialized;
    public boolean certLoaded;
    public boolean isSupported;
    public boolean isLimited;
    public boolean isSupportRequestOAIDPermission;
    public final String oaidPrefsName = "oaid_cache";
    public final String cachedOaidKey = "cached_oaid";
    public final String oaidTimestampKey = "oaid_timestamp";
    // Null until configureFlutterEngine runs. sendDeepLinkToFlutter uses the null case to decide
    // between sending a link now and holding it.
    public MethodChannel deepLinkMethodChannel;
    // Holds only the latest link that arrived before the channel existed. An earlier unsent link
    // is overwritten.
    public String pendingDeepLink;
    // Set once, by the first link received through any path, and never cleared, so every
    // getInitialLink call returns that same first link.
    public String initialDeepLink;

    // Rule setup runs before anything else so that later lifecycle steps can rely on BillRules. A
    // deep link in the launch intent is moved into initialDeepLink and removed from the intent
    // before super.onCreate. The superclass, and anything that reads getIntent later, then sees an
    // intent with no link URI, and the link reaches Dart only when Dart asks for it through
    // getInitialLink.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        BillRules.INSTANCE.init();
        Intent it = getIntent();
        Uri d = it != null ? it.getData() : null;
        if (d != null) {
            String scheme = d.toString();
            if (isDeepLinkUrl(scheme)) {
                Log.d("MainActivity", "🔒 [深度链接] onCreate: 检测到深度链接，立即清除 Intent data: " + scheme);
                if (initialDeepLink == null) {
                    initialDeepLink = scheme;
                    Log.d("MainActivity", "💾 [深度链接] onCreate: 已保存初始深度链接: " + scheme);
                }
                // Copying the intent keeps its action, extras and flags. Only the data URI is
                // dropped.
                Intent cleanIntent = new Intent(it);
                cleanIntent.setData(null);
                setIntent(cleanIntent);
            }
        }
        super.onCreate(savedInstanceState);
    }

    // Any link held back while the channel was missing is sent once the activity starts, then the
    // held copy is cleared so it is not sent a second time.
    @Override
    public void onStart() {
        super.onStart();
        BillRules.INSTANCE.refresh();
        String link = pendingDeepLink;
        if (link != null) {
            sendDeepLinkToFlutter(link);
            pendingDeepLink = null;
        }
    }

    // The floating-ball service is told the host has finished only when three things are true: the
    // activity is really finishing, this is not a configuration change, and BillRules reports that
    // it is no longer active after a fresh refresh. Any other case leaves the ball running.
    @Override
    public void onDestroy() {
        BillRules billRules = BillRules.INSTANCE;
        billRules.refresh();
        if (!isFinishing() || isChangingConfigurations()) {
            // 配置变化或未真正结束时不关闭浮球
        } else if (billRules.isActive()) {
            // 仍处于活跃状态时不关闭浮球
        } else {
            FloatingBallService.Companion.onHostFinished(this);
        }
        captureExecutor.shutdown();

        super.onDestroy();
    }

    // The cache entry is always removed, because the engine is destroyed together with this host
    // (see shouldDestroyEngineWithHost). FlushGate is cleared only if it still points at this same
    // engine, so a newer engine that was registered later is not dropped.
    @Override
    public void cleanUpFlutterEngine(
            @NotNull FlutterEngine flutterEngine
    ) {
        // 移除 configureFlutterEngine 中缓存的引擎
        FlutterEngineCache.getInstance().remove(FLUTTER_ENGINE_ID);
        if (FlushGate.getEngine() == flutterEngine) {
            FlushGate.setEngine(null);
        }
        Log.i("MainActivity", "cleanUpFlutterEngine: cleared cache id=" + FLUTTER_ENGINE_ID);
        super.cleanUpFlutterEngine(flutterEngine);
    }

    // Together with cleanUpFlutterEngine, this keeps the engine cache from ever holding an engine
    // that has already been destroyed.
    @Override
    public boolean shouldDestroyEngineWithHost() {
        // 关闭 Activity 时一并销毁引擎
        return true;
    }

    // super runs first so the default setup of the host is in place before anything is added. The
    // engine is then published to the cache and to FlushGate, helper registrars add their
    // channels, and each remaining channel gets a lambda that closes over this activity.
    @Override
    public void configureFlutterEngine(@NotNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, flutterEngine);
        FlushGate.setEngine(flutterEngine);
        PluginRegistrar.INSTANCE.register(flutterEngine);
        Log.i("MainActivity", "configureFlutterEngine: cached id=" + FLUTTER_ENGINE_ID);
        ChannelRegistrar.INSTANCE.register(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this
        );
        PendingRecordStore.INSTANCE.register(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this
        );
        InstalledAppInstallListener.INSTANCE.registerChannels(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this
        );
        // The install listener is started here as well as after consent. ensureStarted is called
        // again from syncPrivacyAgreement, so it is expected to tolerate repeated calls.
        InstalledAppInstallListener.INSTANCE.ensureStarted(this);
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this.privacyChannel
        ).setMethodCallHandler((call, result) -> handlePrivacyCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this.androidIdChannel
        ).setMethodCallHandler((call, result) -> handleAndroidIdCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this.systemPropertiesChannel
        ).setMethodCallHandler((call, result) -> handleSystemPropertyCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this.oaidChannel
        ).setMethodCallHandler((call, result) -> handleOaidCall(this, call, result));
        // The deep-link channel is kept in a field, unlike the others, because native code also
        // calls into Dart on it (onDeepLink), not only the other way round.
        this.deepLinkMethodChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                this.deepLinkChannelName
        );
        this.deepLinkMethodChannel.setMethodCallHandler(
                (call, result) -> handleDeepLinkCall(this, call, result)
        );
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "countdown_widget_channel"
        ).setMethodCallHandler((call, result) -> handleCountdownWidgetCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "budget_widget_channel"
        ).setMethodCallHandler((call, result) -> handleBudgetWidgetCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "income_expenditure_widget_channel"
        ).setMethodCallHandler((call, result) -> handleIncomeWidgetCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "widget_common_channel"
        ).setMethodCallHandler((call, result) -> handleWidgetCommonCall(this, call, result));
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.solritor.jingshajizhang/auto_bookkeeping"
        ).setMethodCallHandler((call, result) -> handleAutoBookkeepingCall(this, call, result));
    }

    @Override
    public void onResume() {
        super.onResume();
        InstalledAppInstallListener.INSTANCE.onActivityResumed(this);
    }

    // setIntent makes later getIntent calls return the newest intent rather than the one that
    // first launched the activity.
    @Override
    public void onNewIntent(@NotNull Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIncomingIntent(intent);
    }

    // Only ACTION_VIEW intents that carry a URI are handled. Any accepted link is pushed to Dart,
    // and it also becomes initialDeepLink if no link has been stored yet, so a cold start with no
    // link followed by a link opened through onNewIntent still leaves getInitialLink with a value.
    public final void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if (!Intrinsics.areEqual("android.intent.action.VIEW", action) || data == null) {
            return;
        }
        String urlString = data.toString();
        Log.d("MainActivity", "收到深度链接: " + urlString);
        if (isDeepLinkUrl(urlString)) {
            if (initialDeepLink == null) {
                initialDeepLink = urlString;
            }
            sendDeepLinkToFlutter(urlString);
        }
    }

    // Works like handleIncomingIntent, but only stores the first accepted link and never pushes
    // it. The Dart side then has to fetch it with getInitialLink.
    public final void saveInitialDeepLink(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if (!Intrinsics.areEqual("android.intent.action.VIEW", action) || data == null) {
            return;
        }
        String urlString = data.toString();
        Log.d("MainActivity", "检测到深度链接: " + urlString);
        if (isDeepLinkUrl(urlString) && initialDeepLink == null) {
            initialDeepLink = urlString;
            Log.d("MainActivity", "已保存初始深度链接: " + urlString + "（等待Flutter端请求）");
        }
    }

    // When the channel exists the link is sent right away through onDeepLink. Otherwise it
    // replaces pendingDeepLink, which onStart sends later.
    public final void sendDeepLinkToFlutter(String urlString) {
        if (deepLinkMethodChannel != null) {
            Log.d("MainActivity", "发送深度链接到Flutter: " + urlString);
            MethodChannel channel = deepLinkMethodChannel;
            if (channel != null) {
                channel.invokeMethod("onDeepLink", urlString);
            }
        } else {
            Log.w("MainActivity", "深度链接Channel未初始化，保存链接待发送: " + urlString);
            pendingDeepLink = urlString;
        }
    }

    // The prefix match is case-sensitive, because ignoreCase is false. A URI that starts with the
    // custom scheme in capitals, for example, is rejected and never stored or sent.
    public final boolean isDeepLinkUrl(String urlString) {
        return StringsKt.startsWith(urlString, "jingshajizhang://", false) ||
                StringsKt.startsWith(urlString, "https://applinks.example", false) ||
                StringsKt.startsWith(urlString, "http://applinks.example", false);
    }

    public final String getInitialLink() {
        return initialDeepLink;
    }

    // Any load failure is logged and turned into false, so getOaid can answer with an empty OAID
    // instead of crashing. A repeated load of a library that is already loaded is ignored by the
    // runtime.
    public final boolean loadMsaNativeLibrary() {
        try {
            System.loadLibrary("msaoaidsec");
            Log.d("MainActivity", "MSA SDK native库加载成功");
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("MainActivity", "MSA SDK native库加载失败", e);
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "MSA SDK native库加载异常", e);
            return false;
        }
    }

    // Joining lines with "\n" turns CRLF endings into LF and always ends the text with a newline:
    // the asset text "a\r\nb" comes back as "a\nb\n". An empty asset gives "", and any read error
    // gives null. Both of these make initMsaCert fail.
    public final String readAssetText(String assetName) {
        try {
            InputStream inputStream = getAssets().open(assetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
            return builder.toString();
        } catch (Exception e) {
            Log.e("MainActivity", "读取证书文件失败: " + assetName, e);
            return null;
        }
    }

    // certLoaded is set only after InitCert returns without error. Any failure, including an empty
    // certificate, leaves it false, so the next call tries again.
    public final boolean initMsaCert() {
        if (certLoaded) {
            Log.d("MainActivity", "MSA SDK证书已初始化，跳过重复初始化");
            return true;
        }
        try {
            String cert = readAssetText("com.solritor.jingshajizhang.cert.pem");
            if (cert == null || cert.length() <= 0) {
                Log.e("MainActivity", "MSA SDK证书文件为空或读取失败");
                return false;
            }
            MdidSdkHelper.InitCert(this, cert);
            certLoaded = true;
            Log.d("MainActivity", "【合规】MSA SDK证书初始化成功（用户同意隐私政策后）");
            return true;
        } catch (UnsatisfiedLinkError ulErr) {
            Log.e("MainActivity", "MSA SDK证书初始化失败：native库未加载", ulErr);
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "MSA SDK证书初始化异常", e);
            return false;
        }
    }

    // The flag defaults to false, so the floating ball is restored only after
    // startFloatBallService has saved true.
    public final boolean isFloatEnabled() {
        return getSharedPreferences(floatPrefsName, MODE_PRIVATE).getBoolean(floatEnabledKey, false);
    }

    // commit writes synchronously, so a read made right after this call, such as by
    // restoreFloatBallIfNeeded, sees the new value.
    public final void setFloatEnabled(boolean enabled) {
        getSharedPreferences(floatPrefsName, MODE_PRIVATE).edit().putBoolean(floatEnabledKey, enabled).commit();
    }

    // A missing PowerManager or any exception counts as not exempt, so callers then show the
    // exemption request.
    public final boolean isIgnoringBatteryOptimizations() {
        try {
            Object service = getSystemService(POWER_SERVICE);
            PowerManager pm = (service instanceof PowerManager) ? (PowerManager) service : null;
            return pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    // If the app is already exempt, the exemption dialog would have nothing to do, so the app
    // details page opens instead. NoOpResult fills the Result parameter because no Flutter call is
    // waiting here. If the direct request throws, the general battery optimization list opens
    // instead, and a failure there is ignored. The channel caller always receives true.
    public final void requestIgnoreBatteryOptimizations() {
        try {
            if (isIgnoringBatteryOptimizations()) {
                openAppDetailsSettings(new NoOpResult());
                return;
            }
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "requestIgnoreBatteryOptimizations failed", e);
            try {
                Intent fallback = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(fallback);
            } catch (Exception ignored) {
            }
        }
    }

    // Success is reported only after the overlay screen starts. If starting it throws, the app
    // details page is the fallback, and it also reports success, so the caller never receives an
    // error from this method.
    public final void openOverlaySettings(MethodChannel.Result result) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            result.success(null);
        } catch (Exception e) {
            Log.e("MainActivity", "ACTION_MANAGE_OVERLAY_PERMISSION failed, fallback to app details", e);
            openAppDetailsSettings(result);
        }
    }

    // The reply is null success even when opening the settings page fails, because
    // openAppDetailsSettingsIntent only logs its own errors.
    public final void openAppDetailsSettings(MethodChannel.Result result) {
        openAppDetailsSettingsIntent();
        result.success(null);
    }

    public final void openAppDetailsSettingsIntent() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "startAppDetailsSettingsActivity failed", e);
        }
    }

    // Starts the service only when the saved flag is true. A start failure is logged and does not
    // reach the caller, which always receives true.
    public final void restoreFloatBallIfNeeded() {
        if (!isFloatEnabled()) {
            Log.i("MainActivity", "restoreFloatBallIfNeeded: float_enabled=false, skip");
            return;
        }
        try {
            Log.i("MainActivity", "restoreFloatBallIfNeeded: start service show_ball");
            FloatingBallService.Companion.start(this, true);
        } catch (Exception e) {
            Log.w("MainActivity", "restoreFloatBallIfNeeded failed", e);
        }
    }

    // A projection token already held by ProjectionHolder answers true at once, without showing
    // the system dialog. Otherwise the Result is stored before the consent activity starts so that
    // onActivityResult can find it, and it is cleared again if the start throws so that later
    // requests are not reported as busy.
    public final void requestCapturePermission(MethodChannel.Result result) {
        if (pendingPrepareResult != null) {
            result.error("CAPTURE_PREPARE_BUSY", "已有截屏授权任务正在进行中", null);
            return;
        }
        if (ProjectionHolder.INSTANCE.getResultCode() != null && ProjectionHolder.INSTANCE.getIntent() != null) {
            result.success(true);
            return;
        }
        Object mpService = getSystemService("media_projection");
        android.media.projection.MediaProjectionManager manager = mpService instanceof android.media.projection.MediaProjectionManager
                ? (android.media.projection.MediaProjectionManager) mpService
                : null;
        if (manager == null) {
            result.error("CAPTURE_UNAVAILABLE", "MediaProjectionManager unavailable", null);
            return;
        }
        pendingPrepareResult = result;
        try {
            startActivityForResult(ProjectionIntents.INSTANCE.createCaptureIntent(manager), this.captureRequestCode);
        } catch (Exception e) {
            pendingPrepareResult = null;
            result.error("CAPTURE_PREPARE_START_FAILED", e.getMessage(), null);
        }
    }

    // A saved projection token lets the capture start at once. Otherwise the system consent screen
    // is shown and the capture continues in onActivityResult. The busy check here covers only
    // capture requests, so one permission request and one capture request can both wait on the
    // same consent result.
    public final void captureScreenToFile(MethodChannel.Result result) {
        if (pendingCaptureResult != null) {
            result.error("CAPTURE_BUSY", "已有截屏任务正在进行中", null);
            return;
        }
        Integer resultCode = ProjectionHolder.INSTANCE.getResultCode();
        android.content.Intent projectionIntent = ProjectionHolder.INSTANCE.getIntent();
        if (resultCode != null && projectionIntent != null) {
            startCapture(resultCode.intValue(), projectionIntent, result);
            return;
        }
        Object mpService = getSystemService("media_projection");
        android.media.projection.MediaProjectionManager manager = mpService instanceof android.media.projection.MediaProjectionManager
                ? (android.media.projection.MediaProjectionManager) mpService
                : null;
        if (manager == null) {
            result.error("CAPTURE_UNAVAILABLE", "MediaProjectionManager unavailable", null);
            return;
        }
        this.pendingCaptureResult = result;
        try {
            startActivityForResult(ProjectionIntents.INSTANCE.createCaptureIntent(manager), this.captureRequestCode);
        } catch (Exception e) {
            this.pendingCaptureResult = null;
            result.error("CAPTURE_START_FAILED", e.getMessage(), null);
        }
    }

    // Both pending Results are taken and cleared before any reply is sent, because each Result may
    // be answered only once and a later result for this request code must not reach them. A
    // cancelled dialog or missing data fails every waiting caller. On success the token is saved
    // first for the permission caller, and then the same data starts the capture.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != this.captureRequestCode) {
            return;
        }
        MethodChannel.Result captureResult = pendingCaptureResult;
        pendingCaptureResult = null;
        MethodChannel.Result prepareResult = pendingPrepareResult;
        pendingPrepareResult = null;
        if (captureResult == null && prepareResult == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (captureResult != null) {
                captureResult.error("CAPTURE_CANCELLED", "用户取消截屏授权", null);
            }
            if (prepareResult != null) {
                prepareResult.error("CAPTURE_PREPARE_CANCELLED", "用户取消截屏授权", null);
            }
            return;
        }
        if (prepareResult != null) {
            try {
                ProjectionHolder.INSTANCE.save(resultCode, data, null);
                prepareResult.success(true);
            } catch (Throwable t) {
                prepareResult.error("CAPTURE_PREPARE_SAVE_FAILED", "保存截屏授权失败", null);
            }
        }
        if (captureResult != null) {
            startCapture(resultCode, data, captureResult);
        }
    }

    // The capture uses the full size and density of the display. The reader holds up to 2
    // RGBA_8888 images. From createVirtualDisplay onward every path ends in releaseCapture: either
    // processLatestImage calls it on failure, or encodeAndReply posts it.
    public final void startCapture(int resultCode, android.content.Intent data, MethodChannel.Result result) {
        Object mpServiceStart = getSystemService("media_projection");
        android.media.projection.MediaProjectionManager manager = mpServiceStart instanceof android.media.projection.MediaProjectionManager
                ? (android.media.projection.MediaProjectionManager) mpServiceStart
                : null;
        if (manager == null) {
            result.error("CAPTURE_UNAVAILABLE", "MediaProjectionManager unavailable", null);
            return;
        }
        final android.media.projection.MediaProjection projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            result.error("CAPTURE_FAILED", "MediaProjection create failed", null);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int density = metrics.densityDpi;
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Android 14 and later refuse the virtual display until a callback is registered.
        projection.registerCallback(new MediaProjection.Callback() {}, mainHandler);
        final VirtualDisplay virtualDisplay = projection.createVirtualDisplay(
                "auto_bookkeeping_capture",
                width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, null
        );
        // 等待虚拟屏幕输出第一帧后再读取
        mainHandler.postDelayed(() -> processLatestImage(reader, result, width, this, virtualDisplay, projection, height), 220L);
    }

    // Runs on the main thread. It copies the newest frame out of the Image so the Image can be
    // closed before the slow encode, which then moves to the capture thread. Any exception, or the
    // lack of a frame, replies with an error and releases the display, reader and projection right
    // away.
    public static final void processLatestImage(
            final ImageReader reader, final MethodChannel.Result result,
            final int width, MainActivity mainActivity,
            final VirtualDisplay virtualDisplay,
            final MediaProjection projection, final int height
    ) {
        try {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                result.error("CAPTURE_FAILED", "acquireLatestImage returned null", null);
                releaseCapture(virtualDisplay, reader, projection);
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            // The padding is in bytes: width 1080, pixelStride 4 and rowStride 4352 give 4352 -
            // 4320 = 32 bytes, which is 8 pixels, so safeWidth is 1088. The padded width and the
            // display width are both passed on.
            int rowPadding = rowStride - pixelStride * width;
            // 行宽包含行尾填充的像素
            int safeWidth = width + rowPadding / pixelStride;
            byte[] rgbaBytes = new byte[buffer.remaining()];
            buffer.get(rgbaBytes);
            image.close();
            final File cacheDir = mainActivity.getCacheDir();
            mainActivity.captureExecutor.execute(() -> encodeAndReply(
                    rgbaBytes, safeWidth, height, width, cacheDir, mainActivity, result, virtualDisplay, reader, projection
            ));
        } catch (Exception e) {
            result.error("CAPTURE_FAILED", e.getMessage(), null);
            releaseCapture(virtualDisplay, reader, projection);
        }
    }

    // Runs on the capture thread. The reply and the cleanup are both posted to the main handler,
    // and the cleanup is posted in finally, after the reply, so the reply is queued first and the
    // resources are released whether or not encoding failed.
    public static final void encodeAndReply(
            byte[] rgbaBytes, int safeWidth, int height, int width, File cacheDir, MainActivity mainActivity,
            MethodChannel.Result result, VirtualDisplay virtualDisplay, ImageReader reader, MediaProjection projection
    ) {
        try {
            String base64 = ImageEncoder.INSTANCE.encode(
                    rgbaBytes, safeWidth, height, width, cacheDir, "main_capture"
            );
            mainActivity.mainHandler.post(() -> replyEncodedImage(base64, result));
        } catch (Exception e) {
            mainActivity.mainHandler.post(() -> replyCaptureError(result, e));
        } finally {
            mainActivity.mainHandler.post(() -> releaseCapture(virtualDisplay, reader, projection));
        }
    }

    // Each release step has its own try, so a failure in one step does not skip the later ones.
    // virtualDisplay may be null when createVirtualDisplay gave no display.
    public static final void releaseCapture(VirtualDisplay virtualDisplay, ImageReader reader, MediaProjection projection) {
        if (virtualDisplay != null) {
            try { virtualDisplay.release(); } catch (Exception e) { }
        }
        try { reader.close(); } catch (Exception e) { }
        try { projection.stop(); } catch (Exception e) { }
    }

    // A null encoding result is reported as a failed JPEG encode rather than passed to Dart as a
    // null success.
    public static final void replyEncodedImage(String base64, MethodChannel.Result result) {
        if (base64 != null) {
            result.success(base64);
        } else {
            result.error("CAPTURE_FAILED", "encode jpeg failed", null);
        }
    }

    public static final void replyCaptureError(MethodChannel.Result result, Exception e) {
        result.error("CAPTURE_FAILED", e.getMessage(), null);
    }

    // Naming the thread makes capture work easy to spot in thread dumps, and the daemon flag keeps
    // the thread from holding the runtime open on exit.
    public static final Thread newCaptureThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "jsjz-main-capture");
        thread.setDaemon(true);
        return thread;
    }

    // Refuses with PRIVACY_NOT_AGREED until consent is given. The LinkedHashMap keeps the order in
    // which keys were inserted. androidId is included even when null. oaid reflects only what is
    // already in memory, "" if nothing has been fetched yet, and this method does not start an
    // OAID lookup.
    public final void getDeviceInfo(MethodChannel.Result result) {
        try {
            if (!PrivacyConsent.INSTANCE.hasAgreed(this)) {
                result.error("PRIVACY_NOT_AGREED", "用户未同意隐私政策", null);
                return;
            }

            Map deviceInfo = new LinkedHashMap();
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("version", Build.VERSION.RELEASE);
            deviceInfo.put("sdk", Integer.valueOf(Build.VERSION.SDK_INT));

            String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
            if (androidId != null && androidId.length() > 0) {
                logPrivacyEvent(this, "Android ID", androidId, "通过getDeviceInfo获取", null, 8, null);
            }
            deviceInfo.put("androidId", androidId);

            String oaidValue = oaid;
            deviceInfo.put("oaid", oaidValue != null ? oaidValue : "");
            deviceInfo.put("supportedOAID", Boolean.valueOf(supportedOAID));
            deviceInfo.put("oaidInitialized", Boolean.valueOf(oaidInitialized));

            Log.d("MainActivity", "设备信息获取成功: " + deviceInfo);
            result.success(deviceInfo);
        } catch (Exception e) {
            Log.e("MainActivity", "获取设备信息失败", e);
            result.error("DEVICE_INFO_ERROR", "获取设备信息失败: " + e.getMessage(), e.getMessage());
        }
    }

    // Reports the raw SDK state fields together with a readable label for initCode. The labels
    // mirror the cases handled in getOaid, and any code not listed there falls to the unknown-code
    // label.
    public final void getOaidDebugInfo(MethodChannel.Result result) {
        try {
            Map map = new LinkedHashMap();
            map.put("initCode", Integer.valueOf(initCode));
            map.put("isSupported", Boolean.valueOf(isSupported));
            map.put("isLimited", Boolean.valueOf(isLimited));
            map.put("isSupportRequestOAIDPermission", Boolean.valueOf(isSupportRequestOAIDPermission));
            map.put("oaidInitialized", Boolean.valueOf(oaidInitialized));

            String initCodeDesc;
            switch (initCode) {
                case -1:
                    initCodeDesc = "未初始化";
                    break;
                case 1008611:
                    initCodeDesc = "不支持的厂商";
                    break;
                case 1008612:
                    initCodeDesc = "不支持的设备";
                    break;
                case 1008613:
                    initCodeDesc = "加载配置文件出错";
                    break;
                case 1008614:
                    initCodeDesc = "异步成功";
                    break;
                case 1008615:
                    initCodeDesc = "SDK调用出错";
                    break;
                case 1008616:
                    initCodeDesc = "证书未初始化或证书无效";
                    break;
                case 1008610:
                    initCodeDesc = "同步成功";
                    break;
                default:
                    initCodeDesc = "未知错误码";
                    break;
            }

            map.put("initCodeDesc", initCodeDesc);
            Log.d("MainActivity", "MSA OAID SDK调试信息: " + map);
            result.success(map);
        } catch (Exception e) {
            Log.e("MainActivity", "获取OAID调试信息失败", e);
            result.error("OAID_DEBUG_INFO_ERROR", "获取OAID调试信息失败: " + e.getMessage(), e.getMessage());
        }
    }

    // An empty stored string counts as missing and gives null. The timestamp is only logged and
    // does not expire the cached value.
    public final String readCachedOaid() {
        try {
            SharedPreferences prefs = getSharedPreferences(oaidPrefsName, MODE_PRIVATE);
            String cached = prefs.getString(cachedOaidKey, null);
            long timestamp = prefs.getLong(oaidTimestampKey, 0L);

            if (cached != null && cached.length() > 0) {
                Log.d("MainActivity", "从SharedPreferences加载OAID: " + cached + " (保存时间: " + timestamp + ")");
                return cached;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "从SharedPreferences加载OAID失败", e);
        }
        return null;
    }

    // apply writes in the background, so a read right after this call in the same process still
    // sees the new value through the in-memory preferences.
    public final void saveOaidToPrefs(String oaidValue) {
        try {
            SharedPreferences prefs = getSharedPreferences(oaidPrefsName, MODE_PRIVATE);
            long now = System.currentTimeMillis();

            prefs.edit()
                    .putString(cachedOaidKey, oaidValue)
                    .putLong(oaidTimestampKey, now)
                    .apply();

            Log.d("MainActivity", "已保存OAID到SharedPreferences: " + oaidValue + " (时间戳: " + now + ")");
        } catch (Exception e) {
            Log.e("MainActivity", "保存OAID到SharedPreferences失败", e);
        }
    }

    // The first of three cases that applies is logged: a non-empty value is logged as retrieved,
    // otherwise a non-null error is logged as a failure, otherwise the call is logged as an
    // attempt. An empty value together with a null error therefore counts as an attempt.
    public final void logPrivacyEvent(String apiName, String value, String operation, String error) {
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        if (value != null && value.length() > 0) {
            Log.d("MainActivity", "[隐私合规] 获取" + apiName + ": " + value + " | 时间: " + time + (operation != null ? " | 操作: " + operation : ""));
        } else if (error != null) {
            Log.e("MainActivity", "[隐私合规] 获取" + apiName + "失败: " + error + " | 时间: " + time + (operation != null ? " | 操作: " + operation : ""));
        } else {
            Log.d("MainActivity", "[隐私合规] 尝试获取" + apiName + " | 时间: " + time + (operation != null ? " | 操作: " + operation : ""));
        }
    }

    // mask 第 4 位清空 operation，第 8 位清空 error
    public static void logPrivacyEvent(MainActivity mainActivity, String apiName, String value, String operation,
            String error, int mask, Object unused) {
        // Example: mask 4 with operation "x" and error "e" logs the failure line with no operation
        // part, because bit 4 clears operation and bit 8 is not set.
        mainActivity.logPrivacyEvent(apiName, value, (mask & 4) != 0 ? null : operation, (mask & 8) != 0 ? null : error);
    }

    public final String getCurrentOaid() {
        return oaid;
    }

    // Runs on the main thread, posted from the SDK callback. oaidInitialized becomes true even
    // when the device is unsupported, so handleOaidCall then reports the cached supportedOAID =
    // false instead of the optimistic true. A null or unsupported supplier replies "", and oaid
    // stays null, so the next getOaid runs InitSdk again.
    private static final void onOaidSupport(MainActivity mainActivity, IdSupplier it, MethodChannel.Result result) {
        try {
            mainActivity.oaidInitialized = true;

            if (it == null || !it.isSupported()) {
                mainActivity.supportedOAID = false;
                mainActivity.isSupported = false;
                mainActivity.isLimited = false;
                mainActivity.isSupportRequestOAIDPermission = false;
                logPrivacyEvent(mainActivity, "OAID", null, null, "设备不支持OAID或获取失败", 4, null);
                Log.w("MainActivity", "设备不支持OAID或获取失败");
                result.success("");
                return;
            }

            mainActivity.supportedOAID = true;
            String oaidValue = it.getOAID();
            mainActivity.oaid = oaidValue;
            mainActivity.isSupported = it.isSupported();
            mainActivity.isLimited = it.isLimited();

            // isSupportRequestOAIDPermission has its own try, so a failure there leaves the flag
            // false without losing the OAID that was already read.
            try {
                mainActivity.isSupportRequestOAIDPermission = it.isSupportRequestOAIDPermission();
            } catch (Exception e) {
                mainActivity.isSupportRequestOAIDPermission = false;
                Log.w("MainActivity", "设备不支持isSupportRequestOAIDPermission方法");
            }

            if (oaidValue != null && oaidValue.length() > 0) {
                logPrivacyEvent(mainActivity, "OAID", oaidValue, "通过MSA SDK获取成功", null, 8, null);
            } else {
                logPrivacyEvent(mainActivity, "OAID", null, null, "MSA SDK返回空值", 4, null);
            }

            Log.d("MainActivity", "MSA SDK OAID获取成功: " + oaidValue);
            Log.d("MainActivity", "设备支持的标识: OAID=" + it.getOAID() + ", VAID=" + it.getVAID() + ", AAID=" + it.getAAID());
            Log.d("MainActivity", "MSA SDK调试信息: isSupported=" + mainActivity.isSupported + ", isLimited=" + mainActivity.isLimited + ", isSupportRequestOAIDPermission=" + mainActivity.isSupportRequestOAIDPermission);

            // Only a non-empty OAID is written to the preferences, so an empty SDK result is not
            // reused on the next launch.
            if (oaidValue != null && oaidValue.length() > 0) {
                mainActivity.saveOaidToPrefs(oaidValue);
            }

            result.success(oaidValue != null ? oaidValue : "");
        } catch (Exception e) {
            Log.e("MainActivity", "OAID回调异常", e);
            result.error("OAID_CALLBACK_ERROR", "OAID回调异常: " + e.getMessage(), e.getMessage());
        }
    }

    // Lookup order: consent check, preference cache, in-memory value, native library, certificate,
    // SDK. Each source that has a value replies and stops. The in-memory branch is reached only
    // when the preference cache is empty. For example, after the SDK has returned "", oaid is ""
    // (not null), so later calls reply "" without starting the SDK again.
    public final void getOaid(MethodChannel.Result result) {
        try {
            if (!PrivacyConsent.INSTANCE.hasAgreed(this)) {
                logPrivacyEvent(this, "OAID", null, null, "用户未同意隐私政策", 4, null);
                result.success("");
                return;
            }

            logPrivacyEvent(this, "OAID", null, "开始通过MSA SDK获取", null, 8, null);
            Log.d("MainActivity", "开始获取OAID (MSA SDK)...");

            String cachedOaid = readCachedOaid();
            if (cachedOaid != null && cachedOaid.length() > 0) {
                this.oaid = cachedOaid;
                this.oaidInitialized = true;

                logPrivacyEvent(this, "OAID", cachedOaid, "从SharedPreferences读取", null, 8, null);
                Log.d("MainActivity", "返回SharedPreferences中的OAID: " + cachedOaid);
                result.success(cachedOaid);
                return;
            }

            if (this.oaidInitialized && this.oaid != null) {
                logPrivacyEvent(this, "OAID", this.oaid, "从内存缓存读取", null, 8, null);
                Log.d("MainActivity", "返回内存缓存的OAID: " + this.oaid);
                String oaidValue = this.oaid;
                result.success(oaidValue != null ? oaidValue : "");
                return;
            }

            if (!loadMsaNativeLibrary()) {
                logPrivacyEvent(this, "OAID", null, null, "native库加载失败，无法获取OAID", 4, null);
                Log.e("MainActivity", "MSA SDK native库加载失败，无法获取OAID");
                result.success("");
                return;
            }

            // A failed certificate setup does not stop the lookup. InitSdk is still called, and
            // its return code, such as the certificate error case, decides the reply.
            if (!this.certLoaded) {
                Log.d("MainActivity", "【合规】用户已同意隐私政策，开始初始化MSA SDK证书...");
                if (!initMsaCert()) {
                    Log.w("MainActivity", "MSA SDK证书初始化失败，但继续尝试获取OAID");
                }
            }

            // 回调可能来自 SDK 线程，切回主线程处理
            int initResult = MdidSdkHelper.InitSdk(this, true, it -> {
                this.mainHandler.post(() -> MainActivity.onOaidSupport(this, it, result));
                return;
            });

            // For the two codes logged as success, 1008610 and 1008614, no reply is sent here, and
            // the caller is answered by onOaidSupport through the callback. Every other code
            // replies "" at once.
            this.initCode = initResult;
            Log.d("MainActivity", "MSA SDK初始化结果码: " + initResult);

            switch (initResult) {
                case 1008610:
                    Log.d("MainActivity", "MSA SDK初始化成功（同步）");
                    break;
                case 1008611:
                    Log.w("MainActivity", "MSA SDK初始化失败：不支持的厂商");
                    result.success("");
                    break;
                case 1008612:
                    Log.w("MainActivity", "MSA SDK初始化失败：不支持的设备");
                    result.success("");
                    break;
                case 1008613:
                    Log.e("MainActivity", "MSA SDK初始化失败：加载配置文件出错");
                    result.success("");
                    break;
                case 1008614:
                    Log.d("MainActivity", "MSA SDK初始化成功（异步）");
                    break;
                case 1008615:
                    Log.e("MainActivity", "MSA SDK初始化失败：SDK调用出错");
                    result.success("");
                    break;
                case 1008616:
                    Log.e("MainActivity", "MSA SDK初始化失败：证书未初始化或证书无效");
                    result.success("");
                    break;
                default:
                    Log.e("MainActivity", "MSA SDK初始化失败：未知错误码 " + initResult);
                    result.success("");
                    break;
            }
        } catch (Exception e) {
            logPrivacyEvent(this, "OAID", null, null, e.getMessage(), 4, null);
            Log.e("MainActivity", "OAID获取异常", e);
            result.error("OAID_EXCEPTION", "OAID获取异常: " + e.getMessage(), e.getMessage());
        }
    }

    // The stored link is not cleared after it is read, so repeated calls return the same first
    // link, or null if none has arrived.
    public static final void handleDeepLinkCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        if (Intrinsics.areEqual(call.method, "getInitialLink")) {
            String link = mainActivity.getInitialLink();
            Log.d("MainActivity", "获取初始深度链接: " + link);
            result.success(link);
        } else {
            result.notImplemented();
        }
    }

    public static final void handleOaidCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getOAID":
                    mainActivity.getOaid(result);
                    return;
                // Before any lookup has finished this answers true. After that it answers the
                // cached result of the last lookup.
                case "supportedOAID":
                    try {
                        if (mainActivity.oaidInitialized) {
                            Log.d("MainActivity", "设备是否支持OAID (缓存): " + mainActivity.supportedOAID);
                            result.success(mainActivity.supportedOAID);
                        } else {
                            Log.d("MainActivity", "检查设备是否支持OAID...");
                            result.success(true);
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", "检查OAID支持失败", e);
                        result.error("OAID_SUPPORT_ERROR", "检查OAID支持失败", e.getMessage());
                    }
                    return;
                case "getDeviceInfo":
                    mainActivity.getDeviceInfo(result);
                    return;
                case "getOAIDDebugInfo":
                    mainActivity.getOaidDebugInfo(result);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    // Only two property keys are accepted. "ro.oaid" returns the OAID held in memory, which may be
    // null, and "ro.serialno" always returns the fixed string "UNKNOWN". Any other key gets
    // INVALID_KEY.
    public static final void handleSystemPropertyCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "getSystemProperty")) {
            try {
                String key = (String) call.argument("key");
                if (Intrinsics.areEqual(key, "ro.oaid")) {
                    String oaidValue = mainActivity.getCurrentOaid();
                    Log.d("MainActivity", "获取到OAID: " + oaidValue);
                    result.success(oaidValue);
                } else if (Intrinsics.areEqual(key, "ro.serialno")) {
                    Log.d("MainActivity", "已禁用设备序列号获取，符合隐私合规要求");
                    result.success("UNKNOWN");
                } else {
                    result.error("INVALID_KEY", "无效的系统属性键", null);
                }
            } catch (Exception e) {
                Log.e("MainActivity", "获取系统属性失败", e);
                result.error("SYSTEM_PROPERTIES_ERROR", "获取系统属性失败", e.getMessage());
            }
        } else if (Intrinsics.areEqual(method, "getBuildDisplay")) {
            try {
                String display = Build.DISPLAY;
                Log.d("MainActivity", "获取到Build.DISPLAY: " + display);
                result.success(display);
            } catch (Exception e2) {
                Log.e("MainActivity", "获取Build.DISPLAY失败", e2);
                result.error("BUILD_DISPLAY_ERROR", "获取Build.DISPLAY失败", e2.getMessage());
            }
        } else {
            result.notImplemented();
        }
    }

    // Without consent the reply is a null success, not an error, so the Dart side sees an absent
    // value. An empty ID is still returned as it is after being logged as a failure.
    public static final void handleAndroidIdCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "getAndroidId")) {
            if (!PrivacyConsent.INSTANCE.hasAgreed(mainActivity)) {
                logPrivacyEvent(mainActivity, "Android ID", null, null, "用户未同意隐私政策", 4, null);
                result.success(null);
                return;
            }
            try {
                String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), "android_id");
                if (androidId == null || androidId.length() <= 0) {
                    logPrivacyEvent(mainActivity, "Android ID", null, null, "Settings.Secure.ANDROID_ID返回空值", 4, null);
                } else {
                    logPrivacyEvent(mainActivity, "Android ID", androidId, "通过Settings.Secure.ANDROID_ID获取", null, 8, null);
                }
                Log.d("MainActivity", "获取到真正的Android ID: " + androidId);
                result.success(androidId);
            } catch (Exception e) {
                logPrivacyEvent(mainActivity, "Android ID", null, null, e.getMessage(), 4, null);
                Log.e("MainActivity", "获取Android ID失败", e);
                result.error("ANDROID_ID_ERROR", "获取Android ID失败", e.getMessage());
            }
        } else {
            result.notImplemented();
        }
    }

    // A missing or non-Boolean argument to syncPrivacyAgreement counts as false, which saves
    // refusal and stops the install listener. Agreement saves consent, starts the map SDK, runs a
    // privacy sync and starts the listener.
    public static final void handlePrivacyCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "syncPrivacyAgreement": {
                    Object arg = call.arguments;
                    Boolean bool = arg instanceof Boolean ? (Boolean) arg : null;
                    boolean agreed = bool != null ? bool.booleanValue() : false;
                    PrivacyConsent.INSTANCE.setAgreed(mainActivity, agreed);
                    if (agreed) {
                        AmapInit.INSTANCE.init(mainActivity);
                        PrivacySync.INSTANCE.sync(mainActivity);
                        InstalledAppInstallListener.INSTANCE.ensureStarted(mainActivity);
                    } else {
                        InstalledAppInstallListener.INSTANCE.stopListening(mainActivity);
                    }
                    result.success(null);
                    return;
                }
                case "ensureAmapSdkInitialized":
                    AmapInit.INSTANCE.init(mainActivity);
                    result.success(null);
                    return;
                case "hasAgreedPrivacy":
                    result.success(PrivacyConsent.INSTANCE.hasAgreed(mainActivity));
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    // The whole argument map, isVip included, becomes the JSON snapshot. isVip is applied to
    // OverlayHost only when it is a real Boolean. The widgets are reloaded after the save so they
    // draw the new snapshot. The reply map names the key under which the snapshot was saved.
    public static final void handleBudgetWidgetCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "updateBudgetWidgetSnapshot")) {
            Object message = call.arguments;
            Map arguments = message instanceof Map ? (Map) message : null;
            if (arguments == null) {
                result.error("INVALID_ARGS", "参数格式错误", null);
                return;
            }
            try {
                String snapshotJson = new JSONObject(arguments).toString();
                BudgetWidgetProvider.Companion.saveSnapshot(mainActivity, snapshotJson);
                Object isVip = arguments.get("isVip");
                Boolean vipBool = isVip instanceof Boolean ? (Boolean) isVip : null;
                if (vipBool != null) {
                    boolean isVipValue = vipBool.booleanValue();
                    OverlayHost.INSTANCE.setVip(mainActivity, isVipValue);
                }
                BudgetWidgetProvider.Companion.reloadAll(mainActivity);
                Pair[] pairArr = {TuplesKt.to("ok", true), TuplesKt.to("snapshotKey", "budget_widget_snapshot")};
                result.success(MapsKt.mapOf(pairArr));
                return;
            } catch (Exception e) {
                result.error("WRITE_FAILED", "写入小组件快照失败", e.getMessage());
                return;
            }
        }
        if (Intrinsics.areEqual(method, "reloadBudgetWidget")) {
            BudgetWidgetProvider.Companion.reloadAll(mainActivity);
            result.success(true);
            return;
        }
        result.notImplemented();
    }

    // Follows the same steps as the budget widget, but replies with a plain true instead of a map.
    public static final void handleCountdownWidgetCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "updateCountdownWidgetSnapshot")) {
            Object message = call.arguments;
            Map arguments = message instanceof Map ? (Map) message : null;
            if (arguments == null) {
                result.error("INVALID_ARGS", "参数格式错误", null);
                return;
            }
            try {
                String snapshotJson = new JSONObject(arguments).toString();
                CountdownWidgetProvider.Companion.saveSnapshot(mainActivity, snapshotJson);
                Object isVip = arguments.get("isVip");
                Boolean vipBool = isVip instanceof Boolean ? (Boolean) isVip : null;
                if (vipBool != null) {
                    boolean isVipValue = vipBool.booleanValue();
                    OverlayHost.INSTANCE.setVip(mainActivity, isVipValue);
                }
                CountdownWidgetProvider.Companion.reloadAll(mainActivity);
                result.success(true);
                return;
            } catch (Exception e) {
                result.error("WRITE_FAILED", "写入小组件快照失败", e.getMessage());
                return;
            }
        }
        if (Intrinsics.areEqual(method, "reloadCountdownWidget")) {
            CountdownWidgetProvider.Companion.reloadAll(mainActivity);
            result.success(true);
            return;
        }
        result.notImplemented();
    }

    // isVip is required here, unlike in the snapshot calls, and a missing or non-Boolean value is
    // rejected. After the VIP update, only the widgets that have data are reloaded: the two
    // snapshot widgets when a snapshot exists, and the income widget when WidgetSupport reports it
    // enabled.
    public static final void handleWidgetCommonCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "updateWidgetVipStatus")) {
            Object message = call.arguments;
            Map arguments = message instanceof Map ? (Map) message : null;
            Object isVip = arguments != null ? arguments.get("isVip") : null;
            Boolean vipBool = isVip instanceof Boolean ? (Boolean) isVip : null;
            if (vipBool == null) {
                result.error("INVALID_ARGS", "参数格式错误", null);
                return;
            }
            OverlayHost.INSTANCE.setVip(mainActivity, vipBool.booleanValue());
            if (CountdownWidgetProvider.Companion.hasSnapshot(mainActivity)) {
                CountdownWidgetProvider.Companion.reloadAll(mainActivity);
            }
            if (BudgetWidgetProvider.Companion.hasSnapshot(mainActivity)) {
                BudgetWidgetProvider.Companion.reloadAll(mainActivity);
            }
            if (WidgetSupport.INSTANCE.isEnabled(mainActivity)) {
                IncomeExpenditureWidgetProvider.Companion.reloadAll(mainActivity);
            }
            result.success(true);
            return;
        }
        result.notImplemented();
    }

    // Unlike the other snapshot handlers, this one checks the boolean that saveSnapshot returns
    // and stops with WRITE_FAILED before touching the VIP state or reloading when the save fails.
    public static final void handleIncomeWidgetCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "updateIncomeExpenditureWidgetSnapshot")) {
            Object message = call.arguments;
            Map arguments = message instanceof Map ? (Map) message : null;
            if (arguments == null) {
                result.error("INVALID_ARGS", "参数格式错误", null);
                return;
            }
            try {
                String snapshotJson = new JSONObject(arguments).toString();
                if (!IncomeExpenditureWidgetProvider.Companion.saveSnapshot(mainActivity, snapshotJson)) {
                    result.error("WRITE_FAILED", "写入收支小组件快照失败", null);
                    return;
                }
                Object isVip = arguments.get("isVip");
                Boolean vipBool = isVip instanceof Boolean ? (Boolean) isVip : null;
                if (vipBool != null) {
                    boolean isVipValue = vipBool.booleanValue();
                    OverlayHost.INSTANCE.setVip(mainActivity, isVipValue);
                }
                IncomeExpenditureWidgetProvider.Companion.reloadAll(mainActivity);
                Pair[] pairArr = {TuplesKt.to("ok", true), TuplesKt.to("snapshotKey", "income_expenditure_widget_snapshot")};
                result.success(MapsKt.mapOf(pairArr));
                return;
            } catch (Exception e) {
                result.error("WRITE_FAILED", "写入小组件快照失败", e.getMessage());
                return;
            }
        }
        if (Intrinsics.areEqual(method, "reloadIncomeExpenditureWidget")) {
            IncomeExpenditureWidgetProvider.Companion.reloadAll(mainActivity);
            result.success(true);
            return;
        }
        result.notImplemented();
    }

    // 取出字符串列表，去掉 null 与空串
    public static final List<String> extractStringList(Map<?, ?> map, String key) {
        // A missing key or a value that is not a list gives null, while a list whose items are all
        // null or empty gives an empty list. Example: ["a", null, "", 3] gives ["a", "3"], since
        // non-string items keep their toString form.
        Object value = map != null ? map.get(key) : null;
        List<?> items = value instanceof List ? (List<?>) value : null;
        if (items == null) {
            return null;
        }
        ArrayList<String> strings = new ArrayList<>();
        for (Object item : items) {
            String text = item != null ? item.toString() : null;
            if (text != null) {
                strings.add(text);
            }
        }
        ArrayList<String> nonEmpty = new ArrayList<>();
        for (String text : strings) {
            if (text.length() > 0) {
                nonEmpty.add(text);
            }
        }
        return nonEmpty;
    }

    // Each case either replies at once or, for the two capture cases, hands the Result to a method
    // that replies later, after the consent screen or the encode. Any method name not listed gets
    // notImplemented.
    public static final void handleAutoBookkeepingCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getLockBackgroundRomHint":
                    result.success(RomHints.INSTANCE.getLockBackgroundRomHint());
                    return;
                case "openAppDetailsSettings":
                    mainActivity.openAppDetailsSettings(result);
                    return;
                case "needsA11yReconnect":
                    result.success(AutoBookkeepingA11yService.Companion.needsReconnect(mainActivity));
                    return;
                case "getStableRunWizardSteps":
                    result.success(new ArrayList(StableRunWizard.INSTANCE.getSteps()));
                    return;
                case "isOverlayGranted":
                    result.success(Settings.canDrawOverlays(mainActivity));
                    return;
                case "openAccessibilitySettings":
                    AutoBookkeepingA11yService.Companion.openSettings(mainActivity);
                    result.success(true);
                    return;
                case "getBatteryOptRomHint":
                    result.success(RomHints.INSTANCE.getBatteryOptRomHint());
                    return;
                case "openManageOverlaySettings":
                    mainActivity.openOverlaySettings(result);
                    return;
                // Missing or non-string fields are saved as "", so the store always receives four
                // non-null strings. A privacy sync follows each save.
                case "syncAccessToken": {
                    Object arg = call.arguments;
                    Map args = arg instanceof Map ? (Map) arg : null;
                    Object tokenObj = args != null ? args.get("accessToken") : null;
                    Object envObj = args != null ? args.get("env") : null;
                    Object apiObj = args != null ? args.get("apiBaseUrl") : null;
                    Object secretObj = args != null ? args.get("clientSecret") : null;
                    String token = tokenObj instanceof String ? (String) tokenObj : null;
                    if (token == null) {
                        token = "";
                    }
                    String env = envObj instanceof String ? (String) envObj : null;
                    if (env == null) {
                        env = "";
                    }
                    String api = apiObj instanceof String ? (String) apiObj : null;
                    if (api == null) {
                        api = "";
                    }
                    String secret = secretObj instanceof String ? (String) secretObj : null;
                    AccessTokenStore.INSTANCE.save(mainActivity, token, env, api, secret != null ? secret : "");
                    PrivacySync.INSTANCE.sync(mainActivity);
                    result.success(true);
                    return;
                }
                case "getKeepAliveRomHint":
                    result.success(RomHints.INSTANCE.getKeepAliveRomHint());
                    return;
                case "resumePendingCaptureViaOverlay": {
                    boolean accepted = FlushGate.INSTANCE.resumePendingCapture(mainActivity.getApplicationContext());
                    Log.i("JSJZ_AutoBk", "resumePendingCaptureViaOverlay -> " + accepted);
                    result.success(Boolean.valueOf(accepted));
                    return;
                }
                case "captureScreenToFile":
                    mainActivity.captureScreenToFile(result);
                    return;
                case "setRemoteRules": {
                    Object arg = call.arguments;
                    String rules = arg instanceof String ? (String) arg : null;
                    result.success(RemoteRules.INSTANCE.setRules(mainActivity, rules));
                    return;
                }
                case "openAutostartSettings":
                    result.success(RomHints.INSTANCE.openAutostartSettings(mainActivity));
                    return;
                case "openStableRunStepAction": {
                    Object arg = call.arguments;
                    String stepId = arg instanceof String ? (String) arg : null;
                    if (stepId == null) {
                        stepId = "";
                    }
                    result.success(StableRunWizard.INSTANCE.performStep(mainActivity, stepId));
                    return;
                }
                case "requestIgnoreBatteryOptimizations":
                    mainActivity.requestIgnoreBatteryOptimizations();
                    result.success(true);
                    return;
                case "openBatteryOptSettings":
                    result.success(RomHints.INSTANCE.openBatteryOptSettings(mainActivity));
                    return;
                // Each ID accepts a number, cut to an int (3.9 becomes 3), or a numeric string
                // ("12" becomes 12). Anything else becomes null. The location fields are passed on
                // as their toString forms, or null when absent.
                case "syncAccountingExtras": {
                    Object arg = call.arguments;
                    Map args = arg instanceof Map ? (Map) arg : null;
                    Object assetObj = args != null ? args.get("assetId") : null;
                    Object accObj = args != null ? args.get("accSummaryId") : null;
                    Integer assetId = assetObj instanceof Number ? Integer.valueOf(((Number) assetObj).intValue()) : assetObj != null ? StringsKt.toIntOrNull(assetObj.toString()) : null;
                    Integer accId = accObj instanceof Number ? Integer.valueOf(((Number) accObj).intValue()) : accObj != null ? StringsKt.toIntOrNull(accObj.toString()) : null;
                    Object provinceObj = args != null ? args.get("province") : null;
                    String province = provinceObj != null ? provinceObj.toString() : null;
                    Object cityObj = args != null ? args.get("city") : null;
                    String city = cityObj != null ? cityObj.toString() : null;
                    Object longitudeObj = args != null ? args.get("longitude") : null;
                    String longitude = longitudeObj != null ? longitudeObj.toString() : null;
                    Object latitudeObj = args != null ? args.get("latitude") : null;
                    LocationStore.INSTANCE.save(mainActivity, assetId, accId, province, city, longitude, latitudeObj != null ? latitudeObj.toString() : null);
                    result.success(true);
                    return;
                }
                case "getScreenShareProtectionHint":
                    result.success(RomHints.INSTANCE.getScreenShareProtectionHint());
                    return;
                case "isAccessibilityEnabled":
                    result.success(AutoBookkeepingA11yService.Companion.isEnabled(mainActivity));
                    return;
                case "setA11yRuleMarkers": {
                    Object arg = call.arguments;
                    Map args = arg instanceof Map ? (Map) arg : null;
                    A11yRuleMarkers.INSTANCE.setRuleMarkers(mainActivity, extractStringList(args, "wechatSuccess"), extractStringList(args, "wechatBill"), extractStringList(args, "alipaySuccess"));
                    result.success(true);
                    return;
                }
                // The flag is saved before the service starts so that
                // restoreFloatBallServiceIfNeeded brings the ball back after a restart.
                case "startFloatBallService":
                    mainActivity.setFloatEnabled(true);
                    FloatingBallService.Companion.start(mainActivity, true);
                    result.success(true);
                    return;
                // Signing out also resets VIP to false and drops any pending capture, so no state
                // from the old account is left for the overlay.
                case "clearAccessToken":
                    AccessTokenStore.INSTANCE.clear(mainActivity);
                    OverlayHost.INSTANCE.setVip(mainActivity, false);
                    FlushGate.clearPending(mainActivity);
                    result.success(true);
                    return;
                case "prepareScreenCapturePermission":
                    mainActivity.requestCapturePermission(result);
                    return;
                // Replies null when there is no pending capture. The log line records only whether
                // one existed, not its content.
                case "takePendingAutoBookkeepingCapture": {
                    String pending = FlushGate.INSTANCE.takePendingCapture(mainActivity.getApplicationContext());
                    Log.i("JSJZ_AutoBk", "takePendingAutoBookkeepingCapture -> " + (pending != null));
                    result.success(pending);
                    return;
                }
                case "getAutostartRomHint":
                    result.success(RomHints.INSTANCE.getKeepAliveRomHint());
                    return;
                case "isA11yServiceConnected":
                    result.success(A11yStatus.INSTANCE.isConnected());
                    return;
                case "stopFloatBallService":
                    mainActivity.setFloatEnabled(false);
                    FloatingBallService.Companion.stop(mainActivity);
                    result.success(null);
                    return;
                case "restoreFloatBallServiceIfNeeded":
                    mainActivity.restoreFloatBallIfNeeded();
                    result.success(true);
                    return;
                case "getA11yScenes": {
                    Pair[] pairArr = new Pair[3];
                    ConfirmDialog confirmDialog = ConfirmDialog.INSTANCE;
                    pairArr[0] = TuplesKt.to("wechat", confirmDialog.isWechatEnabled(mainActivity));
                    pairArr[1] = TuplesKt.to("alipay", confirmDialog.isAlipayEnabled(mainActivity));
                    pairArr[2] = TuplesKt.to("unionpay", confirmDialog.isUnionpayEnabled(mainActivity));
                    Map map = MapsKt.mapOf(pairArr);
                    result.success(map);
                    return;
                }
                // An unknown or missing scene name changes nothing but still replies true. A
                // missing or non-Boolean enabled value turns the scene off.
                case "setA11yScene": {
                    Object arg = call.arguments;
                    Map args = arg instanceof Map ? (Map) arg : null;
                    Object scene = args != null ? args.get("scene") : null;
                    Object enabled = args != null ? args.get("enabled") : null;
                    String sceneName = scene instanceof String ? (String) scene : "";
                    boolean enable = enabled instanceof Boolean ? (Boolean) enabled : false;
                    switch (sceneName) {
                        case "wechat":
                            ConfirmDialog.INSTANCE.setWechatEnabled(mainActivity, enable);
                            break;
                        case "alipay":
                            ConfirmDialog.INSTANCE.setAlipayEnabled(mainActivity, enable);
                            break;
                        case "unionpay":
                            ConfirmDialog.INSTANCE.setUnionpayEnabled(mainActivity, enable);
                            break;
                    }
                    result.success(true);
                    return;
                }
                case "isHuaweiFamilyDevice":
                    result.success(RomHints.INSTANCE.isHuaweiFamilyDevice());
                    return;
                case "openApplicationDetailsSettings":
                    mainActivity.openAppDetailsSettings(result);
                    return;
                case "isIgnoringBatteryOptimizations":
                    result.success(Boolean.valueOf(mainActivity.isIgnoringBatteryOptimizations()));
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
