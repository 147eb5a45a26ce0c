/*
 * A process-wide store for company settings. Every field and method is static, so one copy is
 * shared by all screens: network callbacks fill it, and other code reads it later. There is no
 * instance state and no synchronisation. A value stays until it is overwritten or the process
 * ends, and a reader sees null until the matching setter has run. Login fills name, bankName,
 * bankNo, supportLine and googleAPIKey from its response.
 */
package vroom.util;

/**
 * Company settings sent by the server (getRate, register, login). Values are strings; the show*
 * flags are "Y"/"N", and an unset value is null.
 */
public class CompanyInfo {
    private static String name;
    private static String bankName;
    private static String bankNo;
    private static String supportLine;
    /**
     * Null until a sign-in response has been stored, so code reading it earlier gets null.
     */
    private static String googleAPIKey;
    private static String driverAnnouncement;
    private static String passengerSupport;
    private static String passengerAnnouncement;
    private static String rollingBanner;
    private static String fareRemark;
    private static String bottomRemark;
    private static String bottomRemarkEng;
    private static String ePaymentRmkChi;
    private static String ePaymentRmkEng;
    /**
     * The getters return the raw text. A null from a missing key is neither "Y" nor "N", so each
     * caller decides how to treat it.
     */
    private static String showNTTaxi;
    private static String showOctopus;
    private static String showPayMe;
    private static String showWeChatPay;
    private static String showAliPay;
    private static String showFPS;
    /**
     * These two texts are kept side by side; this class never chooses between them.
     */
    private static String txtSecOptionChi;
    private static String txtSecOptionEng;

    /**
     * The setters overwrite without checks. A null argument clears the value, which happens when
     * the company map lacks the key.
     */
    public static void setName(String name) { CompanyInfo.name = name; }

    public static void setBankName(String bankName) { CompanyInfo.bankName = bankName; }

    public static void setBankNo(String bankNo) { CompanyInfo.bankNo = bankNo; }

    public static void setSupportLine(String supportLine) { CompanyInfo.supportLine = supportLine; }

    /**
     * The getter pairs with the setter below; the value is whatever the last sign-in stored.
     */
    public static String getGoogleAPIKey() { return googleAPIKey; }
    public static void setGoogleAPIKey(String googleAPIKey) { CompanyInfo.googleAPIKey = googleAPIKey; }

    public static void setDriverAnnouncement(String driverAnnouncement) { CompanyInfo.driverAnnouncement = driverAnnouncement; }

    public static String getPassengerSupport() { return passengerSupport; }
    public static void setPassengerSupport(String passengerSupport) { CompanyInfo.passengerSupport = passengerSupport; }

    public static String getPassengerAnnouncement() { return passengerAnnouncement; }
    public static void setPassengerAnnouncement(String passengerAnnouncement) { CompanyInfo.passengerAnnouncement = passengerAnnouncement; }

    public static String getRollingBanner() { return rollingBanner; }
    public static void setRollingBanner(String rollingBanner) { CompanyInfo.rollingBanner = rollingBanner; }

    public static String getFareRemark() { return fareRemark; }
    public static void setFareRemark(String fareRemark) { CompanyInfo.fareRemark = fareRemark; }

    public static String getBottomRemark() { return bottomRemark; }
    public static void setBottomRemark(String bottomRemark) { CompanyInfo.bottomRemark = bottomRemark; }

    public static String getBottomRemarkEng() { return bottomRemarkEng; }
    public static void setBottomRemarkEng(String bottomRemarkEng) { CompanyInfo.bottomRemarkEng = bottomRemarkEng; }

    /**
     * These setters store values that this class exposes through no getter.
     */
    public static void setEPaymentRmkChi(String ePaymentRmkChi) { CompanyInfo.ePaymentRmkChi = ePaymentRmkChi; }

    public static void setEPaymentRmkEng(String ePaymentRmkEng) { CompanyInfo.ePaymentRmkEng = ePaymentRmkEng; }

    /**
     * Each show* getter returns the stored flag text unchanged, including null.
     */
    public static String getShowNTTaxi() { return showNTTaxi; }
    public static void setShowNTTaxi(String showNTTaxi) { CompanyInfo.showNTTaxi = showNTTaxi; }

    public static String getShowOctopus() { return showOctopus; }
    public static void setShowOctopus(String showOctopus) { CompanyInfo.showOctopus = showOctopus; }

    public static String getShowPayMe() { return showPayMe; }
    public static void setShowPayMe(String showPayMe) { CompanyInfo.showPayMe = showPayMe; }

    public static String getShowWeChatPay() { return showWeChatPay; }
    public static void setShowWeChatPay(String showWeChatPay) { CompanyInfo.showWeChatPay = showWeChatPay; }

    public static String getShowAliPay() { return showAliPay; }
    public static void setShowAliPay(String showAliPay) { CompanyInfo.showAliPay = showAliPay; }

    public static String getShowFPS() { return showFPS; }
    public static void setShowFPS(String showFPS) { CompanyInfo.showFPS = showFPS; }

    public static String getTxtSecOptionChi() { return txtSecOptionChi; }
    public static void setTxtSecOptionChi(String txtSecOptionChi) { CompanyInfo.txtSecOptionChi = txtSecOptionChi; }

    public static String getTxtSecOptionEng() { return txtSecOptionEng; }
    public static void setTxtSecOptionEng(String txtSecOptionEng) { CompanyInfo.txtSecOptionEng = txtSecOptionEng; }
}
