/*
 * Offers independent static checks that share no state: network connectivity, whether a string
 * parses as a number, whether a view lacks a ViewGroup parent, whether the manifest requests a
 * permission, a boolean resource flag, a database-count rule for launcher settings, and matching
 * of launcher classes by name or identity.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.modules.launcher.LauncherList;
import com.melvovio.app.modules.launcher.TileLauncher;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

public class Check {

    public static boolean isConnectedToInternet(Context context) {
        // If the connectivity service is unavailable, the method falls through to false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A network that is still connecting also counts as connected.
            if (ni != null && ni.isConnectedOrConnecting()) return true;
        }
        return false;
    }

    public static boolean isNumeric(String str) {
        boolean result = false;
        try {
            // Parsing as a double means "12", "-3.5" and "1e3" give true, while "abc" gives false.
            Double.parseDouble(str);
            result = true;
        } catch (NumberFormatException e) {
            //do nothing
        }

        return result;
    }

    public static boolean inflateView(View v) {
        // Returns false only when the view exists and is attached to a ViewGroup; a null or
        // detached view gives true.
        return v == null || v.getParent() == null || !(v.getParent() instanceof ViewGroup);
    }

    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        final String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermisisons = packageInfo.requestedPermissions;
            if (null != declaredPermisisons && declaredPermisisons.length > 0) {
                for (String p : declaredPermisisons) {
                    // Requires an exact, case-sensitive match against the requested permissions; a
                    // missing package or an empty list gives false.
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static boolean useTabletSplash(Context c){
        Resources r = c.getResources();
        boolean useTabletSplash = false;
        // Without resources the flag stays false.
        if(r != null) useTabletSplash = r.getBoolean(R.bool.tablet);
        return useTabletSplash;
    }

    public static boolean showSettingsOnLauncher(String eventid) {
        // For example, one global language plus one event language gives 2 > 1, which is true; any
        // launcher row with module type "49" is also enough.
        return (DB.getSize("languages") +
                DB.getSize("eventlanguages", "eventid", eventid)) > 1
                || DB.getSize("launchers", "moduletypeid", "49") > 0;
    }

    public static boolean isLauncher(String s) {
        return s.equals(Launcher.class.getName())
                || s.equals(LauncherList.class.getName())
                || s.equals(TileLauncher.class.getName())
                || s.equals("com.melvovio.app.modules.launcher.GridLauncherFragment");
    }

    public static boolean isLauncherClassWithAds(Class c) {
        // Compares by identity, so subclasses of these launcher classes do not match.
        return c == Launcher.class
                || c == TileLauncher.class
                || c == LauncherList.class
                || c == LauncherDrawer.class;
    }
}
