/*
 * Plain base record for data objects, holding an id, name, active flag, audit fields for who added
 * or modified the record and when, an owner, and an attachment flag. Overloaded constructors fill
 * growing subsets of these fields, and a ResultSet constructor loads only id and name from a JDBC
 * row. Getters and setters give field access, and two date helpers cut the stored date strings to
 * their first ten characters.
 */
package vroom.data;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

public class BaseObject {
    /**
     * Protected so that subclasses such as Passenger can assign these fields directly from their
     * own row loaders.
     */
    protected String id;
    protected String name;
    protected String active;
    protected String addUser, addUserID, addDate, modUser, modUserID, modDate;
    protected String ownerID, ownerName;
    /**
     * Flag held as a string; every constructor that takes arguments sets it to "N" again, matching
     * this initializer.
     */
    protected String hasAttahcment = "N";

    public BaseObject(){

    }
    /**
     * Reads only the id and name columns; on an SQLException the trace is printed and the object
     * is still built, with any field not yet read left null.
     */
    public BaseObject(ResultSet rs) {
        try {
            id=rs.getString("id");
            name=rs.getString("name");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets id and name; the audit and owner fields stay null.
     */
    public BaseObject(String id, String name){
        this.id=id;
        this.name=name;
        this.hasAttahcment = "N";
    }

    public BaseObject(String id, String name, String addUser, String addDate, String modUser, String modDate){
        this.id=id;
        this.name=name;
        this.addDate = addDate; this.addUser = addUser; this.modDate = modDate; this.modUser = modUser;
        this.hasAttahcment = "N";
    }

    /**
     * Same as the six-argument form, plus the IDs of the adding and modifying users.
     */
    public BaseObject(String id, String name, String addUser, String addUserID, String addDate, String modUser, String modUserID, String modDate){
        this.id=id;
        this.name=name;
        this.addDate = addDate; this.addUser = addUser;this.addUserID=addUserID; this.modDate = modDate; this.modUser = modUser; this.modUserID=modUserID;
        this.hasAttahcment = "N";
    }

    /**
     * Fullest form: adds the owner ID and owner name to the eight-argument set, while active
     * remains null.
     */
    public BaseObject(String id, String name, String ownerID, String ownerName, String addUser, String addUserID, String addDate, String modUser, String modUserID, String modDate){
        this.id=id;
        this.name=name;this.ownerID = ownerID; this.ownerName = ownerName;
        this.addDate = addDate; this.addUser = addUser;this.addUserID=addUserID; this.modDate = modDate; this.modUser = modUser; this.modUserID=modUserID;
        this.hasAttahcment = "N";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public String getAddDate() {
        return addDate;
    }

    /**
     * Returns the first ten characters of addDate, or "" when it is null or shorter than ten; a
     * 19-character value returns its leading 10 characters and drops the remaining 9.
     */
    public String getAddDateOnly() {
        if (addDate==null || addDate.isEmpty() || addDate.length()<10)
            return "";
        else
            return addDate.substring(0, 10);
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getModUser() {
        return modUser;
    }

    public void setModUser(String modUser) {
        this.modUser = modUser;
    }

    public String getModDate() {
        return modDate;
    }

    /**
     * Applies the same ten-character cut to modDate.
     */
    public String getModDateOnly() {
        if (modDate==null || modDate.isEmpty() || modDate.length()<10)
            return "";
        else
            return modDate.substring(0, 10);
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public String toStringUTF8(Field[] fields) {
        String rtn="";

        HashMap<String, String> hash_map = new HashMap<>();

        try {

            for (String key : hash_map.keySet()) {
                rtn+=key + "=" + URLEncoder.encode(hash_map.get(key).trim(), "UTF-8")+"&";
            }

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    public String getHasAttahcment() {
        return hasAttahcment;
    }

    public void setHasAttahcment(String hasAttahcment) {
        this.hasAttahcment = hasAttahcment;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAddUserID() {
        return addUserID;
    }

    public void setAddUserID(String addUserID) {
        this.addUserID = addUserID;
    }

    public String getModUserID() {
        return modUserID;
    }

    public void setModUserID(String modUserID) {
        this.modUserID = modUserID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
    /**
     * Helper for callers that need a non-null string: null becomes "", and any other value is
     * returned unchanged.
     */
    public String emptyIfNull(String string){
        if(string == null){
            return "";
        } else {
            return  string;
        }
    }
}
