/*
 * Static helpers around the shared ApiHttpClient for three jobs: posting a BaseHttpRequest's form
 * parameters, downloading a URL to a local file, and uploading a local file together with the app
 * token. Download and upload are asynchronous, so their outcomes arrive later in anonymous
 * response handlers rather than as return values. The download only logs what happens, while the
 * upload reports progress, success and failure to an UploadCallbak. A successful upload is
 * recognised by a fileUrl field in the server's JSON reply; any other reply is passed back as a
 * failure.
 */
package com.app.http.api.impl;

import com.app.base.AppProxy;
import com.app.base.BaseApp;
import com.app.http.api.ApiHttpClient;
import com.app.log.PLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetApi {
    private static final String tag = "NetApi";

    private static void logd(String msg) {
        PLog.d(tag, msg);
    }

    private static void loge(String msg) {
        PLog.e(tag, msg);
    }

    public static void request(BaseHttpRequest request, final AsyncHttpResponseHandler handler) {
        logd("request -->" + request.getUrl()); // not its values, which hold passwords and tokens
        // Only the form parameters are posted.
        ApiHttpClient.post(request.getUrl(), request.getRequestParams(), handler);
    }

    public static void download(final String savePath, final String url) {
        logd("[download] enter *** savePath : " + savePath + ", url : " + url);

        // The binary handler accepts only responses whose content type is in this list; any other
        // type is routed to onFailure, which just logs the status.
        String[] allowedTypes = {"application/pdf", "application/vnd.android.package-archive", "application/octet-stream", "image/png", "image/jpeg"};

        ApiHttpClient.client.get(url, new BinaryHttpResponseHandler(allowedTypes) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                logd("[onSuccess -- ] statusCode : " + statusCode);

                if (headers != null) {
                    for (Header header : headers) {
                        logd("[onSuccess] header : " + header.getName() + "  ---  " + header.getValue());
                    }
                }

                // The whole body is already in memory, so it is written in one call; write errors
                // are only logged, and the caller is never told whether the file was saved.
                OutputStream os = null;

                try {
                    os = new FileOutputStream(savePath);
                    os.write(binaryData);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    logd("onSuccess -- FileNotFoundException : " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    logd("onSuccess -- IOException : " + e.getMessage());
                } finally {
                    // Closes the stream even when the write threw, but only if the file was
                    // opened.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            logd("onSuccess -- os.close() -- IOException : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                logd("[onFailure -- ] statusCode : " + statusCode);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                // Multiplying before the long division keeps whole percents, e.g. 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                long progress = 100 * bytesWritten / totalSize;

                logd("[onProgress -- ] bytesWritten : " + bytesWritten + ", totalSize : " + totalSize + ",  progress : " + progress + "%");
            }
        });
    }

    /**
     * Every method receives the local path that was passed to uploadFile, so one callback instance
     * can tell several uploads apart.
     */
    public interface UploadCallbak {
        public void onUploadSuccess(String path, String url);

        public void onFailure(String path, String msg);

        public void onProgress(String path, int percent);
    }

    /**
     * No-op implementation, so callers can subclass it and override only the events they need.
     */
    public static class SimpleUploadCallbak implements UploadCallbak {

        @Override
        public void onUploadSuccess(String path, String url) {

        }

        @Override
        public void onProgress(String path, int percent) {

        }

        @Override
        public void onFailure(String path, String msg) {

        }
    }

    /**
     * Checks in order that a callback exists, that the file is present and non-empty, and that it
     * can be attached, then posts the file and token as a multipart form to API_UPLOAD; every
     * failure after the callback check reaches onFailure.
     */
    public static void uploadFile(final String path, final UploadCallbak callback) {
        final String uploadUrl = ApiHttpClient.API_UPLOAD;
        String token = BaseApp.getInstance().getToken();

        logd("uploadFile -- path : " + path);

        // With no callback there is nobody to report to, so the upload is dropped with only a log
        // line.
        if (callback == null) {
            logd("uploadFile -- params error : callback == null *** ");
            return;
        }

        File file = new File(path);
        // Missing or empty files get a toast and the callback's onFailure.
        if (!(file.exists() && file.length() > 0)) {
            AppProxy.toast("文件不存在!");
            logd("uploadFile -- 文件不存在! " + path);
            callback.onFailure(path, "文件不存在!");
            return;
        }

        RequestParams params = new RequestParams();
        try {
            // Attaching the file can still throw if it disappears or cannot be opened after the
            // existence check, which the catch treats the same as a missing file.
            params.put("file", file);
            params.put("token", token);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppProxy.toast("文件不存在!");
            logd("uploadFile -- FileNotFoundException 文件不存在! " + path);
            callback.onFailure(path, "文件不存在!");
            return;
        }

        logd("uploadFile -- path : " + path + ", uploadUrl : " + uploadUrl);

        ApiHttpClient.client.post(uploadUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                // Converting to double keeps the ratio from truncating to 0, e.g. 300 of 1200
                // bytes gives 0.25 * 100 = 25 percent.
                double currentSize = bytesWritten;
                double totalLength = totalSize;

                int percent = (int) ((currentSize / totalLength) * 100);

                logd("upload Progress>>>>> " + bytesWritten + "/" + totalSize + ", " + percent + "%");

                callback.onProgress(path, percent);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                logd("uploadFile -- onRetry -- " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply body is decoded as UTF-8 before being parsed as JSON.
                    String json = new String(response, "utf-8");

                    logd("[onSuccess] -- response string : " + json);

                    JSONObject jObj = new JSONObject(json);
                    String resUrl;
                    // Uses fileUrl when present. Otherwise the server's message is reported
                    // through onFailure.
                    if (jObj.has("fileUrl")) {
                        resUrl = jObj.getString("fileUrl");
                    } else {
                        callback.onFailure(path, jObj.getString("message"));
                        return;
                    }

                    // Bad JSON or a missing message ends in the catch below, which reports it
                    // through onFailure.
                    callback.onUploadSuccess(path, resUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                    loge("uploadFile - onSuccess - path:" + path + " , exception : " + e.getMessage());
                    callback.onFailure(path, e.getMessage());
                }
            }

            // Reached on HTTP error statuses and on network errors; the raw body text, or the
            // error's message, is handed to the callback unparsed.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Without a body (timeout, lost connection) the error's message is reported.
                    String json = responseBody == null ? error.getMessage() : new String(responseBody, "utf-8");
                    logd("uploadFile -- onFailure -- 上传失败!" + path + ", json : " + json);

                    callback.onFailure(path, json);
                } catch (Exception e) {
                    e.printStackTrace();
                    loge("uploadFile - onFailure - path:" + path + " , exception : " + e.getMessage());
                }
            }
        });
    }
}
