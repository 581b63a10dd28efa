/*
 * Robolectric tests of the printer connection screen and the Bluetooth manager singleton it
 * drives. Printers are the shadow adapter's devices, and discovery is played by broadcasting
 * ACTION_FOUND with a name and RSSI. setUp grants the Bluetooth and location permissions, switches
 * the adapter and GPS on, and registers a state listener that writes "change " or "clear " into
 * heard, so tests can check the order of events. Connecting runs off the main thread, so tests
 * wait with Await. tearDown stops the scan, disconnects and drops the listeners, because the
 * manager comes from getInstance() and lives on between tests.
 */
package com.galmedex.tattooprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.device.bluetooth.BluetoothManager;
import app.core.common.ui.adapter.DeviceAdapter;
import app.sticker.listener.ListenerRegistry;
import app.sticker.listener.StateListener;

import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

/** The printer connection: the printers are Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BlueConnectActivityTest {

    /**
     * Two printer addresses; tests give both the printer name the screen lists.
     */
    private static final String P1 = "DC:0D:30:00:00:01";
    private static final String P2 = "66:22:30:00:00:02";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothManager manager = BluetoothManager.getInstance();
    /**
     * Listener events in arrival order, e.g. "change clear change " after switching printers.
     */
    private final StringBuilder heard = new StringBuilder();
    private BlueConnectActivity activity;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(adapter).setEnabled(true);
        gps(true);
        // Clears the registry first so only this test's listener records.
        ListenerRegistry.getInstance().clearListeners();
        ListenerRegistry.getInstance().addListener(new StateListener() {
            public void onChange() {
                heard.append("change ");
            }

            public void onClear() {
                heard.append("clear ");
            }
        });
    }

    @After
    public void tearDown() {
        manager.stopScan();
        manager.disconnect();
        manager.setListener(null);
        ListenerRegistry.getInstance().clearListeners();
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnThenScans() {
        // With Bluetooth off, the screen first shows a dialog, and confirming it asks the system
        // to enable Bluetooth.
        shadowOf(adapter).setEnabled(false);
        Intent asked = startAndConfirm(R.string.blue_connect_check_bluetooth_is_open);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        shadowOf(adapter).setEnabled(true);
        // Answering that request with RESULT_OK while the adapter is on starts discovery.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void locationOffAsksForIt() {
        // With GPS off, confirming the dialog opens the location source settings instead.
        gps(false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startAndConfirm(R.string.blue_connect_open_gps_tips).getAction());
    }

    @Test
    public void scanListsPrintersStrongestFirstForTenSeconds() {
        // Of four found devices only two are listed, so both the name and the address matter: a
        // printer name at another address, and a listed address prefix with another name, are left
        // out. P2 at -50 comes before P1 at -70, so the list is ordered strongest first.
        start();
        found(P1, "MHT-P8008", -70);
        found("AA:0D:30:00:00:03", "MHT-P8008", -30);
        found("DC:0D:30:00:00:04", "Phone", -30);
        found(P2, "MHT-P8008", -50);
        DeviceAdapter devices = (DeviceAdapter) ((RecyclerView) activity.findViewById(R.id.searchDeviceList)).getAdapter();
        assertEquals(2, devices.getCount());
        assertEquals(P2, devices.getItem(0).getAddress());
        // After ten seconds of looper time the scan has stopped and the refresh control is shown
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchRefresh).getVisibility());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void tappingAPrinterConnectsAndCloses() {
        start();
        found(P1, "MHT-P8008", -60);
        // P1 is the only listed device, so it sits at position 0.
        item(0).performClick();
        Await.until("connected", manager::isConnected);
        assertTrue(tip(R.string.blue_connect_connect_success));
        // A single "change " with no "clear ", since nothing was connected before.
        assertEquals("change ", heard.toString());
        // The address is saved under the key that the reconnect test seeds.
        assertEquals(P1, MMKV.defaultMMKV().getString("bluetooth_last_mac", null));
        // The screen closes only after a delay; 1200 ms of looper time are enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingASecondPrinterSwitches() {
        connect(P1);
        // The shadow gives every device one socket; a fresh one stands for the second printer.
        ShadowBluetoothDevice.reset();
        start();
        found(P2, "MHT-P8008", -60);
        // Position 1 is P2, because the already connected P1 is listed at position 0 without being
        // rediscovered.
        item(1).performClick();
        Await.until("switched", () -> P2.equals(manager.getAddress()));
        assertTrue(tip(R.string.blue_connect_connect_success));
        // Switching clears the first printer between the two changes.
        assertEquals("change clear change ", heard.toString());
    }

    @Test
    public void disconnectShowsItsTip() {
        connect(P1);
        start();
        // The connected row offers a disconnect control, which is hidden once the disconnect is
        // done.
        item(0).findViewById(R.id.deviceDisconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isConnected());
        assertTrue(tip(R.string.blue_connect_disconnect_success));
        assertEquals(View.GONE, item(0).findViewById(R.id.deviceDisconnect).getVisibility());
        assertEquals("change clear ", heard.toString());
    }

    @Test
    public void aFailedConnectShowsTheFailTip() throws Exception {
        // The shadow's socket fails to connect once closed.
        adapter.getRemoteDevice(P1).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        start();
        found(P1, "MHT-P8008", -60);
        item(0).performClick();
        // The failure comes from the connect thread, so the test waits for the tip instead of
        // idling once.
        Await.until("the fail tip", () -> tip(R.string.blue_connect_connect_fail));
        assertFalse(manager.isConnected());
        // The screen stays open after a failure so another printer can be tried.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNextStartReconnectsToTheSavedPrinter() {
        // A saved address makes HomeActivity reconnect by itself when it starts. The status icon
        // is checked by the resource it was created from.
        MMKV.defaultMMKV().encode("bluetooth_last_mac", P1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Await.until("reconnected", () -> P1.equals(manager.getAddress()));
        ImageView icon = home.findViewById(R.id.iv_connect_status);
        assertEquals(R.drawable.home_printer_connected_ic, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private void start() {
        activity = Robolectric.buildActivity(BlueConnectActivity.class).setup().get();
    }

    private void connect(String mac) {
        // Waits until connected, because the connect completes on another thread.
        manager.connect(mac, false);
        Await.until("connected", manager::isConnected);
    }

    private void gps(boolean on) {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Discovery finds a device. */
    private void found(String mac, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View item(int position) {
        RecyclerView list = activity.findViewById(R.id.searchDeviceList);
        // RecyclerView creates no view holders without a layout pass, so the list is measured and
        // laid out at 1000×2000 before asking for a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The message dialog shows the message; its confirm asks the system for what it names. */
    private Intent startAndConfirm(int message) {
        start();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_message);
        assertEquals(activity.getString(message), text.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_confirm).performClick();
        // Returns what the confirm started, e.g. an ACTION_REQUEST_ENABLE intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether the last tip shows this message. */
    private boolean tip(int message) {
        // Null when the latest dialog is not a tip dialog, which counts as no match; contentEquals
        // compares the shown CharSequence with the string.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_message);
        return text != null && app.getString(message).contentEquals(text.getText());
    }
}
