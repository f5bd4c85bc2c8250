/*
 * Builds the request URL for one kind of tracking event. Subclasses give the path and the event's
 * own query parameters, and the base class adds version, site id, ad id, device fields and an
 * HMAC-SHA256 digest. buildUrl first sets conversionTime, then calls getPath, appendCommonParams,
 * buildParams, appendDeviceParams and the debug-parameter step in that order, so a path or digest
 * built during the call sees that call's time. Host and protocol live in static fields shared by
 * every subclass.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;
import android.provider.Settings;

import jp.co.belvotor.eeatsdk.CryptoUtil;
import jp.co.belvotor.eeatsdk.EeatUtil;
import jp.co.belvotor.eeatsdk.TestModeConfig;

public abstract class BaseTracker {

    /**
     * Static fields, filled only while null, so the first tracker constructed settles host and
     * protocol for all later trackers; a null lookup result is retried by the next constructor.
     */
    static String cachedConnectHost = null;
    static String cachedConnectProtocol = null;

    protected Context context;
    /**
     * Seconds since the epoch as text, set by buildUrl and read by getPath and buildSignature;
     * before the first buildUrl call it is null.
     */
    public String conversionTime;

    public BaseTracker(Context context) {
        this.context = context;
        if (cachedConnectHost == null) {
            cachedConnectHost = EeatUtil.getConnectHost(context);
        }
        if (cachedConnectProtocol == null) {
            cachedConnectProtocol = EeatUtil.getConnectProtocol(context);
        }
    }

    public abstract String getPath();

    /**
     * Signs "time:adId:7.4.0:siteId", or "time:7.4.0:siteId" when noUpid is true, with the secret
     * key; for time 1000 and site 12 without the ad id the input is "1000:7.4.0:12". With a null
     * or empty key it returns an empty string.
     */
    public String buildSignature(Boolean noUpid) {
        StringBuilder builder;
        String secretKey;
        String token;

        secretKey = EeatUtil.getSecretKey(context);
        token = "";
        if (secretKey != null && !secretKey.equals("")) {
            builder = new StringBuilder();
            builder.append(conversionTime);
            builder.append(":");
            if (!noUpid) {
                builder.append(EeatUtil.getAdId(context));
                builder.append(":");
            }
            builder.append("7.4.0").append(":").append(EeatUtil.getSiteId(context));
            token = CryptoUtil.signHmacSha256(builder.toString(), secretKey);
        }
        return token;
    }

    public abstract String buildParams(String url);

    // URLにバージョン情報付加
    public String withVersion(String urlString) {
        return EeatUtil.appendQueryParam(urlString, "ver", "7.4.0");
    }

    // Android ID取得
    public String getAndroidId() {
        // Reads ANDROID_ID and encrypts it with CryptoUtil.encryptAes using fixed key and IV
        // arguments; subclasses send the result as hashed_android_id.
        return CryptoUtil.encryptAes(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
    }

    // UPID込みの署名を取得
    public String getSignature() {
        return buildSignature(false);
    }

    // クエリパラメタに共通項目を付加
    protected String appendCommonParams(String base) {
        String url = withVersion(base);
        url = EeatUtil.appendQueryParam(url, "csid", EeatUtil.getSiteId(context));
        url = EeatUtil.appendQueryParam(url, "im", EeatUtil.getAdId(context));
        return url;
    }

    // トラッキングURL構築
    public String buildUrl() {
        // Integer division drops the milliseconds; this must come before getPath, which embeds the
        // value in the path.
        conversionTime = String.valueOf(System.currentTimeMillis() / 1000L);
        String url = cachedConnectProtocol + "://" + cachedConnectHost + getPath();
        url = appendCommonParams(url);
        url = buildParams(url);
        url = appendDeviceParams(url);
        // TestModeConfig.testMode is read on every build, so toggling it affects the next URL
        // built.
        return EeatUtil.appendDebugParam(url, TestModeConfig.testMode);
    }

    // クエリパラメタにデバイス固有項目を付加
    protected String appendDeviceParams(String urlString) {
        String appended = urlString;

        // The ad id is sent again here as upid, after appendCommonParams already sent it as im.
        appended = EeatUtil.appendQueryParam(appended, "upid",
                EeatUtil.getAdId(context));
        appended = EeatUtil.appendQueryParam(appended, "carrier",
                EeatUtil.getCarrierCode(context));
        appended = EeatUtil.appendQueryParam(appended, "os_type",
                EeatUtil.getOsName(context));
        appended = EeatUtil.appendQueryParam(appended, "model",
                EeatUtil.getEncodedModel());

        return appended;
    }

}
