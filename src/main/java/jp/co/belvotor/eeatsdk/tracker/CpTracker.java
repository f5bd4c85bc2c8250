/*
 * Builds a bare /qsdk_cp URL carrying only csid. It overrides the common and device steps to
 * return the URL unchanged, so no version, ad id, device fields or digest are added; buildUrl
 * still appends the debug parameter.
 */
package jp.co.belvotor.eeatsdk.tracker;

import android.content.Context;

import jp.co.belvotor.eeatsdk.EeatUtil;

public class CpTracker extends BaseTracker {


    public CpTracker(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/qsdk_cp";
    }

    @Override
    public String buildParams(String url) {
        String appended = url;
        appended = EeatUtil.appendQueryParam(appended, "csid", EeatUtil.getSiteId(context));
        return appended;
    }

    @Override
    protected String appendCommonParams(String base) {
        return base;
    }

    @Override
    protected String appendDeviceParams(String urlString) {
        return urlString;
    }

}
