// Stand-in for the QR scanner library's scan screen (cn.bertsir.zbar): there is no camera, so the
// code's text is entered by hand; OK hands it to the scan callback as a scan result and closes.
package cn.bertsir.zbar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarotec.androidp2pclientwithlt.R;

public class QRActivity extends AppCompatActivity {
    public static final String EXTRA_CONFIG = "extra_this_config";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zbar_activity_qr);
        QrConfig config = (QrConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = QrManager.getInstance().getConfig();
        }
        ((TextView) findViewById(R.id.zbar_tv_title)).setText(config.getTitleText());
        ((TextView) findViewById(R.id.zbar_tv_des)).setText(config.getDesText());
        final EditText input = findViewById(R.id.zbar_et_content);
        findViewById(R.id.zbar_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrManager.OnScanResultCallback callback = QrManager.getInstance().getResultCallback();
                if (callback != null) {
                    callback.onScanSuccess(new Qr.ScanResult(input.getText().toString()));
                }
                finish();
            }
        });
        findViewById(R.id.zbar_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
