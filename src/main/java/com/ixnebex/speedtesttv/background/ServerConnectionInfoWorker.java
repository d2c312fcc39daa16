/*
 * Uploads the app's diagnostic log file as a multipart form to an endpoint URL obtained from
 * native code, but only when the log is not empty. doWork reads an optional fcm_id input, and
 * uploadFile resolves the file through a FileProvider URI to learn its MIME type. It then flushes
 * the log and posts the stored test country, the city, the fcm id and the file synchronously
 * through the repository's API client. A case-insensitive "success" reply clears the log and
 * blanks the stored country and city. Exceptions during the upload are logged and swallowed, and
 * doWork then returns success.
 */
package com.ixnebex.speedtesttv.background;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.system.AppLog;

import com.ixnebex.speedtesttv.repo.CommonRepository;

import logfile.LogFileManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import prefs.SpeedTestPreferences;

import retrofit2.Response;

import kotlin.text.StringsKt;

import java.io.File;

/**
 * @noinspection ALL
 */
public final class ServerConnectionInfoWorker extends Worker {
    private final Context context;

    private final String tag;

    public ServerConnectionInfoWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);

        this.context = context;

        tag = "ServerConnectionInfoWorker";
    }

    private void uploadFile(String fcmId) {
        try {
            AppLog.log(tag, "uploadFile() - start");
            String url = urlSendLog();
            File file = LogFileManager.Companion.getInstance(context).getLogFile();
            AppLog.log(tag, "uploadFile() - filepath - " + file.getAbsolutePath());

            // The URI uses the authority packageName + ".provider" so the content resolver can
            // report a type; a file outside that provider's roots makes getUriForFile throw, which
            // the catch below logs.
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            AppLog.log(tag, "uploadFile() - fileUri - " + fileUri);

            String fileType = context.getContentResolver().getType(fileUri);
            AppLog.log(tag, "uploadFile() - fileType - " + fileType);
            // Without a MIME type the file part cannot be typed, so nothing is sent and the log
            // stays in place for a later run.
            if (fileType == null || StringsKt.isBlank(fileType)) {
                AppLog.log(tag, "uploadFile() - fileType is unknown");
                return;
            }

            RequestBody requestFile = RequestBody.Companion.create(file, MediaType.Companion.parse(fileType));
            MultipartBody.Part body = MultipartBody.Part.Companion.createFormData("diag_log", file.getName(), requestFile);
            MediaType mediaType = MultipartBody.FORM;
            RequestBody countryName = RequestBody.Companion.create(mediaType, SpeedTestPreferences.getInstance(context).getTestCountry());
            RequestBody cityName = RequestBody.Companion.create(mediaType, SpeedTestPreferences.getInstance(context).getTestCity());
            RequestBody fcmIdRequestBody = RequestBody.Companion.create(mediaType, fcmId);
            AppLog.log(tag, "uploadFile() - file - " + LogFileManager.Companion.getInstance(context).getLogFile().getAbsolutePath());
            // The file body is read when the request is written, so flushing here makes buffered
            // log lines part of the upload.
            LogFileManager.Companion.getInstance(context).flush();
            // execute() blocks on the worker thread; for a non-2xx response Retrofit's body() is
            // null, which fails the success check below.
            Response<String> response = CommonRepository.Companion.getInstance(context).getApiClient().uploadLog(url, countryName, cityName, fcmIdRequestBody, body).execute();
            String responseText = response.body();
            AppLog.log(tag, "uploadFile() - Response : " + responseText);
            // Only on a matching reply are the log and the stored country and city reset, so a
            // failed upload keeps them for the next attempt.
            if (StringsKt.equals(responseText, "success", true)) {
                LogFileManager.Companion.getInstance(context).clear();
                SpeedTestPreferences.getInstance(context).setTestCountry("");
                SpeedTestPreferences.getInstance(context).setTestCity("");
            }
        } catch (Exception ex) {
            AppLog.log(tag, "uploadFile() - " + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public Result doWork() {
        if (!LogFileManager.Companion.getInstance(context).isEmpty()) {
            // A missing fcm_id input is sent as an empty string.
            String fcmId = getInputData().getString("fcm_id");
            uploadFile(fcmId != null ? fcmId : "");
        } else {
            AppLog.log(tag, "doWork() - log file is empty. No need to upload.");
        }

        return Result.success();
    }

    // Upload endpoint for the log file, supplied by native code.
    private native String urlSendLog();
}
