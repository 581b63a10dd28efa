/*
 * Adapter for the printer list that binds each DeviceModel to a device_item row. Each holder looks
 * up its four views once at construction. onBind then sets the name and address and a connected or
 * not-connected label, and shows the disconnect view only for a connected device.
 */
package app.core.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.common.AppAdapter;

import base.RecyclerAdapter;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.ui.model.DeviceModel;

/**
 * The printers found: name, address and whether connected; the connected one has a disconnect
 * button.
 */
public final class DeviceAdapter extends AppAdapter<DeviceModel> {

    public DeviceAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder();
    }

    /**
     * An inner class, so it reaches the outer adapter's getItem for the bound position.
     */
    public final class DeviceViewHolder extends RecyclerAdapter<?>.ViewHolder {

        private final TextView nameView;
        private final TextView addressView;
        private final TextView stateView;
        private final View disconnectView;

        public DeviceViewHolder() {
            super(R.layout.device_item);
            nameView = findViewById(R.id.deviceName);
            addressView = findViewById(R.id.deviceAddress);
            stateView = findViewById(R.id.deviceState);
            disconnectView = findViewById(R.id.deviceDisconnect);
        }

        @Override
        public void onBind(int position) {
            DeviceModel item = getItem(position);
            nameView.setText(item.getName());
            addressView.setText(item.getAddress());
            // The state text and the disconnect button follow the same flag, so they always agree.
            stateView.setText(item.isConnected() ? R.string.blue_connect_connected : R.string.blue_connect_not_connected);
            // GONE rather than INVISIBLE, so a row that is not connected takes no room for the
            // button.
            disconnectView.setVisibility(item.isConnected() ? View.VISIBLE : View.GONE);
        }
    }
}
