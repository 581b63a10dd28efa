package app.core.common.device.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.manager.ActivityStack;
import app.sticker.listener.ListenerRegistry;
import app.sticker.listener.StateListener;

import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one connection to the printer: finds devices by classic discovery, connects over
 * RFCOMM on the serial-port UUID and holds the socket that PrinterConnection writes to. The
 * listener hears everything on the main thread; the home icon and the mine bar hear connects and
 * disconnects through ListenerRegistry; the last connected address is kept in MMKV under
 * bluetooth_last_mac, from which HomeFragment reconnects on the next start.
 */
@SuppressLint("MissingPermission")
public final class BluetoothManager {

    private static final BluetoothManager INSTANCE = new BluetoothManager();
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Runnable stopRunnable = this::stopScan;
    private BluetoothListener listener;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private boolean scanning;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                stopScan();
                return;
            }
            BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            if (listener != null) {
                listener.onDeviceFound(new ScanDevice(found.getName(), found.getAddress()), rssi);
            }
        }
    };

    private BluetoothManager() {
    }

    public static BluetoothManager getInstance() {
        return INSTANCE;
    }

    public void setListener(BluetoothListener listener) {
        this.listener = listener;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        return socket != null;
    }

    /** The connected printer's name, or null. */
    public String getName() {
        return device == null ? null : device.getName();
    }

    /** The connected printer's address, or null. */
    public String getAddress() {
        return device == null ? null : device.getAddress();
    }

    /** The connected socket, or null; PrinterConnection writes to it. */
    public BluetoothSocket getSocket() {
        return socket;
    }

    /** Starts discovery; it stops after timeout ms, or earlier when the system ends it. */
    public void startScan(int timeout) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context().registerReceiver(receiver, filter);
        scanning = true;
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        handler.postDelayed(stopRunnable, timeout);
        if (listener != null) {
            listener.onScanStarted();
        }
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(stopRunnable);
        context().unregisterReceiver(receiver);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (listener != null) {
            listener.onScanStopped();
        }
    }

    /**
     * Connects to the device at mac off the main thread. notify says whether the listener hears
     * how the connect ends (onConnected, or onDisconnected when it fails): the connect screen
     * passes true; HomeFragment's silent reconnect on start passes false, so it never closes an
     * open connect screen. ListenerRegistry hears a connection either way.
     */
    public void connect(String mac, boolean notify) {
        BluetoothDevice target = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        executor.execute(() -> {
            BluetoothSocket opened = null;
            try {
                opened = target.createRfcommSocketToServiceRecord(SERIAL_PORT);
                opened.connect();
                BluetoothSocket connected = opened;
                handler.post(() -> onConnected(target, connected, notify));
            } catch (IOException e) {
                close(opened);
                handler.post(() -> {
                    if (notify && listener != null) {
                        listener.onDisconnected(target);
                    }
                });
            }
        });
    }

    /** Closes the connection, if any; the listener and ListenerRegistry hear it. */
    public void disconnect() {
        if (socket == null) {
            return;
        }
        BluetoothDevice closed = device;
        close(socket);
        socket = null;
        device = null;
        for (StateListener stateListener : ListenerRegistry.getInstance().getListeners()) {
            stateListener.onClear();
        }
        if (listener != null) {
            listener.onDisconnected(closed);
        }
    }

    private void onConnected(BluetoothDevice connected, BluetoothSocket opened, boolean notify) {
        socket = opened;
        device = connected;
        MMKV.defaultMMKV().encode("bluetooth_last_mac", connected.getAddress());
        for (StateListener stateListener : ListenerRegistry.getInstance().getListeners()) {
            stateListener.onChange();
        }
        if (notify && listener != null) {
            listener.onConnected(connected);
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    private static Context context() {
        return ActivityStack.getInstance().getApplication();
    }
}
