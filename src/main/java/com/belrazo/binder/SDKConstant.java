/*
 * Collects server addresses, the scheme keyword, an email domain, a GROUP_BOARD_UNREAD_SUFFIX
 * string and the CROSSDC_ENABLED flag as public statics. Each *_URL and RSC_SERVER value is an
 * https address, and each *_WSS value is a secure websocket address on port 443. Most fields are
 * not final, so any code can reassign them at runtime. Only scheme, BOARD_DOMAIN_URL,
 * BINDER_EMAIL_DOMAIN and the two GH_RSC_SERVER values are fixed.
 */
package com.belrazo.binder;

public class SDKConstant {
    public static String KEYWORD_BELRAZO = "belrazo";
    public static String MX_BOARD_DOMAIN_URL = "https://www.vendor.example";
    public static String MX_BOARD_DOMAIN_WSS = "wss://wss.vendor.example:443";
    public static String SANDBOX_BOARD_DOMAIN_URL = "https://sandbox.vendor.example";
    public static String SANDBOX_BOARD_DOMAIN_WSS = "wss://sandbox.vendor.example:443";
    public static final String scheme = "belrazo";
    public static String GH_BOARD_DOMAIN_URL = "https://www.brand.example";
    public static String GH_BOARD_DOMAIN_WSS = "wss://wss.brand.example:443";
    public static final String BOARD_DOMAIN_URL = "https://www.vendor.example";
    public static String BOARD_DOMAIN_WSS = "wss://wss.vendor.example:443";
    public static final String BINDER_EMAIL_DOMAIN = "vendor-mail.example";
    public static String GROUP_BOARD_UNREAD_SUFFIX = "Board_";
    public static String RSC_SERVER_US = "https://rsc.vendor.example";
    public static String RSC_SERVER_CN = "https://rscn.vendor.example";
    public static final String GH_RSC_SERVER_US = "https://rsc.brand.example";
    public static final String GH_RSC_SERVER_CN = "https://rscn.brand.example";
    /**
     * Starts false. Because the field is non-final, any code can switch it on.
     */
    public static boolean CROSSDC_ENABLED = false;
}
