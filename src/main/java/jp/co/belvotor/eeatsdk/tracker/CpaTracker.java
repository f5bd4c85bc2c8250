/*
 * Builds the URL for the /qsp_cpa_trac event with campaign, sales, user, ad_init, the encrypted
 * Android ID, SIM fields and a digest, plus a result flag computed from app id, campaign id and
 * adInit. setAppId and setAdInit must be called before buildUrl, because buildParams calls equals
 * on appId and adInit and a null field throws NullPointerException.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;

import jp.co.belvotor.eeatsdk.EeatUtil;

public class CpaTracker extends BaseTracker {

    protected String appId;
    protected String userId;
    protected String campaignId;
    protected int sales = 0;

    private String spareValue = null;
    private String adInit;

    public CpaTracker(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/qsp_cpa_trac?conversion_time="
                + conversionTime;
    }

    @Override
    public String buildParams(String url) {
        String androidId = getAndroidId();
        String appended;

        appended = EeatUtil.appendQueryParam(url, "cp", campaignId);

        // Example: with appId and campaignId both "A1", setAdInit(false) stores "1", so result=1;
        // setAdInit(true) stores "0", so result=0. A different campaign id also gives result=0.
        if (appId.equals(campaignId) && adInit.equals("1")) {
            appended = EeatUtil.appendQueryParam(appended, "result", "1");
        } else {
            appended = EeatUtil.appendQueryParam(appended, "result", "0");
        }

        appended = EeatUtil.appendQueryParam(appended, "sales",
                Integer.toString(sales));
        appended = EeatUtil.appendQueryParam(appended, "uid", userId);
        appended = EeatUtil.appendQueryParam(appended, "ad_init", adInit);
        appended = EeatUtil
                .appendQueryParam(appended, "hashed_android_id", androidId);
        appended = EeatUtil.appendQueryParam(appended, "sim",
                EeatUtil.getSimReadyFlag(context));
        appended = EeatUtil.appendQueryParam(appended, "sim_info",
                EeatUtil.getSimOperator2(context));
        appended = EeatUtil.appendQueryParam(appended, "digest",
                getSignature());

        return appended;
    }

    public CpaTracker setSales(int sales) {
        this.sales = sales;
        return this;
    }

    public CpaTracker setAdInit(Boolean adInit) {
        // Maps true to "0" and false to "1"; the Boolean is unboxed, so passing null throws
        // NullPointerException.
        this.adInit = adInit ? "0" : "1";
        return this;
    }

    public CpaTracker setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;

    }

    public CpaTracker setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CpaTracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

}
