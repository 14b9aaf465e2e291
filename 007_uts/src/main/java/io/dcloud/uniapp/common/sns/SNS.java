/*
 * Gathers app and device facts (app id, device id, root and simulator checks, the SHA-1 of the
 * signing certificate, and the package name) and runs a callback-based client-key flow over four
 * native methods. setClientKey stores verified credential JSON in SPUtil under a key built from
 * the app id, provider and spaceId. encrypt and decrypt read that JSON back and pass it, with
 * ColorParser's public key, to native code. For a given provider and spaceId, setClientKey must
 * have succeeded first, or encrypt and decrypt report 10008. In each instance method, every return
 * path calls onCallBack exactly once: with 1 and a result on success, or with 0 and a numeric
 * code.
 */
package io.dcloud.uniapp.common.sns;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import io.dcloud.uniapp.interfaces.ICallBack;
import io.dcloud.uniappxv.APKConfig;
import io.dcloud.uniappxv.ColorParser;
import io.dcloud.uniappxv.SimulatorChecker;
import io.dcloud.uniappxv.utils.DeviceInfo;
import io.dcloud.uniappxv.utils.SPUtil;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSJSONObject;
import io.dcloud.uts.gson.Gson;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SNS {
    /**
     * Created lazily by getInstance; the constructor is public as well, so other instances can
     * also exist.
     */
    private static SNS instance;
    /**
     * Prefix of the SPUtil key for stored client-key JSON. The full key is prefix + appId +
     * provider + spaceId with no separators, so app "A", provider "p" and space "s" give
     * "HELP_LOG_HASH_Aps".
     */
    private static final String HELP_LOG_HASH = "HELP_LOG_HASH_";
    /**
     * nativeEncrypt and nativeDecrypt take the stored client-key JSON as clientKeyString.
     * nativePreGetClientKey builds the payload that encryptGetClientKeyPayload returns, and
     * nativeVerifyClientKeyPayload decides whether setClientKey may store its JSON. Callers treat
     * an empty string result as failure.
     */
    private native String nativeEncrypt(String appId, String data, String publicKey, String clientKeyString);
    private native String nativeDecrypt(String appId, String data, String publicKey, String clientKeyString);
    private native String nativePreGetClientKey(String appId, String payloadJson, String publicKey);
    private native boolean nativeVerifyClientKeyPayload(String appId, String publicKey, String payloadJson);
    /**
     * Rebuilds the storage key with the current app id, so the lookup only matches if getAppId()
     * returns the same value it did when setClientKey stored the JSON.
     */
    private String getClientKeyDataJsonString(String spaceId,String provider) {
        return SPUtil.get(HELP_LOG_HASH+getAppId()+provider+spaceId,"dcloud_sp");
    }

    public SNS() {}
    public static String getAppId(){
        return UTSAndroid.INSTANCE.getAppId();
    }



    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static SNS getInstance() {
        if (instance == null) {
            instance = new SNS();
        }
        return instance;
    }

    public static boolean isSimulator(Context context) {
        return SimulatorChecker.isSimulator(context);
    }

    public static String getDeviceId(Context context) {
        return UTSAndroid.INSTANCE.getDeviceID(context);
    }

    /**
     * Uses the application context from UTSAndroid and returns "" when none is available.
     */
    public static String getDeviceId() {
        Context context = UTSAndroid.INSTANCE.getAppContext();
        if (context == null) {
            return "";
        }
        return getDeviceId(context);
    }

    public static boolean isRoot() {
        return DeviceInfo.INSTANCE.hasRootPrivilege();
    }
    /**
     * Reports false when no application context is available, instead of running the check.
     */
    public static boolean isSimulator() {
        Context context = UTSAndroid.INSTANCE.getAppContext();
        if (context == null) {
            return false;
        }
        return isSimulator(context);
    }

    /**
     * Hashes the first signing certificate with SHA-1 and formats the digest as uppercase hex byte
     * pairs joined by colons. A missing context, an empty signer list or any exception yields "".
     */
    public static String getFingerprintSHA1() {
        Context context = UTSAndroid.INSTANCE.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            // SigningInfo exists from API 28 on, so older releases only take the GET_SIGNATURES
            // branch below.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                try {
                    packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    Signature[] sigs = null;
                    if (signingInfo != null) {
                        // With several signers the current APK signers are used, and with one
                        // signer its certificate history is used; in either case sigs[0] is the
                        // certificate hashed.
                        if (signingInfo.hasMultipleSigners()) {
                            sigs = signingInfo.getApkContentsSigners();
                        } else {
                            sigs = signingInfo.getSigningCertificateHistory();
                        }
                    }
                    // fall back
                    if (sigs == null || sigs.length == 0) {
                        packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                        sigs = packageInfo.signatures;
                    }
                    if (sigs == null || sigs.length == 0) return "";
                    byte[] data = sigs[0].toByteArray();
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    byte[] digest = md.digest(data);
                    // SHA-1 yields 20 bytes, so a capacity of 20*3-1 = 59 fits exactly 20
                    // two-digit pairs and 19 colons.
                    StringBuilder sb = new StringBuilder(digest.length * 3 - 1);
                    for (int i = 0; i < digest.length; i++) {
                        if (i > 0) sb.append(':');
                        // Masking turns a negative byte such as -1 into 255, so it prints as "FF"
                        // rather than the sign-extended "FFFFFFFF". For example, digest bytes 0x0A
                        // and 0xFF become "0A:FF".
                        sb.append(String.format(Locale.US, "%02X", digest[i] & 0xFF));
                    }
                    return sb.toString();
                } catch (Exception e) {
                    return "";
                }
            } else {
                // Same hashing and formatting as the branch above, but using the legacy signatures
                // array.
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigs = pi.signatures;
                if (sigs == null || sigs.length == 0) return "";
                byte[] data = sigs[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] digest = md.digest(data);
                StringBuilder sb = new StringBuilder(digest.length * 3 - 1);
                for (int i = 0; i < digest.length; i++) {
                    if (i > 0) sb.append(':');
                    sb.append(String.format(Locale.US, "%02X", digest[i] & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getPackageName() {
        Context context = UTSAndroid.INSTANCE.getAppContext();
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Checks run in a fixed order and the first failure wins: 10001 for base config, 10002 for
     * null data, 10003 for an empty public key, and 10006 for empty payload JSON. Otherwise the
     * native result is passed on, or 10004 if that result is empty.
     */
    public void encryptGetClientKeyPayload(Context context,UTSJSONObject data,ICallBack callBack){
        if(APKConfig.INSTANCE.isBase(context)){
            callBack.onCallBack(0, 10001);
            return;
        }
        if(data == null){
            callBack.onCallBack(0, 10002);
            return;
        }
        String publicKey = ColorParser.getPublicKey();
        String payloadJson = data.toJSONString();
        if(TextUtils.isEmpty(publicKey)){
            callBack.onCallBack(0, 10003);
            return;
        }
        if(!TextUtils.isEmpty(payloadJson)){
            String res = this.nativePreGetClientKey(getAppId(),payloadJson,publicKey);
            if(TextUtils.isEmpty(res)){
                callBack.onCallBack(0, 10004);
                return;
            }
            callBack.onCallBack(1, res);
            return;
        }
        callBack.onCallBack(0, 10006);
    }
    /**
     * Bundles the four credentials and has native code verify them against the public key. Only on
     * success does it persist the JSON for encrypt and decrypt to use. A failed verification
     * reports 10007 and leaves any earlier stored value untouched.
     */
    public void setClientKey(Context context,String spaceId,String provider,String clientKey,String clientSecret,ICallBack callBack){
        if(APKConfig.INSTANCE.isBase(context)){
            callBack.onCallBack(0, 10001);
            return;
        }
        if(TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(provider) || TextUtils.isEmpty(clientKey)  || TextUtils.isEmpty(clientSecret)){
            callBack.onCallBack(0, 10002);
            return;
        }
        String publicKey = ColorParser.getPublicKey();
        if(TextUtils.isEmpty(publicKey)){
            callBack.onCallBack(0, 10003);
            return;
        }
        String appId = getAppId();
        Map<String,String> maps = new HashMap<>();
        maps.put("provider",provider);
        maps.put("spaceId",spaceId);
        maps.put("clientKey",clientKey);
        // The secret is stored under the JSON name "key", so the persisted string holds all four
        // credentials.
        maps.put("key",clientSecret);
        String mapJson = new Gson().toJson(maps);
        if(this.nativeVerifyClientKeyPayload(getAppId(),publicKey,mapJson)){
            // Written under HELP_LOG_HASH + appId + provider + spaceId, the same key that
            // getClientKeyDataJsonString rebuilds.
            SPUtil.put(HELP_LOG_HASH+appId+provider+spaceId,mapJson,"dcloud_sp");
            callBack.onCallBack(1, true);
            return;
        }
        callBack.onCallBack(0, 10007);
    }
    /**
     * Reports 1 with true when a stored value exists for the pair. It tests only for null, while
     * encrypt and decrypt reject an empty stored string with 10008.
     */
    public void hasClientKey(Context context,String spaceId,String provider,ICallBack callBack){
        if(APKConfig.INSTANCE.isBase(context)){
            callBack.onCallBack(0, 10001);
            return;
        }
        if(TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(provider)){
            callBack.onCallBack(0, 10002);
            return;
        }
        String data = getClientKeyDataJsonString(spaceId,provider);
        callBack.onCallBack(1, data != null);
    }
    /**
     * Codes in check order: 10001 for base config; 10002 for empty data, spaceId or provider;
     * 10003 for an empty public key; 10008 when nothing is stored for the pair; 10009 for an empty
     * native result. The data string goes to native code unchanged.
     */
    public void encrypt(Context context,String data,String spaceId,String provider,ICallBack callBack){
        if(APKConfig.INSTANCE.isBase(context)){
            callBack.onCallBack(0, 10001);
            return;
        }
        if(TextUtils.isEmpty(data) || TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(provider)){
            callBack.onCallBack(0, 10002);
            return;
        }
        String publicKey = ColorParser.getPublicKey();
        if(TextUtils.isEmpty(publicKey)){
            callBack.onCallBack(0, 10003);
            return;
        }
        String clientKeyString = getClientKeyDataJsonString(spaceId,provider);
        if(TextUtils.isEmpty(clientKeyString)){
            callBack.onCallBack(0, 10008);
            return;
        }

        String res = this.nativeEncrypt(getAppId(),data,publicKey,clientKeyString);
        if(TextUtils.isEmpty(res)){
            callBack.onCallBack(0, 10009);
            return;
        }
        callBack.onCallBack(1, res);
    }
    /**
     * Runs the same checks as encrypt and also requires a key; an empty native result reports
     * 100010.
     */
    public void decrypt(Context context,String data,String key,String spaceId,String provider,ICallBack callBack) {
        if(APKConfig.INSTANCE.isBase(context)){
            callBack.onCallBack(0, 10001);
            return;
        }
        if(TextUtils.isEmpty(data) || TextUtils.isEmpty(key)|| TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(provider)){
            callBack.onCallBack(0, 10002);
            return;
        }
        String publicKey = ColorParser.getPublicKey();
        if(TextUtils.isEmpty(publicKey)){
            callBack.onCallBack(0, 10003);
            return;
        }
        // data, key, spaceId and provider reach nativeDecrypt as one Gson JSON object in its data
        // argument, whereas encrypt passes the data string alone.
        Map<String,String> jsonMap = new HashMap<>();
        jsonMap.put("data",data);
        jsonMap.put("key",key);
        jsonMap.put("spaceId",spaceId);
        jsonMap.put("provider",provider);
        String jsonData = new Gson().toJson(jsonMap);
        String clientKeyString = getClientKeyDataJsonString(spaceId,provider);
        if(TextUtils.isEmpty(clientKeyString)){
            callBack.onCallBack(0, 10008);
            return;
        }
        String res = this.nativeDecrypt(getAppId(),jsonData,publicKey,clientKeyString);
        if(TextUtils.isEmpty(res)){
            callBack.onCallBack(0, 100010);
            return;
        }
        callBack.onCallBack(1, res);
    }
}
