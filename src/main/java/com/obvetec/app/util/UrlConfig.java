package com.obvetec.app.util;

/**
 * Web pages of the privacy policy and the user agreement, opened in WebViewActivity. Each page
 * has two names, one per caller.
 */
public class UrlConfig {
    public static final String PRIVACY_POLICY_URL = "http://www.vendor.example/app/privacy";
    public static final String USER_AGREEMENT_URL = "http://www.vendor.example/app/agreement";

    /**
     * These names share the values above, so changing a constant above changes what both callers
     * open.
     */
    public static final String secretProtocolUrl = PRIVACY_POLICY_URL;
    public static final String userProtocolUrl = USER_AGREEMENT_URL;
}
