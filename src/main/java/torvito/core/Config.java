/*
 * Holds compile-time build flags, runtime feature and debug switches, and per-build keys and
 * identifiers as static fields. Each getter tests its build flags in a fixed order and returns the
 * value for the first flag that is set, or a default. The derived constants are filled once, when
 * the class loads, in the order they are declared. The upload-hub choice is read at run time from
 * SharedPreferences through App.getInstance, and setUploadHubEnabled writes it back.
 */
package torvito.core;

import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;

import com.moo.cash.athena.R;

public class Config {
    /**
     * Build-selection flags, final and constant, so every branch that tests them is fixed for the
     * build. The getters test them in differing orders, so if two were set, that order would
     * decide which value wins.
     */
    public static final boolean isVariantA = false;
    public static final boolean isMoocashBrand = true;
    public static final boolean isMoojoyBuild = false;
    public static final boolean isAltAnalyticsBuild = false;
    public static final boolean isMoocashBuild = true;
    public static final boolean isVariantF = false;
    public static final boolean isVariantG = false;
    public static final boolean isVariantH = false;
    public static final boolean isVariantI = false;
    public static final boolean isVariantJ = false;
    public static final boolean isVariantK = false;
    public static final boolean isVariantL = false;
    public static final boolean isVariantM = false;
    public static final boolean isPartnerBuild = false;
    public static final boolean isUploadHubDefault = true;
    public static final boolean isVariantB = false;
    public static final boolean isVariantC = false;
    public static final boolean isVariantE = false;
    public static final boolean isVariantN = false;
    public static final boolean isVariantO = true;
    public static final boolean isMainBuild = true;
    public static final boolean isPrimaryBrand = false;
    // Layout of the profile screen: the first tab shown and the header
    public static final boolean GEM_BUILD = false;
    public static final boolean SHOP_BUILD = false;
    public static final boolean DRAWS_BUILD = false;
    public static final boolean OFFER_TAB_FIRST = false;
    public static final boolean LITE_BUILD = false;
    public static final boolean PLAIN_HEADER = false;
    public static final boolean UPGRADE_BUILD = false;
    public static final String AD_API_KEY = "YOUR_AD_API_KEY";
    /**
     * Computed once at class load. analyticsId uses the upload-hub preference as stored at that
     * moment; the others use only the build flags. With the flags shown, appIdNumber is "46392",
     * versionCode is 9009 and variantId is "7981".
     */
    public static final String analyticsId = getAnalyticsId();
    public static final String appIdNumber = getAppVersionId();
    public static final String secretHash = getSecretKeyHash();
    public static final int versionCode = getVersionCode();
    public static final String variantId = getVariantId();
    public static final String unusedW = null;
    public static final String unusedX = null;
    public static final String unusedY = null;
    /**
     * Runtime feature switches that are not final, so other code may change them. A change lasts
     * only until the process ends, since nothing here stores them.
     */
    public static boolean enableFeatureB = true;
    public static boolean enableFeatureC = true;
    public static boolean enableFeatureD = true;
    public static boolean enableFeatureE = true;
    public static boolean enableFeatureF = true;
    public static boolean enableFeatureG = true;
    public static boolean enableFeatureH = true;
    public static boolean enableFeatureI = false;
    public static boolean enableFeatureJ = true;
    public static boolean enableFeatureK = true;
    public static boolean enableFeatureL = true;
    public static boolean enableFeatureM = true;
    public static boolean enableFeatureN = true;
    public static boolean enableFeatureO = true;
    public static boolean enableFeatureP = true;
    public static boolean enableFeatureQ = true;
    public static boolean enableFeatureR = true;
    public static boolean enableFeatureS = true;
    public static boolean disableFeatureT = false;
    public static boolean enableFeatureU = true;
    public static boolean enableFeatureV = true;
    public static boolean enableFeatureW = true;
    public static boolean enableFeatureX = true;
    public static boolean enableFeatureY = true;
    public static boolean disableFeatureZ = false;
    /**
     * Read from SharedPreferences once, at class load, and false if App.onCreate hasn't set the
     * instance yet. setUploadHubEnabled does not update this field; isUploadHubEnabled does see
     * the change, because it reads the preference again.
     */
    public static boolean uploadHubEnabled = loadUploadHubSetting();

    public static boolean disableOptionA0 = false;
    public static boolean disableOptionB0 = false;
    public static boolean disableOptionC0 = false;
    public static boolean disableOptionD0 = false;
    public static boolean disableOptionE0 = false;
    public static boolean disableOptionF0 = false;
    public static boolean disableOptionG0 = false;
    public static boolean disableOptionH0 = false;
    public static boolean disableOptionI0 = false;
    public static boolean disableOptionJ0 = false;
    public static boolean disableOptionK0 = false;
    public static boolean disableOptionL0 = false;
    public static boolean disableOptionM0 = false;
    public static boolean disableOptionN0 = false;
    public static boolean disableOptionO0 = false;
    public static boolean disableOptionP0 = false;
    public static boolean disableOptionQ0 = false;
    public static boolean disableOptionR0 = false;
    public static boolean disableOptionS0 = false;
    public static boolean disableOptionT0 = false;
    public static boolean disableOptionU0 = false;
    public static boolean disableOptionV0 = false;
    public static boolean disableOptionW0 = false;
    public static boolean disableOptionX0 = false;
    public static boolean disableOptionY0 = false;

    public static String textOverrideZ0 = "";
    public static String textOverrideA0 = "";
    public static String textOverrideB0 = "";
    public static String textOverrideC0 = "";
    public static String textOverrideD0 = "";

    public static boolean enableOptionE0 = false;
    public static boolean enableOptionF0 = false;
    public static boolean enableOptionG0 = true;

    // Servers and sample data
    public static boolean useStagingServer = false;
    public static boolean useAlternateServer = false;
    public static boolean useSampleAds = false;
    public static boolean useSampleGigs = false;
    public static boolean useSampleHistory = false;

    // Debugging: "dbg=1" on requests, pages and the debug dialog
    public static boolean debug = false;
    public static boolean debugMode = false;
    public static boolean isDebug = false;
    public static boolean isDebugBuild = false;
    public static boolean isWebDebug = false;
    public static boolean gigsDebug = false;
    public static boolean debugRedeemUrl = false;
    public static boolean debugShopUrl = false;
    public static boolean testAutoRedirectPage = false;
    public static boolean hideGambling = false;

    // Values the debug dialog and the login screen may set; null sends nothing
    public static String dbm = null;
    public static String dbmKeyApp = null;
    public static String dbmKeyInHouse = null;
    public static String dbmKeyUpload = null;
    public static String filespotDbmKey = null;
    public static String rewardlyDbmKey = null;
    public static String coinpathDbmKey = null;
    public static String androidIdOverride = null;
    public static String forceFacebookId = null;
    public static String forceFacebookEmail = null;

    // App behaviour
    public static boolean adsFirst = false;
    public static boolean restrictedMode = false;
    public static boolean isRestricted = false;
    public static boolean isReferralHidden = false;
    public static boolean permissionDialogOnLaunch = false;
    public static boolean policeRedirectEnabled = false;
    public static boolean showInviteOnWelcome = false;
    public static boolean noGemEnabled = false;
    public static boolean ruaGoogle = false;
    public static boolean useSpinPage = false;
    public static boolean stfEnabled = false;

    // Switches of the debug dialog and the login screen's test switches
    public static boolean adcolony = false;
    public static boolean allowIntercom = false;
    public static boolean appUsage = false;
    public static boolean autoDownload = false;
    public static boolean cashback = false;
    public static boolean dailyClaim = false;
    public static boolean doubleCoin = false;
    public static boolean enableAdscendmedia = false;
    public static boolean enableAutoRedirectPage = false;
    public static boolean enableCashback = false;
    public static boolean enableEmbedControlWebview = false;
    public static boolean enableEmbedDoubleVideo = false;
    public static boolean enableGambling = false;
    public static boolean enableGig = false;
    public static boolean enableGigsTask = false;
    public static boolean enableGigsVideoContinuous = false;
    public static boolean enableGooglePay = false;
    public static boolean enableInvite = false;
    public static boolean enableIronsource = false;
    public static boolean enableSearchRedirect = false;
    public static boolean facebook = false;
    public static boolean facebookNoCoin = false;
    public static boolean force = false;
    public static boolean forceMigrate = false;
    public static boolean forceScreenshotNotification = false;
    public static boolean fyber = false;
    public static boolean gigClutter = false;
    public static boolean inHouseOffers = false;
    public static boolean inStore = false;
    public static boolean intercom = false;
    public static boolean inviteEnabled = false;
    public static boolean isEnableYoutubeView = false;
    public static boolean isPolice = false;
    public static boolean lockscreenPriority = false;
    public static boolean migrate = false;
    public static boolean moocode = false;
    public static boolean mopub = false;
    public static boolean noticeControl = false;
    public static boolean peanutlab = false;
    public static boolean phoneEnabled = false;
    public static boolean pollfish = false;
    public static boolean profileControl = false;
    public static boolean quest = false;
    public static boolean redeem = false;
    public static boolean retention = false;
    public static boolean sample = false;
    public static boolean shutdown = false;
    public static boolean staff = false;
    public static boolean synevik = false;
    public static boolean testerEnabled = false;
    public static boolean trialpay = false;
    public static boolean update = false;
    public static boolean video = false;
    public static boolean webviewClick = false;

    /**
     * With the flags shown, getApiKey reaches its default, since none of isMoojoyBuild,
     * isVariantF, isVariantG or isPartnerBuild is set.
     */
    public static final String apiKey = getApiKey();
    // Depends on uploadHubEnabled, so it is initialized after it
    public static final String clientKey = getClientKey();
    /**
     * getSecretKey returns its last branch here, because none of the three flags it checks is set.
     */
    public static final String someKey = getSecretKey();

    /**
     * Checks isMoojoyBuild, then isVariantF, then isVariantG; the first flag that is set decides
     * the value.
     */
    private static String getSecretKey() {
        if (isMoojoyBuild) {
            return "YOUR_MOOJOY_SECRET_KEY";
        } else if (isVariantF) {
            return "YOUR_VARIANT_F_SECRET_KEY";
        } else if (isVariantG) {
            return "YOUR_VARIANT_G_SECRET_KEY";
        } else {
            return "YOUR_SECRET_KEY";
        }
    }

    /**
     * Same order as getSecretKey, with isPartnerBuild added last; all four are false here, so the
     * result is "7981".
     */
    private static String getVariantId() {
        if (isMoojoyBuild) {
            return "12344";
        } else if (isVariantF) {
            return "11939";
        } else if (isVariantG) {
            return "12582";
        } else if (isPartnerBuild) {
            return "17809";
        } else {
            return "7981";
        }
    }

    /**
     * isMoocashBuild is tested before isPartnerBuild, so a build with both set reports "moocash".
     * With the flags shown, the result is "moocash" from the second branch. Nothing is cached, so
     * each call tests the flags again.
     */
    public static String getBrand() {
        if (isMoojoyBuild) {
            return "moojoy";
        } else if (isMoocashBuild) {
            return "moocash";
        } else if (isPartnerBuild) {
            return "moocashpartner";
        } else {
            return "moocash";
        }
    }

    private static String getApiKey() {
        if (Config.isMoojoyBuild) {
            return "YOUR_MOOJOY_API_KEY";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_API_KEY";
        } else if (Config.isVariantG) {
            return "YOUR_VARIANT_G_API_KEY";
        } else if (Config.isPartnerBuild) {
            return "YOUR_PARTNER_API_KEY";
        }
        return "YOUR_API_KEY";
    }

    /**
     * Checks the lettered variants K, J, L and M, then F, moojoy, G and partner. With none of them
     * set, it reads the facebook_app_id string resource through ResourcesUtil, which App.onCreate
     * initializes before its own call here.
     */
    public static String getFacebookAppId() {
        if (Config.isVariantK) {
            return "YOUR_VARIANT_K_FACEBOOK_APP_ID";
        } else if (Config.isVariantJ) {
            return "YOUR_VARIANT_J_FACEBOOK_APP_ID";
        } else if (Config.isVariantL) {
            return "YOUR_VARIANT_L_FACEBOOK_APP_ID";
        } else if (Config.isVariantM) {
            return "YOUR_VARIANT_M_FACEBOOK_APP_ID";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_FACEBOOK_APP_ID";
        } else if (Config.isMoojoyBuild) {
            return "YOUR_MOOJOY_FACEBOOK_APP_ID";
        } else if (Config.isVariantG) {
            return "YOUR_VARIANT_G_FACEBOOK_APP_ID";
        } else if (Config.isPartnerBuild) {
            return "YOUR_PARTNER_FACEBOOK_APP_ID";
        } else {
            return ResourcesUtil.getString(R.string.facebook_app_id);
        }
    }

    /**
     * Not stored in a field, so each call tests the flags again; it returns the default with the
     * flags shown.
     */
    public static String getAdsAppId() {
        if (Config.isMoojoyBuild) {
            return "YOUR_MOOJOY_ADS_APP_ID";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_ADS_APP_ID";
        } else if (Config.isVariantG) {
            return "YOUR_VARIANT_G_ADS_APP_ID";
        }
        return "YOUR_ADS_APP_ID";
    }

    /**
     * Backs appIdNumber and returns "46392" with the flags shown.
     */
    private static String getAppVersionId() {
        if (Config.isMoojoyBuild) {
            return "101142";
        } else if (Config.isVariantF) {
            return "109995";
        } else if (Config.isVariantG) {
            return "112453";
        }
        return "46392";
    }

    private static String getSecretKeyHash() {
        if (Config.isMoojoyBuild) {
            return "YOUR_MOOJOY_SECRET_HASH";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_SECRET_HASH";
        } else if (Config.isVariantG) {
            return "YOUR_VARIANT_G_SECRET_HASH";
        } else {
            return "YOUR_SECRET_HASH";
        }
    }

    /**
     * Partner builds get their own id here; isVariantG is not consulted, so a variant-G build gets
     * the default.
     */
    public static String getInstallId() {
        if (Config.isMoojoyBuild) {
            return "YOUR_MOOJOY_INSTALL_ID";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_INSTALL_ID";
        } else if (Config.isPartnerBuild) {
            return "YOUR_PARTNER_INSTALL_ID";
        } else {
            return "YOUR_INSTALL_ID";
        }
    }

    /**
     * Reads the upload-hub preference on every call, so its result can differ from the analyticsId
     * constant once setUploadHubEnabled has changed the preference. Example: with the preference
     * false, isMoocashBuild being true returns the moocash id; with it true, the upload-hub id
     * wins over every build flag.
     */
    public static String getAnalyticsId() {
        if (isUploadHubEnabled()) {
            return "YOUR_UPLOADHUB_ANALYTICS_ID";
        } else if (Config.isMoocashBuild) {
            return "YOUR_MOOCASH_ANALYTICS_ID";
        } else if (Config.isVariantA) {
            return "YOUR_VARIANT_A_ANALYTICS_ID";
        } else if (Config.isMoojoyBuild) {
            return "YOUR_ANALYTICS_ID";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_ANALYTICS_ID";
        } else if (Config.isVariantG) {
            return "YOUR_VARIANT_G_ANALYTICS_ID";
        }
        return "YOUR_ANALYTICS_ID";
    }

    /**
     * Only isAltAnalyticsBuild decides; it is false here, so the default id is returned.
     */
    public static String getAltAnalyticsId() {
        if (Config.isAltAnalyticsBuild) {
            return "YOUR_ALT_ANALYTICS_ID";
        }
        return "YOUR_DEFAULT_ALT_ANALYTICS_ID";
    }

    /**
     * Unlike getAnalyticsId, this tests the uploadHubEnabled field rather than the preference, so
     * a call before that field is initialized would see false.
     */
    private static String getClientKey() {
        if (uploadHubEnabled) {
            return "YOUR_UPLOADHUB_CLIENT_KEY";
        } else if (Config.isMoojoyBuild) {
            return "YOUR_MOOJOY_CLIENT_KEY";
        } else if (Config.isVariantF) {
            return "YOUR_VARIANT_F_CLIENT_KEY";
        } else if (Config.isVariantG) {
            return "YOUR_VARIANT_G_CLIENT_KEY";
        } else if (Config.isPartnerBuild) {
            return "YOUR_PARTNER_CLIENT_KEY";
        }
        return "YOUR_CLIENT_KEY";
    }

    /**
     * Backs versionCode; none of the four flags it checks is set, which gives 9009.
     */
    private static int getVersionCode() {
        if (Config.isMoojoyBuild) {
            return 9626;
        } else if (Config.isVariantF) {
            return 9560;
        } else if (Config.isVariantG) {
            return 9684;
        } else if (Config.isPartnerBuild) {
            return 10636;
        }
        return 9009;
    }

    /**
     * Stores the choice under "domain_is_uploadhub" through App.getInstance, which onCreate sets.
     * It changes what isUploadHubEnabled and getAnalyticsId return on later calls, but not
     * uploadHubEnabled, analyticsId or clientKey, which keep their load-time values.
     */
    public static void setUploadHubEnabled(boolean enable) {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(App.getInstance());
        prefs.putBoolean2("domain_is_uploadhub", enable);
    }

    /**
     * Returns false without touching preferences while App has no instance, for example when
     * Config loads before App.onCreate. Otherwise it returns the stored value, or false when it
     * was never written.
     */
    private static boolean loadUploadHubSetting() {
        if (App.getInstance() != null) {
            SharedPreferencesUtil prefs = new SharedPreferencesUtil(App.getInstance());
            return prefs.getBoolean("domain_is_uploadhub", false);
        } else {
            return false;
        }
    }

    /**
     * Reads the preference again on every call, so it follows setUploadHubEnabled, unlike the
     * uploadHubEnabled field.
     */
    public static boolean isUploadHubEnabled() {
        return loadUploadHubSetting();
    }
}
