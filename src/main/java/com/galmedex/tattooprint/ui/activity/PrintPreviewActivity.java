/*
 * Shows a grayscale, dithered preview of an image file passed in by path, lets the user pick a
 * print density and further settings, and prints the image on a Bluetooth thermal printer.
 * initData decodes the file on an IO thread and loads the result into the preview. When the
 * settings dialog reports new settings, updateSettings re-runs the same pipeline with optional
 * sketch, brightening and mirror steps. Tapping print either opens the Bluetooth connect screen,
 * or submits the print record or uploads the image and then prints copies or slices one at a time,
 * each next one waiting for a confirmation dialog. The file at filePath is deleted when the
 * activity is destroyed.
 */
package com.galmedex.tattooprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import base.PrintJob;
import app.base.BaseActivity;
import app.image.loader.ImageLoader;
import app.print.ThermalPrinter;
import app.core.common.device.bluetooth.BluetoothManager;
import app.ui.dialog.BlueConnectContract;
import app.ui.dialog.PrintSettingsDialogs;
import app.ui.dialog.TipsDialog;
import app.ui.bridge.PrintBitmapCallback;
import app.ui.bridge.PrintPreviewAdapter;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.http.api.PrintApi;
import com.galmedex.tattooprint.http.api.ShareImageApi;
import com.galmedex.tattooprint.ui.model.PrintDensityEnum;
import com.galmedex.tattooprint.ui.model.PrintSettingsModel;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

import timber.log.Timber;

import java.io.File;

public class PrintPreviewActivity extends BaseActivity {

    /**
     * Extra keys written by start and read back in initData; both sides must use the same keys.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_FILE_PATH = "filePath";

    /**
     * Shared singletons: the connection state decides whether a print tap prints, and the printer
     * does all image processing and printing.
     */
    private final BluetoothManager bluetoothManager = BluetoothManager.getInstance();
    private final ThermalPrinter printer = ThermalPrinter.getInstance();

    /**
     * -1 means there is no print record to submit; printOrUpload compares against this value.
     */
    private Long printId = -1L;
    private String filePath;

    /**
     * Kept apart from printSettings and only copied into it when a print starts, so changing
     * density alone never triggers a preview refresh.
     */
    private PrintDensityEnum printDensity;
    /**
     * Replaced by refreshPreview with the dialog's instance and compared there by equals to decide
     * whether the preview must be rebuilt.
     */
    private PrintSettingsModel printSettings = new PrintSettingsModel();

    private ImageView previewImage;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts because Android refuses to start
     * an activity from such a context without it.
     */
    public static void start(Context context, Long id, String filePath) {
        Intent intent = new Intent(context, PrintPreviewActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.print_preview_activity;
    }

    @Override
    public void initView() {
        previewImage = findViewById(R.id.iv_preview_image);

        final RadioGroup densityGroup = findViewById(R.id.rg_print_density);
        // The default is checked before the listener is attached, so it does not fire here;
        // initData sets NORMAL to match this button.
        densityGroup.check(R.id.rb_print_density_normal);
        densityGroup.setOnCheckedChangeListener(this::onDensityChecked);

        setOnClickListener(R.id.tv_more_setting, R.id.tv_print);
    }

    /**
     * 更改打印浓度
     */
    private void onDensityChecked(RadioGroup group, int checkedId) {
        // An id that matches none of the four buttons leaves the current density unchanged.
        if (checkedId == R.id.rb_print_density_low) {
            printDensity = PrintDensityEnum.LOW;
        } else if (checkedId == R.id.rb_print_density_moderate) {
            printDensity = PrintDensityEnum.MODERATE;
        } else if (checkedId == R.id.rb_print_density_normal) {
            printDensity = PrintDensityEnum.NORMAL;
        } else if (checkedId == R.id.rb_print_density_thick) {
            printDensity = PrintDensityEnum.THICK;
        }
    }

    @Override
    public void initData() {
        printDensity = PrintDensityEnum.NORMAL;
        printId = getLongParameter(EXTRA_ID);
        filePath = getString(EXTRA_FILE_PATH);
        // With no file path nothing is decoded, and the preview stays as the layout defines it.
        if (filePath != null) {
            showDialog(getString(R.string.common_loading));
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    try {
                        // Catching Throwable also covers out-of-memory errors from decoding large
                        // files; a null result makes onSuccess show the load-failure tip.
                        return printer.ditherBitmap(ImageUtils.toGray(BitmapFactory.decodeFile(filePath)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    hideDialog();
                    // A null bitmap means decoding or processing threw, because doInBackground
                    // returns null from its catch block.
                    if (bitmap == null) {
                        new TipsDialog.Builder(getContext())
                                .setIcon(R.drawable.tips_error_ic)
                                .setMessage(R.string.print_preview_load_fail)
                                .setDuration(1500)
                                .show();
                    } else {
                        // Each rendering is a freshly created bitmap, so the loader's memory cache
                        // is skipped rather than filled with every version.
                        ImageLoader.with(PrintPreviewActivity.this)
                                .load(bitmap)
                                .skipMemoryCache(true)
                                .into(previewImage);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The image file belongs to this screen; once it is deleted, uploadImage's existence check
        // stops any later upload of it.
        if (filePath != null) {
            FileUtils.delete(filePath);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_more_setting) {
            showPrintSettings();
        } else if (v.getId() == R.id.tv_print) {
            // A print only goes ahead once something has been loaded into the preview; the cast
            // expects the loader to have set a BitmapDrawable.
            final BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
            if (drawable == null) {
                return;
            }
            // The printer is given the file decoded again, not the dithered preview bitmap, so its
            // own methods receive the original image.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // Without a connection the connect screen opens and nothing is submitted, uploaded or
            // printed.
            if (!bluetoothManager.isConnected()) {
                startActivity(BlueConnectActivity.class);
            } else {
                // The density chosen on this screen is merged into the shared settings just before
                // they are used.
                printSettings.setDensity(printDensity);
                printOrUpload(printSettings.isShareTattoo());
                // Cropping prints the image as numbered slices through printWithConfirm; otherwise
                // printWithProgress prints the whole image once per copy. Both start at index 0.
                if (printSettings.isImageCropping()) {
                    printWithConfirm(bitmap, printSettings, 0);
                } else {
                    printWithProgress(bitmap, printSettings, 0);
                }
            }
        }
    }

    /**
     * 提交打印记录或上传分享图片
     *
     * @param share 是否分享图片
     */
    private void printOrUpload(boolean share) {
        // A print record takes precedence: with id 7 and sharing on, only the record is submitted.
        // The image is uploaded only when there is no id, sharing is on and a path exists.
        if (printId != -1) {
            submitPrintJob(printId);
        } else if (share && filePath != null) {
            uploadImage(filePath);
        }
    }

    /**
     * 刷新打印配置
     *
     * @param printSettings 打印配置
     */
    public void updateSettings(PrintJob dialog, PrintSettingsModel printSettings) {
        refreshPreview(dialog, printSettings);
    }

    /**
     * 按新的打印配置刷新预览
     */
    private void refreshPreview(PrintJob dialog, PrintSettingsModel settings) {
        // Equal settings skip the costly rebuild but still adopt the dialog's instance, so later
        // edits act on the object the dialog holds.
        if (this.printSettings.equals(settings)) {
            this.printSettings = settings;
            return;
        }
        showDialog(getString(R.string.common_loading));
        // Assigned before the background work starts, because doInBackground reads the field, not the
        // parameter, and must see the new settings.
        this.printSettings = settings;
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                try {
                    // Always starts again from the file, so steps never stack across refreshes.
                    // The order is gray, then sketch, then gamma, then mirror, and dithering comes
                    // last so the printer gets a two-tone image.
                    Bitmap bitmap = ImageUtils.toGray(BitmapFactory.decodeFile(filePath));
                    if (printSettings.isImageSketch()) {
                        GPUImage gpuImage = new GPUImage(PrintPreviewActivity.this);
                        gpuImage.setImage(bitmap);
                        gpuImage.setFilter(new GPUImageSketchFilter());
                        bitmap = gpuImage.getBitmapWithFilterApplied();
                    }
                    if (printSettings.isBrighten()) {
                        bitmap = printer.applyGammaCorrection(bitmap);
                    }
                    if (printSettings.isMirror()) {
                        bitmap = printer.flipHorizontal(bitmap);
                    }
                    return printer.ditherBitmap(bitmap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                hideDialog();
                if (bitmap == null) {
                    new TipsDialog.Builder(getContext())
                            .setIcon(R.drawable.tips_error_ic)
                            .setMessage(R.string.print_preview_load_fail)
                            .setDuration(1500).show();
                } else {
                    ImageLoader.with(PrintPreviewActivity.this)
                            .load(bitmap)
                            .skipMemoryCache(true)
                            .into(previewImage);
                }
            }
        });
    }

    /**
     * 显示打印配置
     */
    private void showPrintSettings() {
        // The dialog starts from the current settings; its changes come back through
        // PrintPreviewAdapter into updateSettings.
        new PrintSettingsDialogs.PrintSettingsDialog(this)
                .setSettings(printSettings)
                .setListener(new PrintPreviewAdapter(this))
                .show();
    }

    /**
     * 打印整张图片，多份时逐份确认
     */
    private void printWithProgress(Bitmap bitmap, PrintSettingsModel settings, int sliceIndex) {
        Timber.i("打印设置：%s", settings);
        // With one copy the plain printing text is shown; with several the 1-based number is
        // shown, so index 0 reads as copy 1.
        showDialog(settings.getPrintCount() > 1
                ? getString(R.string.print_dialog_printing_index, sliceIndex + 1)
                : getString(R.string.print_dialog_printing));
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return printer.printWithSettings(bitmap, settings);
            }

            @Override
            public void onSuccess(Boolean success) {
                hideDialog();
                PrintJob.Builder builder;
                // Every copy but the last ends in a dialog that asks whether to print the next
                // one, even when this copy failed. With a count of 3, indices 0 and 1 ask and the
                // listener calls back with index + 1, and index 2 ends in a tip.
                if (sliceIndex < settings.getPrintCount() - 1) {
                    builder = new BlueConnectContract.Builder(PrintPreviewActivity.this)
                            .setMessage(getString(success
                                    ? R.string.print_dialog_print_success_index
                                    : R.string.print_dialog_print_fail_index, sliceIndex + 1)
                                    + "\n"
                                    + getString(R.string.print_dialog_print_next_one))
                            .setListener(new PrintBitmapCallback((b, s, index, dialog) -> printWithProgress(b, s, index), bitmap, settings, sliceIndex + 1));
                } else if (settings.getPrintCount() > 1) {
                    builder = new TipsDialog.Builder(getContext())
                            .setIcon(success ? R.drawable.tips_finish_ic : R.drawable.tips_error_ic)
                            .setMessage(success ? R.string.print_dialog_print_success : R.string.print_dialog_print_fail)
                            .setDuration(1500);
                } else {
                    builder = new TipsDialog.Builder(getContext())
                            .setIcon(success ? R.drawable.tips_finish_ic : R.drawable.tips_error_ic)
                            .setMessage(success ? R.string.print_dialog_print_success : R.string.print_dialog_print_fail)
                            .setDuration(1500);
                }
                builder.show();
            }
        });
    }

    /**
     * 按序号分段打印，每段打印后确认下一段
     */
    private void printWithConfirm(Bitmap bitmap, PrintSettingsModel settings, int sliceIndex) {
        // Works like printWithProgress, but each step sends only the slice at sliceIndex, and the
        // number of steps also comes from getPrintCount.
        showDialog(getString(R.string.print_dialog_printing_index, sliceIndex + 1));
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return printer.printSlice(bitmap, settings, sliceIndex);
            }

            @Override
            public void onSuccess(Boolean success) {
                hideDialog();
                PrintJob.Builder builder;
                // With a count of 2, slice 0 asks before slice 1 prints and slice 1 shows the
                // final tip; with a count of 1 or less the first slice goes straight to the tip.
                if (sliceIndex < settings.getPrintCount() - 1) {
                    builder = new BlueConnectContract.Builder(PrintPreviewActivity.this)
                            .setMessage(getString(success
                                    ? R.string.print_dialog_print_success_index
                                    : R.string.print_dialog_print_fail_index, sliceIndex + 1)
                                    + "\n"
                                    + getString(R.string.print_dialog_print_next_one))
                            .setListener(new PrintBitmapCallback((b, s, index, dialog) -> printWithConfirm(b, s, index), bitmap, settings, sliceIndex + 1));
                } else {
                    builder = new TipsDialog.Builder(getContext())
                            .setIcon(success ? R.drawable.tips_finish_ic : R.drawable.tips_error_ic)
                            .setMessage(success ? R.string.print_dialog_print_success : R.string.print_dialog_print_fail)
                            .setDuration(1500);
                }
                builder.show();
            }
        });
    }

    /**
     * 上传图片以分享
     */
    private void uploadImage(String filePath) {
        // Returns without uploading when there is no path or the file no longer exists.
        if (filePath == null) {
            return;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // The MD5 of the file's contents is sent with the file and its name.
        final String md5 = FileUtils.getFileMD5ToString(file);
        c.h.d.b_2.j(this)
                .a(new ShareImageApi()
                        .setFileName(file.getName())
                        .setShareImage(file)
                        .setMd5(md5))
                .s(new c.h.d.l.a_2<>(null));
    }

    /**
     * 提交打印任务
     */
    private void submitPrintJob(Long id) {
        // A null id is ignored, so nothing is submitted.
        if (id == null) {
            return;
        }
        c.h.d.b_2.f(this)
                .a(new PrintApi().setId(id))
                .s(new c.h.d.l.a_2<>(null));
    }

    /**
     * Prints the next copy or slice once the user confirms it.
     */
    public interface PrintCallback {
        void print(Bitmap bitmap, PrintSettingsModel settings, int sliceIndex, PrintJob dialog);
    }
}
