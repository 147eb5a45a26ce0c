/*
 * Serializable driver record with profile, licence, taxi, location, cost and status fields, mostly
 * held as strings. One constructor loads it from a JDBC ResultSet row; the other leaves every
 * field at its initializer. Both rely on the setters for anything the row does not carry. Yes/no
 * states such as approval, activity, VIP and payment are kept as "Y"/"N" strings rather than
 * booleans. Unlike Passenger, it does not extend BaseObject and declares its own audit fields.
 */
package vroom.data;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Driver implements Serializable {
    /**
     * Language codes; the static getters below return the same literals.
     */
    public static final String ENGLISH = "en";
    public static final String SIMP_CHI = "zh_CN";
    public static final String TRAD_CHI = "zh_TW";

    /**
     * Returns "en", the same text as ENGLISH; the constant and the getter must be kept in step by
     * hand.
     */
    public  static String getEnglish(){
        return "en";
    }
    public static String getSimpChi(){
        return "zh_CN";
    }
    public static String getTradChi(){
        return "zh_TW";
    }

    /**
     * The identifier is kept as a string, not a number.
     */
    private String id;
    private String login;
    private String name;
    private String mobile;
    private String email;
    private String profile;
    private String taxLicNo;
    private String taxLicExpDate;
    private String driLicNo;
    private String driLicExpDate;
    private String taxiType;
    private String workingTime;
    private String joinDate;
    private String info;
    /**
     * Location and bearing are stored as strings, and no code in this class parses them.
     */
    private String latitude;
    private String longitude;
    private String bearing;
    private String cost;
    /**
     * Initial values: not approved, active, not VIP, payment disabled and zero points; the
     * no-argument constructor leaves them as they are.
     */
    private String isApproved = "N";

    private String isActive = "Y";
    private String isVIP = "N";
    private String isYedPaymentEnabled = "N";
    private int point=0;

    /**
     * Filled only from the loginToken column or by setLoginToken.
     */
    private String loginToken;

    /**
     * Audit fields are never read from the row; only their setters fill them.
     */
    private String addUser, addUserID, addDate, modUser, modUserID, modDate;
    /**
     * Copies the row's columns into the fields in this order. A missing column throws an
     * SQLException, which is printed and swallowed, so earlier fields stay loaded and later ones
     * keep their initial values.
     */
    public Driver(ResultSet rs){
        try {
            id=rs.getString("id");
            name=rs.getString("name");
            mobile=rs.getString("mobile");
            email=rs.getString("email");
            // getString returns null for a SQL NULL, which replaces the "N" default, so
            // getIsApproved can return null.
            isApproved = rs.getString("isApproved");

            profile = rs.getString("profile");
            taxLicNo=rs.getString("taxLicNo");
            taxLicExpDate=rs.getString("taxLicExpDate");
            driLicNo=rs.getString("driLicNo");
            driLicExpDate=rs.getString("driLicExpDate");
            taxiType=rs.getString("taxiType");
            workingTime=rs.getString("workingTime");

            joinDate = rs.getString("joinDate");
            isActive = rs.getString("isActive");
            isVIP = rs.getString("isVIP");
            // getInt returns 0 for a SQL NULL, so a missing point value reads the same as zero
            // points.
            point = rs.getInt("point");
            isYedPaymentEnabled = rs.getString("isYedPaymentEnabled");

            // The row supplies no login, location, bearing, cost or info; those stay null until
            // they are set.
            loginToken=rs.getString("loginToken");
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }
    public Driver(){

    }

    /**
     * Only delegates to Object.finalize and adds no cleanup of its own.
     */
    protected void finalize() throws Throwable    {
        super.finalize();
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returned exactly as stored; no parsing or default is applied.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getInfo() {
        return info;
    }

    public String getCost() {
        return cost;
    }

    public String getBearing() {
        return bearing;
    }

    public String getAddUser() {
        return addUser;
    }

    public String getAddUserID() {
        return addUserID;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getModUser() {
        return modUser;
    }

    public String getModUserID() {
        return modUserID;
    }

    public String getModDate() {
        return modDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public void setAddUserID(String addUserID) {
        this.addUserID = addUserID;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setModUser(String modUser) {
        this.modUser = modUser;
    }

    public void setModUserID(String modUserID) {
        this.modUserID = modUserID;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    /**
     * Returns "N" until the flag is loaded or set, or null if the row held NULL.
     */
    public String getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(String isApproved) {
        this.isApproved = isApproved;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getTaxiType() {
        return taxiType;
    }

    public void setTaxiType(String taxiType) {
        this.taxiType = taxiType;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getTaxLicNo() {
        return taxLicNo;
    }

    public void setTaxLicNo(String taxLicNo) {
        this.taxLicNo = taxLicNo;
    }

    public String getDriLicNo() {
        return driLicNo;
    }

    public void setDriLicNo(String driLicNo) {
        this.driLicNo = driLicNo;
    }

    public String getTaxLicExpDate() {
        return taxLicExpDate;
    }

    public void setTaxLicExpDate(String taxLicExpDate) {
        this.taxLicExpDate = taxLicExpDate;
    }

    public String getDriLicExpDate() {
        return driLicExpDate;
    }

    public void setDriLicExpDate(String driLicExpDate) {
        this.driLicExpDate = driLicExpDate;
    }

    /**
     * Point total as an int, 0 unless it is loaded or set.
     */
    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getIsYedPaymentEnabled() {
        return isYedPaymentEnabled;
    }

    public void setIsYedPaymentEnabled(String isYedPaymentEnabled) {
        this.isYedPaymentEnabled = isYedPaymentEnabled;
    }

    public String getLoginToken() {
        return loginToken;
    }

    /**
     * Replaces the token as a whole; its format is not checked.
     */
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
}
