/*
 * Builds a multipart report of user contact details, a message and an optional file, and posts it
 * through a Retrofit service to the player API. `initialize` must run once with a `Context` before
 * `getInstance`, because the constructor reads the base URL from resources. `sendReport` returns
 * the service's Observable, set to run the request on the IO scheduler and deliver results on the
 * Android main thread.
 */
package com.fenvitor.player.library.managers.reporter;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportsManager {
    /*
    Singleton handling
     */
    private static ReportsManager instance;
    /*
    Retrofit client instance, holding the endpoint
     */
    private ANRetrofit<ReportsService> anRetrofit;
    private Observable<Void> observable;

    /*
    Constructor that sets the retrofit instance
     */
    public ReportsManager(Context context) {
        // The endpoint base comes from the `an_player_api` string resource, so the base URL is
        // fixed when the instance is constructed.
        anRetrofit = new ANRetrofit.Builder<ReportsService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(ReportsService.class)
                .build();
    }

     /*
     Initializes the singleton
     */
    public static void initialize(Context context) {
        // Until this has run, `getInstance` returns null, and each later call replaces the
        // previous instance.
        instance = new ReportsManager(context);
    }

    /*
    Instance return
     */
    public static ReportsManager getInstance() {
        return instance;
    }

    /*
    Sends a report, with an optional attached file, to the backend
     */
    public Observable sendReport(String url, String userName, String phone, String email, String message, String filePath) {

        // Each text field becomes its own form-data part named after the field.
        MultipartBody.Part userNamePart = MultipartBody.Part.createFormData("userName", userName);
        MultipartBody.Part phonePart = MultipartBody.Part.createFormData("phone", phone);
        MultipartBody.Part emailPart = MultipartBody.Part.createFormData("email", email);
        MultipartBody.Part messagePart = MultipartBody.Part.createFormData("message", message);

        // When `filePath` is null, no file part is built and null is passed for the `report` part.
        MultipartBody.Part filePart = null;
        if (filePath != null) {
            File file = new File(filePath);
            // The file's bytes are read by OkHttp when the request body is written, not here, so
            // the file must still exist when the request runs.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            filePart = MultipartBody.Part.createFormData("report", file.getName(), requestFile);
        }
        // The request is executed on an IO thread and its result is observed on the main thread,
        // so subscribers can touch UI directly.
        return anRetrofit.getService().postReport(url, userNamePart, phonePart, emailPart, messagePart, filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
