/*
 * Takes the package name from a broadcast's package: URI, looks up the rows ADInstallDao stores
 * for it, and reports the install through NetworkUtils.postTrackLink with the first row's postUrl
 * and company; a package with no row sends nothing.
 */
package home.solo.launcher.free.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import home.solo.launcher.free.sdk.network.db.ADInstallDao;
import home.solo.launcher.free.sdk.network.util.NetworkUtils;

/**
 * 点击过的应用安装后上报安装信息
 */
public class ADInstallReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getSchemeSpecificPart drops the scheme, so package:com.example.app yields
        // com.example.app.
        String appPackage = intent.getData().getSchemeSpecificPart();
        Cursor cursor = ADInstallDao.getInstance(context).query(appPackage);
        try {
            if (cursor.moveToFirst()) {
                NetworkUtils.postTrackLink(context, appPackage,
                        cursor.getString(cursor.getColumnIndexOrThrow("postUrl")),
                        cursor.getString(cursor.getColumnIndexOrThrow("company")),
                        NetworkUtils.URL_SOLO_AD_INSTALL);
            }
        } finally {
            cursor.close();
        }
    }
}
