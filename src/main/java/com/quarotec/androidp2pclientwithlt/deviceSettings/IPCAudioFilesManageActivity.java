/*
 * Shows the MP3 audio files stored on a device and lets the user pick, delete or add one. onCreate
 * sends a 1021 listing request through CurrentCtrl; replies come back on EventBus to Event, which
 * rebuilds mFilesList with labels, and loadFileList draws one row per file. A row tap returns its
 * path as FILE_NAME with result code 1, and an arrow tap sends a 1024 delete whose acknowledgement
 * triggers a fresh listing. Adding goes through text-to-speech upload or RecordAudioActivity.
 * After an upload, mAwaitingNewAudio and mListedPaths let the next listing find, preview (1083)
 * and select the new file.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.RecordAudioActivity;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTDeviceSharedUserListModel;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.TranscodeUtils;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import ipc.android.sdk.com.NetSDK_RecordList;
import ipc.android.sdk.com.NetSDK_Record_File_List;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The rows built in loadFileList send their clicks here: a root click picks the file, and an arrow
 * click deletes it.
 */
public class IPCAudioFilesManageActivity extends SettingBaseActivity implements View.OnClickListener,
        SettingsItem.OnArrowClickListener,SettingsItem.OnRootClickListener{

    private final String TAG = "IPCAudioFilesActivity";

    /**
     * Intent extra that holds the device path of the file chosen before; that row gets the select
     * icon and cannot be deleted.
     */
    public static final String ARG_SELECT_AUDIO_FILE = "ARG_SELECT_AUDIO_FILE";
    /**
     * Intent extra; when it is false the toolbar "add" button is hidden, so audio can be added
     * only for LAN devices.
     */
    public static final String ARG_LAN_DEV = "ARG_LAN_DEV";

    private boolean isLanDev;

    /**
     * Listing request, built once in onCreate and sent again after each delete acknowledgement and
     * each upload result.
     */
    String mReqFileXml;
    Typeface mIconfont;

    /**
     * One entry per device file: devno holds the full device path and userid holds the label shown
     * on the row.
     */
    List<LTDeviceSharedUserListModel.DUserItem> mFilesList = new ArrayList<>();

    /**
     * Compared with each devno to choose the select icon and to block deletion.
     */
    String mSelectedPath = "";

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.empty_view)
    RelativeLayout empty_view;
    @BindView(R.id.empty_tip)
    TextView empty_tip;
    @BindView(R.id.empty_pic)
    ResizableImageView empty_pic;
    @BindView(R.id.id_rooms_list_container)
    LinearLayout rooms_list_container;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_rooms_list);

        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Registered here and unregistered in onDestroy, so Event gets the device replies only
        // while this activity exists.
        EventBus.getDefault().register(this);

        // Loads the icon font so that the toolbar buttons' text, such as R.string.icon_back, shows
        // as glyphs.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(getString(R.string.audio_files));
        main_toolbar_iv_right.setText(getString(R.string.add));
        main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        empty_tip.setText(R.string.no_audio);

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);

        // Stays hidden until a listing reply is rendered; loadFileList shows it when the list
        // comes back empty.
        empty_view.setVisibility(View.GONE);
        empty_pic.setImageResource(R.drawable.share_to_other);


        Intent intent = getIntent();
        mSelectedPath = intent.getStringExtra(ARG_SELECT_AUDIO_FILE);

        isLanDev = intent.getBooleanExtra(ARG_LAN_DEV,false);

        if(!isLanDev){
            main_toolbar_iv_right.setVisibility(View.GONE);
        }


        // Keeps mSelectedPath non-null for the path comparisons in loadFileList and onArrowClick.
        if(mSelectedPath == null){
            mSelectedPath = "";
        }

        // Hidden again when the 1021 response arrives in Event, or when synthesis cannot start or fails.
        wait_spin_view.show();

        // Built before the first send and kept so the same request can be sent again later.
        mReqFileXml = makeOEMMP3FilesReqXml();

        // The reply comes back as a 12289 event whose cmd is 1021, and Event handles it.
        CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1021,mReqFileXml);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering device replies to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.main_toolbar_iv_right:
                showAddAudioChoice();
                break;
        }
    }

    /**
     * Opens a two-option dialog: text-to-speech, which makes an MP3 and uploads it, or recording
     * in RecordAudioActivity.
     */
    private void showAddAudioChoice(){

        Log.d(TAG, "onClick:savePath0：" );
        LayoutInflater inflater = LayoutInflater.from(this);
        View tip_view = inflater.inflate(R.layout.dialog_text_to_choice, null);

        TextView tv_text_to_audio = tip_view.findViewById(R.id.tv_text_to_audio);
        TextView tv_record_audio = tip_view.findViewById(R.id.tv_record_audio);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(tip_view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();

        //设置宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Example: on a 1080x1920 screen the dialog is 626 px wide (1080*0.58 = 626.4, cut to an
        // int) and 480 px high.
        params.width = (int) (screenWidth * 0.58);
        params.height = (int) (screenHeight * 0.25);

        dialog.setCanceledOnTouchOutside(false);

        // The size is applied to the window after show(), using the attributes read above.
        dialog.getWindow().setAttributes(params);

        tv_text_to_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "onClick:savePath1：" );

                dialog.dismiss();

                // The order matters: position 0, the male voice, maps to the speaker "xiaoyu"
                // further down.
                String [] voices = new String[]{getString(R.string.male_voice),getString(R.string.female_voice)};

                View ttsView = LayoutInflater.from(IPCAudioFilesManageActivity.this).inflate(R.layout.dialog_text_to_speech, null,false);

                SjLineEdit text_input = ttsView.findViewById(R.id.text_input);
                Spinner sp_speaker = ttsView.findViewById(R.id.sp_speaker);
                sp_speaker.setAdapter(new ArrayAdapter(IPCAudioFilesManageActivity.this,android.R.layout.simple_list_item_1,voices));

                text_input.initTextInput(R.string.text_to);
                // Limits the text to be spoken to 160 characters.
                text_input.setMaxInputLen(160);
                text_input.getLeftTextView().setTextColor(getResources().getColor(R.color.black_2));

                Log.d(TAG, "onClick:savePath2：" );

                MessageDialog.show(IPCAudioFilesManageActivity.this, getString(R.string.text_to_speech), "", getString(R.string.ok), getString(R.string.cancel))
                .setCustomView(ttsView)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {

                        Log.d(TAG, "onClick:savePath3：" );
                        String text = text_input.getInputString();

                        // TextUtils.isEmpty also catches null, so empty input only shows a hint
                        // and starts no synthesis.
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(IPCAudioFilesManageActivity.this, R.string.speech_text, Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        wait_spin_view.show();

                        // Set before synthesis starts so the next 1021 listing looks for the new
                        // file; it is cleared again if synthesis fails.
                        mAwaitingNewAudio = true;

                        // Each synthesis writes the same local file, "tts.mp3" under
                        // ExtraFunc.SAVE_PATH.
                        final String savePath = ExtraFunc.SAVE_PATH + "tts" + ".mp3";

                        Log.d(TAG, "onClick:savePath4：" + savePath);

                        /**
                         * 创建Mp3数据存放目录
                         */
                        ExtraFunc.SaveBitmapToImage(null, savePath, savePath, null);

                        // Spinner position 0 (male voice) gives "xiaoyu"; any other position gives
                        // "xiaoyan".
                        String speaker = (sp_speaker.getSelectedItemPosition() == 0) ? "xiaoyu" : "xiaoyan";


                        // The return value says only whether synthesis started; the result comes
                        // later through onSynthesizerComplete.
                        boolean isSuccess = OnlineText2Voice.getInstance().SynthesizerToFile(text, speaker, savePath, new OnlineText2Voice.SynthesizerProgress() {
                            @Override
                            public void onSynthesizerComplete(final boolean failed, final String path) {

                                Log.d(TAG, "onSynthesizerComplete:返回的pcm_path:" + path + ";" + failed);

                                if (!failed) {
                                    // The upload outcome comes back as a 65808 event, which shows
                                    // a toast on failure and then asks for the list again.
                                    CurrentCtrl.getInstance().getCurrentCtrl().P2PUploadMp3File(path);
                                } else {
                                    Log.w(TAG, "onSynthesizerComplete fail!");

                                    // Removes the output file at the returned path, because this
                                    // synthesis failed.
                                    new File(path).delete();

                                    // Called on the synthesizer's thread; nothing will be listed
                                    // for this synthesis.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAwaitingNewAudio = false;
                                            wait_spin_view.hide();
                                            Toast.makeText(IPCAudioFilesManageActivity.this, R.string.tts_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSynthesizerProgress(int percentage) {

                            }
                        });

                        // Synthesis could not start: the same cleanup as an asynchronous failure,
                        // with the flag cleared, the spinner hidden and a toast shown.
                        if (!isSuccess) {
                            Log.e(TAG, "onSynthesizerComplete OnlineText2Voice fail!");
                            mAwaitingNewAudio = false;
                            wait_spin_view.hide();
                            Toast.makeText(IPCAudioFilesManageActivity.this, R.string.tts_fail, Toast.LENGTH_SHORT).show();
                        }

                        return false;
                    }
                });
            }
        });

        tv_record_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Recording is handled in a separate activity; the choice dialog is closed first.
                ActivityUtils.startActivity(RecordAudioActivity.class);
            }
        });
    }

    /**
     * Runs on the main thread, so views can be changed directly. A 12289 event carries a
     * LanSettingExchangeResult with cmd and response, and a 65808 event carries the upload result
     * as a boolean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {

        switch (msg._msg_type)
        {
            case 12289:
            {
                EventMsg.LanSettingExchangeResult cmd_ret = (EventMsg.LanSettingExchangeResult) msg._msg_body;

                if (cmd_ret.cmd == 1021) {
                    Log.d(TAG, "rec files resp:" + cmd_ret.response);

                    // Hidden on every 1021 reply, even one that later fails to parse.
                    wait_spin_view.hide();

                    try {
                        NetSDK_RecordList recordList = NetSDK_RecordList.fromXML(cmd_ret.response);
                        // Only replies in SearchMode 0, the mode the listing request sends,
                        // rebuild the list.
                        if (recordList.searchMode == 0) {
                            mFilesList.clear();
                            List<NetSDK_Record_File_List.FileInfo> fs = recordList.getRecordFileList();
                            // Separate counters that start at 1, one per label group, so each
                            // group is numbered 1, 2, 3 in listing order.
                            int defAudioCount = 1;//默认音频计数
                            int recordAudioCount = 1;
                            int userAudioCount = 1;

                            if(mAwaitingNewAudio){
                                // 选中新出现的文件（或upload.mp3）并发送试听请求
                                for(NetSDK_Record_File_List.FileInfo info : fs){
                                    // mListedPaths is the previous listing's paths joined
                                    // with no separator. A path contained in it counts as old, so
                                    // a new path that happens to be a substring also counts as
                                    // old. upload.mp3 is always treated as new. The first new file
                                    // gets a 1083 preview request and becomes the selection and
                                    // the result.
                                    if(mListedPaths.contains(info.FilePath) && !info.FilePath.contains("upload.mp3") ){

                                    }else {
                                        // Asks the device to play the new file once, as a preview.
                                        CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1083,makePlayAudioReqXml(info.FilePath));
                                        mSelectedPath = info.FilePath;

                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("FILE_NAME", mSelectedPath);
                                        // Gives the same result as a row tap, code 1 with
                                        // FILE_NAME, but the activity stays open.
                                        setResult(1, returnIntent);

                                        break;
                                    }
                                }
                                // Cleared even when no new file was found, so only the first
                                // listing after an add is checked.
                                mAwaitingNewAudio = false;
                            }


                            // Rebuilt only after the new-file check, because that check needs the
                            // previous listing's paths.
                            mListedPaths = "";
                            for (NetSDK_Record_File_List.FileInfo f : fs) {
                                LTDeviceSharedUserListModel.DUserItem d = new LTDeviceSharedUserListModel.DUserItem();
                                d.devno = f.FilePath;

                                // Example labels: "/opt/ch/a.mp3" gets def_audio plus "1", a path
                                // under "/tmp/oem/mp3/tts" gets user_record_audio plus its count,
                                // and any other path gets user_audio plus its count.
                                if(f.FilePath.startsWith("/opt/ch/")) {
                                    d.userid = getString(R.string.def_audio) + (defAudioCount++);
                                }else if(f.FilePath.startsWith("/tmp/oem/mp3/tts")){
                                    d.userid = getString(R.string.user_record_audio) + (recordAudioCount++);
                                }else {
                                    d.userid = getString(R.string.user_audio) + (userAudioCount++);
                                }

                                mFilesList.add(d);

                                mListedPaths += f.FilePath;
                            }

                            loadFileList();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (cmd_ret.cmd == 1022) {
                    // A 1022 reply is only logged.
                    Log.d(TAG, "File start send ok");
                } else if (cmd_ret.cmd == 1024) {
                    Log.d(TAG, "File delete ok");
                    // After the device confirms a delete, the list is fetched again so the rows
                    // match the device.
                    CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1021, mReqFileXml);
                }

            }
            break;
            case 65808: {

                try {
                    // A body that is not a Boolean, or is null, throws here and is caught below;
                    // the list is still fetched again.
                    boolean ret = (boolean)msg._msg_body;
                    if(!ret){
                        Toast.makeText(this, R.string.tts_upload_fail, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 更新mp3文件列表
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1021, mReqFileXml);
            }
            break;
        }
    }

    /**
     * Rebuilds every row from mFilesList. The selected path gets the select icon; other paths
     * under "/opt" get the empty icon and cannot be deleted; all others get the red delete icon.
     */
    void loadFileList() {
        rooms_list_container.removeAllViews();

        if(mFilesList.size() == 0){
            empty_view.setVisibility(View.VISIBLE);
        }else {
            empty_view.setVisibility(View.GONE);
        }

        for (LTDeviceSharedUserListModel.DUserItem file : mFilesList) {
            int ico_resid = R.drawable.delete_red;

            if(file.devno.equals(mSelectedPath))
            {
                ico_resid = R.drawable.select;
            }else {
                if(file.devno.startsWith("/opt")){
                    ico_resid = R.drawable.empty;
                }
            }


            SettingsItem item = new SettingsItem(this)
                    .initMine(R.drawable.audio_file, file.userid, "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(48, 48)
                    .setTextContentSize(14)
                    .setIvRightIcon(ico_resid)
                    .setRightIconSize(48, 32)
                    .setOnRootClickListener(this, file)
                    .setOnArrowClickListener(this, file);

            rooms_list_container.addView(item);

        }
    }

    @Override
    public void onArrowClick(View v) {
        try {
            LTDeviceSharedUserListModel.DUserItem d = (LTDeviceSharedUserListModel.DUserItem) v.getTag();


            if(d.devno.startsWith("/opt")){
                return;
            }

            if(d.devno.equals(mSelectedPath))
            {
                return;
            }

            final String devno = d.devno;

            // Only this log line converts the path with TranscodeUtils; the request below sends
            // devno as it is.
            Log.d(TAG, "delete file:" + TranscodeUtils.gb2312ToUtf8(d.devno));

            try {
                // The row is removed on screen before the request goes out; the 1024 reply then
                // fetches the device's list again.
                mFilesList.remove(d);
                loadFileList();
            }catch (Exception e){
                e.printStackTrace();
            }

            // The delete request carries the full device path in FileName.
            CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1024, makeDelFileReqXml(devno));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRootClick(View v) {
        try {
            LTDeviceSharedUserListModel.DUserItem d = (LTDeviceSharedUserListModel.DUserItem) v.getTag();
            mSelectedPath = d.devno;
            loadFileList();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("FILE_NAME", d.devno);
            setResult(1, returnIntent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the listing request as one REQUEST_PARAM element with attributes and no XML
     * declaration. If building throws, the empty initial value is returned.
     */
    private String makeOEMMP3FilesReqXml() {
        String xml = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.newDocument();

            Element root_element = document.createElement("REQUEST_PARAM");
            document.appendChild(root_element);

            // SearchMode 0 is the value Event checks before it uses a reply.
            root_element.setAttribute("SearchMode", "0");
            root_element.setAttribute("RecordMode", "SCHEDULE");
            root_element.setAttribute("MediaType", "OEMMP3");
            root_element.setAttribute("StreamIndex", "0");
            root_element.setAttribute("Page", "0");

            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tf.transform(new DOMSource(document), new StreamResult(pw));
            xml = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Builds a REQUEST_PARAM element whose FileName attribute is the device path; it is sent with
     * command 1024 to delete that file.
     */
    private String makeDelFileReqXml(String path) {
        String xml = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.newDocument();

            Element root_element = document.createElement("REQUEST_PARAM");
            document.appendChild(root_element);
            root_element.setAttribute("FileName", path);

            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tf.transform(new DOMSource(document), new StreamResult(pw));
            xml = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * The paths of the latest listing joined together; it is read only by the new-file check in
     * Event.
     */
    String mListedPaths = "";
    /**
     * True from an OK tap in the text-to-speech dialog until the next 1021 listing or a synthesis
     * failure.
     */
    boolean mAwaitingNewAudio = false;

    /**
     * Builds a REQUEST_PARAM element with FileName and PlayTimes "1"; it is sent with command 1083
     * to play the new file once.
     */
    private String makePlayAudioReqXml(String path) {
        String xml = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.newDocument();

            Element root_element = document.createElement("REQUEST_PARAM");
            document.appendChild(root_element);
            root_element.setAttribute("FileName", path);
            root_element.setAttribute("PlayTimes", "1");

            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tf.transform(new DOMSource(document), new StreamResult(pw));
            xml = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }
}
