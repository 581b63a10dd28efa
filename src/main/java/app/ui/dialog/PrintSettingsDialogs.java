/*
 * Shows a bottom-anchored print settings dialog that cannot be cancelled. It collects a copy count
 * and five toggles and hands them to an optional listener as a PrintSettingsModel when confirm is
 * pressed. Plus and minus buttons change the copy count within 1 to 99. Switching cropping on or
 * off retitles the count field and resets it to 1. setSettings fills the controls from an existing
 * model before the dialog is shown.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import base.PrintJob;
import base.action.AnimAction;

import com.blankj.utilcode.util.StringUtils;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.ui.model.PrintSettingsModel;

/**
 * 打印设置
 */
public final class PrintSettingsDialogs {

    public interface PrintSettingsListener {
        void onConfirm(PrintJob dialog, PrintSettingsModel settings);

        /**
         * Delegates to a helper with an empty body, so implementers only need onConfirm.
         */
        default void onCancel(PrintJob dialog) { PrintListenerStub.onCancel(this, dialog); }

    }

    public static final class PrintSettingsDialog extends PrintJob.Builder<PrintSettingsDialogs.PrintSettingsDialog> {

        private final TextView titleView;
        private final ImageView reduceButton;
        private final EditText copiesInput;
        private final ImageView addButton;
        private final SwitchCompat shareSwitch;
        private final SwitchCompat mirrorSwitch;
        private final SwitchCompat brightenSwitch;
        private final SwitchCompat cropSwitch;
        private final SwitchCompat sketchSwitch;
        private final TextView cancelButton;
        private final TextView confirmButton;
        private @Nullable PrintSettingsListener listener;

        public PrintSettingsDialog(Context context) {
            super(context);
            setContentView(R.layout.print_settings_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);
            // Makes the dialog non-cancelable, which leaves the cancel and confirm buttons as the
            // intended ways to close it.
            setCancelable(false);

            titleView = findViewById(R.id.pageTitle);
            reduceButton = findViewById(R.id.pageReduceIcon);
            copiesInput = findViewById(R.id.pageValue);
            addButton = findViewById(R.id.pageAddIcon);
            shareSwitch = findViewById(R.id.shareTattooSwitch);
            mirrorSwitch = findViewById(R.id.mirrorTattooSwitch);
            brightenSwitch = findViewById(R.id.brightenSwitch);
            cropSwitch = findViewById(R.id.imageCroppingSwitch);
            sketchSwitch = findViewById(R.id.imageSketchSwitch);
            cancelButton = findViewById(R.id.cancelPrint);
            confirmButton = findViewById(R.id.confirmPrint);
            // Any change to the cropping switch resets the count, including changes made through
            // setSettings.
            cropSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateCopiesHint(buttonView, isChecked));

            // All four buttons share the single onClick handler below, which tells them apart by
            // identity.
            setOnClickListener(reduceButton,addButton,cancelButton,confirmButton);
        }


        private void updateCopiesHint(CompoundButton crop,boolean checked){
            // The title switches to the crop wording when cropping is on and back to the print
            // wording when it is off.
            titleView.setText(getString(checked? R.string.print_dialog_crop_copies:R.string.print_dialog_print_copies));
            copiesInput.setText("1");
        }


        private int getCopies(){
            String raw = copiesInput.getText().toString();
            // When the text is blank (StringUtils.isSpace), the count falls back to 1.
            if(StringUtils.isSpace(raw)){
                raw = "1";
            }
            // Integer.parseInt needs a decimal integer, so the count field is expected to hold
            // digits only.
            return Integer.parseInt(raw);
        }

        public PrintSettingsDialog setListener(PrintSettingsListener listener) {
            this.listener = listener;
            return this;
        }

        public PrintSettingsDialog setSettings(PrintSettingsModel model) {
            brightenSwitch.setChecked(model.isBrighten());
            mirrorSwitch.setChecked(model.isMirror());
            shareSwitch.setChecked(model.isShareTattoo());
            sketchSwitch.setChecked(model.isImageSketch());
            // Cropping is set before the copy count, so any reset to 1 caused by the switch
            // listener is then overwritten by the model's count.
            cropSwitch.setChecked(model.isImageCropping());
            copiesInput.setText(String.valueOf(model.getPrintCount()));
            return this;
        }

        @Override
        public void onClick(View view) {
            if(view == confirmButton){
                dismiss();
                if(this.listener == null){
                    return;
                }
                // The model is built from the controls' current state. The argument order is
                // copies, brighten, mirror, share, sketch, crop.
                this.listener.onConfirm(getDialog(),new PrintSettingsModel(getCopies(),brightenSwitch.isChecked(),mirrorSwitch.isChecked(),shareSwitch.isChecked(),sketchSwitch.isChecked(),cropSwitch.isChecked()));
            } else if(view == cancelButton){
                dismiss();
                if(this.listener == null){
                    return;
                }
                this.listener.onCancel(getDialog());
            } else if(view == addButton){
                // A blank field counts as 1, so pressing plus on an empty field shows 2.
                int current  = getCopies();
                // The upper limit is 99, so pressing plus at 99 leaves the field unchanged.
                if(current >= 99){
                    return;
                }
                copiesInput.setText(String.valueOf(current+1));
            } else if(view == reduceButton){
                int current  = getCopies();
                // The lower limit is 1, so pressing minus at 1 leaves the field unchanged.
                if(current <= 1){
                    return;
                }
                copiesInput.setText(String.valueOf(current-1));
            }
        }

    }
}
