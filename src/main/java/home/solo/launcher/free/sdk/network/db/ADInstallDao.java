/*
 * Singleton access to the adinstall SQLite table, whose rows are updated by appId and looked up by
 * app package. The first context passed creates the instance and later ones are ignored. Writes
 * open and close the database on each call, while both queries return an open Cursor that the
 * caller must close.
 */
package home.solo.launcher.free.sdk.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ADInstallDao {

    private ADInstallDB database;
    private static ADInstallDao instance;

    private ADInstallDao(Context context)
    {
        database = new ADInstallDB(context);
    }

    public static ADInstallDao getInstance(Context context)
    {
        if(instance ==null)
        {
            instance=new ADInstallDao(context);
        }
        return instance;
    }

    public void update(ContentValues values, int appId) {
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.update("adinstall", values, "appId = " + appId, null);
        } finally {
            db.close();
        }
    }

    public void insert(ContentValues contentValues)
    {
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.insertOrThrow("adinstall", null, contentValues);
        } finally {
            db.close();
        }
    }

    public void delete() {
    }

    public Cursor query(String appPackage)
    {
        SQLiteDatabase db = database.getWritableDatabase();
        // No wildcards are added, so LIKE matches the package name as given, ignoring ASCII case,
        // unless the name itself contains % or _.
        return db.query("adinstall", null, "appPackage like ?",new String[]{appPackage}, null, null, null);
    }

    public Cursor queryTheLatestRecord()
    {
        SQLiteDatabase db = database.getWritableDatabase();
        // Returns the row with the highest appId; limit 0,1 yields at most one row and none on an
        // empty table.
        return db.rawQuery("select * from adinstall order by appId desc limit 0,1",null);
    }
}
