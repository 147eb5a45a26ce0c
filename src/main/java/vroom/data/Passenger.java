/*
 * Serializable passenger record that extends BaseObject, reusing its id, name, active and audit
 * fields and adding contact, location, profile, lock, VIP, receipt and language fields. The
 * ResultSet constructor fills both the inherited fields and this class's own fields from one row.
 * The getters and setters for id, name and the audit fields override BaseObject's with the same
 * plain behaviour. Status flags are "Y"/"N" strings whose defaults come from the field
 * initializers.
 */
package vroom.data;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Passenger extends BaseObject implements Serializable {
    /**
     * Language codes duplicated from Driver; the static getters return the same literals.
     */
    public static final String ENGLISH = "en";
    public static final String SIMP_CHI = "zh_CN";
    public static final String TRAD_CHI = "zh_TW";

    public  static String getEnglish(){
        return "en";
    }
    public static String getSimpChi(){
        return "zh_CN";
    }
    public static String getTradChi(){
        return "zh_TW";
    }

    private String login;
    private String email;
    private String mobile;
    private String mobilePrefix;
    private String latitude;
    private String longitude;
    private String profile;
    private String isApproved = "N";
    /**
     * Starts as "N" here, whereas Driver's isActive starts as "Y".
     */
    private String isActive = "N";
    private String isLock = "N";
    private String isVIP = "N";
    private String needEmailReceipt = "Y";
    /**
     * These start as empty strings rather than null, so a Passenger built with no arguments
     * returns "" for them.
     */
    private String lockUntilDate = "";
    private String joinDate = "";
    private String remark = "";
    private String language = "";
    /**
     * Runs BaseObject's no-argument constructor, not its ResultSet one, and then assigns inherited
     * and own fields from the row. An SQLException is printed and stops the loading, leaving later
     * fields at their initial values.
     */
    public Passenger(ResultSet rs){
        try {
            id=rs.getString("id");
            name=rs.getString("name");
            mobile=rs.getString("mobile");
            mobilePrefix=rs.getString("mobilePrefix");
            email=rs.getString("email");
            profile = rs.getString("profile");
            // The isActive column is written into both the inherited active field and this class's
            // isActive, so getActive and getIsActive agree after loading; setIsActive afterwards
            // changes only isActive.
            active = rs.getString("isActive");
            isActive = rs.getString("isActive");
            isLock = rs.getString("isLock");
            isVIP = rs.getString("isVIP");
            lockUntilDate = rs.getString("lockUntilDate");
            addDate = rs.getString("addDate");
            joinDate = rs.getString("joinDate");
            modDate = rs.getString("modDate");
            // Of the audit fields, only addDate, modDate and modUser are loaded; addUser,
            // addUserID and modUserID stay null.
            modUser=rs.getString("modUser");
            remark=rs.getString("remark");
            language=rs.getString("language");
            // A SQL NULL here replaces the "Y" default with null.
            needEmailReceipt=rs.getString("needEmailReceipt");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public Passenger(){

    }

    /**
     * Only delegates to the superclass finalize.
     */
    protected void finalize() throws Throwable    {
        super.finalize();
    }

    /**
     * Overrides BaseObject.getId with identical behaviour; both read the inherited id field.
     */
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
     * Loaded from the mobilePrefix column; this class has no setter for it, so after construction
     * it changes only by building from another row.
     */
    public String getMobilePrefix() {
        return mobilePrefix;
    }

    /**
     * Latitude and longitude are not loaded from the row; only their setters fill them.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    /**
     * login is never read from the row and stays null unless this setter is called.
     */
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

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getLockUntilDate() {
        return lockUntilDate;
    }

    public void setLockUntilDate(String lockUntilDate) {
        this.lockUntilDate = lockUntilDate;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the row's language column as stored; this class does not check it against the
     * ENGLISH, SIMP_CHI or TRAD_CHI codes.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getNeedEmailReceipt() {
        return needEmailReceipt;
    }

    public void setNeedEmailReceipt(String needEmailReceipt) {
        this.needEmailReceipt = needEmailReceipt;
    }
}
