/*
 * Drives PrintPreviewActivity under Robolectric with native graphics. Each test writes an 80x20
 * picture to the cache, black on the left half and grey on the right. It then starts the screen
 * from the intent the app itself builds and judges the preview by the mean grey of each half.
 * Printing tests first connect the printer through BluetoothManager. A daemon thread then copies
 * every byte reaching the socket into a buffer, which is checked by exact length and at fixed
 * offsets.
 */
package com.galmedex.tattooprint.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.common.device.bluetooth.BluetoothManager;
import app.print.ThermalPrinter;

import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.TattooServer;

/** Print preview and printing: the bytes are read from the printer's Robolectric socket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPreviewActivityTest {

    /** An 80x20 picture, left half black, right half grey: printed 1680 wide, 420 rows of 214 bytes. */
    private static final int COPY = 420 * 214 + 3;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this buffer holds only the current test's
     * bytes, counted from its first print.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Replaced by each open call, so the close and upload checks read the file of the latest open.
     */
    private File file;
    private ActivityController<PrintPreviewActivity> controller;

    @After
    public void tearDown() {
        // Every test reaches the same BluetoothManager.getInstance(), so the connection is dropped
        // after each one instead of carrying into the next.
        BluetoothManager.getInstance().disconnect();
    }

    @Test
    public void previewShowsAndFileIsDeletedOnClose() throws Exception {
        open(null);
        // The picture file must be gone once the screen has been destroyed.
        controller.pause().stop().destroy();
        assertFalse(file.exists());
    }

    @Test
    public void settingsChangeThePreview() throws Exception {
        PrintPreviewActivity activity = open(null);
        // From one copy, two adds and one reduce leave 2, which the page counter must show; mirror
        // and brighten are switched in the same dialog.
        Dialog dialog = settings(activity, R.id.pageAddIcon, R.id.pageAddIcon, R.id.pageReduceIcon,
                R.id.mirrorTattooSwitch, R.id.brightenSwitch);
        assertEquals("2", ((TextView) dialog.findViewById(R.id.pageValue)).getText().toString());
        // mirrored: the black half is now on the right; brightened: the grey half is lighter
        Await.until("mirrored, brighter preview", () -> mean(activity, 0) > 130 && mean(activity, 1) < 40);
        settings(activity, R.id.imageSketchSwitch);
        // Sketch mode must lift both halves above a mean of 200.
        Await.until("sketched preview", () -> mean(activity, 0) > 200 && mean(activity, 1) > 200);
    }

    @Test
    public void printsOneCopy() throws Exception {
        connect();
        PrintPreviewActivity activity = open(null);
        activity.findViewById(R.id.tv_print).performClick();
        awaitTip(R.string.print_dialog_print_success);
        // Scaling 80 wide to 1680 is a factor of 21, so 20 rows become 420. The 1680 pixels fill
        // 210 bytes per row, plus two bytes before and two after, giving 214. With 3 trailing
        // bytes that is 420*214+3 = 89883.
        byte[] bytes = bytes(COPY);
        // Each row must carry the same leading and trailing bytes, and its first pixel byte must
        // be 0xFF because the row starts black.
        for (int row = 0; row < 420; row++) {
            assertEquals(0x16, bytes[row * 214]);
            assertEquals((byte) 210, bytes[row * 214 + 1]);
            assertEquals((byte) 0xFF, bytes[row * 214 + 2]);
            assertEquals(0x15, bytes[row * 214 + 212]);
            assertEquals(0x01, bytes[row * 214 + 213]);
        }
        // After the last row the copy ends with three newlines.
        assertEquals("\n\n\n", new String(bytes, COPY - 3, 3));
    }

    @Test
    public void printsThreeCopiesOneByOne() throws Exception {
        connect();
        PrintPreviewActivity activity = open(null);
        // Two adds raise the count from one copy to three.
        settings(activity, R.id.pageAddIcon, R.id.pageAddIcon);
        activity.findViewById(R.id.tv_print).performClick();
        // The screen waits for a confirm after each copy but the last, so the buffer holds one
        // copy at the first confirm and two at the second.
        confirmNext(COPY);
        confirmNext(2 * COPY);
        awaitTip(R.string.print_dialog_print_success);
        bytes(3 * COPY);
    }

    @Test
    public void cropPrintsTwoSlices() throws Exception {
        connect();
        PrintPreviewActivity activity = open(null);
        // With cropping on and the count raised to two, the test expects two slices with one
        // confirm between them.
        settings(activity, R.id.imageCroppingSwitch, R.id.pageAddIcon);
        activity.findViewById(R.id.tv_print).performClick();
        // each 40x20 half is printed 1680 wide: 840 rows
        int slice = 840 * 214 + 3;
        // That is 840*214+3 = 179763 bytes per slice.
        confirmNext(slice);
        awaitTip(R.string.print_dialog_print_success);
        byte[] bytes = bytes(2 * slice);
        // Row 100 of the first slice, from the black half, starts with 0xFF. The same byte of the
        // second slice, from the dithered grey half, must differ.
        assertEquals((byte) 0xFF, bytes[2 + 100 * 214]);
        assertTrue(bytes[slice + 2 + 100 * 214] != (byte) 0xFF);
    }

    @Test
    public void notConnectedOpensConnectionScreen() throws Exception {
        PrintPreviewActivity activity = open(null);
        // Without connect, tapping print must open BlueConnectActivity instead of printing.
        activity.findViewById(R.id.tv_print).performClick();
        assertEquals(BlueConnectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsGalleryPrintAndUploadsSharedImage() throws Exception {
        TattooServer server = TattooServer.shared();
        // The server is shared across tests, so the count is read first and exactly one more is
        // expected.
        int prints = server.printsOf("2005");
        connect();
        open(2005L).findViewById(R.id.tv_print).performClick();
        awaitTip(R.string.print_dialog_print_success);
        Await.until("print recorded", () -> server.printsOf("2005") == prints + 1);
        // Opened without an id, the picture is expected in the server's share folder under this
        // latest file's name.
        open(null).findViewById(R.id.tv_print).performClick();
        awaitTip(R.string.print_dialog_print_success);
        File upload = new File(server.shareFolder(), file.getName());
        Await.until("image uploaded", upload::exists);
    }

    @Test
    public void printBitmapSendsTheRowsOfBitmapToBytes() throws Exception {
        connect();
        // Four rows 1680 wide: only the left half of the first row is black; all other pixels are
        // white.
        int[] pixels = new int[1680 * 4];
        Arrays.fill(pixels, 0, 840, Color.BLACK);
        Arrays.fill(pixels, 840, pixels.length, Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1680, 4, Bitmap.Config.ARGB_8888);
        assertTrue(ThermalPrinter.getInstance().printBitmap(bitmap, 1, false, false));
        byte[] rows = ThermalPrinter.bitmapToBytes(bitmap, 0);
        // The socket must receive exactly bitmapToBytes(bitmap, 0) followed by three more bytes.
        assertArrayEquals(rows, Arrays.copyOf(bytes(rows.length + 3), rows.length));
    }

    /** Starts the screen for a fresh picture file, the way the app does, and waits for the dithered preview. */
    private PrintPreviewActivity open(Long id) throws IOException {
        // Index modulo 80 gives the column, so columns 0-39 are black and 40-79 are grey 100.
        int[] pixels = new int[80 * 20];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 80 < 40 ? Color.BLACK : Color.rgb(100, 100, 100);
        }
        // nanoTime keeps names apart, so a second open in one test does not overwrite the first
        // file.
        file = new File(app.getCacheDir(), "print" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 80, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrintPreviewActivity.start(app, id, file.getPath());
        // The intent that start sent from the application is taken from its shadow, so the screen
        // runs on the extras the app really builds.
        controller = Robolectric.buildActivity(PrintPreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PrintPreviewActivity activity = controller.get();
        // Left below 40 and right between 60 and 130 show that the grey was dithered into a mix
        // while the black stayed black.
        Await.until("dithered preview", () -> mean(activity, 0) < 40 && mean(activity, 1) > 60 && mean(activity, 1) < 130);
        return activity;
    }

    /** Opens the settings dialog, taps the views and confirms. */
    private static Dialog settings(PrintPreviewActivity activity, int... ids) {
        // Each call opens a fresh settings dialog; the latest dialog is the one tapped.
        activity.findViewById(R.id.tv_more_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
        dialog.findViewById(R.id.confirmPrint).performClick();
        return dialog;
    }

    /** The mean grey of the preview's left (0) or right (1) half; -1 until a picture shows. */
    private static int mean(PrintPreviewActivity activity, int half) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.iv_preview_image)).getDrawable();
        // Until a bitmap shows, -1 fails every threshold the tests wait for.
        if (!(drawable instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // With integer halving, an odd width leaves its last column out of the right half.
        int w = bitmap.getWidth() / 2;
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = half * w; x < half * w + w; x++) {
                int p = bitmap.getPixel(x, y);
                // The red channel serves as grey; a fully transparent pixel counts as 0, the same
                // as black.
                sum += Color.alpha(p) == 0 ? 0 : Color.red(p);
            }
        }
        // A long sum cannot overflow on a large preview; it is divided by the pixel count of one
        // half.
        return (int) (sum / ((long) w * bitmap.getHeight()));
    }

    /** Connects the printer through the app's BluetoothManager and reads what reaches its socket. */
    private void connect() throws IOException {
        // Connecting needs both Bluetooth permissions and an adapter the shadow reports as
        // enabled.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("DC:0D:30:00:00:01");
        BluetoothManager.getInstance().connect(device.getAddress(), false);
        Await.until("connected", () -> BluetoothManager.getInstance().isConnected());
        // Reads the output sink of this device's socket shadow; the print tests rely on it
        // receiving what the app writes.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            try {
                // transferTo blocks until the stream ends or fails. ByteArrayOutputStream is
                // synchronized, so the test thread can read its size meanwhile.
                sink.transferTo(printed);
            } catch (IOException ignored) {
                // the socket is closed
            }
        });
        // A daemon thread does not keep the JVM running if the stream never ends.
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits for exactly count bytes on the socket. */
    private byte[] bytes(int count) {
        // Waits for at least count bytes, then demands exactly count, so any surplus already
        // received fails the test.
        Await.until(count + " bytes printed", () -> printed.size() >= count);
        assertEquals(count, printed.size());
        return printed.toByteArray();
    }

    /** Waits for the confirm between two prints, checks what was printed so far and confirms the next. */
    private void confirmNext(int count) {
        // The confirm appears only between prints, so its view is awaited before the running byte
        // total is checked.
        Await.until("confirm dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_confirm) != null);
        bytes(count);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_confirm);
        assertEquals(app.getString(R.string.common_confirm), confirm.getText().toString());
        confirm.performClick();
    }

    private void awaitTip(int message) {
        String text = app.getString(message);
        // Polls the latest dialog until its tip view shows the given string.
        Await.until("tip " + text, () -> {
            TextView view = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_message);
            return view != null && text.contentEquals(view.getText());
        });
    }
}
