package app.core.common.device.bluetooth;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

/**
 * Hears BluetoothManager's scan and connection, on the main thread.
 */
public interface BluetoothListener {

    void onScanStarted();

    void onScanStopped();

    void onDeviceFound(@Nullable ScanDevice device, int rssi);

    void onConnected(BluetoothDevice device);

    /** A connection ended, or a connect failed. */
    void onDisconnected(BluetoothDevice device);
}
