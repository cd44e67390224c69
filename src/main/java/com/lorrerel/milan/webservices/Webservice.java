/*
 * Contract for a screen that starts a request, builds its callback around a progress dialog, and
 * handles success or failure.
 */
package com.lorrerel.milan.webservices;

import android.app.ProgressDialog;

import retrofit2.Callback;
import retrofit2.Response;

public interface Webservice {
    public void callWebService();
    public void handleFailure(int code,String msg);
    public void handleSuccessResponse(Response<?> response);
    Callback<?> getCallBack(ProgressDialog dialog);


}
