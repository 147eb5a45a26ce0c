/*
 * Retrofit interface for the adv endpoints: each method posts one form field and returns a Call
 * for a ResponseObject, which does nothing until the caller runs it.
 */
package vroom.activity.interface2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import vroom.data.ResponseObject;

public interface AdvService {
    @FormUrlEncoded
    @POST("adv/get")
    Call<ResponseObject> get(@Field("advType") String advType);
    @FormUrlEncoded
    @POST("adv/getDetail")
    Call<ResponseObject> getDetail(@Field("advID") String advID);
    /**
     * Named login, but it posts to adv/getLastModDate.
     */
    @FormUrlEncoded
    @POST("adv/getLastModDate")
    Call<ResponseObject> login(@Field("advType") String advType);
}
