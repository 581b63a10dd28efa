/*
 * Settings-style page with three rows: the connected device, the app language and the app version.
 * updateViews fills the rows from the Bluetooth manager, the app version and the applied locale.
 * onClick opens the device screen, a language menu or an update check. The fragment registers
 * itself with ListenerRegistry in initView and unregisters in onDestroy, and its onChange and
 * onClear callbacks rewrite the device row through post. Choosing a language applies it and
 * restarts the app from the splash screen.
 */
package app.ui.fragment;

import android.view.Gravity;
import android.view.View;

import app.annotation.SingleClick;
import app.base.BaseFragment;
import app.config.AppEnv;
import app.manager.ActivityStack;
import app.core.common.device.bluetooth.BluetoothManager;
import app.sticker.listener.ListenerRegistry;
import app.sticker.listener.StateListener;
import app.ui.dialog.MenuDialogs;
import app.ui.dialog.UpdateDialog;

import base.PrintJob;
import base.action.AnimAction;

import com.blankj.utilcode.util.LanguageUtils;
import c.h.d.b_2;
import c.h.d.l.a_2;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.http.api.AppApi;
import com.galmedex.tattooprint.http.model.HttpData;
import com.galmedex.tattooprint.ui.activity.BlueConnectActivity;
import com.galmedex.tattooprint.ui.activity.HomeActivity;
import com.galmedex.tattooprint.ui.activity.SplashActivity;
import com.galmedex.widget.layout.SettingBar;

import java.util.Locale;

/**
 * desc   : 我的界面
 */
public final class MineFragment extends BaseFragment<HomeActivity> implements StateListener {

    /**
     * Shared manager instance. updateViews and refreshDeviceName read its connection state and
     * device name.
     */
    private final BluetoothManager deviceManager = BluetoothManager.getInstance();

    private SettingBar myDeviceBar;
    private SettingBar languageBar;
    private SettingBar versionBar;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    public void updateViews() {
        // When no device is connected, the row shows a fixed string instead of a name.
        if (deviceManager.isConnected()) {
            myDeviceBar.setValueText(deviceManager.getName());
        } else {
            myDeviceBar.setValueText(R.string.mine_device_not_connected);
        }
        versionBar.setValueText(AppEnv.getVersionName());
        // show which language is currently applied
        if (LanguageUtils.isAppliedLanguage(Locale.CHINA)) {
            languageBar.setValueText(R.string.mine_language_simplified);
        } else if (LanguageUtils.isAppliedLanguage(Locale.ENGLISH)) {
            languageBar.setValueText(R.string.mine_language_english);
        } else {
            // When neither Chinese nor English is applied, the row reads as following the system;
            // Chinese is checked before English.
            languageBar.setValueText(R.string.mine_language_follow_system);
        }
    }

    @Override
    public void initView() {
        myDeviceBar = findViewById(R.id.sb_my_device);
        languageBar = findViewById(R.id.sb_language_change);
        versionBar = findViewById(R.id.sb_current_version);
        // Paired with removeListener in onDestroy, so this fragment is registered only from
        // initView until it is destroyed.
        ListenerRegistry.getInstance().addListener(this);
        // All three bars route to onClick, which tells them apart by view id.
        setOnClickListener(myDeviceBar, languageBar, versionBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().removeListener(this);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_my_device) {
            startActivity(BlueConnectActivity.class);
        } else if (id == R.id.sb_language_change) {
            // The item order fixes the positions onLanguageSelected handles: 0 follows the system, 1 is
            // simplified Chinese, 2 is English.
            new MenuDialogs.MenuDialog(getActivityContext())
                    .setItemRes(R.string.mine_language_follow_system,
                            R.string.mine_language_simplified,
                            R.string.mine_language_english)
                    .setOnItemClickListener(new BindingCallback(this))
                    .setGravity(Gravity.BOTTOM)
                    .setAnimStyle(AnimAction.ANIM_BOTTOM)
                    .show();
        } else if (id == R.id.sb_current_version) {
            checkUpdate();
        }
    }

    @Override
    public void onChange() {
        // The bar is updated through post rather than directly inside the listener callback;
        // onClear does the same with the not-connected text.
        post(this::refreshDeviceName);
    }

    @Override
    public void onClear() {
        post(this::showDeviceNotConnected);
    }

    private void refreshDeviceName() {
        myDeviceBar.setValueText(deviceManager.getName());
    }

    private void showDeviceNotConnected() {
        myDeviceBar.setValueText(R.string.mine_device_not_connected);
    }

    /**
     * Any position outside 0 to 2 changes no language, but the app is still restarted from the
     * splash screen.
     */
    void onLanguageSelected(PrintJob dialog, int position, String item) {
        if (position == 0) {
            // follow the system language
            LanguageUtils.applySystemLanguage();
        } else if (position == 1) {
            LanguageUtils.applyLanguage(Locale.CHINA);
        } else if (position == 2) {
            LanguageUtils.applyLanguage(Locale.ENGLISH);
        }
        // restart from the splash screen so the new language takes effect
        startActivity(SplashActivity.class);
        // The splash screen is started first and is the class excluded from finishAllExcept, so it
        // stays while the other activities are closed.
        ActivityStack.getInstance().finishAllExcept(SplashActivity.class);
    }

    private void checkUpdate() {
        // Requests the app's version info. A response that is not successful does nothing.
        b_2.f(this)
                .a(new AppApi())
                .s(new a_2<HttpData<AppApi.Bean>>(this) {

                    @Override
                    public void f0(HttpData<AppApi.Bean> data) {
                        if (data.isSuccess()) {

                            AppApi.Bean content = data.getContent();
                            // Non-null content opens the update dialog, which is forced only when
                            // forceUpdate is exactly "1". Null content means there is no update,
                            // and only a toast is shown.
                            if (content != null) {
                                new UpdateDialog.Builder(getContext())
                                        .setVersionName(content.getVersionName())
                                        .setContent(content.getModifyContent())
                                        .setForceUpdate("1".equals(content.getForceUpdate()))
                                        .setDownloadUrl(content.getDownloadUrl())
                                        .setCancelListener(null)
                                        .show();
                            } else {
                                toast(R.string.update_no_update);
                            }

                        }
                    }
                });
    }
}
