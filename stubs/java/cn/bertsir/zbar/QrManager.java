// Stand-in for the QR scanner library (cn.bertsir.zbar): starts the scan screen (QRActivity) and
// hands its result to the caller's callback.
package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class QrManager {
    private static final QrManager INSTANCE = new QrManager();
    private QrConfig config = new QrConfig.Builder().create();
    private OnScanResultCallback resultCallback;

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig config) {
        this.config = config != null ? config : new QrConfig.Builder().create();
        return this;
    }

    public QrConfig getConfig() {
        return config;
    }

    public OnScanResultCallback getResultCallback() {
        return resultCallback;
    }

    /** Keeps the callback and opens the scan screen. */
    public void startScan(Activity activity, OnScanResultCallback callback) {
        resultCallback = callback;
        Intent intent = new Intent(activity, QRActivity.class);
        intent.putExtra(QRActivity.EXTRA_CONFIG, config);
        activity.startActivity(intent);
    }

    public interface OnScanResultCallback {
        void onScanSuccess(Qr.ScanResult result);

        void onOpenInputDialog(AppCompatActivity context);
    }
}
