/*
 * Builds the /qsp_dau_trac URL with no event parameters. Its appendCommonParams adds version, csid
 * and a digest signed without the ad id, and leaves out im; the base class still adds the device
 * fields, including upid. Because buildUrl sets conversionTime before this step, the digest uses
 * the current call's time.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;

import jp.co.belvotor.eeatsdk.EeatUtil;

public class DauTracker extends BaseTracker {

    public DauTracker(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/qsp_dau_trac?conversion_time="
                + conversionTime;
    }

    @Override
    public String buildParams(String url) {
        return url;
    }

    @Override
    protected String appendCommonParams(String base) {
        String url = withVersion(base);
        url = EeatUtil.appendQueryParam(url, "csid",
                EeatUtil.getSiteId(context));
        url = EeatUtil.appendQueryParam(url, "digest", buildSignature(true));
        return url;
    }
}
