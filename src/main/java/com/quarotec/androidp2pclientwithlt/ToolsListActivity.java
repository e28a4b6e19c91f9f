/*
 * Builds a tools menu at runtime by appending SettingsItem rows to one container, each row
 * carrying a numeric tag. onRootClick switches on that tag to open the LAN device list, firmware
 * upgrade, network diagnosis, disk capacity calculator or cloud ID authorization screens. One tag
 * instead starts a QR scan whose result feeds the NVR temporary password screen. The cloud ID row
 * is added only for one build type, and a final row holds a switch that mirrors its state into
 * GlobalData.CLOUD_SWITCH_G4.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

public class ToolsListActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {

    private static final String TAG = "ToolsListActivity";

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.id_add_item_root)
    LinearLayout add_item_root;

    Typeface mIconfont;

    /**
     * Kept as a field because its switch is read and given a listener after the row is built; the
     * other rows are created inline.
     */
    private SettingsItem siCloudSwitchG4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_list);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // Binding must follow setContentView, since the bound views are looked up in that layout.
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.tools);

        // Only the back button uses onClick; the rows below report through onRootClick. They are
        // added in display order, but the number passed to setOnRootClickListener is what
        // onRootClick switches on, so order and tag differ; for example, the network check row is
        // third but carries 7.
        main_toolbar_iv_left.setOnClickListener(this);

        //局域网设备
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.settings_wifi, getResources().getString(R.string.preview_lan_device), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0f)
                .setOnRootClickListener(this, 1)
        );

        //固件升级
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.device_upgrade, getResources().getString(R.string.upgrade_firmware), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0f)
                .setOnRootClickListener(this, 2)
        );

        //网络检测
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.network_diagnosis, getResources().getString(R.string.net_title), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0f)
                .setOnRootClickListener(this, 7)
        );

        //nvr临时密码
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.nvr_pwd_find, getResources().getString(R.string.nvr_tmp_pwd), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0f)
                .setOnRootClickListener(this, 3)
        );


        //硬盘录像机容量计算器
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.settings_storage, getResources().getString(R.string.disk_calculator), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0f)
                .setOnRootClickListener(this, 5)
        );

        // The cloud ID authorization row with tag 6 is added only when the build-type constants
        // match; otherwise case 6 in onRootClick cannot be reached from this screen.
        if (P2PDefines.APP_CUSTOM_TYPE_HE == P2PDefines.APP_CUSTOM_TYPE_AC18PRO){
            //云ID授权
            add_item_root.addView(new SettingsItem(this)
                    .initMine(R.drawable.cloudcode, getResources().getString(R.string.cloud_authorization), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(32, 32)
                    .setTextContentSize(16)
                    .setTextContentColor(R.color.black)
                    .setDividerBottomHeight(0f)
                    .setOnRootClickListener(this, 6)
            );
        }


        // Built with the five-argument initMine, and its switch is then reached through
        // getSwitchButton.
        siCloudSwitchG4 = new SettingsItem(this)
                .initMine(R.drawable.cloud_storage, getString(R.string.cloud_switch_g4), "", false, true)
                .showDivider(false, false)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setDividerBottomHeight(0)
                .setTextContentColor(R.color.black)
                .setOnRootClickListener(this, 7);
        // The initial state comes from GlobalData.CLOUD_SWITCH_G4, so reopening the screen shows
        // the last choice made in this process. It is set before the listener is attached, so this
        // setChecked call does not trigger the listener.
        if (GlobalData.CLOUD_SWITCH_G4) {
            siCloudSwitchG4.getSwitchButton().setChecked(true);
        } else {
            siCloudSwitchG4.getSwitchButton().setChecked(false);
        }
        siCloudSwitchG4.getSwitchButton().setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Writes the new state directly into the shared GlobalData flag, which is the only
                // effect of toggling the switch here.
                if (isChecked) {
                    GlobalData.CLOUD_SWITCH_G4 = true;
                } else {
                    GlobalData.CLOUD_SWITCH_G4 = false;
                }
            }
        });
        // Added last, after its state and listener are set, so it sits at the bottom of the list.
        add_item_root.addView(siCloudSwitchG4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRootClick(View v) {
        // The tag is unboxed to int, so a row without an Integer tag would throw here; unknown
        // tags do nothing.
        switch ((int) v.getTag()) {
            case 1://局域网设备
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, LanDeviceListActivity.class));
                break;
            case 2:
                //固件升级
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, LanUpgradeActivity.class));
                break;
            // Starts a scan configured by ExtraFunction.buildQrScanConfig; only onScanSuccess acts
            // on the result, and onOpenInputDialog is left empty.
            case 3:
                //扫码获取nvr临时密码
                QrManager.getInstance().init(ExtraFunction.buildQrScanConfig("",
                        getString(R.string.nvr_tmp_pwd_qr),
                        getString(R.string.tip_select_qr_image), false, false))
                        .startScan(ToolsListActivity.this, new QrManager.OnScanResultCallback() {
                            @Override
                            public void onScanSuccess(ScanResult result) {
                                Log.i("QRCode", "onScanSuccess: " + result.getContent());
                                // Content longer than 20 characters is rejected with a dialog: a
                                // 21-character code shows the invalid serial message, while a
                                // 20-character one is passed on.
                                if(result.getContent().length()>20){
                                    TipDialogs.showNormalInfoDialog(
                                            ToolsListActivity.this,
                                            ToolsListActivity.this.getString(R.string.tip),
                                            ToolsListActivity.this.getString(R.string.invalid_serial_num)
                                    );
                                    return;
                                }
                                Intent intent = new Intent(ToolsListActivity.this, NvrTmpLoginPwdGenActivity.class);
                                // The scanned text is passed unchanged under ARG_SERIAL_NUM to the
                                // password generation screen.
                                intent.putExtra("ARG_SERIAL_NUM", result.getContent());
                                ActivityUtils.startActivity(intent);
                            }

                            @Override
                            public void onOpenInputDialog(AppCompatActivity context) {
                            }
                        });

                break;
            case 5://硬盘录像机容量计算器
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, ToolDiskCalculatorActivity.class));
                break;
            case 6://云ID授权
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, CloudIdAuthorizationDeviceListActivity.class));
                break;
            case 7: //网络检测工具
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, NetWorkDiagnosisActivity.class));
                break;
        }
    }
}
