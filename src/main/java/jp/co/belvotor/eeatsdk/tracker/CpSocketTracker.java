/*
 * Builds the URL for the /qsp_cp_socket_trac event with campaign id, user id, sales, the encrypted
 * Android ID and a digest. The setters return this so they can be chained, and they must be called
 * before buildUrl for their values to appear.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;

import jp.co.belvotor.eeatsdk.EeatUtil;

public class CpSocketTracker extends BaseTracker {

    protected String campaignId;
    protected String userId;
    /**
     * Defaults to 0 when setSales is never called; sent as a decimal string.
     */
    protected int sales = 0;

    public CpSocketTracker(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/qsp_cp_socket_trac?conversion_time="
                + conversionTime;
    }

    @Override
    public String buildParams(String url) {
        String androidId = getAndroidId();
        String appended;

        appended = EeatUtil.appendQueryParam(url, "cp", campaignId);
        appended = EeatUtil.appendQueryParam(appended, "uid", userId);
        appended = EeatUtil.appendQueryParam(appended, "sales",
                Integer.toString(sales));
        appended = EeatUtil
                .appendQueryParam(appended, "hashed_android_id", androidId);
        // getSignature uses the conversionTime that buildUrl set earlier in the same call, so the
        // digest matches the conversion_time in the path.
        appended = EeatUtil.appendQueryParam(appended, "digest",
                getSignature());

        return appended;
    }

    public CpSocketTracker setSales(int sales) {
        this.sales = sales;
        return this;
    }

    public CpSocketTracker setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public CpSocketTracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
