/*
 * Retrofit interface that maps passenger endpoints on the server to Java methods. Retrofit
 * generates the implementation, and each method returns a Call that does nothing until the caller
 * executes or enqueues it. Most methods send their arguments as form fields and expect the
 * server's ResponseObject wrapper, whose status and data the caller reads. The endpoints cover
 * login and registration, fare quotes, submitting and re-activating taxi requests, polling ride
 * and driver state, and ride history.
 */
package vroom.activity.interface2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import vroom.data.Passenger;
import vroom.data.ResponseObject;

public interface PassengerService {
    /**
     * This is the only endpoint with a request body. Retrofit's configured converter serializes
     * the Passenger, and the reply is parsed straight into a Passenger, not a ResponseObject.
     */
    @POST("users/new")
    Call<Passenger> createUser(@Body Passenger passenger);

    @POST("passenger/getCompanyInfo")
    Call<ResponseObject> getCompanyInfo();

    @FormUrlEncoded
    @POST("passenger/getCompany")
    Call<ResponseObject> getCompany(@Field("passengerID") String passengerID);

    /**
     * The login value, password and dialling prefix go as three separate form fields.
     */
    @FormUrlEncoded
    @POST("passenger/login")
    Call<ResponseObject> login(@Field("login") String login, @Field("password") String password, @Field("mobilePrefix") String mobilePrefix);

    @POST("passenger/getLoginAnnouncement")
    Call<ResponseObject> getLoginAnnouncement();

    /**
     * getRate and getRate2 take the same single passengerID field and differ only in path.
     */
    @FormUrlEncoded
    @POST("passenger/getRate")
    Call<ResponseObject> getRate(@Field("passengerID") String passengerID);

    @FormUrlEncoded
    @POST("passenger/getRate2")
    Call<ResponseObject> getRate2(@Field("passengerID") String passengerID);

    @FormUrlEncoded
    @POST("passenger/getLastRide")
    Call<ResponseObject> getLastRide(@Field("passengerID") String passengerID);

    @FormUrlEncoded
    @POST("passenger/getFare")
    Call<ResponseObject> getFare(@Field("userID") String userID,
                                 @Field("userName") String userName,
                                 @Field("userMobile") String userMobile,
                                 @Field("userLat") Double userLat,
                                 @Field("userLng") Double userLng,
                                 @Field("pickUpID") String pickUpID,
                                 @Field("pickUpName") String pickUpName,
                                 @Field("pickUpAddr") String pickUpAddr,
                                 @Field("pickUpLat") String pickUpLat,
                                 @Field("pickUpLng") String pickUpLng,
                                 @Field("dropID") String dropID,
                                 @Field("dropName") String dropName,
                                 @Field("dropAddr") String dropAddr,
                                 @Field("dropLat") String dropLat,
                                 @Field("dropLng") String dropLng);

    /**
     * serviceFee is an int here, while submitTaxiRequest sends it as a String. optionIDList is a
     * single string, so the caller decides how the list is encoded.
     */
    @FormUrlEncoded
    @POST("passenger/reActivateTaxiRequest")
    Call<ResponseObject> reActivateTaxiRequest(@Field("serviceFee") int serviceFee,
                                               @Field("selectedBR") String selectedBR,
                                               @Field("userID") String userID,
                                               @Field("id") String id,
                                               @Field("optionIDList") String optionIDList);

    /**
     * Carries the whole order in 47 fields, in this parameter order. Callers pass arguments by
     * position. Inserting or reordering a parameter therefore shifts every later value into the
     * wrong field, and the compiler won't catch it when the types still match. Flags such as
     * safeDrive and hasPet are Strings, so their wire format is whatever text the caller passes.
     */
    @FormUrlEncoded
    @POST("passenger/submitTaxiRequest")
    Call<ResponseObject> submitTaxiRequest(@Field("userID") String userID,
                                           @Field("userName") String userName,
                                           @Field("userMobile") String userMobile,
                                           @Field("userLat") Double userLat,
                                           @Field("userLng") Double userLng,
                                           @Field("pickUpID") String pickUpID,
                                           @Field("pickUpName") String pickUpName,
                                           @Field("pickUpAddr") String pickUpAddr,
                                           @Field("pickUpLat") String pickUpLat,
                                           @Field("pickUpLng") String pickUpLng,
                                           @Field("pickUpRoute") String pickUpRoute,
                                           @Field("pickUpStreetNo") String pickUpStreetNo,
                                           @Field("pickUpDistrict") String pickUpDistrict,
                                           @Field("dropID") String dropID,
                                           @Field("dropName") String dropName,
                                           @Field("dropAddr") String dropAddr,
                                           @Field("dropLat") String dropLat,
                                           @Field("dropLng") String dropLng,
                                           @Field("dropRoute") String dropRoute,
                                           @Field("dropStreetNo") String dropStreetNo,
                                           @Field("dropDistrict") String dropDistrict,
                                           @Field("specialRequest") String specialRequest,
                                           @Field("serviceFee") String serviceFee,
                                           @Field("safeDrive") String safeDrive,
                                           @Field("needReceipt") String needReceipt,
                                           @Field("hasWheelChair") String hasWheelChair,
                                           @Field("hasPet") String hasPet,
                                           @Field("hasManyLuggage") String hasManyLuggage,
                                           @Field("engSpeak") String engSpeak,
                                           @Field("nonSmokingCar") String nonSmokingCar,
                                           @Field("canWaitAWhile") String canWaitAWhile,
                                           @Field("ntCar") String ntCar,
                                           @Field("tunnelOneFee") String tunnelOneFee,
                                           @Field("pickUpRemark") String pickUpRemark,
                                           @Field("destRemark") String destRemark,
                                           @Field("selectedBR") String selectedBR,
                                           @Field("tunnel_selection") String tunnel_selection,
                                           @Field("number_of_stops") String number_of_stops,
                                           @Field("taxi_type") String taxi_type,
                                           @Field("ePayment") String ePayment,
                                           @Field("scheduleDate") String scheduleDate,
                                           @Field("otherMobile") String otherMobile,
                                           @Field("optionID") String optionID,
                                           @Field("optionRmk") String optionRmk,
                                           @Field("airportWaitLug") String airportWaitLug,
                                           @Field("airportReadyGo") String airportReadyGo,
                                           @Field("portReadyGo") String portReadyGo);

    /**
     * Registration posts six fields, and driverRef is sent like the rest. If it is null, Retrofit
     * leaves it out of the body.
     */
    @FormUrlEncoded
    @POST("passenger/register")
    Call<ResponseObject> register(@Field("name") String name,
                                  @Field("password") String password,
                                  @Field("email") String email,
                                  @Field("mobile") String mobile,
                                  @Field("mobilePrefix") String mobilePrefix,
                                  @Field("driverRef") String driverRef);

    /**
     * The Java parameter is named taxiRequestID, but it is sent as the form field id, the same
     * name that timeoutTrip, updateTrip and getDriverLoc use.
     */
    @FormUrlEncoded
    @POST("passenger/getRideUpdate")
    Call<ResponseObject> getRideUpdate(@Field("id") String taxiRequestID);

    /**
     * Sends the same id field as getRideUpdate, on the getRideUpdate3 path.
     */
    @FormUrlEncoded
    @POST("passenger/getRideUpdate3")
    Call<ResponseObject> getRideUpdate3(@Field("id") String taxiRequestID);

    @FormUrlEncoded
    @POST("passenger/timeoutTrip")
    Call<ResponseObject> timeoutTrip(@Field("id") String id);

    /**
     * cancelOrder is a boxed Boolean, so it is sent as the text true or false, and a null leaves
     * the field out of the body.
     */
    @FormUrlEncoded
    @POST("passenger/updateTrip")
    Call<ResponseObject> updateTrip(@Field("id") String id,
                             @Field("serviceFee") int serviceFee,
                             @Field("cancelOrder") Boolean cancelOrder);

    /**
     * The call needs both the request id and the driverID.
     */
    @FormUrlEncoded
    @POST("passenger/getDriverLoc")
    Call<ResponseObject> getDriverLoc(@Field("id") String id,
                                @Field("driverID") String driverID);

    /**
     * The prefix field is named regMobilePrefix here, not mobilePrefix as in login and register.
     */
    @FormUrlEncoded
    @POST("passenger/sendVerifyCode2")
    Call<ResponseObject> sendVerifyCode2(@Field("mobile") String mobile,
                                         @Field("regMobilePrefix") String regMobilePrefix);

    /**
     * Posts only the passengerID. Any filtering or paging of the history happens on the server.
     */
    @FormUrlEncoded
    @POST("passenger/getRidesHistory")
    Call<ResponseObject> getRidesHistory(@Field("passengerID") String passengerID);
}
