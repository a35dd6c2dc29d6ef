/*
 * Checks and requests runtime permissions and limits re-asking to once per day. requestPermissions
 * adds a view-less RequestFragment to the activity. The fragment asks in onCreate; when the result
 * arrives it removes itself and reports whether every permission was granted. When a request can't
 * be made, the callback gets the current grant state at once. recordDenied and shouldRequest store
 * and compare the day of the year in preferences.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PermissionHelper {
    public static final String KEY_DENIED_DAY = "permission_denied_day";
    private static final String FRAGMENT_TAG = "permission_request";
    private static final int REQUEST_CODE = 7001;

    public interface RequestCallback {
        void onRequested(boolean granted);
    }

    public static String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    }

    public static String[] getNecessaryPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean isGranted(String permission) {
        return isGranted(APP.getAppContext(), permission);
    }

    private static boolean isGranted(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so they count as granted.
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // A null array counts as all granted, and so does an empty one, since the loop never runs.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static String[] getMissingPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
        }
        // Returns an empty array, not null, when nothing is missing or the input is null.
        return missing.toArray(new String[0]);
    }

    public static void recordDenied() {
        // Only the day of the year is kept, so a denial on day 40 also blocks requests on day 40
        // of a later year.
        SPHelperTemp.getInstance().setInt(KEY_DENIED_DAY, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    public static boolean shouldRequest() {
        // The default of -1 never equals a day of the year, so with no recorded denial this
        // returns true.
        int deniedDay = SPHelperTemp.getInstance().getInt(KEY_DENIED_DAY, -1);
        return deniedDay != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static void requestPermissions(Activity activity, String[] permissions, RequestCallback callback) {
        // With no activity, a finishing activity, no permissions or a device below API 23, the
        // callback gets the current grant state straight away; a null or empty array reports
        // granted.
        if (activity == null || activity.isFinishing() || permissions == null || permissions.length == 0
                || Build.VERSION.SDK_INT < 23) {
            if (callback != null) {
                callback.onRequested(hasAllPermissions(APP.getAppContext(), permissions));
            }
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state; the fragment has no view and only carries the request.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        public String[] mPermissions;
        public RequestCallback mCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the system comes back with these public fields reset to
            // null, so it removes itself instead of asking, and no callback runs.
            if (mPermissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result, as when the request is interrupted, counts as denied; otherwise
            // every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // getFragmentManager is null once the fragment is detached; the removal is then
            // skipped, but the callback still runs.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (mCallback != null) {
                mCallback.onRequested(granted);
            }
        }
    }
}
