/*
 * Implements HttpManager for the app-update flow. asyncPost turns the parameter map into a JSON
 * request body, posts it through xUtils, and passes the response text or the error message to the
 * caller's Callback. download joins the directory and file name into one target path and hands the
 * transfer to DownloadManager. It turns that manager's callbacks into FileCallback calls:
 * onBefore, then throttled onProgress, then onResponse with the file or onError.
 */
package com.quarotec.androidp2pclientwithlt.DownLoad.update.net;

import com.quarotec.androidp2pclientwithlt.DownLoad.DownloadManager;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateAppHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String,String> params, final Callback callBack) {

    }

    @Override
    public void asyncPost(String url, Map<String,String> params, final Callback callBack) {
        RequestParams requestParams = new RequestParams(url);
        Gson gson = new Gson();
        requestParams.setAsJsonContent(true);
        // Gson writes the map as one JSON object of string pairs, for example {"model":"X1"}, and
        // that text is the whole request body.
        String jsonString = gson.toJson(params);
        requestParams.setBodyContent(jsonString);

        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the message text reaches the caller, so a Throwable without a message
                // arrives there as null.
                callBack.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {

        // Example: path "/sdcard/dl" and fileName "app.apk" give "/sdcard/dl/app.apk"; a path that
        // already ends in "/" gives a doubled slash.
        final String filePath = path + "/" + fileName;

        RequestParams requestParams = new RequestParams(url);
        requestParams.setAutoRename(false);
        requestParams.setSaveFilePath(filePath);

        // The file goes to path/fileName, the caller's target.
        DownloadManager.getInstance().download(P2PApplication.getInstance(), url, filePath, new DownloadManager.DownloadCallBack() {

            //Downloading Progress
            int oldRate = 0;

            @Override
            public void onDownloadStart() {
                System.out.println("开始");
                callback.onBefore();
            }

            @Override
            public void onDownloadError(Exception ex) {
                System.out.println("下载出错：" + ex.getMessage());
                callback.onError(ex.getMessage());
            }

            @Override
            public void onDownloadProgress(long current, long total) {
                System.out.println("total:"+total+",current:"+current);
                // Whole percent 0 to 100: current 512 of total 2048 gives 512/2048*100 = 25.
                int rate = Math.round(current * 1.0f / total * 100);
                // Progress goes out only when the rounded percent changes, so there is at most one
                // call per percent step; a first value of 0 is not sent because oldRate starts at
                // 0.
                if (oldRate != rate) { //resolve update UI cost
                    oldRate = rate;
                    // Turned back into a fraction for the caller, so 25 becomes 0.25, sent with
                    // the total size.
                    callback.onProgress(rate * 1.0f / 100, total);
                }
            }

            @Override
            public void onDownloadCompleted(File file) {
                System.out.println("下载成功：" + file);
                callback.onResponse(file);
            }

            @Override
            public void onDownloadCanceled() {
                System.out.println("onDownloadCanceled");
            }
        });
    }

}
