/*
 * Thin wrapper over the ApiInterface services that turns each endpoint into a fire-and-forget
 * call. Each request method builds a fresh Call and enqueues it, so the caller's Callback receives
 * the result asynchronously. handleFailure turns an error code and message into an alert dialog.
 * The no-argument constructor creates both the main and the QR service. The format constructor
 * creates only the main one, so getQR relies on the no-argument constructor.
 */
package com.lorrerel.milan.webservices;

import android.content.Context;

import com.lorrerel.milan.R;
import com.lorrerel.milan.dialogs.CustomDialog;
import com.lorrerel.milan.models.GetMeetingDisplayDitail;
import com.lorrerel.milan.models.ObjectResponse;
import com.lorrerel.milan.models.RegisterResponse;

import retrofit2.Call;
import retrofit2.Callback;

public class WebServiceHelper {

    ApiInterface apiService;
    ApiInterface apiServiceQR;
    public WebServiceHelper( ){
        apiService = ApiClient.getClient().create(ApiInterface.class);
        apiServiceQR = ApiClient.getClientQR().create(ApiInterface.class);
    }

    public WebServiceHelper(String format){
        // A null format falls back to the pattern with milliseconds, which is handed to ApiClient
        // for building the client.
        String formatDate = format == null ? "yyyy-MM-dd'T'HH:mm:ss.SSS": format;
        apiService = ApiClient.getClient(formatDate).create(ApiInterface.class);
    }



    /**
     * A null message becomes the unknown-reason text. A zero code discards the message and shows
     * only that text. For code 404 with "Not found", the dialog reads the errorCode string
     * followed by "404", a newline and "Not found". Showing a dialog needs a Context able to
     * display one.
     */
    public void handleFailure(Context context, int code, String message) {
        String displayMsg;
        if (message == null) {
            message = context.getString(R.string.unknownReason);
        }
        if (code != 0) {
            displayMsg = context.getString(R.string.errorCode) + code + "\n" + message;
        } else {
            displayMsg = context.getString(R.string.unknownReason);
        }

        CustomDialog dialog = new CustomDialog(context, context.getString(R.string.alert), displayMsg, null, context.getString(R.string.ok));
        dialog.show();
    }

    /**
     * Arguments are forwarded by position, so key is sent as display_name and emei as imei.
     */
    public void registerClient(String unique_id,
                               String key,
                               String emei,
                               String mac_address,
                               String version,
                               String os,
                               String ip,
                               String model,
                               String make,
                               String store_id,
                               Callback<ObjectResponse<RegisterResponse>> callback){
        Call<ObjectResponse<RegisterResponse>> call = apiService.registerClient( unique_id,
                 key,
                 emei,
                 mac_address,
                 version,
                 os,
                 ip,
                 model,
                  make,
                  store_id);
        // enqueue returns at once and delivers the response or failure to the callback later, and
        // a new Call is built per invocation because a Retrofit Call runs only once.
        call.enqueue(callback);
    }

    public void checkInviteClient(String unique_id,
                               Callback<ObjectResponse<String>> callback){
        Call<ObjectResponse<String>> call = apiService.checkInviteClient( unique_id);
        call.enqueue(callback);
    }

    public void verifyDisplayByUnqiueIdCode(String unique_id,String code,Callback<ObjectResponse<String>> callback){
        Call<ObjectResponse<String>> call = apiService.verifyDisplayByUnqiueIdCode( unique_id,code);
        call.enqueue(callback);
    }

    public void getDisplayTime(String unique_id,String date,String display_type,Callback<ObjectResponse<GetMeetingDisplayDitail>> callback){
        Call<ObjectResponse<GetMeetingDisplayDitail>> call = apiService.getDisplayTime( unique_id, date, display_type);
        call.enqueue(callback);
    }

    /**
     * Goes through apiServiceQR, which only the no-argument constructor sets.
     */
    public void getQR (int h, int w, String data, Callback<String> callback){
        Call<String> call = apiServiceQR.getQRCode(h, w, data);
        call.enqueue(callback);
    }

}
