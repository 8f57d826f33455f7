// Stand-in for the Android support library's PermissionChecker (no registry here serves it):
// only the member this SDK calls, answered by the Context itself.
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        // Asks only the Context, skipping the app-op check the support library also makes.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
