/*
 * Process-wide static settings holding the current build environment and picking server addresses
 * from it. BUILD_ENV is shared mutable state read at call time, so the environment must be set
 * before any address getter is called. Any value other than the three ENV constants falls to the
 * demo branch in every environment switch. The legal-document getters instead branch on the system
 * language reported by Tools.
 */
package com.daldatia.common;

import com.quabetra.utils.Tools;

public class BuildVars {
    /**
     * @apiNote 参数1 储存环境，100-api,101-release,102-demo
     */
    private static int BUILD_ENV = 100;

    /**
     * Stored as host names with no scheme; getWebServer returns one of these three depending on
     * BUILD_ENV.
     */
    private static String web_server_api = "api.vendor.example";
    private static String web_server_release = "release.vendor.example";
    private static String web_server_demo = "demo.vendor.example";

    public static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static String AUTO_UPDATE_HEADER = "https://";
    public static String WEB_GETROOMUSERS = "/ClientAPI/getroomusers";
    public static String versions = "2021042100";
    /**
     * Valid values for BUILD_ENV; the environment switches below branch on these three.
     */
    public static final int ENV_API = 100;
    public static final int ENV_RELEASE = 101;
    public static final int ENV_DEMO = 102;

    /**
     * Accepts any int without checking it; for example, setBuildEnv(5) makes getWebServer return
     * the demo address.
     */
    public static void setBuildEnv(int b) {
        BUILD_ENV = b;
    }

    public static int getBuildEnv() {
        return BUILD_ENV;
    }

    /**
     * Because ENV_API falls through, an env of 100 updates the api and release addresses, an env
     * of 101 updates only release, and any other env updates neither. The demo address sits
     * outside the switch and is overwritten on every call.
     */
    public static void setWebServer(String web_server) {
        switch (BUILD_ENV) {
            case ENV_API:
                web_server_api = web_server;
                // api 环境同时更新 release 地址
            case ENV_RELEASE:
                web_server_release = web_server;
                break;
        }
        web_server_demo = web_server;
    }

    public static void setWebServer(int b, String web_server) {
        // Sets the environment before the switch, so the cases below use b and not the previous
        // environment.
        BUILD_ENV = b;
        switch (BUILD_ENV) {
            case ENV_API:
                web_server_api = web_server;
                // api 环境同时更新 release 地址
            case ENV_RELEASE:
                web_server_release = web_server;
                break;
        }
        web_server_demo = web_server;
    }

    public static String getWebServer() {
        switch (BUILD_ENV) {
            // The default label sits on the demo case, so an unknown environment returns the demo
            // address instead of falling out of the switch without a return.
            default:
            case ENV_DEMO:
                return web_server_demo;
            case ENV_RELEASE:
                return web_server_release;
            case ENV_API:
                return web_server_api;
        }
    }

    /**
     * 获取签到的后台地址
     */
    public static String getSignInServer() {
        // Uses the same environment-to-branch mapping as getWebServer: unknown values get the demo
        // endpoint.
        switch (BUILD_ENV) {
            default:
            case ENV_DEMO:
                return "https://fc.vendor.example/2016-08-15/proxy/demo/addsignin/";
            case ENV_RELEASE:
                return "https://fc.vendor.example/2016-08-15/proxy/release/addsignin/";
            case ENV_API:
                return "https://fc.vendor.example/2016-08-15/proxy/interaction/addsignin/";
        }
    }

    private static final String sign_in_api = "https://fc.vendor.example/2016-08-15/proxy/interaction/addsignin/";
    private static final String sign_in_release = "https://fc.vendor.example/2016-08-15/proxy/release/addsignin/";
    private static final String sign_in_demo = "https://fc.vendor.example/2016-08-15/proxy/demo/addsignin/";

    /**
     * 获取赠送鲜花的后台地址
     */
    public static String getSendflowersServer() {
        // Branches the same way as getSignInServer; only the last path segment differs.
        switch (BUILD_ENV) {
            default:
            case ENV_DEMO:
                return "https://fc.vendor.example/2016-08-15/proxy/demo/sendflowers/";
            case ENV_RELEASE:
                return "https://fc.vendor.example/2016-08-15/proxy/release/sendflowers/";
            case ENV_API:
                return "https://fc.vendor.example/2016-08-15/proxy/interaction/sendflowers/";
        }
    }

    private static final String send_flowers_api = "https://fc.vendor.example/2016-08-15/proxy/interaction/sendflowers/";
    private static final String send_flowers_release = "https://fc.vendor.example/2016-08-15/proxy/release/sendflowers/";
    private static final String send_flowers_demo = "https://fc.vendor.example/2016-08-15/proxy/demo/sendflowers/";


    /**
     * 隐私政策网址，按系统语言选择
     */
    public static String getYsAgreementPrivacyUrl() {
        String url;
        // The String switch below throws NullPointerException if this returns null, so Tools must
        // return a non-null code.
        String systemLanguage = Tools.getSystemLanguage();
        // Only "ch" and "tw" get their own addresses; "en" and every other code, including the
        // empty string, get the last branch.
        switch (systemLanguage) {
            case "ch":
                url = "https://docs.vendor.example/document/Android_Privacy_PolicyJ.png";
                break;
            case "tw":
                url = "https://docs.vendor.example/document/Android_Privacy_PolicyF.png";
                break;
            case "en":
            default:
                url = "https://docs.vendor.example/document/Android_Privacy_PolicyE.png";
                break;
        }
        return url;
    }

    /**
     * 用户协议网址，按系统语言选择
     */
    public static String getYsAgreementUserUrl() {
        String url;
        String systemLanguage = Tools.getSystemLanguage();
        // Same language mapping as the privacy URL: "en" and any unlisted code land on the default
        // branch.
        switch (systemLanguage) {
            case "ch":
                url = "https://docs.vendor.example/document/Android_User_AgreementJ.png";
                break;
            case "tw":
                url = "https://docs.vendor.example/document/Android_User_AgreementF.png";
                break;
            case "en":
            default:
                url = "https://docs.vendor.example/document/Android_User_AgreementE.jpg";
                break;
        }
        return url;
    }
}
