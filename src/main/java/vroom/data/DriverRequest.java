/*
 * A data holder filled from server data, with getters and no setters, so values come only from
 * deserialisation. Being Serializable, it can be passed whole between screens.
 */
package vroom.data;

import java.io.Serializable;

/**
 * A passenger's taxi request as the server sends it. Every field is declared here, so all of them
 * travel when the request is put in an Intent. Dates are "yyyy-MM-dd HH:mm:ss" and flags "Y"/"N".
 * status: "0" waiting, "1" accepted, "2" completed, "3" deleted, "4" timed out, "5" cancelled.
 */
public class DriverRequest implements Serializable {
    /**
     * Numbers and coordinates are kept as text too, so callers must parse them and handle null or
     * malformed values.
     */
    private String id, status, addDate, reActivateDate, acceptDate, completeDate, scheduleDate;
    private String pickUpName, pickUpLat, pickUpLng, dropName, dropLat, dropLng;
    private String driverID, driverMobile, driverLoc, driverLat, driverLng, taxiLicenseNo;
    private String distance, duration, rate, rating, comment, isDriverOrder, ePaymentKey, billingRuleID;
    private String receiptNo, tunnel, numberStops, taxiType, ePayment, needReceipt;
    private String safeDrive, hasWheelChair, hasPet, hasManyLuggage, engSpeak, nonSmokingCar, canWaitAWhile, ntCar;
    /**
     * serviceFee is the only numeric field and is 0 when never set.
     */
    private int serviceFee;

    public String getId() { return id; }

    public String getStatus() { return status; }

    public String getAddDate() { return addDate; }

    public String getReActivateDate() { return reActivateDate; }

    public String getAcceptDate() { return acceptDate; }

    public String getCompleteDate() { return completeDate; }

    public String getScheduleDate() { return scheduleDate; }

    public String getPickUpName() { return pickUpName; }

    public String getPickUpLat() { return pickUpLat; }

    public String getPickUpLng() { return pickUpLng; }

    public String getDropName() { return dropName; }

    public String getDropLat() { return dropLat; }

    public String getDropLng() { return dropLng; }

    public String getDriverID() { return driverID; }

    public String getDriverMobile() { return driverMobile; }

    public String getDriverLoc() { return driverLoc; }

    public String getDriverLat() { return driverLat; }

    public String getDriverLng() { return driverLng; }

    public String getTaxiLicenseNo() { return taxiLicenseNo; }

    public String getDistance() { return distance; }

    public String getDuration() { return duration; }

    public String getRate() { return rate; }

    public String getRating() { return rating; }

    public String getComment() { return comment; }

    public String getIsDriverOrder() { return isDriverOrder; }

    public String getePaymentKey() { return ePaymentKey; }

    public String getBillingRuleID() { return billingRuleID; }

    public String getReceiptNo() { return receiptNo; }

    public String getTunnel() { return tunnel; }

    public String getNumberStops() { return numberStops; }

    public String getTaxiType() { return taxiType; }

    public String getePayment() { return ePayment; }

    /**
     * This is the only accessor that converts its value. "Y" or "y" gives true; null, "N" or any
     * other text gives false, because equalsIgnoreCase is called on the literal.
     */
    public boolean getNeedReceipt() { return "Y".equalsIgnoreCase(needReceipt); }

    /**
     * Unlike getNeedReceipt, these option accessors return the raw text, which callers must
     * compare themselves.
     */
    public String getSafeDrive() { return safeDrive; }

    public String getHasWheelChair() { return hasWheelChair; }

    public String getHasPet() { return hasPet; }

    public String getHasManyLuggage() { return hasManyLuggage; }

    public String getEngSpeak() { return engSpeak; }

    public String getNonSmokingCar() { return nonSmokingCar; }

    public String getCanWaitAWhile() { return canWaitAWhile; }

    public String getNtCar() { return ntCar; }

    public int getServiceFee() { return serviceFee; }
}
