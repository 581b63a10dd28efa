/*
 * Runs the screen that finds nearby Bluetooth printers and connects to or disconnects from one. A
 * search first passes a location-permission check, then a Bluetooth-permission request on Android
 * 12 and later, then checks that Bluetooth and GPS are on, and only then starts a scan. Scan
 * results come back through the BluetoothListener callbacks and are kept in the list ordered by
 * signal strength. Connect and disconnect outcomes also arrive as callbacks, which post UI work
 * that reads the flags set when the user tapped.
 */
package com.galmedex.tattooprint.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import base.PrintJob;
import app.base.BaseActivity;
import app.aop.Permissions;
import app.annotation.SingleClick;
import app.core.common.device.bluetooth.BluetoothListener;
import app.core.common.device.bluetooth.BluetoothManager;
import app.core.common.device.bluetooth.ScanDevice;
import app.config.AppEnv;
import app.core.common.support.PermissionCallback;
import app.core.common.ui.adapter.DeviceAdapter;
import app.ui.dialog.BlueConnectContract;
import app.ui.dialog.TipsDialog;
import app.ui.bridge.BlueConnectConnectCallback;
import app.ui.bridge.BlueConnectDisconnectCallback;
import app.ui.bridge.BlueConnectSetupInvoker;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.RegexUtils;
import c.h.e.l;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.PermissionsAspect;
import com.galmedex.tattooprint.ui.model.DeviceModel;
import com.galmedex.tattooprint.widget.LoadingView;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public final class BlueConnectActivity extends BaseActivity implements BluetoothListener {

    /**
     * Shared instance: initData registers this activity as its listener and onDestroy removes it,
     * so callbacks stop once the screen is gone.
     */
    private final BluetoothManager bluetoothManager;
    private final DeviceAdapter deviceAdapter;
    private ImageView refreshView;
    private LoadingView loadingView;
    private RecyclerView deviceList;
    /**
     * Changed only by onScanStarted and onScanStopped, so it follows the manager's own scan state;
     * scanBluetooth reads it to avoid restarting a running scan.
     */
    private boolean scanning;
    /**
     * True from a connect request until showConnectSuccess clears it; if a disconnect callback
     * arrives while it is still set, showConnectResult reports a failed connect.
     */
    private boolean connecting;
    /**
     * Set when tapping a new device first drops the current connection, so that disconnect
     * callback is not reported as a failure or as a user disconnect.
     */
    private boolean waitingConnect;
    /**
     * Set by the disconnect button and cleared by showConnectResult once it shows the disconnect
     * tip.
     */
    private boolean disconnectRequested;

    /** Filled by the static initializer at class load. */
    private static JoinPoint.StaticPart searchBluetoothStaticPart;

    /**
     * Launchers must be registered while the activity is being constructed; their results rerun
     * the search after the user has turned on Bluetooth or location.
     */
    private final ActivityResultLauncher<Intent> enableBluetoothLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onBluetoothEnableResult(result)
    );
    private final ActivityResultLauncher<Intent> enableLocationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onLocationEnableResult(result)
    );

    public BlueConnectActivity() {
        this.bluetoothManager = BluetoothManager.getInstance();
        this.deviceAdapter = new DeviceAdapter(this);
        this.scanning = false;
        this.connecting = false;
        this.waitingConnect = false;
        this.disconnectRequested = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.blue_connect_activity;
    }

    @Override
    public void initData() {
        // deviceList is assigned in initView, so that must run first; the listener is set before
        // searching so the scan callbacks reach this activity.
        deviceList.setAdapter(deviceAdapter);
        bluetoothManager.setListener(this);
        searchBluetooth();
    }

    @Override
    public void initView() {
        refreshView = findViewById(R.id.searchRefresh);
        loadingView = findViewById(R.id.searchLoading);
        deviceList = findViewById(R.id.searchDeviceList);

        deviceAdapter.setOnItemClickListener((recyclerView, view, position) ->
                onDeviceItemClick(recyclerView, view, position)
        );
        deviceAdapter.setOnChildClickListener(
                R.id.deviceDisconnect,
                (recyclerView, view, position) ->
                    onDisconnectClick(recyclerView, view, position)
        );
        setOnClickListener(R.id.searchRefresh);
    }

    public void onBluetoothEnableClick(@NonNull PrintJob dialog) {
        requestEnableBluetooth(dialog);
    }

    public void onLocationEnableClick(@NonNull PrintJob dialog) {
        requestLocationSettings(dialog);
    }

    private void requestEnableBluetooth(@NonNull PrintJob dialog) {
        enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    private void requestLocationSettings(@NonNull PrintJob dialog) {
        enableLocationLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void onDeviceItemClick(@NonNull RecyclerView recyclerView, @NonNull View view, int position) {
        DeviceModel item = deviceAdapter.getItem(position);
        // Tapping the row that is already connected does nothing.
        if (item.isConnected()) {
            return;
        }
        // When another device is connected, it is dropped first and waitingConnect is set, so its
        // disconnect callback only unmarks the old row and leaves the connecting dialog open.
        if (bluetoothManager.isConnected()) {
            waitingConnect = true;
            bluetoothManager.disconnect();
        }
        showDialog(getString(R.string.blue_connect_connecting));
        // The scan is stopped before the connect request is made.
        bluetoothManager.stopScan();
        bluetoothManager.connect(item.getAddress(), true);
        connecting = true;
    }

    private void onDisconnectClick(@NonNull RecyclerView recyclerView, @NonNull View view, int position) {
        bluetoothManager.disconnect();
        disconnectRequested = true;
    }

    private void onBluetoothEnableResult(@NonNull ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            searchBluetooth();
        } else {
            toast(R.string.blue_connect_bluetooth_open_fail);
        }
    }

    /**
     * The settings screen's result code is not used; the GPS provider state is read again instead.
     */
    private void onLocationEnableResult(@NonNull ActivityResult result) {
        if (!isGpsEnabled()) {
            toast(R.string.blue_connect_gps_open_fail);
        } else {
            searchBluetooth();
        }
    }

    /**
     * Clearing connecting here means a later disconnect is not reported as a failed connect.
     */
    private void showConnectSuccess() {
        connecting = false;
        hideDialog();
        new TipsDialog.Builder(this)
                .setIcon(R.drawable.tips_finish_ic)
                .setMessage(R.string.blue_connect_connect_success)
                .setDuration(1000)
                .show();
    }

    /**
     * Example: with waitingConnect set, the dialog stays open, no tip is shown, row 0 is unmarked
     * and the flag is cleared; otherwise the dialog closes and a failure tip (if connecting) or a
     * disconnect tip (if disconnectRequested) is shown.
     */
    private void showConnectResult() {
        if (!waitingConnect) {
            hideDialog();
        }
        if (connecting && !waitingConnect) {
            new TipsDialog.Builder(this)
                    .setIcon(R.drawable.tips_error_ic)
                    .setMessage(R.string.blue_connect_connect_fail)
                    .setDuration(1000)
                    .show();
        } else if (disconnectRequested && !waitingConnect) {
            disconnectRequested = false;
            new TipsDialog.Builder(this)
                    .setIcon(R.drawable.tips_finish_ic)
                    .setMessage(R.string.blue_connect_disconnect_success)
                    .setDuration(1000)
                    .show();
            // Row 0 is the connected device, because scanBluetooth adds it first after clearing
            // the list.
            if (deviceAdapter.getCount() > 0) {
                deviceAdapter.getItem(0).setConnected(false);
                deviceAdapter.notifyItemChanged(0);
            }
        }
        if (waitingConnect) {
            if (deviceAdapter.getCount() > 0) {
                deviceAdapter.getItem(0).setConnected(false);
                deviceAdapter.notifyItemChanged(0);
            }
            waitingConnect = false;
        }
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchRefresh:
                searchBluetooth();
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Permissions({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void searchBluetooth() {
        // The permissions aspect runs the body through the closure once location is granted.
        JoinPoint joinPoint = Factory.makeJP(searchBluetoothStaticPart, this, this);
        ProceedingJoinPoint proceedingJoinPoint = new BlueConnectSetupInvoker(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648);
        // The annotation is read from the method named in the static part, searchBluetooth, so the
        // aspect receives both location permissions declared above.
        Permissions permissions = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(Permissions.class);
        PermissionsAspect.aspectOf().aroundJoinPoint(proceedingJoinPoint, permissions);
    }

    /**
     * Static entry point taking the activity and the join point; the join point is not used, and
     * the call only runs scanBluetooth.
     */
    public static final void checkPermissionsAndScan(BlueConnectActivity activity, JoinPoint joinPoint) {
        activity.scanBluetooth();
    }

    private void scanBluetooth() {
        // On Android 12 and later the three Bluetooth runtime permissions are requested first, and
        // the remaining steps run in BlueConnectPermissionListener once they are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            l.N(this)
                    .o(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT)
                    .q(new BlueConnectPermissionListener(this));
            return;
        }

        // Bluetooth is checked before GPS; each failed check shows a prompt and ends the search,
        // and the enable-result handlers start it again.
        if (!ensureBluetoothOn()) {
            return;
        }

        if (!ensureGpsOn()) {
            return;
        }

        // The connected device is added back as row 0 with rssi -12; a scanned device at -50 is
        // not inserted ahead of it, because -12 is not <= -50.
        if (!scanning) {
            deviceAdapter.clearData();
            if (bluetoothManager.isConnected()) {
                deviceAdapter.addItem(
                        new DeviceModel(
                                bluetoothManager.getName(),
                                bluetoothManager.getAddress(),
                                -12,
                                true));
            }
            // The scan itself is started only here; the scanning flag becomes true later, when
            // onScanStarted arrives.
            bluetoothManager.startScan(10000);
        }
    }

    private boolean ensureBluetoothOn() {
        if (!bluetoothManager.isBluetoothEnabled()) {
            new BlueConnectContract.Builder(this)
                    .setMessage(R.string.blue_connect_check_bluetooth_is_open)
                    .setConfirm(R.string.blue_connect_go_to_open)
                    .setListener(new BlueConnectDisconnectCallback(this))
                    .show();
            return false;
        }
        return true;
    }

    private boolean ensureGpsOn() {
        if (!isGpsEnabled()) {
            new BlueConnectContract.Builder(this)
                    .setMessage(R.string.blue_connect_open_gps_tips)
                    .setConfirm(R.string.blue_connect_go_to_open)
                    .setListener(new BlueConnectConnectCallback(this))
                    .show();
            return false;
        }
        return true;
    }

    // Keeps the list ordered by signal strength, strongest first
    private int findInsertIndex(int rssi) {
        // Example: rows at -12, -40 and -70 with a new rssi of -55 give index 2; an equal rssi
        // goes before the existing row, and an empty or null list gives 0.
        List<DeviceModel> items = deviceAdapter.getData();
        if (items == null) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRssi() <= rssi) {
                return i;
            }
        }
        return items.size();
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onScanStarted() {
        scanning = true;
        // The loading indicator replaces the refresh button while a scan runs, and onScanStopped
        // swaps them back.
        loadingView.show();
        refreshView.setVisibility(View.GONE);
    }

    @Override
    public void onScanStopped() {
        scanning = false;
        loadingView.hide();
        refreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceFound(@Nullable ScanDevice device, int rssi) {
        if (device == null) {
            return;
        }
        // Readings of zero or above are dropped.
        if (rssi >= 0) {
            return;
        }
        String name = device.getName();
        String address = device.getAddress();
        // Outside debug builds only the supported printer model is listed
        if (!AppEnv.isDebug()) {
            // The address must begin with DC or 66:22 and be followed by non-space characters, and
            // the name must exactly equal the fixed model string.
            if (!RegexUtils.isMatch("(^DC|^66:22)\\S+", address)) {
                return;
            }
            if (StringUtils.isTrimEmpty(name) || !"MHT-P8008".equals(name)) {
                return;
            }
        }
        DeviceModel newDevice = new DeviceModel(name, address, rssi);
        // A device that containsItem already reports is not added again, so repeated scan hits do
        // not create duplicate rows.
        if (!deviceAdapter.containsItem(newDevice)) {
            int insertIndex = findInsertIndex(rssi);
            deviceAdapter.addItem(insertIndex, newDevice);
        }
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        // The success tip is posted, and the finish is scheduled 1200 later, after the tip's 1000
        // duration.
        post(this::showConnectSuccess);
        postDelayed(this::finish, 1200);
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        post(this::showConnectResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running scan is stopped so it does not outlive the screen.
        if (scanning) {
            bluetoothManager.stopScan();
        }
        bluetoothManager.setListener(null);
    }

    /**
     * Runs after the Android 12 Bluetooth permissions are granted and repeats the Bluetooth check,
     * GPS check and scan start that scanBluetooth performs directly on older versions.
     */
    final class BlueConnectPermissionListener extends PermissionCallback {

        final BlueConnectActivity activity;

        BlueConnectPermissionListener(@NonNull BlueConnectActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressLint("MissingPermission")
        public void onPermissionGranted(@NonNull List<String> permissions, boolean allGranted) {
            if (!activity.ensureBluetoothOn()) {
                return;
            }

            if (!activity.ensureGpsOn()) {
                return;
            }

            if (!activity.scanning) {
                activity.deviceAdapter.clearData();
                if (activity.bluetoothManager.isConnected()) {
                    activity.deviceAdapter.addItem(
                            new DeviceModel(
                                    activity.bluetoothManager.getName(),
                                    activity.bluetoothManager.getAddress(),
                                    -12,
                                    true));
                }
                activity.bluetoothManager.startScan(10000);
            }
        }
    }

    static {
        // Builds the static part for the execution of searchBluetooth, which that method passes to
        // Factory.makeJP on each call.
        Factory factory = new Factory("BlueConnectActivity.java", BlueConnectActivity.class);
        searchBluetoothStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "searchBluetooth",
                "com.galmedex.tattooprint.ui.activity.BlueConnectActivity", "", "", "", "void"), 241);
    }
}
