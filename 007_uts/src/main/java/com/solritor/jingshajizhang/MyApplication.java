/*
 * Sets up the app process. It first initializes bill rules and the lifecycle tracker, then logging
 * and privacy consent, then loads a native library. Component start-up, widget sync scheduling and
 * the install listener run only when consent has been accepted. readCertificateAsset reads an
 * asset as text; onCreate does not call it.
 */
package com.solritor.jingshajizhang;

import android.app.Application;
import android.util.Log;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class MyApplication extends Application {
    /**
     * Load errors are caught and logged, so a missing or incompatible native library does not stop
     * application start-up.
     */
    public final void loadMsaSdkLibrary() {
        try {
            System.loadLibrary("msaoaidsec");
            Log.d("MyApplication", "MSA SDK so库加载成功（仅加载库文件，不初始化证书）");
            Log.d("MyApplication", "【合规】证书初始化已延迟到用户同意隐私政策后执行");
        } catch (UnsatisfiedLinkError e) {
            Log.e("MyApplication", "MSA SDK native库加载失败（UnsatisfiedLinkError）", e);
            Log.e("MyApplication", "可能原因：1. so库文件缺失 2. 架构不匹配 3. 库文件损坏");
        } catch (Exception e) {
            Log.e("MyApplication", "MSA SDK初始化失败", e);
        }
    }

    /**
     * Returns the asset text with every line ending in "\n", even the last one, or null if opening
     * or reading fails.
     */
    public final String readCertificateAsset(String fileName) {
        try {
            InputStream stream = getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            stream.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e("MyApplication", "读取证书文件失败: " + fileName, e);
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BillRules.INSTANCE.initialize(this);
        // Registering here routes every activity start and stop through the tracker into
        // BillRules, which is initialized on the line above.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        AppLog.INSTANCE.init(this);
        PrivacyConsent.INSTANCE.initialize(this);
        PrivacyConsent.INSTANCE.isAccepted(this);
        loadMsaSdkLibrary();
        // Without consent none of the three starters run, and this method does not retry them
        // later.
        if (PrivacyConsent.INSTANCE.isAccepted(this)) {
            ComponentStarter.INSTANCE.start(this);
            WidgetSyncRunner.INSTANCE.ensureScheduled(this);
            InstalledAppInstallListener.INSTANCE.ensureStarted(this);
            return;
        }
        Log.d("MyApplication", "[隐私合规] 用户未同意隐私政策，跳过小组件后台同步调度");
    }
}
