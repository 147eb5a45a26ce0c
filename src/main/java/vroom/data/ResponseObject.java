/*
 * Response envelope that carries a status, message and error code, plus payloads in three shapes:
 * strings (data, dataList and their second versions), single objects, and object lists. The list
 * fields start null and are created on the first add, or replaced through their setters. errorCode
 * is the only field with an initializer.
 */
package vroom.data;

import java.util.ArrayList;
import java.util.List;

public class ResponseObject {
    private String status;
    private String message;
    private String data;
    private String dataList;
    private String data2;
    private String dataList2;
    private String errorCode = "";

    private Object dataObject;
    private Object dataObject2;

    private List<Object> dataListObject;
    private List<Object> dataListObject2;

    /**
     * Status strings held as constants; nothing in this class sets status from them.
     */
    public final static String FAIL="fail";
    public final static String SUCCESS="success";

    /**
     * A void method, not a constructor, so it runs only when called explicitly; it resets the
     * status, message, data and error strings to "" and leaves the object payloads untouched.
     */
    public void ResponseObjet(){
        status = "";
        message = "";
        data = "";
        data2 = "";
        dataList = "";
        dataList2 = "";
        errorCode = "";
    }

    /**
     * Also an ordinary method; it sets only status, message and data and leaves the other fields
     * as they were.
     */
    public void ResponseObjet(String status, String message, String data){
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public Object getDataObject() {
        return dataObject;
    }

    public void setDataObject(Object dataObject) {
        this.dataObject = dataObject;
    }

    public void setDataObject2(Object dataObject2) {
        this.dataObject2 = dataObject2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }

    /**
     * Creates the list on first use, so getDataListObject returns null until something is added or
     * set; duplicates and nulls are appended as given.
     */
    public void addToDataListObject(Object object){
        if(dataListObject == null){
            dataListObject = new ArrayList<>();
        }
        dataListObject.add(object);
    }

    public void addToDataListObject2(Object object){
        if(dataListObject2 == null){
            dataListObject2 = new ArrayList<>();
        }
        dataListObject2.add(object);
    }

    public List<Object> getDataListObject() {
        return dataListObject;
    }

    public List<Object> getDataListObject2() {
        return dataListObject2;
    }

    public String getDataList2() {
        return dataList2;
    }

    public void setDataList2(String dataList2) {
        this.dataList2 = dataList2;
    }

    public Object getDataObject2() {
        return dataObject2;
    }

    /**
     * Stores the caller's list itself, so later adds go into that same list.
     */
    public void setDataListObject(List<Object> dataListObject){
        this.dataListObject = dataListObject;
    }

    public void setDataListObject2(List<Object> object){
        dataListObject2 = object;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
