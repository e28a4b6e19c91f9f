package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.PlainScreenActivity;
import com.quarotec.androidp2pclientwithlt.R;

/**
 * The settings of one device (opened from the device list). It opens the device's control channel
 * and makes it the current one; its row opens the device's audio files, and the file chosen there
 * is shown in the row.
 */
public class DeviceSettingsActivity extends SettingBaseActivity {
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";
    public static final String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";
    public static final String ARG_LAN_OR_P2P = "ARG_LAN_OR_P2P";

    private static final int REQ_AUDIO_FILE = 1;

    private LanSettingCtrl mCtrl;
    private TextView mAudioFilesRow;
    private String mSelectedAudio = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);

        final Intent intent = getIntent();
        String title = intent.getStringExtra(ARG_PLAY_TITLE);
        PlainScreenActivity.setupToolbar(this, TextUtils.isEmpty(title) ? getString(R.string.shell_title_device_settings) : title);

        mCtrl = new LanSettingCtrl(intent.getStringExtra(ARG_SERIAL_ID));
        CurrentCtrl.getInstance().setCurrentCtrl(mCtrl);

        mAudioFilesRow = findViewById(R.id.device_settings_audio_files);
        mAudioFilesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentCtrl.getInstance().setCurrentCtrl(mCtrl);
                Intent audio = new Intent(DeviceSettingsActivity.this, IPCAudioFilesManageActivity.class);
                audio.putExtra(IPCAudioFilesManageActivity.ARG_SELECT_AUDIO_FILE, mSelectedAudio);
                // 0: the device is reached on the local network, where files can be added
                audio.putExtra(IPCAudioFilesManageActivity.ARG_LAN_DEV, intent.getIntExtra(ARG_LAN_OR_P2P, 0) == 0);
                startActivityForResult(audio, REQ_AUDIO_FILE);
            }
        });
        showSelectedAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_AUDIO_FILE && resultCode == 1 && data != null && data.getStringExtra("FILE_NAME") != null) {
            mSelectedAudio = data.getStringExtra("FILE_NAME");
            showSelectedAudio();
        }
    }

    private void showSelectedAudio() {
        String text = getString(R.string.audio_files);
        if (!TextUtils.isEmpty(mSelectedAudio)) {
            text += "\n" + mSelectedAudio;
        }
        mAudioFilesRow.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CurrentCtrl.getInstance().getCurrentCtrl() == mCtrl) {
            CurrentCtrl.getInstance().setCurrentCtrl(null);
        }
    }
}
