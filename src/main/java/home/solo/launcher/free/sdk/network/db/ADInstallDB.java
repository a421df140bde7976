/*
 * SQLite helper for adinstall.db, which holds one adinstall table of clicked apps: an
 * autoincrement appId plus package, click time, tracking URL and company, all stored as text.
 */
package home.solo.launcher.free.sdk.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 记录点击过的推广应用，安装后上报
 */
public class ADInstallDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "adinstall.db";
    private static final int DB_VERSION = 1;

    public ADInstallDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table adinstall (appId integer primary key autoincrement, appPackage text, "
                + "clickTime text, postUrl text, company text)");
    }

    /**
     * With DB_VERSION at 1, the helper never calls this for a database it created itself.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第一版的表
    }
}
