// Stand-in for EasyPermissions: checks and requests hand on to the framework's runtime
// permissions; results are split into granted and denied lists for the PermissionCallbacks receivers.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    /** PermissionCallbacks */
    public interface PermissionCallbacks {
        void a(int requestCode, List<String> denied);

        void b(int requestCode, List<String> granted);
    }

    /** hasPermissions */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** requestPermissions */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        activity.requestPermissions(perms, requestCode);
    }

    /** onRequestPermissionsResult */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) continue;
            if (!granted.isEmpty()) ((PermissionCallbacks) receiver).b(requestCode, granted);
            if (!denied.isEmpty()) ((PermissionCallbacks) receiver).a(requestCode, denied);
        }
    }
}
