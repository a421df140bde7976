/*
 * Device queries: whether a package is installed, decided by whether the package manager can
 * return its info, and an upper-case country code taken from the SIM or, failing that, the default
 * locale.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    /**
     * 判断应用是否已安装
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * SIM卡所在国家，没有SIM卡时取系统语言的国家
     */
    public static String getCountryISOCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager.getSimCountryIso();
        if (country == null || country.equals("")) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the device language; an empty locale country
        // gives an empty result.
        return country.toUpperCase(Locale.US);
    }
}
