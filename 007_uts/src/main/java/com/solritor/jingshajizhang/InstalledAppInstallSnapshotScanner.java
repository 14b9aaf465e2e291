/*
 * Detects newly installed apps by comparing the first-install times of launcher-visible packages
 * with a snapshot stored in SharedPreferences as a JSON object. scanForNewInstalls reads the
 * current times from the package manager and loads the stored map. With no stored map it sets up a
 * baseline and reports only recent installs; otherwise it reports each package whose time is new
 * or changed, then writes the current map back when it differs. Records come from
 * InstallRecordStore.createRecord. Nothing is read or written unless privacy consent is accepted.
 * Each scan overwrites the stored map, so a package is reported again only if its install time
 * changes.
 */
package com.solritor.jingshajizhang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstalledAppInstallSnapshotScanner {

    private static final String KEY_KNOWN_INSTALL_TIMES = "known_install_times_json";

    private static final String PREFS = "installed_app_install_prefs";

    private static final String TAG = "InstalledAppInstall";

    public static final InstalledAppInstallSnapshotScanner INSTANCE = new InstalledAppInstallSnapshotScanner();

    /**
     * 7,200,000 ms is two hours; on the first scan only packages first installed within this span
     * before now are reported.
     */
    private static final long BASELINE_CATCHUP_WINDOW_MS = 7200000L;

    private InstalledAppInstallSnapshotScanner() {
    }

    /**
     * Fills out with package name to first-install time for each package that has a launcher
     * activity, leaving out this app. A package with several launcher activities is resolved more
     * than once but keeps a single map entry. Packages whose install time cannot be read are
     * skipped. A failed query is logged and treated as no packages at all.
     */
    private final void collectLauncherPackages(PackageManager packageManager, String myPackageName, LinkedHashMap<String, Long> out) {
        Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolves;
        try {
            List<ResolveInfo> resolves2 = packageManager.queryIntentActivities(intent, 131072);
            resolves = resolves2;
        } catch (Exception e) {
            Log.w(TAG, "queryIntentActivities 失败: " + e.getMessage());
            resolves = Collections.emptyList();
        }
        for (ResolveInfo resolve : resolves) {
            ActivityInfo activityInfo = resolve.activityInfo;
            if (activityInfo != null) {
                String packageName = activityInfo.packageName;
                if (packageName != null && !packageName.equals(myPackageName)) {
                    Long firstInstallTime = readFirstInstallTime(packageManager, packageName);
                    if (firstInstallTime != null) {
                        out.put(packageName, Long.valueOf((long) firstInstallTime.longValue()));
                    }
                }
            }
        }
    }

    /**
     * Keeps only entries at or after now minus the catch-up window and tags them
     * "snapshot:<source>/<reason>". A null from createRecord drops that entry. Example: now =
     * 10,000,000 gives cutoff 2,800,000, so an app installed at 3,000,000 is reported and one
     * installed at 2,000,000 is not.
     */
    private final List<InstallRecordStore.InstallRecord> collectRecentInstalls(Context context, Map<String, Long> installTimes, String source, String reason) {
        long now = System.currentTimeMillis();
        long cutoffMs = now - BASELINE_CATCHUP_WINDOW_MS;
        List<InstallRecordStore.InstallRecord> out = new ArrayList<>();
        for (Map.Entry<String, Long> entry : installTimes.entrySet()) {
            String pkg = entry.getKey();
            long firstInstallTime = entry.getValue().longValue();
            if (firstInstallTime >= cutoffMs) {
                InstallRecordStore.InstallRecord record = InstallRecordStore.INSTANCE.createRecord(context, pkg, firstInstallTime, "snapshot:" + source + "/" + reason);
                if (record != null) {
                    out.add(record);
                }
            }
        }
        return out;
    }

    /**
     * Returns null when the package is not found or reports a non-positive first-install time, so
     * such packages never enter the map. API 33 and later use the PackageInfoFlags overload; older
     * levels use the int flags form.
     */
    private final Long readFirstInstallTime(PackageManager packageManager, String packageName) {
        Long result;
        try {
            PackageInfo info = Build.VERSION.SDK_INT >= 33 ? packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)) : packageManager.getPackageInfo(packageName, 0);
            if (info.firstInstallTime > 0) {
                result = Long.valueOf(info.firstInstallTime);
            } else {
                result = null;
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A missing or unparsable value yields an empty map, and non-positive entries are dropped. An
     * empty result is what makes scanForNewInstalls build a new baseline, so corrupt stored data
     * resets the snapshot.
     */
    private final Map<String, Long> readKnownInstallTimes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        String raw = prefs.getString(KEY_KNOWN_INSTALL_TIMES, (String) null);
        if (raw == null) {
            return Collections.emptyMap();
        }
        try {
            JSONObject json = new JSONObject(raw);
            Map<String, Long> out = new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optLong returns 0 for values that are not numbers, and the check below drops
                // them.
                long installTime = json.optLong(key, 0);
                if (installTime > 0) {
                    out.put(key, Long.valueOf(installTime));
                }
            }
            return Collections.unmodifiableMap(out);
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    private final Map<String, Long> readVisiblePackageInstallTimes(Context context) {
        String selfPkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        LinkedHashMap<String, Long> times = new LinkedHashMap<>();
        collectLauncherPackages(pm, selfPkg, times);
        return times;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously.
     */
    private final void saveKnownInstallTimes(Context context, Map<String, Long> times) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Long> entry : times.entrySet()) {
            json.put(entry.getKey(), entry.getValue().longValue());
        }
        context.getSharedPreferences(PREFS, 0).edit().putString(KEY_KNOWN_INSTALL_TIMES, json.toString()).apply();
    }

    /**
     * When consent is not accepted, returns an empty list without querying packages or touching
     * preferences. Everything below uses the application context.
     */
    public final List<InstallRecordStore.InstallRecord> scanForNewInstalls(Context context, String source) throws JSONException {
        boolean unchanged;
        if (!PrivacyConsent.INSTANCE.isAccepted(context)) {
            return Collections.emptyList();
        }
        Context appContext = context.getApplicationContext();
        Map<String, Long> currentTimes = readVisiblePackageInstallTimes(appContext);
        Map<String, Long> knownTimes = readKnownInstallTimes(appContext);
        // No stored baseline yet: save one and report only installs inside the catch-up window.
        if (knownTimes.isEmpty()) {
            List<InstallRecordStore.InstallRecord> catchup = collectRecentInstalls(appContext, currentTimes, source, "baseline_catchup");
            // The baseline is saved after the catch-up list is built and includes those apps, so
            // the next scan does not report them again.
            saveKnownInstallTimes(appContext, currentTimes);
            Log.d(TAG, "安装快照基线已建立(" + source + "): " + currentTimes.size() + " 个可见 App, 补报 " + catchup.size() + " 条");
            return catchup;
        }
        ArrayList<InstallRecordStore.InstallRecord> diff = new ArrayList<>();
        Iterator<Map.Entry<String, Long>> it = currentTimes.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<String, Long> entry = it.next();
            String pkg = entry.getKey();
            long firstInstallTime = entry.getValue().longValue();
            Long known = knownTimes.get(pkg);
            // A package is reported when it is absent from the snapshot or its time differs. For
            // example, stored 1,000 and current 5,000 after an uninstall and reinstall. If
            // createRecord returns null, the package is left out of the result, but the snapshot
            // below is still updated with its new time.
            if (known == null || known.longValue() != firstInstallTime) {
                InstallRecordStore.InstallRecord record = InstallRecordStore.INSTANCE.createRecord(appContext, pkg, firstInstallTime, "snapshot:" + source);
                if (record != null) {
                    diff.add(record);
                }
            }
        }
        // The map is saved whenever it differs from the stored one, which also covers removed
        // packages that produce no record. If the launcher query failed and the current map is
        // empty, the empty map is saved and the next scan rebuilds the baseline.
        if (!diff.isEmpty() || !currentTimes.equals(knownTimes)) {
            unchanged = false;
        } else if (currentTimes.size() != knownTimes.size()) {
            unchanged = false;
        } else {
            unchanged = true;
        }
        if (!unchanged) {
            saveKnownInstallTimes(appContext, currentTimes);
        }
        // Records are in the order the launcher query returned the packages.
        return diff;
    }
}
