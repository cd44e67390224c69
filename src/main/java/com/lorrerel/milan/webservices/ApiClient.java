package com.lorrerel.milan.webservices;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.lorrerel.milan.utils.Constants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients. Callbacks are delivered on the main thread, as Retrofit does on
 * Android.
 */
public class ApiClient {

    public static Retrofit getClient() {
        return getClient("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    public static Retrofit getClient(String dateFormat) {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(dateFormat).create()))
                .callbackExecutor(mainThread())
                .build();
    }

    /** The QR service answers with plain text, so bodies are read as strings. */
    public static Retrofit getClientQR() {
        return new Retrofit.Builder()
                .baseUrl(Constants.QR_BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(mainThread())
                .build();
    }

    private static Executor mainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
