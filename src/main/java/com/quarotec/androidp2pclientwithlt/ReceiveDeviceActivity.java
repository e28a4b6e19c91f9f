/*
 * Shows the signed-in account as a QR code sized to two thirds of the screen's shorter side. The
 * payload is either the stored login phone number alone, for one build type, or the number
 * followed by a semicolon and an A-prefixed type code. QrBrightnessControl adjusts the window
 * between onStart and onStop. An EventBus message of one type flags the device list for refresh
 * and closes the screen. The receive button, when visible, saves the bitmap as a PNG and offers it
 * through a share intent.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.ShareDeviceNoticeManageActivity;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.QrBrightnessControl;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiveDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ReceiveDeviceActivity";

    Typeface mIconfont;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.tv_open_share_me_page)
    TextView tv_open_share_me_page;

    @BindView(R.id.qr_show_view)
    ResizableImageView qr_show_view;

    @BindView(R.id.btn_receive)
    StateButton btn_receive;
    /**
     * Type tag appended to the QR payload, built in onCreate as A plus the type number; it stays
     * null in the branch that encodes the account alone.
     */
    private String appType;

    Handler handler=new Handler();

    Encoder mEncoder;
    /**
     * QR bitmap reused by the share action and recycled in onDestroy; null if nothing was encoded.
     */
    Bitmap _QRCodeImage;
    QrBrightnessControl mQrBrightnessControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_device);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so the Event subscriber stays live for
        // the whole lifetime of the activity.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.my_qr_code);

        main_toolbar_iv_left.setOnClickListener(this);
        tv_open_share_me_page.setOnClickListener(this);
        btn_receive.setOnClickListener(this);

        btn_receive.setVisibility(View.GONE);

        //生成二维码
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        //  屏幕宽度
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int heightWidth = 0;
        // The code is square with its side set to two thirds of the shorter display dimension,
        // using integer division; for example, 1080 by 2340 gives 2*1080/3 = 720 pixels.
        if (width < height ) {
            heightWidth = 2*width/3;
        } else {
            heightWidth = 2 * height / 3;
        }
        //build Encoder
        mEncoder = new Encoder.Builder()
                .setBackgroundColor(Color.WHITE)
                .setCodeColor(Color.BLACK)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(heightWidth)
                .setOutputBitmapHeight(heightWidth)
                .build();

        // Stored login phone number; when it is empty, the single-account branch shows no code at
        // all.
        String acountNum = PreferencesStoreCw.GetOwnerLoginPhoneNumber(this);

        // The build-type constants select the payload: the matching build encodes the account
        // alone, and every other build appends the type tag.
        if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO) {
            if (!TextUtils.isEmpty(acountNum)){
                // 3.encode给二维码加所需要的数据
                _QRCodeImage = mEncoder.encode(acountNum);
                //  4.显示出来
                qr_show_view.setImageBitmap(_QRCodeImage);
            }
        } else {
            String typePrefix = "A";
            //多类型帐号区分：账号后拼接"A"加类型编号
            int typeNumber = -1;
            // Each branch sets typeNumber to the constant that equals APP_CUSTOM_TYPE_HE; the
            // trailing comments give the resulting tag, for example a type number of 4 yields A4.
            if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_AC18PRO; //A0
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_FN) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_FN; //A1
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_GW) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_GW; //A2
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_XDZHSH) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_XDZHSH; //A3
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_PN) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_PN; //A4
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_KJZY) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_KJZY; //A5
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_VK) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_VK; //A6
            } else if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_HE) {
                typeNumber = P2PDefines.APP_CUSTOM_TYPE_HE; //A7
            }

            if (!TextUtils.isEmpty(typePrefix)){
                // String concatenation turns the number into text: prefix A and number 4 give A4.
                this.appType = typePrefix + typeNumber;
            }
            // The payload is account, semicolon, tag, for example 12345;A4.
            String account_app_type = acountNum + ";" + this.appType;
            Log.d(TAG, "onCreate:account_app_type： " + account_app_type);

            if (!TextUtils.isEmpty(account_app_type)){
                // 3.encode给二维码加所需要的数据
                _QRCodeImage = mEncoder.encode(account_app_type);
                //  4.显示出来
                qr_show_view.setImageBitmap(_QRCodeImage);
            }
        }
        // Created only after the QR is drawn; onStart and onStop rely on this field being set.
        mQrBrightnessControl = new QrBrightnessControl();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStopWindow below, so the window change applies only while the screen is
        // visible.
        mQrBrightnessControl.onStartWindow(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        mQrBrightnessControl.onStopWindow(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (_QRCodeImage != null) {
            // Frees the pixel memory at once; after this the bitmap must not be drawn or
            // compressed again.
            _QRCodeImage.recycle();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;

            case R.id.tv_open_share_me_page:
                ActivityUtils.startActivity(ShareDeviceNoticeManageActivity.class);
                break;

            case R.id.btn_receive://保存图片，发送给其他Activity
                try{
                    // Any existing file at this path under ExtraFunc.DCIM_VIDEO is deleted first,
                    // so the new PNG replaces it.
                    String qr_code_path = ExtraFunc.DCIM_VIDEO + "/MyQrCode.png";
                    if(FileUtils.isFileExists(qr_code_path)){
                        FileUtils.delete(qr_code_path);
                    }
                    File qr_code = new File(qr_code_path);
                    FileOutputStream out = new FileOutputStream(qr_code);
                    // PNG is lossless, so the quality value 100 has no effect; flush and close
                    // complete the file before it is shared.
                    _QRCodeImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/*");
                    // Shares the saved image through a file URI built from the same path.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(qr_code_path)));
                    ActivityUtils.startActivity(sendIntent);

                }catch (Exception e){
                    // Any failure, such as a missing bitmap or an I/O error, is printed and the
                    // share is skipped.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg eventMsg) {
        // Runs on the main thread. Only message type 24592 is handled: it sets
        // GlobalData.refresh_device_list_mark and then closes the screen, while other types are
        // ignored.
        switch (eventMsg._msg_type) {
            case 24592:
                GlobalData.refresh_device_list_mark = true;
                finish();
                break;
        }
    }
}
