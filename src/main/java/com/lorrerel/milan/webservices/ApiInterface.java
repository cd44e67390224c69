/*
 * Declares the Retrofit HTTP endpoints the app calls, with each path resolved against the base URL
 * of whichever Retrofit client creates the interface. The string constants are the exact
 * form-field and query-parameter names sent on the wire. Device registration is a form-encoded
 * POST, and the invite check, code verification and display-time lookups are GETs keyed by the
 * unique id. QR images come from a separate route whose response is not wrapped in ObjectResponse.
 */
package com.lorrerel.milan.webservices;

import com.lorrerel.milan.models.GetMeetingDisplayDitail;
import com.lorrerel.milan.models.ObjectResponse;
import com.lorrerel.milan.models.RegisterResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * The constant values, not their Java names, reach the server, so EMEI still sends "imei", and
     * changing any value renames that parameter in every request using it.
     */
    static final String UNIQUE_ID = "unique_id";
    static final String DISPLAY_NAME = "display_name";
    static final String EMEI = "imei";
    static final String MAC_ADDRESS = "mac_address";
    static final String VERSION = "version";
    static final String OS = "os";
    static final String IP = "ip";
    static final String MODEL = "model";
    static final String MAKE = "make";
    static final String STORE_ID = "store_id";
    static final String CODE = "code";
    static final String DATE = "date";
    static final String DISPLAY_TYPE = "display_type";


    @FormUrlEncoded
    @POST("register_client")
    Call<ObjectResponse<RegisterResponse>> registerClient(@Field(UNIQUE_ID) String userId,
                                                          @Field(DISPLAY_NAME) String displayName,
                                                          @Field(EMEI)String imei,
                                                          @Field(MAC_ADDRESS)String mac_address,
                                                          @Field(VERSION)String version,
                                                          @Field(OS)String os,
                                                          @Field(IP)String ip,
                                                          @Field(MODEL)String model,
                                                          @Field(MAKE)String make,
                                                          @Field(STORE_ID)String storeId);

    @GET("check_invite_client")
    Call<ObjectResponse<String>> checkInviteClient(@Query(UNIQUE_ID) String userId);

    /**
     * The route is matched literally, so the spelling here must stay identical to the server path.
     */
    @GET("verify_display_by_unqiue_id_code")
    Call<ObjectResponse<String>> verifyDisplayByUnqiueIdCode(@Query(UNIQUE_ID) String userId, @Query(CODE) String code);

    /**
     * The date and display type are passed through as plain strings, so their format is the
     * caller's responsibility.
     */
    @GET("get_display_time_v1")
    Call<ObjectResponse<GetMeetingDisplayDitail>> getDisplayTime (@Query(UNIQUE_ID) String userId, @Query(DATE) String date, @Query(DISPLAY_TYPE) String displayType);


    /**
     * These short names ("h", "w", "data") are the query keys the QR route expects.
     */
    static final String HEIGHT = "h";
    static final String WIDTH = "w";
    static final String DATA = "data";

    /**
     * The raw body is typed as String, so the result carries no ObjectResponse envelope.
     */
    @GET("qrcode/api/values")
    Call<String> getQRCode (@Query(HEIGHT) int  h, @Query(WIDTH) int w, @Query(DATA)String data);


}
