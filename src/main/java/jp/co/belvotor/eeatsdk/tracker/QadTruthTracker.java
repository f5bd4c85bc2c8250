/*
 * Builds the /qadtruth URL with the encoded app URI, campaign, result flag, user id and ad_init,
 * but with no Android ID, SIM field or digest. The result flag follows the same rule as
 * CpiTracker: 1 only when browserStatus is "0" and adInit is "1", with the same debug messages.
 * setBrowserStatus and setAdInit must be called before buildUrl, since both fields are used with
 * equals.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;

import jp.co.belvotor.eeatsdk.EeatLogger;
import jp.co.belvotor.eeatsdk.EeatUtil;

public class QadTruthTracker extends BaseTracker {

    protected String campaignId;
    protected String browserStatus;
    protected String userId;
    private String adInit;

    private String extraParam = null;

    public QadTruthTracker(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/qadtruth?conversion_time="
                + conversionTime;
    }

    @Override
    public String buildParams(String urlString) {
        String url = urlString;

        // appUri
        url = EeatUtil.appendQueryParam(url, "app_uri",
                EeatUtil.getEncodedAppUri(context));

        // campaignId
        url = EeatUtil.appendQueryParam(url, "cp", campaignId);

        // result
        if (browserStatus.equals("0") && adInit.equals("1")) {
            EeatLogger.d("EEAF-CPI-brwsON+result");
            url = EeatUtil.appendQueryParam(url, "result", "1");
        } else {
            EeatLogger.d("EEAF-CPI-brwsOFF+result");
            url = EeatUtil.appendQueryParam(url, "result", "0");
        }

        // uid
        url = EeatUtil.appendQueryParam(url, "uid", userId);

        // adInit
        url = EeatUtil.appendQueryParam(url, "ad_init", adInit);

        return url;
    }

    public QadTruthTracker setAdInit(Boolean adInit) {
        // true is stored as "0" and false as "1"; a null Boolean throws on unboxing.
        this.adInit = adInit ? "0" : "1";
        return this;
    }

    public QadTruthTracker setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public QadTruthTracker setBrowserStatus(String browserStatus) {
        this.browserStatus = browserStatus;
        return this;
    }

    public QadTruthTracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
