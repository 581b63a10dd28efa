package app.core.base.print.device;

import android.bluetooth.BluetoothSocket;

import app.core.common.device.bluetooth.BluetoothManager;

import java.io.IOException;

/**
 * The data channel of the printer connection: writes to the connected socket's stream.
 */
public final class PrinterConnection {

    private static final PrinterConnection INSTANCE = new PrinterConnection();

    private PrinterConnection() {
    }

    public static PrinterConnection getInstance() {
        return INSTANCE;
    }

    /** Writes the bytes to the printer; false when none is connected or the write fails. Nothing to write succeeds. */
    public boolean write(byte[] data) {
        if (data.length == 0) {
            return true;
        }
        BluetoothSocket socket = BluetoothManager.getInstance().getSocket();
        if (socket == null) {
            return false;
        }
        try {
            socket.getOutputStream().write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean flush() {
        BluetoothSocket socket = BluetoothManager.getInstance().getSocket();
        if (socket == null) {
            return false;
        }
        try {
            socket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
