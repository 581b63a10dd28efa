package c.h.e;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the unserved runtime-permission library (its shortened names kept): N(context)
 * starts a request, o(...) names the permissions, q(callback) asks the platform for those not yet
 * granted (through a headless fragment of the activity) and tells the callback which were granted.
 */
public final class l {

    /** What hears the outcome: the permissions granted, and whether that is all of them. */
    public interface Callback {
        void onGranted(List<String> permissions, boolean all);
    }

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private l(Context context) {
        this.context = context;
    }

    public static l N(Context context) {
        return new l(context);
    }

    public l o(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void q(Callback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("permissions are asked from an activity");
        }
        RequestFragment fragment = new RequestFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("permissions", new ArrayList<>(permissions));
        fragment.setArguments(arguments);
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Headless fragment that asks the platform once and removes itself with the answer. */
    public static final class RequestFragment extends Fragment {

        private Callback callback;

        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<String> asked = requireArguments().getStringArrayList("permissions");
            launcher.launch(asked.toArray(new String[0]));
        }

        private void onResult(Map<String, Boolean> result) {
            List<String> granted = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if (entry.getValue()) {
                    granted.add(entry.getKey());
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null && !granted.isEmpty()) {
                callback.onGranted(granted, granted.size() == result.size());
            }
        }
    }
}
