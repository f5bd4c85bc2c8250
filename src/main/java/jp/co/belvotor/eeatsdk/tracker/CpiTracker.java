/*
 * Builds the URL for the /qsp_cpi_trac event with the encoded app URI, campaign, user, ad_init,
 * the encrypted Android ID, a SIM flag and a digest. result is 1 only when browserStatus is "0"
 * and adInit is "1", and a debug log line records which branch ran. setBrowserStatus and setAdInit
 * must be called before buildUrl, since buildParams calls equals on both fields.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;

import jp.co.belvotor.eeatsdk.EeatLogger;
import jp.co.belvotor.eeatsdk.EeatUtil;

public class CpiTracker extends BaseTracker {

    protected String campaignId;
    protected String browserStatus;
    protected String userId;
    private String adInit;

    public CpiTracker(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/qsp_cpi_trac?conversion_time="
                + conversionTime;
    }

    @Override
    public String buildParams(String urlString) {
        String androidId = getAndroidId();
        String appended;

        appended = EeatUtil.appendQueryParam(urlString, "app_uri",
                EeatUtil.getEncodedAppUri(context));
        appended = EeatUtil.appendQueryParam(appended, "cp", campaignId);

        // Example: setBrowserStatus("0") with setAdInit(false), which stores "1", gives result=1;
        // browserStatus "1" or setAdInit(true) gives result=0.
        if (browserStatus.equals("0") && adInit.equals("1")) {
            EeatLogger.d("EEAF-CPI-brwsON+result");
            appended = EeatUtil.appendQueryParam(appended, "result", "1");
        } else {
            EeatLogger.d("EEAF-CPI-brwsOFF+result");
            appended = EeatUtil.appendQueryParam(appended, "result", "0");
        }

        appended = EeatUtil.appendQueryParam(appended, "uid", userId);
        appended = EeatUtil.appendQueryParam(appended, "ad_init", adInit);
        appended = EeatUtil
                .appendQueryParam(appended, "hashed_android_id", androidId);
        appended = EeatUtil
                .appendQueryParam(appended, "sim", EeatUtil.getSimReadyFlag(context));
        // Signed with the ad id included, using this call's conversionTime.
        appended = EeatUtil.appendQueryParam(appended, "digest",
                getSignature());

        return appended;
    }

    public CpiTracker setAdInit(Boolean adInit) {
        // true becomes "0" and false becomes "1", which is the value compared in buildParams.
        this.adInit = adInit ? "0" : "1";
        return this;
    }

    public CpiTracker setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public CpiTracker setBrowserStatus(String browserStatus) {
        this.browserStatus = browserStatus;
        return this;
    }

    public CpiTracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
